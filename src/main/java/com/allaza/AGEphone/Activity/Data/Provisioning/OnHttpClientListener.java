/*
 * Callback interface that reports either a failure or a response string.
 */
package com.allaza.AGEphone.Activity.Data.Provisioning;

public interface OnHttpClientListener {
    public void onError();
    public void onResponse(String response);
}
