/*
 * Part of the stand-in for the native SIP engine (see SipEngine): the binding in place of
 * System.loadLibrary. Robolectric turns the native methods of the classes it instruments into
 * calls to its class handler (robolectric.properties lists the app's JNI packages under
 * instrumentedPackages, and its interceptor makes their System.loadLibrary calls do nothing).
 * This plug-in, found by Robolectric through META-INF/services, gives every native method of
 * NativeInterface, DatatypesJNI and SipManagerVersionsJNI one body: SipEngine.call, loaded in the
 * test's sandbox.
 */
package stubs.sipengine;

import org.robolectric.pluginapi.MethodHandleDecorator;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Arrays;
import java.util.List;

public class NativeBinder implements MethodHandleDecorator {

    private static final List<String> NATIVE_CLASSES = Arrays.asList("com.allaza.AGEphone.JNI.NativeInterface",
            "com.allaza.sipmanager.datatypes.DatatypesJNI", "com.allaza.sipmanager.SipManagerVersionsJNI");

    @Override
    public MethodHandle decorate(Class<?> definingClass, String name, MethodType type, boolean isStatic, MethodHandle handle) {
        if (handle != null || !isStatic || !NATIVE_CLASSES.contains(definingClass.getName())
                || definingClass.getName().endsWith("NativeInterface") && !name.startsWith("native"))
            return handle;
        try {
            Class<?> engine = Class.forName("stubs.sipengine.SipEngine", true, definingClass.getClassLoader());
            MethodHandle call = MethodHandles.publicLookup().findStatic(engine, "call",
                    MethodType.methodType(Object.class, String.class, Class.class, Object[].class));
            return MethodHandles.insertArguments(call, 0, name, type.returnType())
                    .asCollector(Object[].class, type.parameterCount()).asType(type);
        } catch (ReflectiveOperationException e) {
            throw new LinkageError("SIP engine stand-in not found", e);
        }
    }
}
