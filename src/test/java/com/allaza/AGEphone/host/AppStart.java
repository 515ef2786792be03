/*
 * Host (Robolectric) part of the start arrangement, not the app's code: the app's start as a user goes through it on a
 * new device, for the start command (StartAGEphone) and for tests that need the app running with its account
 * registered. Every step is the program's own: Starter from the launcher (version-expiry check, permission request,
 * first-start upgrade with the EULA), AGEphone with SipService in its own process, the first-start sound wizard, and the
 * account from a settings link (agephonesetup:) opened as a browser would, registered through the SIP engine stand-in.
 */
package com.allaza.AGEphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Service.SipServiceState;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public final class AppStart {

    /** The account the start imports: user 1001 at a SIP domain on this machine (the stand-in sends no SIP). */
    public static final Uri SETUP_LINK = Uri.parse("agephonesetup:sip:1001@localhost?pw=1001");

    private static final long TIMEOUT_MILLIS = 30_000;

    private AppStart() {
    }

    /** Starts the app and registers the account of SETUP_LINK: the main screen, ready. */
    public static Launcher startRegistered() {
        Launcher launcher = startToEula();
        acceptEula(launcher);
        leaveSoundWizard(launcher);
        register(launcher, SETUP_LINK);
        return launcher;
    }

    /** From the launcher to the EULA of the first start, allowing the permissions the app asks for on the way. */
    public static Launcher startToEula() {
        Launcher launcher = Launcher.launch();
        expect(launcher, () -> versionExpiredDialog() != null || shadowOf(launcher.currentActivity()).getLastRequestedPermission() != null
                || launcher.currentActivity().findViewById(R.id.EulaViewAccept) != null, "the permission request or the EULA");
        if (versionExpiredDialog() != null)
            throw new IllegalStateException("this build's version has expired: Starter shows the expiry dialog");
        launcher.allowRequestedPermissions();
        expect(launcher, () -> launcher.currentActivity().findViewById(R.id.EulaViewAccept) != null, "the EULA");
        return launcher;
    }

    /** The user accepts the EULA; the main screen comes up and binds SipService in its process. */
    public static void acceptEula(Launcher launcher) {
        launcher.currentActivity().findViewById(R.id.EulaViewAccept).performClick();
        expect(launcher, () -> launcher.currentActivity() instanceof AGEphone
                && ((AGEphone) launcher.currentActivity()).hasStartupCompleted(), "the main screen connected to SipService");
    }

    /** The user leaves the sound wizard that the first start offers (its Cancel button), if it shows. */
    public static void leaveSoundWizard(Launcher launcher) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing())
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        launcher.step();
    }

    /** Opens the settings link as a browser would and waits until the account it sets is registered. */
    public static void register(Launcher launcher, Uri setupLink) {
        launcher.openLink(setupLink);
        expect(launcher, AppStart::isRegistered, "the account registered");
    }

    /** The main screen shows the account registered: ready state READY and a registration with status 200. */
    public static boolean isRegistered() {
        return GlobalClassAccess.getAccountManager().getReadyState() == SipServiceState.ReadyState.READY
                && GlobalClassAccess.getMainActivity() instanceof AGEphone
                && ((AGEphone) GlobalClassAccess.getMainActivity()).getActivitySipStatus().getAccountStatus().isRegistered();
    }

    /**
     * The main screen heard that the SIP engine restarted (logged since the last ShadowLog.clear()) and shows the
     * account registered again.
     */
    public static boolean hasRestartedAndRegistered() {
        return isRegistered() && ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.contains("Received service event (EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED)"));
    }

    /** The far end calls the registered account (SIP engine stand-in, in the service process); returns the call id. */
    public static int incomingCall(String from) {
        return (Integer) ServiceProcess.get().call("stubs.sipengine.SipEngine", "incomingCall", from);
    }

    /** What the screen shows: the activity in front, its status strip, and a dialog over it. */
    public static String describeScreen(Launcher launcher) {
        Activity activity = launcher.currentActivity();
        StringBuilder screen = new StringBuilder(activity == null ? "(no activity)" : activity.getClass().getSimpleName());
        if (activity != null && activity.findViewById(R.id.EulaViewAccept) != null)
            screen.append(" with the EULA");
        TextView readyStatus = activity == null ? null : activity.findViewById(R.id.AccountStatusView_ReadyStatusText);
        if (readyStatus != null && readyStatus.isShown())
            screen.append(", status strip: ").append(readyStatus.getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing())
            screen.append(", dialog: ").append(shadowOf((AlertDialog) dialog).getTitle());
        return screen.toString();
    }

    /** The dialog Starter shows when this build's version has expired, or null. */
    private static Dialog versionExpiredDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null)
            return null;
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                dialog.getContext().getString(R.string.starter_version_expired), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : dialog;
    }

    private static void expect(Launcher launcher, BooleanSupplier condition, String what) {
        if (!launcher.runUntil(condition, TIMEOUT_MILLIS))
            throw new IllegalStateException("not reached within " + TIMEOUT_MILLIS / 1000 + " s: " + what
                    + " (screen: " + describeScreen(launcher) + ")");
    }
}
