// Stand-in for the live UI's fragment base (com.baijiayun.liveuibase.base), not served: inflates the
// subclass's layout; once the view is made, takes the room activity's RouterViewModel, then calls
// init and observeActions. Subscriptions in compositeDisposable end with the view.
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePadFragment extends Fragment {
    protected RouterViewModel routerViewModel;
    protected Context contextReference;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public abstract int getLayoutId();

    protected void init(View view) {
    }

    protected void observeActions() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextReference = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        routerViewModel = new ViewModelProvider(requireActivity()).get(RouterViewModel.class);
        init(view);
        observeActions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        compositeDisposable.clear();
    }
}
