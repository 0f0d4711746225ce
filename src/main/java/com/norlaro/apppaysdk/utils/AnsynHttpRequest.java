/*
 * Runs one HTTP GET or POST off the caller's thread and delivers the response body to an
 * ObserverCallBack. Both public entry points wrap their arguments in a RequestRunnable and hand it
 * to ThreadPoolUtils, so callbacks run on a pool thread. With isRetry false, a blank response
 * gives one onError call. With isRetry true, the request repeats every two seconds until a
 * non-blank body arrives. back only ever receives non-blank responses.
 */
package com.norlaro.apppaysdk.utils;

import android.content.Context;

import java.util.Map;

/**
 * 异步HTTP请求
 */
public class AnsynHttpRequest {
    /**
     * run compares against POST only, so any other value is sent as GET.
     */
    final static int POST = 1;
    final static int GET = 2;

    /**
     * 回调
     *
     */
    public interface ObserverCallBack {
        void back(String json);

        void onError();
    }

    /**
     * GET carries no parameters, so the runnable gets a null map.
     */
    public static void requestByGet(Context context, String url, final boolean isRetry, final ObserverCallBack callBack) {
        doAsynRequest(GET, null, context, callBack, url, isRetry);
    }

    public static void requestByPost(final Context context, final String url, final Map<String, String> params, final boolean isRetry, final ObserverCallBack callBack) {
        doAsynRequest(POST, params, context, callBack, url, isRetry);
    }

    private static void doAsynRequest(final int sendType, final Map<String, String> map, final Context context,
                                      final ObserverCallBack callBack,
                                      final String url, final boolean isRetry) {
        ThreadPoolUtils.execute(new RequestRunnable(sendType, map, context, callBack, url, isRetry));
    }

    /**
     * Holds every argument in final fields for the worker thread.
     */
    static class RequestRunnable implements Runnable {
        final int sendType;
        final boolean isRetry;
        final Context context;
        final String url;
        final ObserverCallBack callBack;
        final Map<String, String> map;

        public RequestRunnable(int sendType, Map<String, String> map, Context context, ObserverCallBack callBack,
                               String url, boolean isRetry) {
            this.sendType = sendType;
            this.map = map;
            this.context = context;
            this.callBack = callBack;
            this.url = url;
            this.isRetry = isRetry;
        }

        @Override
        public void run() {
            String response;
            if (sendType == POST) {
                response = HttpUtils.httpPostString(url, map);
            } else {
                response = HttpUtils.httpGetString(url);
            }
            // With retries the request goes on until it gets an answer, so only a request without
            // retries reports an error.
            if (StringUtils.isBlank(response) && !isRetry) {
                // The callback may be null; then both failure and success pass silently.
                if (null != callBack) {
                    callBack.onError();
                }
            }
            while (isRetry && StringUtils.isBlank(response)) {//如果获取不到数据，程序将
                // 一直重试，直到能获取数据
                try {
                    // Waits two seconds between attempts; an interrupt is only printed and the
                    // loop keeps retrying.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (sendType == POST) {
                    response = HttpUtils.httpPostString(url, map);
                } else {
                    response = HttpUtils.httpGetString(url);
                }
            }

            // Stops a failed request without retries here, so onError and back never both fire for
            // one request.
            if (StringUtils.isBlank(response)) {
                return;
            }
            if (null != callBack) {
                // The response is logged only after back returns.
                callBack.back(response);
                if (null != response) {
                    LogUtil.info(AnsynHttpRequest.class, response);
                }

            }
        }
    }

}
