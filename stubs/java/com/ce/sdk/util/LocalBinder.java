// Stand-in for the backend SDK's in-process service binder.
package com.ce.sdk.util;

import android.os.Binder;

public class LocalBinder<T> extends Binder {

    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
