/*
 * Host (Robolectric) part of the start arrangement, not the app's code: the app's second process.
 *
 * The manifest puts the activities in "com.allaza.AGEphone.Activity" and SipService with its receivers in
 * "com.allaza.AGEphone.Service"; ApplicationBase sets each up by that name and the two keep their own statics. Robolectric
 * runs one process: the sandbox's Application is the activity side (TestApplication gives it the manifest's process
 * name). This class is the service side in the same sandbox, made as Android makes a process: when a component of that
 * process is first needed, a second copy of the app's classes and libraries (ProcessClassLoader) gets its own LoadedApk,
 * context and Application, whose onCreate runs while the process name reads "com.allaza.AGEphone.Service". The sides
 * then reach each
 * other only as on a device: broadcasts and the intents of started components go through a Parcel
 * (ShadowProcessBroadcastReceiver, ShadowProcessContextImpl), the binder of SipService through its Stub/Proxy, and
 * providers, files and the settings database are the one device's.
 *
 * The service side is never destroyed: SipService.onDestroy ends the process with System.exit, which here is the JVM.
 */
package com.allaza.AGEphone.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ActivityThread;
import android.app.Application;
import android.app.LoadedApk;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.res.CompatibilityInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class ServiceProcess {

    private static Application activityApplication;
    private static Class<? extends Application> applicationClass;
    private static final Set<BroadcastReceiver> manifestReceivers = Collections.newSetFromMap(new IdentityHashMap<>());
    private static ServiceProcess current;
    /** The sandbox's own process name while the service side's Application is created under the other name. */
    private static String sandboxProcessName;

    private final String name;
    private final ProcessClassLoader classLoader;
    private final Application application;
    private final Map<String, Service> services = new HashMap<>();
    private final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    private final Map<ServiceConnection, Intent> connections = new HashMap<>();
    private int lastStartId;

    /**
     * Called by TestApplication before the app's onCreate: the sandbox's process takes the name the manifest gives the
     * application, as Android names a process it starts for it; the host forgets the previous test's service side.
     * manifestClass: the manifest's application class, which the service side runs (without the test's wiring).
     */
    public static void activityProcessCreated(Application application, Class<? extends Application> manifestClass) {
        activityApplication = application;
        applicationClass = manifestClass;
        current = null;
        sandboxProcessName = null;
        manifestReceivers.clear();
        for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers())
            manifestReceivers.add(wrapper.broadcastReceiver);
        // a test may name the process itself (ShadowApplication.setProcessName) to run one side in the sandbox
        if (application.getPackageName().equals(Application.getProcessName()))
            ShadowApplication.setProcessName(application.getApplicationInfo().processName);
        connectNetwork(application);
    }

    /**
     * The device's active network (Robolectric's, without addresses) gets the addresses of this machine's network
     * interfaces, as a device on the same network would have (a documentation-range address if it has none); the SIP
     * service starts only with an address.
     */
    private static void connectNetwork(Application application) {
        ConnectivityManager connectivityManager = application.getSystemService(ConnectivityManager.class);
        LinkProperties linkProperties = new LinkProperties();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                    continue;
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    if (!address.getAddress().isLinkLocalAddress()) {
                        linkProperties.setInterfaceName(networkInterface.getName());
                        linkProperties.addLinkAddress(new LinkAddress(address.getAddress(), address.getNetworkPrefixLength()));
                    }
                }
            }
        } catch (SocketException e) {
            throw new IllegalStateException("network interfaces of this machine", e);
        }
        if (linkProperties.getLinkAddresses().isEmpty()) // a machine without a network: an address nothing is sent to
            linkProperties.addLinkAddress(new LinkAddress("192.0.2.1/24"));
        shadowOf(connectivityManager).setLinkProperties(connectivityManager.getActiveNetwork(), linkProperties);
    }

    /** The service side, started now if it is not running yet. */
    public static ServiceProcess get() {
        if (current == null)
            new ServiceProcess(activityApplication.getPackageName() + ".Service");
        return current;
    }

    /** The service side if it runs, else null. */
    public static ServiceProcess peek() {
        return current;
    }

    /** The process the manifest gives a component (its own or the application's). */
    static String processOf(ComponentName component, boolean service) {
        if (activityApplication == null || !component.getPackageName().equals(activityApplication.getPackageName()))
            return null;
        try {
            PackageManager pm = activityApplication.getPackageManager();
            ComponentInfo info = service ? pm.getServiceInfo(component, 0) : pm.getReceiverInfo(component, 0);
            return info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Whether a component of that process runs in the second copy: the process is the app's ".Service" and the caller
     * is that side, or the sandbox is another process (a test may run the sandbox as the service process itself).
     */
    static boolean runsInServiceProcess(String processName, Context caller) {
        if (processName == null || !processName.equals(activityApplication.getPackageName() + ".Service"))
            return false;
        if (current != null && caller != null && caller.getClassLoader() == current.classLoader)
            return true;
        return !processName.equals(sandboxProcessName != null ? sandboxProcessName : Application.getProcessName());
    }

    static boolean isManifestReceiver(BroadcastReceiver receiver) {
        return manifestReceivers.contains(receiver);
    }

    /** A copy of the intent as the receiving process gets it: through a Parcel, read with that side's classes. */
    static Intent marshal(Intent intent, ClassLoader receiverClassLoader) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(receiverClassLoader);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private ServiceProcess(String name) {
        this.name = name;
        ActivityThread thread = ActivityThread.currentActivityThread();
        classLoader = new ProcessClassLoader(activityApplication.getClassLoader());

        ApplicationInfo applicationInfo = new ApplicationInfo(activityApplication.getApplicationInfo());
        applicationInfo.processName = name;
        applicationInfo.className = applicationClass.getName();
        LoadedApk loadedApk = new LoadedApk(thread, applicationInfo, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO,
                classLoader, false, true, false);
        ReflectionHelpers.setField(loadedApk, "mResources", activityApplication.getResources());
        Context context = newContext(thread, loadedApk);
        try {
            application = (Application) classLoader.loadClass(applicationInfo.className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("application class of " + name, e);
        }
        ReflectionHelpers.callInstanceMethod(Application.class, application, "attach", from(Context.class, context));
        ReflectionHelpers.callInstanceMethod(context, "setOuterContext", from(Context.class, application));
        ReflectionHelpers.setField(loadedApk, "mApplication", application);

        current = this;
        sandboxProcessName = Application.getProcessName();
        ShadowApplication.setProcessName(name);
        try {
            application.onCreate();
        } finally {
            ShadowApplication.setProcessName(sandboxProcessName);
            sandboxProcessName = null;
        }
    }

    private Context newContext(ActivityThread thread, LoadedApk loadedApk) {
        Context context = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Context.class.getClassLoader(),
                "android.app.ContextImpl"), "createAppContext", from(ActivityThread.class, thread), from(LoadedApk.class, loadedApk));
        ReflectionHelpers.setField(context, "mClassLoader", classLoader);
        return context;
    }

    public String getName() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Application getApplication() {
        return application;
    }

    /** The running instance of a service of this process, or null. */
    public Service getService(String className) {
        return services.get(className);
    }

    /** This side's copy of a class (the tests, compiled against the sandbox's copy, cannot name its types). */
    public Class<?> type(String className) {
        try {
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className, e);
        }
    }

    /** A new instance of this side's class, made with its constructor without arguments. */
    public Object newInstance(String className) {
        try {
            return type(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    public Object getStatic(String className, String name) {
        try {
            Field field = type(className).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    public void setStatic(String className, String name, Object value) {
        try {
            Field field = type(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    /**
     * Calls a static method of this side's copy of a class, e.g. call("stubs.sipengine.SipEngine", "incomingCall",
     * "0311112222") to have the far end call the account registered through the SIP engine stand-in.
     */
    public Object call(String className, String methodName, Object... args) {
        return invoke(type(className), methodName, args);
    }

    /**
     * A method of the target (an object of this side, or a Class for a static method) by name and number of
     * arguments, of any visibility, inherited ones too; an overload the arguments do not fit is passed over.
     */
    public static Object invoke(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                                : new IllegalStateException(name, e.getCause());
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        // another overload with as many arguments
                    }
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + "." + name + " with " + args.length + " arguments");
    }

    // ---------------------------------------------------------------- services (ShadowProcessContextImpl)

    ComponentName startService(Intent intent) {
        ComponentName component = intent.getComponent();
        Intent copy = marshal(intent, classLoader);
        post(() -> service(component).onStartCommand(copy, 0, ++lastStartId));
        return component;
    }

    boolean stopService(Intent intent) {
        // The service stays: its onDestroy would end the process (System.exit), i.e. the JVM.
        return services.containsKey(intent.getComponent().getClassName());
    }

    boolean bindService(Intent intent, ServiceConnection connection) {
        ComponentName component = intent.getComponent();
        Intent copy = marshal(intent, classLoader);
        connections.put(connection, copy);
        post(() -> {
            if (!connections.containsKey(connection))
                return;
            Service service = service(component);
            IBinder binder = binders.computeIfAbsent(new Intent.FilterComparison(copy), key -> service.onBind(copy));
            connection.onServiceConnected(component, binder);
        });
        return true;
    }

    boolean unbindService(ServiceConnection connection) {
        Intent intent = connections.remove(connection);
        if (intent == null)
            return false;
        Service service = services.get(intent.getComponent().getClassName());
        if (service != null && !connections.containsValue(intent))
            service.onUnbind(intent);
        return true;
    }

    private Service service(ComponentName component) {
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                service = (Service) classLoader.loadClass(component.getClassName()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("service " + component, e);
            }
            ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                    from(Context.class, application.getBaseContext()), from(ActivityThread.class, null),
                    from(String.class, component.getClassName()), from(IBinder.class, null),
                    from(Application.class, application), from(Object.class, null));
            services.put(component.getClassName(), service);
            service.onCreate();
        }
        return service;
    }

    // ---------------------------------------------------------------- receivers (ShadowProcessBroadcastReceiver)

    /** A new instance of a manifest receiver of this process, as Android makes one for each broadcast. */
    BroadcastReceiver newReceiver(String className) {
        try {
            return (BroadcastReceiver) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("receiver " + className, e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
