// Stand-in for the live UI's constants (com.baijiayun.liveuibase.base), not served.
package com.baijiayun.liveuibase.base;

public final class BaseUIConstant {
    private BaseUIConstant() {
    }

    /** What a drawing change was picked with. */
    public enum SelectSrc {
        Brush, Shape, Text, Eraser
    }
}
