package com.e.ncfuadmission.ui.statements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.e.ncfuadmission.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The hub (ApplicationActivity) as the applicant uses it: a tile opens its step, the step's result comes back. */
final class FormHub {
    /**
     * Both arrays are indexed by n - 1, so steps run from 1 to 9. Tile and icon of a step share an
     * index.
     */
    private static final int[] TILES = {R.id.step_1_button, R.id.step_2_button, R.id.step_3_button, R.id.step_4_button,
            R.id.step_5_button, R.id.step_6_button, R.id.step_7_button, R.id.step_8_button, R.id.step_9_button};
    private static final int[] ICONS = {R.id.step_1_icon, R.id.step_2_icon, R.id.step_3_icon, R.id.step_4_icon,
            R.id.step_5_icon, R.id.step_6_icon, R.id.step_7_icon, R.id.step_8_icon, R.id.step_9_icon};

    final ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
    private Intent started;

    /** Taps tile n and starts the step it asked for. */
    <T extends Activity> T open(int n, Class<T> type) {
        // The hub must start the step with the tile's number as request code, and next checks it.
        activity.findViewById(TILES[n - 1]).performClick();
        started = next(n, type);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the finished step's result to the hub. */
    void back(Activity step) {
        // Uses the intent of the last open, so back belongs to the step opened most recently.
        shadowOf(activity).receiveResult(started, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** The step the hub opened next, checked for its class and request code. */
    Intent next(int requestCode, Class<? extends Activity> type) {
        // Takes the intent off the queue. If the hub started nothing, this is null and the next
        // line throws.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    boolean markedDone(int n) {
        return shows(n, R.drawable.ic_check_circle_24);
    }

    boolean markedWrong(int n) {
        return shows(n, R.drawable.ic_error_outline_24);
    }

    private boolean shows(int n, int drawable) {
        Drawable icon = ((ImageView) activity.findViewById(ICONS[n - 1])).getBackground();
        // Each getDrawable call returns a new instance, so the constant states are compared
        // instead. A missing background counts as neither mark.
        return icon != null && icon.getConstantState().equals(activity.getDrawable(drawable).getConstantState());
    }
}
