/*
 * Runs HTTP GET or POST requests through HttpConnection, passing an encoded "user:password"
 * credential computed once in the constructor. syncRequest runs the request on the caller's thread
 * and returns the body, or null on failure. asyncRequest packs the same arguments into an
 * AsyncTask that calls the shared static syncRequest in the background. It then posts the outcome
 * as a Message to a Handler on the main looper. handlerCallback turns each message into a listener
 * callback, and connection errors reported back to this object take the same Handler path.
 */
package com.allaza.AGEphone.Activity.Data.Provisioning;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Provides a simple HTTP Get/Post operation.
 */
public class HttpClient   implements HttpConnection.OnHttpConnectionErrorListener
{
	private static final int	DEFAULT_CONNECT_TIMEOUT_MILLIS	= 30000;
	private static final int	DEFAULT_READ_TIMEOUT_MILLIS		= 30000;

    private static final int MESSAGE_RECEIVE_RESPONSE   = 0;
    private static final int MESSAGE_ERROR              = 1;
    
    private static final String LOG_TAG                 = "HttpClient";
    private static final String MESSAGE_DATA_KEY_RESPONSE  = "response";
    
    public static final String GET_METHOD           = "GET";
    public static final String POST_METHOD          = "POST";

    /**
     * Callers choose the method by this enum, and methodTypeToString turns it into the GET_METHOD
     * or POST_METHOD string that HttpConnection receives.
     */
    public enum MethodType{
        METHOD_TYPE_GET,
        METHOD_TYPE_POST
    }

    private String                 user						= "";
    private String                 password					= "";
    private String                 authorization			= "";
    /**
     * These defaults are used only by the overloads that take no timeouts, and the setters affect
     * only requests started afterwards.
     */
    private int			             defaultConnectTimeoutMillis	= DEFAULT_CONNECT_TIMEOUT_MILLIS;
    private int			             defaultReadTimeoutMillis			= DEFAULT_READ_TIMEOUT_MILLIS;
    
    /**
     * Stays null until setOnHttpClientListener is called, and onResponce and onError drop their
     * callbacks while it is null.
     */
    private OnHttpClientListener   httpClientListener       = null;
    private Handler                handler;
    private Handler.Callback       handlerCallback          = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_RECEIVE_RESPONSE:
                // The listener is read when the message is handled, not when the request starts,
                // so a listener set after asyncRequest still gets the result.
                onResponce(msg.getData().getString(MESSAGE_DATA_KEY_RESPONSE));
                break;
            case MESSAGE_ERROR:
                onError();
                break;
            }

            // Returning false lets the Handler's own handleMessage run too, which for a plain
            // Handler created with a callback does nothing.
            return false;
        }
    };
    
    public HttpClient(String user, String password)
    {
    	// initialize resets every field, including authorization, so it must run before the
    	// credentials are stored and encoded.
    	initialize();
    	// A null user or password is stored as "", so EncodeAuthorization never concatenates null.
    	setAccountInfoAndEncodeAuthorization(user, password);

        ManagedLog.d(LOG_TAG, "HttpClient() user=" + this.user);
    }

    /**
     * Only METHOD_TYPE_POST maps to POST and any other value yields GET, while a null type throws
     * NullPointerException from the switch.
     */
    static String methodTypeToString(MethodType type){
        String typeString = GET_METHOD;
        switch (type) {
        case METHOD_TYPE_POST:
            typeString = POST_METHOD;
            break;
        };

        return typeString;
    }

	public int getDefaultConnectTimeoutMillis()
	{
		return this.defaultConnectTimeoutMillis;
	}

	public void setDefaultConnectTimeoutMillis(final int connectTimeoutMillis)
	{
		this.defaultConnectTimeoutMillis = connectTimeoutMillis;
	}

	public int getDefaultReadTimeoutMillis()
	{
		return this.defaultReadTimeoutMillis;
	}

	public void setDefaultReadTimeoutMillis(final int readTimeoutMillis)
	{
		this.defaultReadTimeoutMillis = readTimeoutMillis;
	}

    public void setOnHttpClientListener(OnHttpClientListener listener){
        this.httpClientListener = listener;
    }

    private void initialize(){
    	this.user           = "";
    	this.password       = "";
        authorization       = "";
        defaultConnectTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        defaultReadTimeoutMillis			= DEFAULT_READ_TIMEOUT_MILLIS;
        httpClientListener  = null;

        // Messages are handled on the main thread.
        handler             = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    private void setAccountInfoAndEncodeAuthorization(String user, String password){
        this.user       = user;
        this.password   = password;

        if( this.user == null ){
            this.user = "";
        }
        if( this.password == null ){
            this.password = "";
        }

        EncodeAuthorization();
    }

    /**
     * An empty user leaves authorization "" even when a password is set. For example, "u" and "p"
     * give "u:p", which encodes to "dTpw". The encoded value is kept on a single line.
     */
    private void EncodeAuthorization(){
        if( user.length() == 0 ) return;

        String authPlainText = user + ':' + password;
        try {
            // Base64.encode adds a newline after every 72 input bytes, so long credentials would
            // carry line breaks without this replaceAll.
            authorization = Base64.encode(authPlainText.getBytes("UTF8")).replaceAll("[\r\n]", "");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, authorization keeps the "" set by initialize and requests go out
            // without a credential.
            e.printStackTrace();
        }
    }

    /**
     * Perform a synchronous HTTP request.
     */
    public  String syncRequest(final String url,
                               final String data,
                               final HashMap<String, String> header,
                               final MethodType methodType)
    {
        return syncRequest(url,
        				   data,
        				   header,
        				   methodType,
        				   this.defaultConnectTimeoutMillis,
        				   this.defaultReadTimeoutMillis);
    }

    /**
     * Perform a synchronous HTTP request.
     */
    public  String syncRequest(final String url,
                               final String data,
                               final HashMap<String, String> header,
                               final MethodType methodType,
                               final int connectTimeoutMillis,
                               final int readTimeoutMillis)
    {
        ManagedLog.d(LOG_TAG, "syncRequest() starting sync HttpRequest");

        String typeString = methodTypeToString(methodType);
        // Passes this object as the error listener, so errors from a synchronous request also
        // reach the listener's onError on the main thread through the Handler.
        return syncRequest(url, authorization, typeString, header, data, connectTimeoutMillis, readTimeoutMillis, this);
    }

    /**
     * Perform an asynchronous HTTP request. The response is delivered through the OnHttpClientListener
     * which should be set through setOnHttpClientListener() before this method is called.
     */
	public  void    asyncRequest(final String url, 
	                             final String data,
	                             final HashMap<String, String> header,
                                 final MethodType methodType)
	{
		asyncRequest(url, 
					 data,
					 header,
                     methodType,
					 this.defaultConnectTimeoutMillis,
					 this.defaultReadTimeoutMillis);
	}

    /**
     * Perform an asynchronous HTTP request. The response is delivered through the OnHttpClientListener
     * which should be set through setOnHttpClientListener() before this method is called.
     */
	public  void    asyncRequest(final String url, 
	                             final String data,
	                             final HashMap<String, String> header,
                                 final MethodType methodType,
	                             final int connectTimeoutMillis,
	                             final int readTimeoutMillis)
	{
	    ManagedLog.d(LOG_TAG, "asyncRequest() starting AsyncHttpRequest");

        String typeString = methodTypeToString(methodType);
        // The order here must match the indices read in doInBackground, and the int timeouts are
        // boxed to Integer and unboxed there.
        Object requestArguments[] = { url, authorization, typeString, header, data, connectTimeoutMillis, readTimeoutMillis };

	    AsyncHttpTask httpTask = new AsyncHttpTask();
	    // The task is single-use, so each call creates a new AsyncHttpTask.
	    httpTask.execute(requestArguments);
	}

    private class AsyncHttpTask extends AsyncTask<Object, Object, String> 
    {
        @Override
        protected String doInBackground(Object... requestArguments)
        {
            String url = (String) requestArguments[0];
            String auth = (String) requestArguments[1];
            String method = (String) requestArguments[2];
            HashMap<String, String> header = (HashMap) requestArguments[3];
            String data = (String) requestArguments[4];
            int connectTimeoutMillisValue = (Integer) requestArguments[5];
            int readTimeoutMillisValue = (Integer) requestArguments[6];

            // Reads the credential from the array rather than the field, so the request uses the
            // authorization current when asyncRequest was called.
            return syncRequest(url, auth, method, header, data, connectTimeoutMillisValue, readTimeoutMillisValue, HttpClient.this);
        }

        @Override
        protected void onPostExecute(String response) 
        {
            try
            {
	            // A null response is how the static syncRequest signals failure, and it is
	            // reported as MESSAGE_ERROR.
	            if( response != null )
	            {
    		            // The full response body is logged only when the profile is in debug mode;
    		            // otherwise only success is logged.
    		            if (AGEphoneProfile.isDebug())
                        {
                            ManagedLog.d(LOG_TAG, "AsyncHttpTask finished with result: " + response);
                        }
                        else
                        {
                            ManagedLog.d(LOG_TAG, "AsyncHttpTask finished successfully");
                        }

                        // The response travels in the Message's Bundle under
                        // MESSAGE_DATA_KEY_RESPONSE, which handlerCallback reads back on the main
                        // thread.
                        Message msg = Message.obtain();
    	                msg.what = MESSAGE_RECEIVE_RESPONSE;
                        Bundle data = new Bundle();
                        data.putString(MESSAGE_DATA_KEY_RESPONSE, response);
                        msg.setData(data);
    	                handler.sendMessage( msg );
    	        }
            	else
            	{
	                ManagedLog.d(LOG_TAG, "AsyncHttpTask finished with error");
    	            handler.sendEmptyMessage(MESSAGE_ERROR);
            	}
           }
            catch (Exception err) 
            {
            	// If posting the message throws, the stack trace is printed and the listener
            	// receives no callback for this request.
            	err.printStackTrace();
            }
        }
    }

    /**
     * Static so that the synchronous and asynchronous paths share one implementation. Every value
     * comes in as a parameter, and a new HttpConnection is built for each request.
     */
    private static String syncRequest(String url,
    								  String authorization,
    								  String method,
                                 	  HashMap<String, String> header,
                                 	  String data,
                                 	  int connectTimeoutMillisValue,
                                 	  int readTimeoutMillisValue,
                                 	  HttpConnection.OnHttpConnectionErrorListener onHttpConnectionErrorListener)
    {
    	ManagedLog.d(LOG_TAG, "HttpClient.syncRequest() url=" + url + ", method=" + method + ", content=" + data);
    	
        HttpConnection connection = new HttpConnection(url, authorization);
        connection.setConnectTimeout(connectTimeoutMillisValue);
        connection.setReadTimeout(readTimeoutMillisValue);
        connection.setOnHttpConnectionErrorListener(onHttpConnectionErrorListener);
        // Returns the body, or null if HttpConnection failed; an error may also arrive separately
        // through onHttpConnectionError.
        String result = connection.request(method, header, data);
        if(result != null){
	        if (AGEphoneProfile.isDebug())
            	ManagedLog.d(LOG_TAG, "HttpClient.syncRequest() result=" + result);
            else
            	ManagedLog.d(LOG_TAG, "HttpClient.syncRequest() succeeded");
        }
        else
        {
        	ManagedLog.d(LOG_TAG, "HttpClient.syncRequest() error happened");
        }

        return result;
    }
    
    @Override
    public void onHttpConnectionError(){
        ManagedLog.d(LOG_TAG, "onHttpConnectionError()");
        // This may be called on a background thread or the caller's thread, so the error is handed
        // to the main-looper Handler instead of calling the listener directly.
        handler.sendEmptyMessage(MESSAGE_ERROR);
    }

    private void onResponce(String response)
    {
        if( this.httpClientListener != null ){
            this.httpClientListener.onResponse(response);
        }
    }

    private void onError()
    {
        if( this.httpClientListener != null ){
            this.httpClientListener.onError();
        }
    }
}
