// Stand-in for the live SDK's TextWatcher with empty callbacks (com.baijiayun.bjyutils.widgets).
package com.baijiayun.bjyutils.widgets;

import android.text.Editable;
import android.text.TextWatcher;

public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
