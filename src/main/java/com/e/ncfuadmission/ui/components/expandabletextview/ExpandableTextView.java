package com.e.ncfuadmission.ui.components.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its text cut to the trim length (with an ellipsis) and expands or collapses on tap.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LENGTH = 200;
    private static final String ELLIPSIS = "...";

    // no field initialisers: TextView's constructor calls setText before they would run
    private CharSequence originalText;
    private int trimLength;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // A tap toggles between the cut text and the full text.
            expanded = !expanded;
            show();
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A new text always starts collapsed; null is kept as empty text.
        originalText = text == null ? "" : text;
        expanded = false;
        show(type);
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        show();
    }

    private void show() {
        show(BufferType.NORMAL);
    }

    private void show(BufferType type) {
        CharSequence shown = originalText == null ? "" : originalText;
        // A trim length of zero or less means the default of 200 characters.
        int limit = trimLength > 0 ? trimLength : DEFAULT_TRIM_LENGTH;
        if (!expanded && shown.length() > limit) {
            // E.g. a 250-character text, collapsed, shows its first 200 characters plus "...", 203
            // in all. The concatenation yields a String, so spans in the text are dropped.
            shown = shown.subSequence(0, limit) + ELLIPSIS;
        }
        // super.setText, not setText: the override would store the shortened text as originalText.
        super.setText(shown, type);
    }
}
