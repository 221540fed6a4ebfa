/*
 * Runs doInBackground on a worker thread through a FutureTask and delivers the result on the main
 * thread to onPostExecute, or to onCancelled after cancel. Each instance runs once: execute moves
 * it from PENDING to RUNNING, and finish sets FINISHED after the callback. The wait flag chooses
 * between a cached pool of daemon threads and the platform's shared pool.
 */
package com.norvenia.photolab.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * A cached pool grows as needed, so waiting tasks do not queue behind one another; daemon
     * threads do not keep the process alive.
     */
    private static final Executor WAITING_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask (waiting)");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Executor executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final FutureTask<Result> future;
    private volatile Status status = Status.PENDING;
    private Params[] params;

    public AsyncTask() {
        this(false);
    }

    public AsyncTask(boolean wait) {
        executor = wait ? WAITING_EXECUTOR : android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            // Runs on whichever thread completes the future, the worker or the one calling cancel,
            // then hands the result to the main thread.
            @Override
            protected void done() {
                Result result = null;
                try {
                    // get does not block here because the future is already done; a cancelled task
                    // yields null.
                    result = get();
                } catch (CancellationException | InterruptedException ignore) {
                } catch (ExecutionException e) {
                    // An exception from doInBackground is rethrown on the completing thread
                    // instead of reaching a callback.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                final Result posted = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(posted);
                    }
                });
            }
        };
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        // onPreExecute runs on the calling thread, before params are stored and the task is
        // submitted.
        onPreExecute();
        // Params must be set before submission so the callable reads them.
        this.params = params;
        executor.execute(future);
        return this;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling the future so finish sees it; even if the work already
        // completed, a finish still pending on the main thread reports onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    private void finish(Result result) {
        // Guards against delivering a result twice.
        if (status == Status.FINISHED) return;
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }
}
