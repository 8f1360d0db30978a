package com.pelritra.shangfutong.mvp;

import io.reactivex.observers.DisposableObserver;

/**
 * 网络请求回调（RxJava 2）：每个应答交给 onSuccess；onError、onComplete 默认不做事，可覆盖。
 */
public abstract class NetCallback<T> extends DisposableObserver<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
