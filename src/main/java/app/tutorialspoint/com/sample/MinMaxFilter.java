/*
 * Refuses any edit to an EditText unless the text it would leave parses as an int inside the range
 * given to the constructor; emptying the field is still allowed.
 */
package app.tutorialspoint.com.sample;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the field's resulting text is a whole number within min..max.
 */
public class MinMaxFilter implements InputFilter {
    private final int min;
    private final int max;

    public MinMaxFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices source[start,end) into dest in place of dest[dstart,dend); for example, dest
        // "12" with "3" typed at 2 gives "123".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            // Null keeps the edit as typed, so the field can be cleared even when 0 is outside
            // min..max.
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        // The empty string cancels the edit, so a lone sign, letters, digits past int range or a
        // value such as 150 with max 100 leaves the text unchanged.
        return "";
    }
}
