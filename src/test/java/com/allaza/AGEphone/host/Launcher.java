/*
 * Host (Robolectric) part of the start arrangement, not the app's code: what the device's launcher and activity manager
 * do, and the user's taps on system screens. It starts the app as Android does (the launcher activity of the manifest
 * with a MAIN/LAUNCHER intent), brings up each activity the app starts (a singleTask/singleTop one that runs already
 * gets the intent through onNewIntent and comes to the front), takes finished ones down (the result of one started
 * for a result goes to the activity that started it, before that one resumes), answers the system's
 * permission request as a user who allows, runs the device (main looper and clock) until a condition holds, and takes
 * screenshots.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Launcher {

    private enum State { RESUMED, PAUSED, STOPPED }

    /** An activity of the task, with where its life cycle stands. */
    private static final class Record {
        final ActivityController<? extends Activity> controller;
        State state = State.RESUMED;
        /** The activity that started this one for a result, and its request code. */
        Record caller;
        int requestCode;
        /** Results of activities this one started, handed over before it resumes. */
        final List<Runnable> results = new ArrayList<>();

        Record(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    /** The task's activities, the one in front last. */
    private final List<Record> task = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answeredRequest;
    private long lastStep;

    /** Starts the app from the launcher: the manifest's MAIN/LAUNCHER activity, in a new task. */
    public static Launcher launch() {
        Launcher launcher = new Launcher();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.startActivity(launcher.resolve(intent, 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1);
        return launcher;
    }

    /** Opens a link as a browser would (ACTION_VIEW, BROWSABLE), e.g. an agephonesetup: settings link. */
    public void openLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(resolve(intent, PackageManager.MATCH_DEFAULT_ONLY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
    }

    /** The app's activity that handles the intent, set as its component. */
    private Intent resolve(Intent intent, int flags) {
        intent.setPackage(application.getPackageName());
        ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, flags);
        if (resolved == null)
            throw new IllegalStateException("no activity of the app for " + intent);
        intent.setPackage(null);
        return intent.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
    }

    /** The activity in front (the last one started that is not finishing), or null. */
    public Activity currentActivity() {
        for (int i = task.size() - 1; i >= 0; i--) {
            Activity activity = task.get(i).controller.get();
            if (!activity.isFinishing())
                return activity;
        }
        return null;
    }

    /** Runs the device until the condition holds; false if it did not within the timeout (real time). */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        return loop(this::step, condition, timeoutMillis);
    }

    /**
     * For a test that launched nothing: runs the main looper, the device's clock moving with real time, until the
     * condition holds; false if it did not within the timeout.
     */
    public static boolean runLooperUntil(BooleanSupplier condition, long timeoutMillis) {
        long[] last = {System.nanoTime()};
        return loop(() -> {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last[0]));
            last[0] = now;
        }, condition, timeoutMillis);
    }

    /** runLooperUntil for at most 10 s; the test fails if the condition does not come about. */
    public static void waitFor(BooleanSupplier condition) {
        if (!runLooperUntil(condition, 10_000))
            throw new AssertionError("not within 10 s");
    }

    private static boolean loop(Runnable step, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step.run();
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

    /**
     * Runs what is due on the main looper and what the activity manager has to do after it. The device's clock (which
     * Robolectric holds still) moves on by the real time since the last step, so delayed work comes due as on a device.
     */
    public void step() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(lastStep == 0 ? 0 : now - lastStep));
        lastStep = now;
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            Object request = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
            startActivity(started, ReflectionHelpers.getField(request, "requestCode"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean finished = false;
        for (Record record : new ArrayList<>(task)) {
            Activity activity = record.controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                if (record.caller != null) {
                    Intent data = shadowOf(activity).getResultIntent();
                    int resultCode = shadowOf(activity).getResultCode();
                    Intent delivered = data == null ? null : ServiceProcess.marshal(data, application.getClassLoader());
                    record.caller.results.add(() -> shadowOf(record.caller.controller.get())
                            .internalCallDispatchActivityResult(null, record.requestCode, resultCode, delivered));
                }
                moveTo(record, State.STOPPED);
                record.controller.destroy();
                task.remove(record);
                finished = true;
            }
        }
        if (finished && !task.isEmpty())
            moveTo(task.get(task.size() - 1), State.RESUMED);
    }

    /** The user allows what the app asked for in the system's permission dialog; false if nothing was asked. */
    public boolean allowRequestedPermissions() {
        Activity activity = currentActivity();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest)
            return false;
        answeredRequest = request;
        shadowOf(application).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Writes a PNG of the screen (needs Robolectric's native graphics, @GraphicsMode(NATIVE)): every window shown, in
     * their order, each where the window manager put it, with the dimming a dialog window asks for behind it.
     */
    public File screenshot(File file) throws IOException {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(windows, "mParams");
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0)
                continue;
            if ((params.get(i).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb(Math.round(params.get(i).dimAmount * 255), 0, 0, 0));
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            view.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Brings up an activity of the app; the activities of other apps (the system's permission dialog…) are not here. */
    private void startActivity(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved == null)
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
        Record front = task.isEmpty() ? null : task.get(task.size() - 1);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            for (Record record : task) {
                Activity activity = record.controller.get();
                if (activity.getClass().getName().equals(className) && !activity.isFinishing()
                        && (record == front || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
                    if (record != front)
                        moveTo(front, State.PAUSED);
                    record.controller.newIntent(delivered);
                    if (record != front) {
                        task.remove(record);
                        task.add(record);
                        moveTo(record, State.RESUMED);
                        if (!front.controller.get().isFinishing())
                            moveTo(front, State.STOPPED);
                    }
                    return;
                }
            }
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(className, false, application.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + className, e);
        }
        if (front != null)
            moveTo(front, State.PAUSED);
        Record record = new Record(Robolectric.buildActivity(activityClass, delivered));
        // the orientation the manifest asks for, which Android gives an activity before onCreate (Robolectric does not)
        record.controller.get().setRequestedOrientation(info.screenOrientation);
        if (requestCode >= 0) {
            record.caller = front;
            record.requestCode = requestCode;
        }
        task.add(record);
        record.controller.setup();
        if (front != null && !front.controller.get().isFinishing())
            moveTo(front, State.STOPPED);
    }

    private static void moveTo(Record record, State state) {
        ActivityController<? extends Activity> controller = record.controller;
        if (state == State.RESUMED) {
            if (record.state == State.STOPPED)
                controller.restart();
            record.results.forEach(Runnable::run);
            record.results.clear();
            if (record.state != State.RESUMED)
                controller.resume();
        } else {
            if (record.state == State.RESUMED)
                controller.pause();
            if (state == State.STOPPED && record.state != State.STOPPED)
                controller.stop();
        }
        record.state = state;
    }

    /**
     * What the activity manager does when an activity of the app moves its task to the back (Activity.moveTaskToBack,
     * which Robolectric only records): runs the main looper task by task until the app asks for it, then pauses and
     * stops the task's activities before the app's next task runs.
     */
    public static void stopTaskOnceMovedToBack(Launcher launcher) {
        for (int i = 0; i < 1000 && launcher.task.stream().noneMatch(r -> shadowOf(r.controller.get()).isTaskMovedToBack()); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        for (Record record : launcher.task)
            moveTo(record, State.STOPPED);
    }
}
