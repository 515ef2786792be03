/*
 * Runs HTTP GET or POST requests on a background AsyncTask and delivers the outcome to a listener
 * on the main thread. The constructor stores the credentials and precomputes a Base64 form of
 * user:password. Each request passes that value to HttpRequest along with the method, headers,
 * body and timeouts. When the task finishes, it posts message 0 with the response text, or message
 * 1 when the result is null, to a handler on the main looper. The handler callback turns these
 * messages into onResponse or onError. onHttpConnectionError posts the same error message.
 */
package com.allaza.AGEphone.http;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callbacks.HttpClientListener;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;

import encoding.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public abstract class HttpClient implements HttpRequest.HttpRequestCallback {
    private String authHeader;
    private int connectTimeout;
    private Handler handler;
    /**
     * Message 0 carries the response in the bundle under the key response, and message 1 signals
     * an error; any other code is ignored. Returning false lets the Handler continue its own
     * handling.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            if (what != 0) {
                if (what == 1) {
                    notifyError();
                }
            } else {
                notifyResponse(message.getData().getString("response"));
            }
            return false;
        }
    };
    private HttpClientListener listener;
    private String password;
    private int readTimeout;
    private String user;

    public enum MethodType {
        METHOD_TYPE_GET,
        METHOD_TYPE_POST
    }

    /**
     * Parameters arrive by position as url, auth, method, headers, content, connect timeout and
     * read timeout, in the order asyncRequestWithTimeouts builds them. Changing the order on one
     * side without the other breaks the casts.
     */
    private class AsyncHttpTask extends AsyncTask {
        @Override
        protected String doInBackground(Object... params) {
            return syncRequest((String) params[0], (String) params[1], (String) params[2], (HashMap) params[3], (String) params[4], (Integer) params[5], (Integer) params[6], HttpClient.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result goes through the main-looper handler instead of calling the listener
            // directly, so responses and errors share one delivery path.
            onResultReceived((String) result);
        }

        protected void onResultReceived(String response) {
            try {
                if (response != null) {
                    if (AGEphoneProfile.isDebugProfile()) {
                        ManagedLog.debug("HttpClient", "AsyncHttpTask finished with result: " + response);
                    } else {
                        ManagedLog.debug("HttpClient", "AsyncHttpTask finished successfully");
                    }
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.setData(bundle);
                    HttpClient.this.handler.sendMessage(message);
                    return;
                }
                ManagedLog.debug("HttpClient", "AsyncHttpTask finished with error");
                // A null response from syncRequest is treated as a failure.
                HttpClient.this.handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public HttpClient(String user, String password) {
        init();
        setCredentials(user, password);
        ManagedLog.debug("HttpClient", "HttpClient() user=" + this.user + ", password=***, auth=***");
    }

    private void encodeCredentials() {
        // With an empty user, authHeader keeps the empty string set by init. For example, user a
        // and password b encode the string a:b.
        if (this.user.length() != 0) {
            String credentials = this.user + ":" + this.password;
            try {
                this.authHeader = Base64Encoder.encode(credentials.getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        this.user = "";
        this.password = "";
        this.authHeader = "";
        // Both timeouts default to 30000, and asyncRequest uses these values unless the setters
        // change them.
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
        this.listener = null;
        // Binding the handler to the main looper makes listener callbacks run on the main thread,
        // whichever thread sends the message.
        this.handler = new Handler(Looper.getMainLooper(), this.handlerCallback);
    }

    static String methodName(MethodType methodType) {
        String method = "GET";
        // Any type other than POST maps to GET.
        switch (methodType) {
            case METHOD_TYPE_POST:
                method = "POST";
                break;
            default:
                break;
        }
        return method;
    }

    private void notifyError() {
        HttpClientListener listener = this.listener;
        if (listener != null) {
            listener.onError();
        }
    }

    private void notifyResponse(String response) {
        HttpClientListener listener = this.listener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private void setCredentials(String user, String password) {
        // Null credentials become empty strings, so encodeCredentials can check the user's length
        // without a null check.
        if (user == null) {
            user = "";
        }
        this.user = user;
        if (password == null) {
            password = "";
        }
        this.password = password;
        encodeCredentials();
    }

    private static String syncRequest(String url, String auth, String method, HashMap headers, String content, int connectTimeout, int readTimeout, HttpRequest.HttpRequestCallback callback) {
        ManagedLog.debug("HttpClient", "HttpClient.syncRequest() url=" + url + ", auth=***, method=" + method + ", content=" + content);
        HttpRequest httpRequest = new HttpRequest(url, auth);
        httpRequest.setConnectTimeout(connectTimeout);
        httpRequest.setReadTimeout(readTimeout);
        httpRequest.setCallback(callback);
        // The response text, or null on failure, is returned unchanged, and the async task treats
        // null as an error.
        String response = httpRequest.execute(method, headers, content);
        if (response != null) {
            if (AGEphoneProfile.isDebugProfile()) {
                ManagedLog.debug("HttpClient", "HttpClient.syncRequest() result=" + response);
            } else {
                ManagedLog.debug("HttpClient", "HttpClient.syncRequest() succeeded");
            }
        } else {
            ManagedLog.debug("HttpClient", "HttpClient.syncRequest() error happened");
        }
        return response;
    }

    public void asyncRequest(String url, String content, HashMap headers, MethodType methodType) {
        asyncRequestWithTimeouts(url, content, headers, methodType, this.connectTimeout, this.readTimeout);
    }

    public void asyncRequestWithTimeouts(String url, String content, HashMap headers, MethodType methodType, int connectTimeout, int readTimeout) {
        ManagedLog.debug("HttpClient", "asyncRequest() starting AsyncHttpRequest");
        // The auth header is read when the request is started, while the timeouts come from the
        // arguments.
        new AsyncHttpTask().execute(new Object[]{url, this.authHeader, methodName(methodType), headers, content, Integer.valueOf(connectTimeout), Integer.valueOf(readTimeout)});
    }

    @Override
    public void onHttpConnectionError() {
        ManagedLog.debug("HttpClient", "onHttpConnectionError()");
        // Connection errors that HttpRequest reports during the background call reach the listener
        // as the same error message, 1.
        this.handler.sendEmptyMessage(1);
    }

    /**
     * The timeout setters affect only later asyncRequest calls; a request that has already started
     * keeps the values it was given.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setListener(HttpClientListener listener) {
        this.listener = listener;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
