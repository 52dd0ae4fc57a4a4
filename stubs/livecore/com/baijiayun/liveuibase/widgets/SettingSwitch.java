// Stand-in for the live UI's on/off setting (com.baijiayun.liveuibase.widgets), not served: a tap
// turns it over and tells the listener (checkedId 0 on, 1 off); setCheckedStatus tells no one.
package com.baijiayun.liveuibase.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SettingSwitch extends AppCompatTextView {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SettingSwitch view, int checkedId);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckedStatus(false);
        setOnClickListener(v -> {
            setCheckedStatus(!checked);
            if (listener != null) listener.onCheckedChanged(this, checked ? 0 : 1);
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedStatus(boolean checked) {
        this.checked = checked;
        setText(checked ? "开" : "关");
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }
}
