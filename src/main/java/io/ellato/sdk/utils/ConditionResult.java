/*
 * Hands a value or error from one thread to waiting threads: each setter stores its value, then
 * opens the ConditionVariable to release blocked callers.
 */
package io.ellato.sdk.utils;

import android.os.ConditionVariable;

public class ConditionResult<T> extends ConditionVariable {

    private T result;
    private Throwable throwable;

    public ConditionResult() {
        result = null;
        throwable = null;
    }

    public void setResult(T result) {
        this.result = result;
        open();
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
        open();
    }

    public T waitAndResult() throws Throwable {
        // A value already set returns at once without blocking, and it wins over a stored
        // throwable.
        if (result != null) {
            return result;
        }else if (throwable != null) {
            throw throwable;
        }
        block();
        if (throwable != null) {
            throw throwable;
        }
        return result;
    }

    /**
     * Ignores any stored throwable, returning null in that case.
     */
    public T waitAndResultOrNull() {
        block();
        return result;
    }

    public T waitAndResultOrNull(long timeout) {
        block(timeout);
        return result;
    }

    public T waitAndResult(long timeout) throws Throwable {
        // After timeout with neither setter called, returns null rather than throwing.
        block(timeout);
        if (throwable != null) {
            throw throwable;
        }
        return result;
    }
}
