// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), which is not to be had here.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished task; success listeners are called later on the main thread. */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        if (exception != null)
            throw new IllegalStateException(exception);
        return result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
