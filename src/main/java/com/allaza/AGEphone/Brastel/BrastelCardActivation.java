/*
 * Runs the card activation screen. onCreate inflates the layout, hands the activity to the
 * activation view through finalize, and keeps a reply Intent whose action string tells the caller
 * what to do next. The view calls back into sendLoginInfo, cancelLoginRequest and the setResultAs*
 * methods as the user types, switches cards or presses buttons. The login client reports back
 * through handleLoginResult. Every setResultAs* call replaces the reply Intent outright, and
 * finish() always returns it with RESULT_OK, so the caller must read the action rather than the
 * result code.
 */
package com.allaza.AGEphone.Brastel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.R;

import java.util.Map;

/**
 * This Activity is used to handle the Brastel card activation.
 * @see com.allaza.AGEphone.Brastel
 */
public class BrastelCardActivation extends Activity implements BrastelLoginClient.BrastelLoginResultHandler {

    //////////////
    // Constants
    //////////////

    /**
     * Tag for logging
     */
    private static final String LOG_TAG = "BrastelCardActivation";


    //////////////
    // Variables
    //////////////

    private Intent resultingIntent;

    /**
     * Panel that owns the input fields and the status overlay. It is set once in onCreate and is
     * used by every result and progress call below.
     */
    private BrastelCardActivationView activationView;

    /**
     * Created in onCreate and set to null in finish(). After that, sendLoginInfo and
     * cancelLoginRequest skip the client call.
     */
    private BrastelLoginClient brastelLoginClient;


    //////////////
    // Initialization
    //////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ManagedLog.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        brastelLoginClient = new BrastelLoginClient();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.brastel_main);
        activationView = (BrastelCardActivationView) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.BrastelCardActivationView);
        // This is the view's own setup method taking the activity, not Object.finalize. It binds
        // subviews, wires listeners and fills the stored inputs, so it must come after
        // setContentView.
        activationView.finalize(this);

        // initialize resulting intent
        resultingIntent = new Intent();
        // This runs after activationView.finalize. Any CONDUCT_ACTIVATION reply the view wrote
        // while filling stored inputs is replaced by NO_CHANGE, so an untouched screen reports no
        // change.
        resultingIntent.setAction(BrastelActivityResultType.NO_CHANGE.toString());

        // perform text resizing of this view asynchronously
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // No background work is done. The task only defers
                // TextSizeManager.calculateIfNecessary to onPostExecute, which runs on the UI
                // thread after onCreate has returned.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean booleans) {
                TextSizeManager.calculateIfNecessary();
            }

            @Override
            protected void onCancelled() {
            }
        }.execute((Void[]) null);
    }


    //////////////
    // Activity Lifecycle
    //////////////

    @Override
    public void finish() {
        // Cancels any request still in flight before the client reference is dropped.
        cancelLoginRequest();
        brastelLoginClient = null;
        // set result intent
        setResult(Activity.RESULT_OK, resultingIntent);
        // The reply is set before super.finish() so it reaches the caller. RESULT_OK is used for
        // every outcome.
        super.finish();
    }


    //////////////
    // Intent result handling
    //////////////

    public enum BrastelActivityResultType {
        /**
         * Each constant's name becomes the reply's action. NO_CHANGE is set on open and
         * CLEAR_ACTIVATION_DATA after a confirmed card switch. CONDUCT_ACTIVATION carries code and
         * PIN extras after input edits, and HANDLE_ACTIVATION_RESULT carries the server's fields
         * after a login reply.
         */
        NO_CHANGE,
        CLEAR_ACTIVATION_DATA,
        CONDUCT_ACTIVATION,
        HANDLE_ACTIVATION_RESULT;
    }

    public void setResultAsClearActivationData() {
        // initialize resulting intent
        resultingIntent = new Intent();
        resultingIntent.setAction(BrastelActivityResultType.CLEAR_ACTIVATION_DATA.toString());
    }

    public void setResultAsConductActivation(String code, String pin) {
        // initialize resulting intent
        resultingIntent = new Intent();
        resultingIntent.setAction(BrastelActivityResultType.CONDUCT_ACTIVATION.toString());
        // Extra keys come from BRASTEL_RESULT_IDENTIFIER_SET, so the caller must read them with
        // the same keys, as getIntentResultExtra does.
        resultingIntent.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_CODE), code);
        resultingIntent.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(BrastelLoginClient.BrastelResultType.LOGIN_PIN), pin);
    }

    public void setResultAsActivationResult(Map<BrastelLoginClient.BrastelResultType, String> result) {
        // initialize resulting intent
        resultingIntent = new Intent();
        resultingIntent.setAction(BrastelActivityResultType.HANDLE_ACTIVATION_RESULT.toString());
        // Copies every entry of the login result, translating each result type into its extra key.
        for (Map.Entry resultEntry : result.entrySet()) {
            BrastelLoginClient.BrastelResultType key = (BrastelLoginClient.BrastelResultType) resultEntry.getKey();
            String value = (String) resultEntry.getValue();
            resultingIntent.putExtra(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(key), value);
        }
    }


    //////////////
    // Logic
    //////////////

    public void sendLoginInfo(String code, String pin) {
        // The pending frame is shown even when the client is already null.
        activationView.showProgressDialog();
        if (brastelLoginClient != null) {
            brastelLoginClient.sendLoginRequest(code, pin, this);
        }
    }

    public void cancelLoginRequest() {
        if (brastelLoginClient != null) {
            brastelLoginClient.cancelLoginRequest();
        }
    }

    @Override
    public void handleLoginResult(Map<BrastelLoginClient.BrastelResultType, String> result) {
        ManagedLog.i(LOG_TAG, "handleLoginResult() Received login result");

        activationView.showProgressDialog();

        String resultCode = result.get(BrastelLoginClient.BrastelResultType.RESULT_CODE);

        // The reply is stored before branching. Backing out after a failure still returns
        // HANDLE_ACTIVATION_RESULT with the server's fields.
        setResultAsActivationResult(result);

        // Only "0" counts as success and closes the screen. For example, "401" shows the failed
        // frame, "503" shows the error frame with 503, and a missing code shows the error frame
        // with "500".
        if (resultCode == null || !resultCode.equals("0")) {
            if (resultCode != null && (resultCode.equals("404") || resultCode.equals("401"))) {
                // an activation failure reported by the server
                activationView.showActivationFailedDialog(resultCode);
            } else {
                // we had an error while processing the request
                if (resultCode != null) {
                    activationView.showActivationErrorDialog(resultCode);
                } else {
                    activationView.showActivationErrorDialog("500");
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Returns the extra stored under the key mapped from type, or defaultValue when that extra is
     * absent.
     */
    public static String getIntentResultExtra(Bundle extras, BrastelLoginClient.BrastelResultType type, String defaultValue) {
        String value = extras.getString(BrastelLoginClient.BRASTEL_RESULT_IDENTIFIER_SET.get(type));
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

}
