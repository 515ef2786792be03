/*
 * Host (Robolectric) part of the start arrangement, not the app's code: what the device's launcher and activity manager
 * do, and the user's taps on system screens. It starts the app as Android does (the launcher activity of the manifest
 * with a MAIN/LAUNCHER intent), brings up each activity the app starts (a singleTask one that runs already gets the
 * intent through onNewIntent), takes finished ones down, answers the system's permission request as a user who allows,
 * and runs the main looper (with time for the app's background threads) until a condition holds.
 */
package com.allaza.AGEphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class Launcher {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private ShadowActivity.PermissionsRequest answeredRequest;

    /** Starts the app from the launcher: the manifest's MAIN/LAUNCHER activity, in a new task. */
    public static Launcher launch() {
        Launcher launcher = new Launcher();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(launcher.application.getPackageName());
        ResolveInfo launcherActivity = launcher.application.getPackageManager().resolveActivity(intent, 0);
        intent.setPackage(null);
        intent.setComponent(new ComponentName(launcherActivity.activityInfo.packageName, launcherActivity.activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launcher.startActivity(intent);
        return launcher;
    }

    /** Opens a link as the browser would (ACTION_VIEW), e.g. an agephonesetup: settings link. */
    public void openLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(application.getPackageName());
        ResolveInfo handler = application.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        intent.setPackage(null);
        intent.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** The activity in front (the last one started that is not finishing), or null. */
    public Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing())
                return activity;
        }
        return null;
    }

    /** Runs the device until the condition holds; false if it did not within the timeout. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs what is due on the main looper and what the activity manager has to do after it. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            startActivity(started);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean finished = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                if (stopped.remove(controller.get()))
                    controller.destroy();
                else
                    controller.pause().stop().destroy();
                finished = true;
            }
        }
        if (finished && !activities.isEmpty() && stopped.remove(activities.get(activities.size() - 1).get()))
            activities.get(activities.size() - 1).restart().resume();
    }

    /** The user allows what the app asked for in the system's permission dialog; false if nothing was asked. */
    public boolean allowRequestedPermissions() {
        Activity activity = currentActivity();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest)
            return false;
        answeredRequest = request;
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Brings up an activity of the app; the activities of other apps (the system's permission dialog…) are not here. */
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved == null || !resolved.activityInfo.packageName.equals(application.getPackageName()))
                return;
            component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (!component.getPackageName().equals(application.getPackageName()))
            return;
        ActivityInfo info;
        try {
            info = application.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("no activity " + component, e);
        }
        String className = info.targetActivity != null ? info.targetActivity : info.name;
        Intent delivered = ServiceProcess.marshal(intent, application.getClassLoader());
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            for (ActivityController<? extends Activity> controller : activities) {
                if (controller.get().getClass().getName().equals(className) && !controller.get().isFinishing()) {
                    controller.newIntent(delivered);
                    return;
                }
            }
        }
        ActivityController<? extends Activity> front = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (front != null && !stopped.contains(front.get()))
            front.pause();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(className, false, application.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + className, e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, delivered);
        activities.add(controller);
        controller.setup();
        if (front != null && !stopped.contains(front.get())) {
            front.stop();
            stopped.add(front.get());
        }
    }
}
