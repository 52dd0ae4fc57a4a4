// Stand-in for aJLaTeXMath (bundled with FlexibleRichTextView), which can't be had here: its
// init hands the context on to the served ru.noties jlatexmath-android, which draws the formulas.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

import ru.noties.jlatexmath.JLatexMathAndroid;

public class AjLatexMath {
    public static void init(Context context) {
        JLatexMathAndroid.init(context);
    }
}
