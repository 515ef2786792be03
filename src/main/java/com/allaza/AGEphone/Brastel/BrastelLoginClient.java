package com.allaza.AGEphone.Brastel;

import android.content.Context;

import com.allaza.AGEphone.Activity.Data.Provisioning.HttpClient;
import com.allaza.AGEphone.Activity.Data.Provisioning.OnHttpClientListener;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs a prepaid card (login code and PIN) in at the Brastel login server, which answers with the
 * SIP account of the card. The server address is the global setting LOGIN_SERVER_URL_SETTING_PATH.
 *
 * The request is a form POST of "code" and "pin". The answer holds one "identifier=value" line per
 * returned field, the identifiers being those of BRASTEL_RESULT_IDENTIFIER_SET. Result codes: "0"
 * success, "401" wrong PIN, "404" unknown card, "-1" no answer from the server; an answer without
 * a result code counts as "500". The result handed to the handler always holds the code and PIN
 * that were sent, and it is delivered on the main thread.
 */
public class BrastelLoginClient {

    private static final String LOG_TAG = "BrastelLoginClient";

    public static final String LOGIN_SERVER_URL_SETTING_PATH = "GlobalSettings/BrastelSpecific/LoginServerUrl";

    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    private static final int READ_TIMEOUT_MILLIS = 10 * 1000;

    public static final String RESULT_CODE_SUCCESS = "0";
    public static final String RESULT_CODE_NO_CONNECTION = "-1";
    public static final String RESULT_CODE_WRONG_PIN = "401";
    public static final String RESULT_CODE_UNKNOWN_CARD = "404";
    public static final String RESULT_CODE_SERVER_ERROR = "500";

    public enum BrastelResultType {
        LOGIN_CODE,
        LOGIN_PIN,
        RESULT_CODE,
        SIP_ACCOUNT,
        SIP_DISPLAY_NAME,
        SIP_DOMAIN_NAME,
        SIP_PASSWORD,
        SIP_PROXY_ADDRESS,
        SIP_REGISTRAR_ADDRESS
    }

    public interface BrastelLoginResultHandler {
        void handleLoginResult(Map<BrastelResultType, String> result);
    }

    /**
     * The identifier of each result field, used in the server's answer and as intent extra key.
     */
    public static final Map<BrastelResultType, String> BRASTEL_RESULT_IDENTIFIER_SET;

    static {
        Map<BrastelResultType, String> identifiers = new EnumMap<>(BrastelResultType.class);
        identifiers.put(BrastelResultType.LOGIN_CODE, "login_code");
        identifiers.put(BrastelResultType.LOGIN_PIN, "login_pin");
        identifiers.put(BrastelResultType.RESULT_CODE, "result_code");
        identifiers.put(BrastelResultType.SIP_ACCOUNT, "sip_account");
        identifiers.put(BrastelResultType.SIP_DISPLAY_NAME, "sip_display_name");
        identifiers.put(BrastelResultType.SIP_DOMAIN_NAME, "sip_domain_name");
        identifiers.put(BrastelResultType.SIP_PASSWORD, "sip_password");
        identifiers.put(BrastelResultType.SIP_PROXY_ADDRESS, "sip_proxy_address");
        identifiers.put(BrastelResultType.SIP_REGISTRAR_ADDRESS, "sip_registrar_address");
        BRASTEL_RESULT_IDENTIFIER_SET = Collections.unmodifiableMap(identifiers);
    }

    /**
     * The request in progress; a response of any other request is dropped.
     */
    private HttpClient pendingRequest = null;

    /**
     * Sends the login; a request still in progress is cancelled first.
     */
    public synchronized void sendLoginRequest(final String code, final String pin, final BrastelLoginResultHandler resultHandler) {
        cancelLoginRequest();

        final HttpClient request = new HttpClient("", "");
        request.setDefaultConnectTimeoutMillis(CONNECT_TIMEOUT_MILLIS);
        request.setDefaultReadTimeoutMillis(READ_TIMEOUT_MILLIS);
        request.setOnHttpClientListener(new OnHttpClientListener() {
            @Override
            public void onError() {
                deliverResult(request, createResult(code, pin, RESULT_CODE_NO_CONNECTION), resultHandler);
            }

            @Override
            public void onResponse(String response) {
                Map<BrastelResultType, String> result = parseResponse(response);
                result.putAll(createResult(code, pin, result.containsKey(BrastelResultType.RESULT_CODE)
                        ? result.get(BrastelResultType.RESULT_CODE) : RESULT_CODE_SERVER_ERROR));
                deliverResult(request, result, resultHandler);
            }
        });
        pendingRequest = request;

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        ManagedLog.d(LOG_TAG, "sendLoginRequest()");
        request.asyncRequest(retrieveLoginServerUrl(), "code=" + encode(code) + "&pin=" + encode(pin), requestHeaders,
                HttpClient.MethodType.METHOD_TYPE_POST);
    }

    public synchronized void cancelLoginRequest() {
        pendingRequest = null;
    }

    private void deliverResult(HttpClient request, Map<BrastelResultType, String> result, BrastelLoginResultHandler resultHandler) {
        synchronized (this) {
            if (pendingRequest != request) {
                return;
            }
            pendingRequest = null;
        }
        ManagedLog.d(LOG_TAG, "deliverResult() result code %s", result.get(BrastelResultType.RESULT_CODE));
        resultHandler.handleLoginResult(result);
    }

    private static Map<BrastelResultType, String> createResult(String code, String pin, String resultCode) {
        Map<BrastelResultType, String> result = new EnumMap<>(BrastelResultType.class);
        result.put(BrastelResultType.LOGIN_CODE, code);
        result.put(BrastelResultType.LOGIN_PIN, pin);
        result.put(BrastelResultType.RESULT_CODE, resultCode);
        return result;
    }

    private static Map<BrastelResultType, String> parseResponse(String response) {
        Map<BrastelResultType, String> result = new EnumMap<>(BrastelResultType.class);
        for (String line : response.split("\n")) {
            int separator = line.indexOf('=');
            if (separator < 0) {
                continue;
            }
            String identifier = line.substring(0, separator).trim();
            for (Map.Entry<BrastelResultType, String> entry : BRASTEL_RESULT_IDENTIFIER_SET.entrySet()) {
                if (entry.getValue().equals(identifier)) {
                    result.put(entry.getKey(), line.substring(separator + 1).trim());
                }
            }
        }
        return result;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String retrieveLoginServerUrl() {
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            return settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(LOGIN_SERVER_URL_SETTING_PATH));
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
            return "";
        }
    }

    /**
     * @return the text shown to the user for a result code other than "0"
     */
    public static String retrieveErrorMessageForErrorCode(String errorCode, Context context) {
        switch (errorCode) {
            case RESULT_CODE_WRONG_PIN:
                return context.getString(R.string.brastel_error_wrong_pin);
            case RESULT_CODE_UNKNOWN_CARD:
                return context.getString(R.string.brastel_error_unknown_card);
            case RESULT_CODE_NO_CONNECTION:
                return context.getString(R.string.brastel_error_no_connection);
            default:
                return context.getString(R.string.brastel_error_server, errorCode);
        }
    }
}
