// Stand-in for the live SDK's button text view (com.baijiayun.livebase.widgets.view), not served.
package com.baijiayun.livebase.widgets.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StateTextView extends AppCompatTextView {
    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
