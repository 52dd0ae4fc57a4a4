// Stand-in for FlexibleRichTextView (com.github.daquexian:FlexibleRichTextView), which can't be
// had here: a vertical layout that shows its text in a TextView child. Formulas ($...$ and
// $$...$$) are drawn inline by the served jlatexmath-android where it can (after AjLatexMath.init);
// otherwise they, like any other markup (images), stay as text.
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.noties.jlatexmath.JLatexMathDrawable;

public class FlexibleRichTextView extends LinearLayout {
    private static final Pattern FORMULA = Pattern.compile("\\$\\$(.+?)\\$\\$|\\$(.+?)\\$", Pattern.DOTALL);
    private String text = "";

    public FlexibleRichTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        removeAllViews();
        TextView tv = new TextView(getContext());
        SpannableStringBuilder sb = new SpannableStringBuilder(this.text);
        Matcher m = FORMULA.matcher(this.text);
        while (m.find()) {
            String latex = m.group(1) != null ? m.group(1) : m.group(2);
            try {
                JLatexMathDrawable d = JLatexMathDrawable.builder(latex)
                        .textSize(tv.getTextSize()).color(tv.getCurrentTextColor()).build();
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                sb.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (RuntimeException e) {
                // not drawable here (no fonts, not initialised, bad formula): the markup stays as text
            }
        }
        tv.setText(sb);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
