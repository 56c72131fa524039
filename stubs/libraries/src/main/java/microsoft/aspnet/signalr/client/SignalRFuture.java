/*
 * Stand-in for the Java SignalR client (microsoft.aspnet.signalr.client),
 * which no registry serves. It speaks the plain long-polling protocol of the chat hub replacement
 * (stubs/backend).
 */
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The result of an operation that ends later: a result, an error, or a cancellation, whichever
 * comes first. Handlers added after the end run at once.
 */
public class SignalRFuture<V> implements Future<V> {
    private final Object mLock = new Object();
    private final CountDownLatch mEnded = new CountDownLatch(1);
    private final List<Action<V>> mOnDone = new ArrayList<>();
    private ErrorCallback mErrorCallback;
    private boolean mIsDone;
    private boolean mIsCancelled;
    private V mResult;
    private Throwable mError;

    public SignalRFuture<V> done(Action<V> action) {
        boolean run;
        synchronized (mLock) {
            mOnDone.add(action);
            run = mIsDone;
        }
        if (run) {
            runDone(action);
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        Throwable error;
        synchronized (mLock) {
            mErrorCallback = errorCallback;
            error = mError;
        }
        if (error != null && errorCallback != null) {
            errorCallback.onError(error);
        }
        return this;
    }

    public void setResult(V result) {
        List<Action<V>> handlers;
        synchronized (mLock) {
            if (hasEnded()) {
                return;
            }
            mResult = result;
            mIsDone = true;
            handlers = new ArrayList<>(mOnDone);
        }
        mEnded.countDown();
        for (Action<V> handler : handlers) {
            runDone(handler);
        }
    }

    public void triggerError(Throwable error) {
        ErrorCallback callback;
        synchronized (mLock) {
            if (hasEnded()) {
                return;
            }
            mError = error;
            callback = mErrorCallback;
        }
        mEnded.countDown();
        if (callback != null) {
            callback.onError(error);
        }
    }

    public void cancel() {
        synchronized (mLock) {
            if (hasEnded()) {
                return;
            }
            mIsCancelled = true;
        }
        mEnded.countDown();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancel();
        return isCancelled();
    }

    @Override
    public boolean isCancelled() {
        synchronized (mLock) {
            return mIsCancelled;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (mLock) {
            return mIsDone;
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        mEnded.await();
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!mEnded.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result();
    }

    private V result() throws InterruptedException, ExecutionException {
        synchronized (mLock) {
            if (mIsCancelled) {
                throw new InterruptedException("Operation was cancelled");
            }
            if (mError != null) {
                throw new ExecutionException(mError);
            }
            return mResult;
        }
    }

    private boolean hasEnded() {
        return mIsDone || mIsCancelled || mError != null;
    }

    private void runDone(Action<V> handler) {
        V result;
        synchronized (mLock) {
            result = mResult;
        }
        try {
            handler.run(result);
        } catch (Exception e) {
            ErrorCallback callback;
            synchronized (mLock) {
                callback = mErrorCallback;
            }
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
