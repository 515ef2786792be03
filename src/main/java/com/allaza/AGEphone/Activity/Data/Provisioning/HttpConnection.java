/*
 * Performs one HTTP or HTTPS request per call to request(), which runs open, connect, a body send
 * for POST only, and response reading in that order, stopping at the first step that fails.
 * Connection, streams and timeouts live in fields shared by these private steps. Afterwards
 * cleanup() disconnects, closes the streams and resets the fields, so the same instance can serve
 * another request. Failures in open, connect, send and parse notify the optional error listener.
 * request() returns the response text, or null when a step fails.
 */
package com.allaza.AGEphone.Activity.Data.Provisioning;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpConnection
{
    private static final String LOG_TAG = "HttpConnection";
    private static final String FORMAT_UTF8 = "UTF-8";
    /**
     * Both timeouts are in milliseconds and are applied to the connection in connect(); 30000
     * means 30 seconds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int DEFAULT_READ_TIMEOUT_MILLIS =  30000;

    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private BufferedReader bufferedReader = null;
    /**
     * Sent after the literal "Basic " prefix, so it must already be the encoded credential; an
     * empty string leaves out the Authorization header.
     */
    private String authorization = "";
    private String urlText = "";
    /**
     * Reset to the default by cleanup(), so a value set through setConnectTimeout lasts for one
     * request only. For example, set 5000 and call request(); the next request uses 30000 again
     * unless the value is set anew.
     */
    private int connectTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
    private int readTimeoutMillis = DEFAULT_READ_TIMEOUT_MILLIS;
    private OnHttpConnectionErrorListener httpConnectionErrorListener = null;

    public HttpConnection(String urlText, String authorization)
    {
        initialize();

        this.urlText = urlText;
        this.authorization = authorization;

        ManagedLog.d(LOG_TAG, "HttpConnection() url=" + this.urlText);
    }

    /**
     * Clears per-request state but leaves urlText and authorization alone, which is why cleanup()
     * can call this and the instance still targets the same URL.
     */
    private void initialize()
    {
        connection = null;
        inputStream = null;
        outputStream = null;
        bufferedReader = null;
        httpConnectionErrorListener = null;

        connectTimeoutMillis = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        readTimeoutMillis = DEFAULT_READ_TIMEOUT_MILLIS;
    }
    
    public final int getConnectTimeout()
    {
	return connectTimeoutMillis;
    }
    
    /**
     * Must be called before request(), since connect() reads the field at that point and cleanup()
     * resets it afterwards.
     */
    public final void setConnectTimeout(int mills)
    {
	this.connectTimeoutMillis = mills;
    }
    
    public final int getReadTimeout()
    {
	return this.readTimeoutMillis;
    }
    
    public final void setReadTimeout(int mills)
    {
	this.readTimeoutMillis = mills;
    }

    public interface OnHttpConnectionErrorListener
    {
    	void onHttpConnectionError();
    }

    public void setOnHttpConnectionErrorListener(OnHttpConnectionErrorListener httpConnectionErrorListener)
    {
        this.httpConnectionErrorListener = httpConnectionErrorListener;
    }

    private boolean open()
    {
        boolean result = false;
        try
        {
			// openConnection does not contact the server; the network connection is made later in
			// connect().
			connection = (HttpURLConnection)new URL(urlText).openConnection();
			// Verify host name and server certificate with the platform defaults
			try {
				((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier(){
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}});
			} catch(ClassCastException e) {

			}
			// For a plain http URL the casts throw ClassCastException, which both catch blocks
			// absorb. open() still succeeds, and no TLS settings are applied.
			try {
				SSLContext sslContext;
				// Null key and trust managers make the context use the platform's default
				// providers; its socket factory then replaces the connection's default one.
				sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, null, new SecureRandom());
				((HttpsURLConnection)connection).setSSLSocketFactory(sslContext.getSocketFactory());
				ManagedLog.d(LOG_TAG, "open() succeeded");
			} catch(NoSuchAlgorithmException | KeyManagementException | ClassCastException e) {

			}
			// Only an IOException from the URL constructor or openConnection makes open() fail.
			// MalformedURLException is an IOException, so a bad urlText lands in the catch below
			// and triggers the listener.
			result = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if(httpConnectionErrorListener != null)
            {
                httpConnectionErrorListener.onHttpConnectionError();
            }
        }

        return result;
    }

    /**
     * propertyKeyValuePairs must not be null: connect() iterates it, and a null map ends in its
     * catch, so the result is null after the listener is notified. content is sent only when
     * method is exactly "POST", case-sensitive, so for other methods it may be null.
     */
    public String request(String method, HashMap<String, String> propertyKeyValuePairs, String content)
    {
        ManagedLog.d(LOG_TAG, "postRequest() method=" + method + ", content=" + content);

        String result = null;

        // Short-circuit evaluation enforces the step order: connect runs only after open succeeds.
        // For non-POST methods the compareTo test is already true, so sendContent is skipped.
        if(open() && connect(method, propertyKeyValuePairs)
                && (method.compareTo("POST") != 0 || sendContent(content))) {
            result = receiveAndParseResponse();
        }

        // Runs on success and failure alike, so the connection is released either way.
        cleanup();

        return result;
    }

    private void cleanup()
    {
        safeConnectionDisconnect();
        safeOutputStreamClose();
        safeInputStreamClose();

        // initialize() clears the listener, so it is saved and restored here to keep the caller's
        // registration beyond a single request.
        OnHttpConnectionErrorListener listener = httpConnectionErrorListener;
        initialize();
        httpConnectionErrorListener = listener;
    }

    /**
     * Each safe* close method swallows any exception, including the NullPointerException raised
     * when its field was never set. Examples are outputStream on a GET, or every field when open()
     * failed.
     */
    private void safeConnectionDisconnect()
    {
        try
        {
            connection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void safeOutputStreamClose()
    {
        try
        {
            outputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void safeInputStreamClose()
    {
        try
        {
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean connect(String method, HashMap<String, String> propertyKeyValuePairs)
    {
        boolean result = true;

        try {
            connection.setRequestMethod(method);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(connectTimeoutMillis);
			connection.setReadTimeout(readTimeoutMillis);

            // The custom properties are set after this header, so an "Authorization" key in the
            // map replaces it.
            if (authorization.length() > 0) {
            	connection.setRequestProperty("Authorization", "Basic " + authorization);
        	}

            for (Map.Entry<String, String> entry : propertyKeyValuePairs.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Only POST enables output, matching request(), which writes a body for that method
            // alone.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setDoInput(true);
            connection.connect();
            ManagedLog.d(LOG_TAG, "connect() succeeded");
        }
        catch (Exception e) {
            result = false;
            e.printStackTrace();
            if(httpConnectionErrorListener != null) {
                httpConnectionErrorListener.onHttpConnectionError();
            }
        }

        return result;
    }

    private boolean sendContent(String content)
    {
        boolean result = true;

        try
        {
            outputStream = connection.getOutputStream();
            // "UTF8" is an accepted alias for UTF-8, the same charset used to decode the response.
            byte[] out = content.getBytes("UTF8");
            outputStream.write(out);
            outputStream.flush();
            ManagedLog.d(LOG_TAG, "sendContent() succeeded");
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
            if(httpConnectionErrorListener != null)
            {
                httpConnectionErrorListener.onHttpConnectionError();
            }
        }

        return result;
    }

    private String receiveAndParseResponse()
    {
        String result = null;

        try
        {
            // Failures from here on, such as getInputStream throwing for an error status, are only
            // printed: the listener is not called and the method returns null.
            ManagedLog.d(LOG_TAG,
                    "Received response with response code %s", connection.getResponseCode());
            inputStream = connection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, FORMAT_UTF8));
            result = parseResponse();
            ManagedLog.d(LOG_TAG, "receiveAndParseResponse() succeeded");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Appends a newline after each line and skips empty lines, so a body "a\n\nb" yields "a\nb\n"
     * and an empty body yields "". On a read error it notifies the listener but returns the lines
     * gathered so far rather than null.
     */
    private String parseResponse()
	{
		String line = "";
		String result = "";

		try
		{
			while (line != null)
			{
				line = bufferedReader.readLine();
				if (line != null && line.length() > 0)
				{
					result += line + "\n";
				}
			}
			ManagedLog.d(LOG_TAG, "parseResponse() succeeded");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(httpConnectionErrorListener != null)
			{
				httpConnectionErrorListener.onHttpConnectionError();
			}
		}

		return result;
	}
}
