// Stand-in for Huawei HMS Push (com.huawei.hms / com.huawei.hmf), served only by Huawei's repository. HMS Core
// is missing here: a finished task that reports its outcome to the listener at once.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final boolean successful;
    private final Exception exception;

    public Task(boolean successful, Exception exception) {
        this.successful = successful;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
