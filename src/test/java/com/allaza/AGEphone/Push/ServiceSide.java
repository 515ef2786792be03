package com.allaza.AGEphone.Push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allaza.AGEphone.AGEphoneAppliedProfile;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.host.ServiceProcess;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Reaches into the app's service process (host.ServiceProcess), which has its own copies of the app's classes and
 * libraries: its classes, static fields and methods by name, as the tests cannot name its types.
 */
public final class ServiceSide {
    private ServiceSide() {
    }

    public static Class<?> type(String className) {
        try {
            return Class.forName(className, true, ServiceProcess.get().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance of the class, made with its constructor without arguments. */
    public static Object newInstance(String className) {
        try {
            return type(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }

    public static Object staticField(String className, String name) {
        try {
            Field field = type(className).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    public static void setStaticField(String className, String name, Object value) {
        try {
            Field field = type(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + name, e);
        }
    }

    /** A method of the target (an object, or a Class for a static method) by name and number of arguments. */
    public static Object invoke(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(name, e.getCause());
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        // another overload with as many arguments
                    }
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + "." + name + " with " + args.length + " arguments");
    }

    /** A build of the app whose profile offers the push type (a PushType.Builtin field name), in both processes. */
    public static void offerPushType(String builtinName) {
        PushType pushType;
        try {
            pushType = (PushType) PushType.Builtin.class.getField(builtinName).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(builtinName, e);
        }
        AGEphoneProfile.loadProfile(new AGEphoneAppliedProfile() {
            @Override
            protected Map<ProfileType, Object> getProfileData() {
                Map<ProfileType, Object> data = super.getProfileData();
                data.put(ProfileType.AVAILABLE_PUSH_TYPES, new PushType[] {pushType});
                return data;
            }
        });
        Object types = Array.newInstance(type(PushType.class.getName()), 1);
        Array.set(types, 0, staticField(PushType.Builtin.class.getName(), builtinName));
        setStaticField(AGEphoneProfile.class.getName(), "availablePushTypes", types);
    }

    /** Runs the main looper, with time for both processes' background threads, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
