/*
 * Makes one built-in push type the only one the profile offers, in the sandbox and in the service
 * process. It reads the named constant by reflection and loads it into the sandbox's profile. It
 * then writes a one-element array of that process's own PushType into AGEphoneProfile's static
 * field.
 */
package com.allaza.AGEphone.Push;

import com.allaza.AGEphone.ProfileWith;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AGEphoneProfile.ProfileType;
import com.allaza.AGEphone.host.ServiceProcess;

import java.lang.reflect.Array;
import java.util.Map;

/** A build of the app whose profile offers one push type, in both processes (the sandbox's and host.ServiceProcess). */
public final class OfferedPushType {
    private OfferedPushType() {
    }

    /** builtinName: a PushType.Builtin field name. */
    public static void offer(String builtinName) {
        PushType pushType;
        try {
            // getField finds only public fields, and get(null) reads the static value. An unknown
            // or non-public name raises NoSuchFieldException.
            pushType = (PushType) PushType.Builtin.class.getField(builtinName).get(null);
        } catch (ReflectiveOperationException e) {
            // The failing name goes into the message, so a misspelt constant shows up in the test
            // failure.
            throw new IllegalArgumentException(builtinName, e);
        }
        // The sandbox's profile gets an AVAILABLE_PUSH_TYPES entry that holds only this type.
        ProfileWith.load(Map.of(ProfileType.AVAILABLE_PUSH_TYPES, new PushType[] {pushType}));
        ServiceProcess service = ServiceProcess.get();
        // The array is built from the PushType class the service process resolves by name, not
        // from the sandbox's class, so it can hold the constant read through that process.
        Object types = Array.newInstance(service.type(PushType.class.getName()), 1);
        Array.set(types, 0, service.getStatic(PushType.Builtin.class.getName(), builtinName));
        service.setStatic(AGEphoneProfile.class.getName(), "availablePushTypes", types);
    }
}
