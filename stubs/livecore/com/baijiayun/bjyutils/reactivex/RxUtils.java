// Stand-in for the live SDK's Rx helpers (com.baijiayun.bjyutils.reactivex), not served.
package com.baijiayun.bjyutils.reactivex;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class RxUtils {
    private RxUtils() {
    }

    public static void dispose(Disposable d) {
        if (d != null && !d.isDisposed()) d.dispose();
    }

    /** The view's clicks; the listener is removed when the subscriber disposes. */
    public static Observable<Integer> clicks(View view) {
        return Observable.create(e -> {
            view.setOnClickListener(v -> e.onNext(0));
            e.setCancellable(() -> view.setOnClickListener(null));
        });
    }
}
