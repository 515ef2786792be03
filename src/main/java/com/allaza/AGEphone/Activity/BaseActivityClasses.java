/*
 * Provides three activity base classes, built on the plain, fragment and app-compat activity
 * types, that share one lifecycle bookkeeping scheme. Each records an ActivityState in every
 * lifecycle callback, registers itself with ApplicationBase as the current activity while resumed
 * and clears that on pause, and forwards activity results and permission results to
 * ActivityResultManager and PermissionHelper. The fragment and app-compat variants also keep a
 * BasicChangeCallbackHandler of ActivityStateChangedCallback listeners, which they tell to inform
 * its listeners after each lifecycle step; the handler calls back into informListener for the
 * listeners. The app-compat variant also turns on the action bar's up arrow and finishes when it
 * is pressed.
 */
package com.allaza.AGEphone.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CallbackHandlerCollection;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;

public class BaseActivityClasses {
    /**
     * Shared by all three onKeyUp overrides to handle an IllegalStateException thrown from the
     * framework's key handling. A released back key while the recorded state is anything other
     * than RUNNING (for instance PAUSED or STOPPED) is only logged as a warning. Any other key, or
     * a back key while RUNNING, is reported to ErrorManager as a BUG. The state passed in is the
     * caller's field, so it reflects the last lifecycle callback entered.
     */
    private static void handleIllegalStateExceptionOnKeyUp(String LOG_TAG, String objectName, IllegalStateException theException, int keyCode, ActivityState activityState) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (activityState != ActivityState.RUNNING)) {
            // a back key up event can arrive while the activity is not running; only log it
            ManagedLog.w(LOG_TAG, "Invalid back button key up event while activity is not running (%s)", objectName);
        } else {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, theException);
        }
    }

    /**
     * Lifecycle position as last recorded by the base classes; CONSTRUCTED holds until onCreate
     * runs, and each callback moves it to the matching constant, so PAUSED can be followed by
     * RUNNING again when the activity resumes.
     */
    public enum ActivityState {
        CONSTRUCTED, CREATED, STARTED, RUNNING, PAUSED, STOPPED, DESTROYED
    }

    /**
     * Common view of the three base classes, letting callers read the tracked state and get the
     * underlying Activity without knowing which framework class it extends.
     */
    public interface AgephoneActivityInterface {
        ActivityState getActivityState();

        Activity getActivity();
    }

    /**
     * Base for activities built on the plain platform Activity; it tracks state and routes results
     * like the other two but keeps no state listeners, so other code can only read its state
     * through getActivityState.
     */
    public static class BaseActivity extends Activity implements AgephoneActivityInterface {

        private static final String LOG_TAG = "BaseActivity";
        /**
         * Written only by this class's lifecycle overrides; a subclass that overrides a callback
         * must call super for the value to stay current.
         */
        private ActivityState activityState = ActivityState.CONSTRUCTED;

        @Override
        public ActivityState getActivityState() {
            return activityState;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The state is set before super runs, so anything invoked during the framework's own
            // handling of the callback already reads the new value; the same order is used in
            // every lifecycle override here.
            activityState = ActivityState.CREATED;
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onStart() {
            activityState = ActivityState.STARTED;
            super.onStart();
        }

        @Override
        protected void onResume() {
            activityState = ActivityState.RUNNING;
            super.onResume();

            // Registered only after super.onResume has returned; onPause removes the registration
            // again.
            ApplicationBase.setCurrentActivity(this);
        }

        @Override
        protected void onPause() {
            activityState = ActivityState.PAUSED;

            // Cleared before super.onPause, so this activity stops being published as the current
            // one before the framework pauses it.
            ApplicationBase.clearCurrentAgephoneActivity(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            activityState = ActivityState.STOPPED;
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            activityState = ActivityState.DESTROYED;
            super.onDestroy();
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent theEvent) {
            try {
                return super.onKeyUp(keyCode, theEvent);
            } catch (IllegalStateException theException) {
                // toString() identifies this instance in the warning log.
                handleIllegalStateExceptionOnKeyUp(LOG_TAG, toString(), theException, keyCode, activityState);
            }
            // Reached only when the exception was caught; returning false reports the key event as
            // not handled.
            return false;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // The framework's own result handling runs first, then ActivityResultManager gets the
            // same request code, result code and data; the other two classes follow the same
            // order.
            ActivityResultManager.handleActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Same order as for activity results: the framework first, then PermissionHelper with
            // the unchanged arrays.
            PermissionHelper.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        @Override
        public Activity getActivity() {
            return this;
        }
    }

    /**
     * Fragment-activity base that adds to the plain base's bookkeeping by informing registered
     * ActivityStateChangedCallback listeners after each lifecycle callback.
     */
    public static class BaseFragmentActivity extends FragmentActivity implements AgephoneActivityInterface, CallbackHandlerCollection.BasicChangeCallbackUser<BaseActivityClasses.ActivityStateChangedCallback> {

        private static final String LOG_TAG = "BaseFragmentActivity";
        private ActivityState activityState = ActivityState.CONSTRUCTED;

        /**
         * Built with this activity as its BasicChangeCallbackUser, so informListeners calls back
         * into informListener below to reach each listener.
         */
        private CallbackHandlerCollection.BasicChangeCallbackHandler<BaseActivityClasses.ActivityStateChangedCallback> activityStateChangedListeners = new CallbackHandlerCollection.BasicChangeCallbackHandler<>(this);

        @Override
        public ActivityState getActivityState() {
            return activityState;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            activityState = ActivityState.CREATED;
            super.onCreate(savedInstanceState);

            // Listeners are informed after super returns, so they see the activity once the
            // framework's step for the new state is done; every later callback keeps this order.
            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onStart() {
            activityState = ActivityState.STARTED;
            super.onStart();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onResume() {
            activityState = ActivityState.RUNNING;
            super.onResume();

            ApplicationBase.setCurrentActivity(this);

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onPause() {
            activityState = ActivityState.PAUSED;

            ApplicationBase.clearCurrentAgephoneActivity(this);
            super.onPause();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onStop() {
            activityState = ActivityState.STOPPED;
            super.onStop();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onDestroy() {
            activityState = ActivityState.DESTROYED;
            super.onDestroy();

            informActivityStateChangedCallbacks();
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent theEvent) {
            try {
                return super.onKeyUp(keyCode, theEvent);
            } catch (IllegalStateException theException) {
                handleIllegalStateExceptionOnKeyUp(LOG_TAG, toString(), theException, keyCode, activityState);
            }

            return false;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            ActivityResultManager.handleActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            PermissionHelper.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        /**
         * Register and unregister only delegate to the handler;
         * informActivityStateChangedCallbacks is the one place in this class that triggers a
         * notification.
         */
        public void registerActivityStateChangedCallback(ActivityStateChangedCallback theCallback) {
            activityStateChangedListeners.addListener(theCallback);
        }

        public void unregisterActivityStateChangedCallback(ActivityStateChangedCallback theCallback) {
            activityStateChangedListeners.removeListener(theCallback);
        }

        private void informActivityStateChangedCallbacks() {
            activityStateChangedListeners.informListeners();
        }

        @Override
        public void informListener(BaseActivityClasses.ActivityStateChangedCallback theListener, ReturnParameters.BooleanReturnParameter shouldBreakLoop, ReturnParameters.BooleanReturnParameter removeListener) {
            // Each listener gets this activity and the state just recorded. The handler's
            // removeListener flag is passed on as removeCallback, so whatever the listener sets
            // there is what the handler sees.
            theListener.onActivityStateChanged(this, activityState, removeListener);
        }

        @Override
        public Activity getActivity() {
            return this;
        }
    }

    /**
     * App-compat base with the same state tracking and listener notification as the fragment
     * variant, plus up navigation in the action bar.
     */
    public static class BaseActionBarActivity extends AppCompatActivity implements AgephoneActivityInterface, CallbackHandlerCollection.BasicChangeCallbackUser<ActivityStateChangedCallback> {
        private static final String LOG_TAG = "BaseActionBarActivity";

        private ActivityState activityState = ActivityState.CONSTRUCTED;

        private CallbackHandlerCollection.BasicChangeCallbackHandler<ActivityStateChangedCallback> activityStateChangedListeners = new CallbackHandlerCollection.BasicChangeCallbackHandler<>(this);

        @Override
        public ActivityState getActivityState() {
            return activityState;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            activityState = ActivityState.CREATED;
            super.onCreate(savedInstanceState);

            // getSupportActionBar returns null when the activity has no action bar, so the up
            // arrow is enabled only when one exists.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onStart() {
            activityState = ActivityState.STARTED;
            super.onStart();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onResume() {
            activityState = ActivityState.RUNNING;
            super.onResume();

            ApplicationBase.setCurrentActivity(this);

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onPause() {
            activityState = ActivityState.PAUSED;

            ApplicationBase.clearCurrentAgephoneActivity(this);
            super.onPause();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onStop() {
            activityState = ActivityState.STOPPED;
            super.onStop();

            informActivityStateChangedCallbacks();
        }

        @Override
        protected void onDestroy() {
            activityState = ActivityState.DESTROYED;
            super.onDestroy();

            informActivityStateChangedCallbacks();
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent theEvent) {
            try {
                return super.onKeyUp(keyCode, theEvent);
            } catch (IllegalStateException theException) {
                handleIllegalStateExceptionOnKeyUp(LOG_TAG, toString(), theException, keyCode, activityState);
            }

            return false;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // android.R.id.home is the id reported by the up arrow enabled in onCreate; every
            // other item goes to the superclass.
            switch (item.getItemId()) {
                case android.R.id.home:
                    // up button in action bar clicked; close this activity
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            ActivityResultManager.handleActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            PermissionHelper.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        public void registerActivityStateChangedCallback(ActivityStateChangedCallback theCallback) {
            activityStateChangedListeners.addListener(theCallback);
        }

        public void unregisterActivityStateChangedCallback(ActivityStateChangedCallback theCallback) {
            activityStateChangedListeners.removeListener(theCallback);
        }

        private void informActivityStateChangedCallbacks() {
            activityStateChangedListeners.informListeners();
        }

        @Override
        public void informListener(ActivityStateChangedCallback theListener, ReturnParameters.BooleanReturnParameter shouldBreakLoop, ReturnParameters.BooleanReturnParameter removeListener) {
            // Same handover as in the fragment variant; the activity fits the FragmentActivity
            // parameter because AppCompatActivity extends it.
            theListener.onActivityStateChanged(this, activityState, removeListener);
        }

        @Override
        public Activity getActivity() {
            return this;
        }
    }

    /**
     * Implemented by code that observes the fragment or app-compat base classes; each call carries
     * the activity, its new state and the flag described at informListener.
     */
    public interface ActivityStateChangedCallback {
        void onActivityStateChanged(FragmentActivity activity, ActivityState activityState, ReturnParameters.BooleanReturnParameter removeCallback);
    }
}
