/*
 * Host (Robolectric) part of the start arrangement, not the app's code: the class loader of the app's second process.
 * As Android loads the app's package anew in each of its processes, it defines its own copy of every class the app
 * brings: the app's classes, its libraries and their stand-ins, the SIP engine stand-in (the native library). What
 * every process of a device shares comes from the sandbox: the framework (android-all) with Robolectric, the JDK, and
 * the tests with their host and the stand-in servers (other machines). The classes Robolectric instruments in the
 * sandbox (robolectric.properties: instrumentedPackages) are instrumented the same way here.
 */
package com.allaza.AGEphone.host;

import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.ClassNodeProvider;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class ProcessClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    /** Where the device's shared classes come from (class path entries). */
    private static final String[] SHARED = {"/org/robolectric/", "/junit/", "/org/hamcrest/", "/androidx/test/",
            "/org/ow2/asm/", "/org/bouncycastle/", "/org/conscrypt/", "/com/almworks/sqlite4java/", "/com/ibm/icu/",
            "/test-classes/", "/test-aar-classes/", "stubs-servers", "/stubs/servers/"};
    private static final String[] SHARED_PACKAGES = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.junit."};

    private final InstrumentationConfiguration config;
    private final ClassInstrumentor instrumentor;
    private final ClassNodeProvider classNodeProvider;

    /** sandbox: the loader of the app's classes in the sandbox. */
    ProcessClassLoader(ClassLoader sandbox) {
        super(sandbox);
        config = ReflectionHelpers.getField(sandbox, "config");
        instrumentor = ReflectionHelpers.getField(sandbox, "classInstrumentor");
        classNodeProvider = ReflectionHelpers.getField(sandbox, "classNodeProvider");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url != null && isAppClass(name, url.toString()))
                    c = define(name, url);
                else
                    c = getParent().loadClass(name);
            }
            if (resolve)
                resolveClass(c);
            return c;
        }
    }

    private static boolean isAppClass(String name, String url) {
        if (url.startsWith("jrt:"))
            return false;
        for (String prefix : SHARED_PACKAGES)
            if (name.startsWith(prefix))
                return false;
        for (String location : SHARED)
            if (url.contains(location))
                return false;
        return true;
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        ClassDetails details = new ClassDetails(bytes);
        if (config.shouldInstrument(details))
            bytes = instrumentor.instrument(details, config, classNodeProvider);
        String pkg = name.substring(0, name.lastIndexOf('.'));
        if (getDefinedPackage(pkg) == null) {
            try {
                definePackage(pkg, null, null, null, null, null, null, null);
            } catch (IllegalArgumentException definedMeanwhile) {
                // another thread defined it
            }
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
