/*
 * Validates one input field as the user types. When error display is on, it shows a red message
 * just below the field and swaps the field's background to an error drawable. As a TextWatcher,
 * each text change runs startValidate, which resets the validation flag to true and dispatches on
 * variant to one checker; the checkers only ever clear the flag. Callers read the result with
 * GetValidate and turn messages on with SetErrorVisibility, while SetRequired and SetLength change
 * the rules and re-check at once. Error views are inserted into a LinearLayout, so the field, or
 * its RelativeLayout for variants 2 and 3, must sit directly in one.
 */
package com.e.ncfuadmission.ui.statements;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.e.ncfuadmission.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateListenerOnTextChange implements TextWatcher {
    private Context context;
    private EditText et;
    /**
     * Result of the last check; false after construction except in the optional-field
     * constructors, until a check runs.
     */
    private boolean validation;
    /**
     * The single message view currently inserted below the field, or null; it is recorded so the
     * next check can remove it.
     */
    private TextView errorTextView = null;
    // 1 - EditText, 2 - EditText inside a RelativeLayout, 3 - AutoCompleteTextView
    private int variant;
    private RelativeLayout rl = null;
    private AutoCompleteTextView autoCompleteTextView = null;
    /**
     * When false, empty text passes every check, since the length and pattern checks skip
     * zero-length text.
     */
    private boolean required = false;
    /**
     * Off by default, so checks only update the flag and a fresh form shows no messages until
     * SetErrorVisibility(true) is called.
     */
    private boolean showError = false;
    /**
     * Regular expression that the whole trimmed text must match; errorText is the message shown
     * when it doesn't.
     */
    private String pattern = null;
    private String errorText = null;
    private int maxLength;
    private int minLength;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, so the flag and any shown message follow the current text.
        startValidate();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Required field with no length limits and no pattern.
     */
    public ValidateListenerOnTextChange(Context context, EditText et) {
        this.context = context;
        this.et = et;
        this.required = true;
        variant = 1;
    }

    public ValidateListenerOnTextChange(Context context, EditText et, String pattern, String patternErrorText) {
        this.context = context;
        this.et = et;
        this.required = true;
        this.pattern = pattern;
        this.errorText = patternErrorText;
        variant = 1;
    }

    /**
     * Required stays false here, so an empty field passes, and a bound of 0 turns that length
     * check off.
     */
    public ValidateListenerOnTextChange(Context context, EditText et, int minLength, int maxLength) {
        this.context = context;
        this.et = et;
        this.maxLength = maxLength;
        this.minLength = minLength;
        variant = 1;
    }

    public ValidateListenerOnTextChange(Context context, EditText et, int minLength, int maxLength, String pattern, String patternErrorText) {
        this.context = context;
        this.et = et;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.pattern = pattern;
        this.errorText = patternErrorText;
        variant = 1;
    }

    /**
     * An optional field starts marked valid, since empty text passes its checks.
     */
    public ValidateListenerOnTextChange(Context context, EditText et, int minLength, int maxLength, boolean required) {
        this.context = context;
        this.et = et;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.required = required;
        if (!required) validation = true;
        variant = 1;
    }

    public ValidateListenerOnTextChange(Context context, EditText et, int minLength, int maxLength, boolean required, String pattern, String patternErrorText) {
        this.context = context;
        this.et = et;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.required = required;
        this.pattern = pattern;
        this.errorText = patternErrorText;
        if (!required) validation = true;
        variant = 1;
    }

    /**
     * Variant 2 only checks that the text isn't empty; lengths, pattern and required are not used,
     * and the error background goes on the RelativeLayout.
     */
    public ValidateListenerOnTextChange(Context context, EditText et, RelativeLayout relativeLayout) {
        this.context = context;
        this.et = et;
        this.rl = relativeLayout;
        this.required = true;
        variant = 2;
    }

    /**
     * The cast below needs the AutoCompleteTextView's parent to be a RelativeLayout, and setError
     * needs that layout's parent to be a LinearLayout.
     */
    public ValidateListenerOnTextChange(Context context, AutoCompleteTextView autoCompleteTextView, int minLength, int maxLength, boolean required, String pattern, String patternErrorText) {
        this.context = context;
        this.autoCompleteTextView = autoCompleteTextView;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.required = required;
        this.pattern = pattern;
        this.errorText = patternErrorText;
        if (!required) validation = true;
        rl = (RelativeLayout) autoCompleteTextView.getParent();
        variant = 3;
    }

    private void startValidate() {
        // Reset before each check because the checkers only ever set false; without it a field
        // once invalid would stay invalid after being corrected.
        validation = true;
        switch (variant) {
            case 1:
                validateEditText();
                break;
            case 2:
                validationRelativeLayout();
                break;
            case 3:
                validateAutoCompleteTextView();
                break;
        }
    }

    private void validateEditText() {
        // Trimmed length, so " ab " counts as 2; with minLength 3 it fails and the message reads
        // the minLength string, a space, then 3.
        int length = et.getText().toString().trim().length();
        // Remove the previous message and error background first; otherwise each keystroke would
        // add another TextView below the field.
        if (errorTextView != null) {
            ((LinearLayout) errorTextView.getParent()).removeView(errorTextView);
            et.setBackground(ContextCompat.getDrawable(context, R.drawable.application_edit_text));
            errorTextView = null;
        }
        if (length == 0) {
            if (required) {
                validation = false;
                if (showError) {
                    setError(et, context.getText(R.string.required).toString());
                }
            }
        } else {
            // Min is checked before max, so at most one length message is added; with limits 2 to
            // 5, "abcdef" (6) gets the maxLength message ending in 5.
            if (minLength != 0 && length < minLength) {
                validation = false;
                if (showError) {
                    setError(et, context.getString(R.string.minLength) + " " + minLength);
                }
            } else {
                if (maxLength != 0 && length > maxLength) {
                    validation = false;
                    if (showError) {
                        setError(et, context.getString(R.string.maxLength) + " " + maxLength);
                    }
                }
            }
        }
        // The pattern is checked only on non-empty text when no length error view is showing, so
        // an empty optional field passes. When showError is false, errorTextView stays null, so
        // the pattern still runs and can clear validation.
        if (errorTextView == null) {
            if (pattern != null && length != 0) {
                // Compiled on every check; matches() requires the whole trimmed text to match, not
                // just a part of it.
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(et.getText().toString().trim());
                if (!m.matches()) {
                    validation = false;
                    if (showError) {
                        setError(et, errorText);
                    }
                }
            }
        }
    }

    private void validationRelativeLayout() {
        // Unlike the other checkers, the old message is removed only once the text is non-empty,
        // so an empty field keeps its single message instead of re-adding it on every change.
        if (et.getText().toString().trim().length() == 0) {
            validation = false;
            if (errorTextView == null) {
                if (showError) {
                    setError(rl, context.getText(R.string.required).toString());
                }
            }
        } else {
            if (errorTextView != null) {
                ((LinearLayout) errorTextView.getParent()).removeView(errorTextView);
                rl.setBackground(ContextCompat.getDrawable(context, R.drawable.application_edit_text));
                errorTextView = null;
            }
        }
    }

    private void validateAutoCompleteTextView() {
        int length = autoCompleteTextView.getText().toString().trim().length();
        // Same clear-then-check order as validateEditText; the background is reset on the
        // AutoCompleteTextView itself, while its message sits beside the RelativeLayout.
        if (errorTextView != null) {
            ((LinearLayout) errorTextView.getParent()).removeView(errorTextView);
            autoCompleteTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.application_edit_text));
            errorTextView = null;
        }
        if (length == 0) {
            if (required) {
                validation = false;
                if (showError) {
                    setError(autoCompleteTextView, context.getText(R.string.required).toString());
                }
            }
        } else {
            if (minLength != 0 && length < minLength) {
                validation = false;
                if (showError) {
                    setError(autoCompleteTextView, context.getString(R.string.minLength) + " " + minLength);
                }
            } else {
                if (maxLength != 0 && length > maxLength) {
                    validation = false;
                    if (showError) {
                        setError(autoCompleteTextView, context.getString(R.string.maxLength) + " " + maxLength);
                    }
                }
            }
        }
        if (errorTextView == null) {
            if (pattern != null && length != 0) {
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(autoCompleteTextView.getText().toString().trim());
                if (!m.matches()) {
                    validation = false;
                    if (showError) {
                        setError(autoCompleteTextView, errorText);
                    }
                }
            }
        }
    }

    /**
     * Adds the message to the field's LinearLayout parent right after the field. It is padded on
     * every side by the field's left padding, and errorTextView records it so the next check
     * removes it.
     */
    private void setError(EditText et, String text) {
        TextView tv = new TextView(context);
        int padding = et.getPaddingLeft();
        tv.setText(text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(context.getColor(R.color.validate_red));
        LinearLayout views = ((LinearLayout) et.getParent());
        int index = views.indexOfChild(et) + 1;
        views.addView(tv, index);
        et.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error));
        errorTextView = tv;
    }

    /**
     * Same as the EditText version, but the message and the error background are anchored to the
     * RelativeLayout.
     */
    private void setError(RelativeLayout rl, String text) {
        TextView tv = new TextView(context);
        int padding = rl.getPaddingLeft();
        tv.setText(text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(context.getColor(R.color.validate_red));
        LinearLayout views = ((LinearLayout) rl.getParent());
        int index = views.indexOfChild(rl) + 1;
        rl.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error));
        errorTextView = tv;
        views.addView(tv, index);
    }

    private void setError(AutoCompleteTextView acTextView, String text) {
        TextView tv = new TextView(context);
        int padding = acTextView.getPaddingLeft();
        tv.setText(text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(context.getColor(R.color.validate_red));
        // Positioned after the RelativeLayout rather than the AutoCompleteTextView, because the
        // LinearLayout holds the layout, not the view inside it.
        LinearLayout views = ((LinearLayout) rl.getParent());
        int index = views.indexOfChild(rl) + 1;
        acTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.application_error));
        errorTextView = tv;
        views.addView(tv, index);
    }

    /**
     * Re-checks at once, so turning display on shows messages for the current text right away. For
     * variants 1 and 3, turning it off clears a shown message, since the checker removes it and
     * adds none.
     */
    public void SetErrorVisibility(boolean trigger) {
        showError = trigger;
        startValidate();
    }

    /**
     * Recomputes from the current text rather than returning the stored flag, so the answer
     * reflects any rule changes made since the last keystroke.
     */
    public boolean GetValidate() {
        startValidate();
        return validation;
    }

    /**
     * Re-checks immediately, so with display on a newly required empty field shows its message
     * right away.
     */
    public void SetRequired(boolean trigger) {
        required = trigger;
        startValidate();
    }

    /**
     * Passing 0 for either bound turns that bound off.
     */
    public void SetLength(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        startValidate();
    }

}
