/*
 * Starts the app as the launcher would, then checks both sides: the front activity and the process
 * type on the activity side, then the service side's own Application, its SipService and the
 * registration.
 */
package com.allaza.AGEphone.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Service.SipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The app starts from the launcher through Starter into AGEphone, each process set up by its own name. */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsThroughStarterIntoAGEphoneWithTheServiceInItsProcessAndRegisters() {
        Launcher launcher = AppStart.startRegistered();

        assertTrue(launcher.currentActivity() instanceof AGEphone);
        assertEquals(ApplicationBase.ProcessType.ACTIVITY, ApplicationBase.getProcessType());
        // peek, not get, so the check does not start the service side itself; it must already be
        // running after the start.
        ServiceProcess service = ServiceProcess.peek();
        assertNotNull(service);
        // The service side returns its own copy of the ProcessType enum, a different class from
        // the sandbox's, so the test compares names instead of constants.
        assertEquals("SERVICE", service.call(ApplicationBase.class.getName(), "getProcessType").toString());
        Service sipService = service.getService(SipService.class.getName());
        assertNotNull(sipService);
        assertSame(service.getClassLoader(), sipService.getClass().getClassLoader());
        // The instance comes from the second copy of the app's classes, so its class is not the
        // one the test is compiled against.
        assertNotSame(SipService.class, sipService.getClass());
        assertTrue(AppStart.isRegistered());
    }
}
