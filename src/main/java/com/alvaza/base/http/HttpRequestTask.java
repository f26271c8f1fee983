/*
 * Runs one ExtUriRequest through OkHttp on whatever executor runs this FutureTask, and reports the
 * outcome to an AsyncHttpResponseHandler. The Worker holds the canceled flag and the current Call
 * under its own lock. run checks the flag and creates the call inside that lock. So a cancel
 * either comes first, and run does nothing, or comes after and cancels the created call. Results
 * are posted only when there is a handler and no cancel was seen.
 */
package com.alvaza.base.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One request run on {@link AsyncHttpClient}'s pool. It is itself the Future the client tracks,
 * so {@link #cancel()} can stop its OkHttp call and the executor can drop it from its queue.
 */
public class HttpRequestTask extends FutureTask<Void> {

    private final Worker worker;

    public HttpRequestTask(OkHttpClient client, ArrayList<NameValuePair> header,
                           ExtUriRequest request, AsyncHttpResponseHandler handler) {
        this(new Worker(client, header, request, handler));
    }

    private HttpRequestTask(Worker worker) {
        // The null result makes FutureTask.get return null on completion.
        super(worker, null);
        this.worker = worker;
    }

    /**
     * Stops the call (queued or running); the handler hears nothing more.
     */
    public void cancel() {
        // This overload leaves the FutureTask state untouched; it only flags the worker and
        // cancels its call.
        worker.cancel();
    }

    private static final class Worker implements Runnable {
        private final OkHttpClient client;
        private final ArrayList<NameValuePair> header;
        private final ExtUriRequest request;
        private final AsyncHttpResponseHandler handler;
        private boolean canceled;
        private Call call;

        Worker(OkHttpClient client, ArrayList<NameValuePair> header, ExtUriRequest request,
               AsyncHttpResponseHandler handler) {
            this.client = client;
            this.header = header;
            this.request = request;
            this.handler = handler;
        }

        synchronized void cancel() {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            Call current;
            synchronized (this) {
                if (canceled) {
                    return;
                }
                try {
                    current = call = client.newCall(request.build(header));
                } catch (RuntimeException e) {
                    // A failure while building the request, such as a bad URL, is reported with
                    // status 0 and the exception.
                    fail(0, e, null);
                    return;
                }
            }
            try (Response response = current.execute()) {
                String body = response.body() != null ? response.body().string() : null;
                // The body is read before the cancel check, so a late cancel still lets the read
                // finish.
                if (handler != null && !isCanceled()) {
                    if (response.isSuccessful()) {
                        handler.sendSuccess(response.code(), body);
                    } else {
                        handler.sendFailure(response.code(), null, body);
                    }
                }
            } catch (IOException e) {
                // A cancelled call throws IOException here, and fail stays silent because the flag
                // is set.
                fail(0, e, null);
            }
        }

        private synchronized boolean isCanceled() {
            return canceled;
        }

        private void fail(int code, Throwable error, String body) {
            if (handler != null && !isCanceled()) {
                handler.sendFailure(code, error, body);
            }
        }
    }
}
