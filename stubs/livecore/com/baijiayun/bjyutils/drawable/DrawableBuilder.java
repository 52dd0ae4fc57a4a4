// Stand-in for the live SDK's shape builder (com.baijiayun.bjyutils.drawable), not served.
package com.baijiayun.bjyutils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableBuilder {
    private final GradientDrawable d = new GradientDrawable();
    private int strokeWidth;

    public DrawableBuilder rectangle() {
        d.setShape(GradientDrawable.RECTANGLE);
        return this;
    }

    public DrawableBuilder solidColor(int color) {
        d.setColor(color);
        return this;
    }

    public DrawableBuilder cornerRadius(int r) {
        d.setCornerRadius(r);
        return this;
    }

    /** Top-left, top-right, bottom-right, bottom-left. */
    public DrawableBuilder cornerRadii(int tl, int tr, int br, int bl) {
        d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return this;
    }

    public DrawableBuilder strokeWidth(int w) {
        strokeWidth = w;
        return this;
    }

    public DrawableBuilder strokeColor(int color) {
        d.setStroke(strokeWidth, color);
        return this;
    }

    public Drawable build() {
        return d;
    }
}
