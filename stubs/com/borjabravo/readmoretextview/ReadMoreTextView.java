/*
 * Stand-in for ReadMoreTextView (com.borjabravo.readmoretextview is not served here): a TextView
 * that shows a long text trimmed, followed by "read more", which expands it on a tap; the
 * expanded text ends with "read less", which trims it again.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class ReadMoreTextView extends AppCompatTextView {

    /**
     * Fixed here, while the library reads its trim length and labels from layout attributes. Here
     * a tap anywhere on the view toggles the text, not only on a clickable label.
     */
    private static final int TRIM_LENGTH = 240;
    private static final String READ_MORE = "read more", READ_LESS = "read less";

    private CharSequence fullText;
    private boolean expanded;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fullText != null && fullText.length() > TRIM_LENGTH) {
                    expanded = !expanded;
                    display();
                }
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text;
        expanded = false;
        display(type);
    }

    private void display() {
        display(BufferType.SPANNABLE);
    }

    private void display(BufferType type) {
        if (fullText == null || fullText.length() <= TRIM_LENGTH) {
            super.setText(fullText, type);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(expanded ? fullText : fullText.subSequence(0, TRIM_LENGTH) + "... ");
        int start = shown.length();
        shown.append(expanded ? " " + READ_LESS : READ_MORE);
        shown.setSpan(new ForegroundColorSpan(0xFF1E88E5),
                start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(shown, BufferType.SPANNABLE);
    }
}
