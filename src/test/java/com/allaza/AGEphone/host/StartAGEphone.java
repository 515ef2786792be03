/*
 * The start command (README): runs the app in its host as Android would on a new device, and reports each screen.
 *   mvn -B -ntp test -pl app -am -Dtest=StartAGEphone -Dsurefire.failIfNoSpecifiedTests=false
 * The launcher starts Starter (MAIN/LAUNCHER); the user allows the permissions it asks for and accepts the EULA; the
 * main screen AGEphone comes up with SipService in its own process and the SIP engine stand-in; the user leaves the
 * first-start sound wizard and opens a settings link (AppStart.SETUP_LINK) for the account, which registers. Each screen
 * is printed and written as a PNG (Robolectric's native graphics) to app/target/start/; the last is AGEphone.png.
 * Not a test of its own (its name keeps it out of the test run); AppStartTest checks the same start.
 */
package com.allaza.AGEphone.host;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAGEphone {

    private static final File OUTPUT = new File("target/start");

    @Test
    public void start() throws IOException {
        Launcher launcher = AppStart.startToEula();
        show(launcher, "1-Starter-EULA.png");
        AppStart.acceptEula(launcher);
        show(launcher, "2-AGEphone-first-start.png");
        AppStart.leaveSoundWizard(launcher);
        report("settings link opened: " + AppStart.SETUP_LINK);
        AppStart.register(launcher, AppStart.SETUP_LINK);
        show(launcher, "AGEphone.png");
        report("account registered through the SIP engine stand-in: " + AppStart.isRegistered()
                + "; SipService runs in " + ServiceProcess.get().getName());
        assertTrue(AppStart.isRegistered());
    }

    private static void show(Launcher launcher, String png) throws IOException {
        File file = launcher.screenshot(new File(OUTPUT, png));
        report("screen: " + AppStart.describeScreen(launcher) + " -> " + file.getAbsolutePath());
    }

    private static void report(String line) {
        System.out.println("[start] " + line);
    }
}
