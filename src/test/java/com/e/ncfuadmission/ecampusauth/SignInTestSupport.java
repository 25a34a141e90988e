/*
 * Acts on a sign-in screen's views as a user would. type sets an EditText's text by view id. tap
 * searches the content view depth first for the first Button whose text equals the given string
 * resource, and clicks it.
 */
package com.e.ncfuadmission.ecampusauth;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;


/** What the sign-in tests do on screen: type, tap a button by its text, wait for the stand-in's reply. */
final class SignInTestSupport {
    private SignInTestSupport() {
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int textId) {
        button((ViewGroup) activity.findViewById(android.R.id.content), activity.getString(textId)).performClick();
    }

    /**
     * Searches depth first, so a match inside a nested group wins over later siblings. It returns
     * null when no button matches.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares the button's CharSequence text as it is, so styled text with
            // the same characters also matches.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
