/*
 * Sends HTTP requests asynchronously through one OkHttpClient on a bounded thread pool, and lets
 * callers cancel them by Android Context. Each public send method builds an ExtUriRequest, and
 * submitRequest wraps it with the client, the per-call header list and the handler in an
 * HttpRequestTask. It then executes the task and files a weak reference to it under the Context.
 * cancelRequests stops the tasks of one Context and shutdown those of all Contexts. setHeader and
 * getHeader keep a separate header list on the client.
 */
package com.alvaza.base.http;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class AsyncHttpClient {

    /**
     * Holds at most 8 waiting tasks. With 10 core and 15 maximum threads, a task gets a new thread
     * while fewer than 10 run and otherwise waits here. Only when these 8 slots are full is a
     * thread added, up to 15, so 15 running plus 8 queued is the most the pool takes before
     * execute throws RejectedExecutionException.
     */
    private final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(8);

    private final AtomicInteger threadCounter = new AtomicInteger();

    /**
     * Numbers the pool threads of this client from 0 upward, so the first one ends in "thread:0".
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "com.alvaza.base.http.AsyncHttpClient thread:"
                    + threadCounter.getAndIncrement());
        }
    };

    private ArrayList<NameValuePair> header = new ArrayList<NameValuePair>();

    private ThreadPoolExecutor executor;
    /**
     * Keyed weakly by Context, so an entry vanishes once its Context is collected, and the list
     * holds weak references as well. It is filled only by submitRequest and emptied by
     * cancelRequests and shutdown.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> requestsByContext;

    private OkHttpClient httpClient;

    /**
     * Form POST whose fields come from a map; the other AsyncPost overloads differ only in how the
     * fields are given.
     */
    public void AsyncPost(Context context, String url,
                          AsyncHttpResponseHandler responseHandler, ArrayList<NameValuePair> header,
                          HashMap<String, String> params) {
        ExtUriRequest extUriRequest = new ExtUriRequest(url, params);
        submitRequest(context, header, extUriRequest, responseHandler);
    }

    /**
     * Does nothing for a null Context. Otherwise each still-reachable task of that Context is
     * stopped three ways: its own cancel, removal from the executor queue so a task that has not
     * started never runs, and Future.cancel with the caller's interrupt choice. The entry is then
     * dropped, and any exception is printed rather than thrown.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        try {
            if (null != context) {
                List<WeakReference<Future<?>>> requestList = requestsByContext.get(context);
                if (null != requestList) {
                    for (WeakReference<Future<?>> requestRef : requestList) {
                        Future<?> request = requestRef.get();
                        if (null != request) {
                            if (request instanceof HttpRequestTask) {
                                HttpRequestTask requestTask=(HttpRequestTask)request;
                                if (requestTask != null) {
                                    requestTask.cancel();
                                    executor.remove(requestTask);
                                }
                            }
                            request.cancel(mayInterruptIfRunning);
                        }
                    }

                }
                requestsByContext.remove(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void AsyncPost(Context context, String url,
                          AsyncHttpResponseHandler responseHandler, ArrayList<NameValuePair> header,
                          NameValuePair... params) {
        ExtUriRequest extUriRequest = new ExtUriRequest(url, params);
        submitRequest(context, header, extUriRequest, responseHandler);
    }

    public void AsyncPost(Context context, String url,
                          AsyncHttpResponseHandler responseHandler, ArrayList<NameValuePair> header,
                          ArrayList<NameValuePair> parameters) {
        ExtUriRequest extUriRequest = new ExtUriRequest(url, parameters);
        submitRequest(context, header, extUriRequest, responseHandler);
    }

    public void AsyncPostJson(Context context, String url,
                              ArrayList<NameValuePair> header, AsyncHttpResponseHandler handler,
                              String json) {
        ExtUriRequest extUriRequest = new ExtUriRequest(url, json);
        submitRequest(context, header, extUriRequest, handler);
    }

    public ArrayList<NameValuePair> getHeader() {
        return header;
    }

    public OkHttpClient getRdHttpClient() {
        return httpClient;
    }

    /**
     * Unlike the AsyncPost methods, the caller picks the HTTP method and the parameters are set as
     * form data after construction; extentProperties is what reaches the task as its header list.
     */
    public void sendRequest(Context context, String actionUrl,
                            ArrayList<NameValuePair> params, String method,
                            ArrayList<NameValuePair> extentProperties,
                            AsyncHttpResponseHandler handler) {
        ExtUriRequest extUriRequest = new ExtUriRequest(actionUrl, method, null);
        extUriRequest.setFormData(params);
        submitRequest(context, extentProperties, extUriRequest, handler);
    }

    /**
     * Copies each element, so later changes to the given list do not reach the client; a null list
     * leaves the headers empty.
     */
    public void setHeader(ArrayList<NameValuePair> headers) {
        header.clear();
        if (null != headers) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                header.add(headers.get(i));
            }
        }
    }

    public void setHeader(NameValuePair... headers) {
        header.clear();
        if (null != headers) {
            for (NameValuePair postParameter : headers) {
                header.add(postParameter);
            }
        }
    }

    /**
     * Cancels every tracked task of every Context with interruption, in the same three steps as
     * cancelRequests. The map is cleared after the try block, so it is emptied even when an
     * exception stops the loop part way.
     */
    public void shutdown() {
        Set<Map.Entry<Context, List<WeakReference<Future<?>>>>> requestMaps = requestsByContext
                .entrySet();
        try {
            Iterator<Map.Entry<Context, List<WeakReference<Future<?>>>>> iterator =
                    requestMaps.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Context, List<WeakReference<Future<?>>>> next = iterator.next();
                List<WeakReference<Future<?>>> requestEntrys = next.getValue();
                for (WeakReference<Future<?>> requestRef : requestEntrys) {
                    Future<?> request = requestRef.get();
                    if (null != request) {
                        if (request instanceof HttpRequestTask) {
                            HttpRequestTask requestTask=(HttpRequestTask)request;
                            if (requestTask != null) {
                                requestTask.cancel();
                                executor.remove(requestTask);
                            }
                        }
                        request.cancel(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        requestsByContext.clear();
    }

    private void submitRequest(Context context,
                               ArrayList<NameValuePair> header,
                               ExtUriRequest extUriRequest, AsyncHttpResponseHandler responseHandler) {
        // The task is started before it is tracked. With a null Context it runs untracked.
        // It is handed to execute as it is (submit would wrap it), so that the cancel paths find
        // it as an HttpRequestTask and executor.remove can take it from the queue.
        HttpRequestTask request = new HttpRequestTask(httpClient,
                header, extUriRequest, responseHandler);
        try {
            executor.execute(request);
        } catch (RejectedExecutionException e) {
            // All threads are busy and the queue is full: the handler hears of it as of any
            // request that could not be sent.
            if (responseHandler != null) {
                responseHandler.sendFailure(0, e, null);
            }
            return;
        }
        if (null != context) {
            List<WeakReference<Future<?>>> requestList = requestsByContext
                    .get(context);
            // The first request for a Context creates its list and later ones append to it;
            // entries for finished tasks are not removed here and stay until the Context is
            // cancelled or collected.
            if (null == requestList) {
                requestList = new LinkedList<WeakReference<Future<?>>>();
                requestsByContext.put(context, requestList);
            }
            requestList.add(new WeakReference<Future<?>>(request));

        }
    }

    {
        // Runs for every instance, so each client owns its own pool and OkHttpClient. The
        // 5000-second keep-alive applies to all threads, the 10 core threads included.
        executor = new ThreadPoolExecutor(10, 15, 5000, TimeUnit.SECONDS,
                workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);
        requestsByContext = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
        // Connect, read and write each time out after 20 seconds; this client goes to every
        // HttpRequestTask and is returned by getRdHttpClient.
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

}
