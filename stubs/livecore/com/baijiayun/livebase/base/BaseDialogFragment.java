// Stand-in for the live SDK's dialog base (com.baijiayun.livebase.base), not served: inflates the
// subclass's layout, gives it `$` over that view, then init; sizes the window through
// setWindowParams when shown.
package com.baijiayun.livebase.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.livebase.utils.QueryPlus;

public abstract class BaseDialogFragment extends DialogFragment {
    protected QueryPlus $;
    protected Context contextReference;

    public abstract int getLayoutId();

    protected abstract void init(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextReference = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        $ = new QueryPlus(view);
        init(savedInstanceState, getArguments());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            setWindowParams(params);
            window.setAttributes(params);
        }
    }

    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
    }

    /** The dialog shows no window title. */
    protected void hideTitleBar() {
        if (getDialog() != null) getDialog().setTitle(null);
    }

    protected void showToast(String msg) {
        Toast.makeText(contextReference, msg, Toast.LENGTH_SHORT).show();
    }
}
