/*
 * Applies a light or dark theme to each CRM activity from one process-wide flag, which is read
 * once from private shared preferences. Each instance records its lifecycle stage so callers can
 * query it through the activity interface. The instance registers itself as the application's
 * current activity while it is resumed. The options menu handles up navigation, theme switching
 * and opening settings. Switching the theme stores the flag and recreates the activity. Other
 * instances notice the new flag in onResume and recreate themselves.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

/*
 * Base activity for the AGEPhone CRM interface.
 */
public class BaseActivity extends AppCompatActivity implements BaseActivityClasses.AgephoneActivityInterface {
    public static String SHARED_PREFERENCES_IDENTIFIER = "AgephoneCrm";
    public static String IDENTIFIER_USE_DARK_THEME = "useDarkTheme";

    /**
     * Static, so it is shared by every instance of this class and its subclasses. Null means the
     * preference has not been read yet, so only the first onCreate in the process loads it.
     */
    private static Boolean useDarkTheme = null;

    private static final String LOG_TAG = "BaseActivity";

    /**
     * Theme resource applied at creation. onResume compares it with getTargetTheme to detect that
     * the shared flag changed while this activity was in the background.
     */
    private int currentTheme;
    private BaseActivityClasses.ActivityState activityState;

    public BaseActivity() {
        activityState = BaseActivityClasses.ActivityState.CONSTRUCTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        activityState = BaseActivityClasses.ActivityState.CREATED;

        // Loads the stored choice only when the flag is still unset, defaulting to the light theme
        // when nothing has been stored.
        if(useDarkTheme == null)
        {
            useDarkTheme = getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, MODE_PRIVATE).getBoolean(IDENTIFIER_USE_DARK_THEME, false);
        }
        currentTheme = getTargetTheme();
        // The theme is applied before super.onCreate so it is in effect for all views created
        // afterwards.
        super.setTheme(currentTheme);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        activityState = BaseActivityClasses.ActivityState.STARTED;

        super.onStart();
    }

    @Override
    public void onResume() {
        activityState = BaseActivityClasses.ActivityState.RUNNING;

        // The flag is static, so another activity may have toggled it since this one was created.
        // Example: created with the light theme, then switched to dark elsewhere; Light differs
        // from Dark, so this activity recreates.
        if(currentTheme != getTargetTheme()){
            recreate();
        }
        // Stays registered as the current activity only while resumed; onPause clears the
        // registration again.
        ApplicationBase.setCurrentActivity(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        activityState = BaseActivityClasses.ActivityState.PAUSED;

        ApplicationBase.clearCurrentAgephoneActivity(this);

        super.onPause();
    }

    @Override
    protected void onStop() {
        activityState = BaseActivityClasses.ActivityState.STOPPED;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityState = BaseActivityClasses.ActivityState.DESTROYED;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_agephone_crm_base, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path below calls interactionExit before returning, including the branch that
        // delegates to super.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Options menu option chosen");

        // Handle item selection
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            finish();
        }
        else if(itemId == R.id.switchTheme) {
            switchTheme();
        }
        else if(itemId == R.id.openSettings) {
            openSettingsActivity();
        }
        else {
            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            return super.onOptionsItemSelected(item);
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);

        return true;
    }

    private void switchTheme(){
        useDarkTheme = !useDarkTheme;

        ManagedLog.d(LOG_TAG, "Switching theme (useDarkTheme: %b)", useDarkTheme);
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, MODE_PRIVATE).edit();
        editor.putBoolean(IDENTIFIER_USE_DARK_THEME, useDarkTheme);
        // commit writes synchronously, so the new value is stored before recreate runs onCreate
        // again.
        editor.commit();

        recreate();
    }

    /**
     * Unboxes useDarkTheme, so it needs onCreate to have loaded the flag first.
     */
    private static int getTargetTheme() {
        if(useDarkTheme) {
            return R.style.AgephoneCrmTheme_Dark;
        }
        else{
            return R.style.AgephoneCrmTheme_Light;
        }
    }

    @Override
    public BaseActivityClasses.ActivityState getActivityState() {
        return activityState;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    protected void openSettingsActivity(){
        ManagedLog.d(LOG_TAG, "Showing settings activity");
        SettingsActivity.show(this, R.layout.view_settings_contact_management);
    }
}
