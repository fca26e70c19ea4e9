/*
 * Result callback: subclasses override call(T); by default both methods do nothing.
 */
package com.ixlera.imagekeyboard.core;

import java.util.concurrent.Callable;

public class MyCallable<T> implements Callable {
    public void call(T result) {
    }

    @Override
    public Object call() throws Exception {
        return null;
    }
}
