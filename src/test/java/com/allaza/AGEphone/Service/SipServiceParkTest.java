/*
 * Checks park slots that come from the profile settings given to ServiceSide. One test parks a
 * dialled call in slot 701 and takes it back, reading the slot's state from SipService's park
 * status at each step. The other lists 701 twice and checks that the slot is still monitored after
 * an engine restart.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Activity.ParkManager.SipParkSlotState;
import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Messaging.MessagingTypes.CommandType;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.host.DeviceTestRunner;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A call parked in a monitored slot and taken back from it; a slot listed twice across engine starts (each test on a
 * device of its own: ServiceSide starts the service once per sandbox).
 */
@RunWith(DeviceTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceParkTest {

    @Test
    public void aParkedCallIsUnparkedFromItsSlot() throws Exception {
        // One park slot, with list entry 0 set to 701 through the {path, index} form that
        // ServiceSide turns into an indexed path.
        try (ServiceSide side = new ServiceSide(ProfileSettingPath.PARK_SLOT_COUNT, "1", new Object[]{ProfileSettingPath.PARK_SLOT_LIST_ENTRY, 0}, "701")) {
            // The slot is monitored as soon as the service is ready, before any call is parked.
            assertEquals(SipParkSlotState.EMPTY, side.service.getCurrentSipStatus().getParkStatus().getData("701").getState());
            side.command(CommandType.COMMAND_SIP_MANAGER_CALL_DIAL, "calledAddress", "3001", "calledName", "");
            int callId = side.calls().getData()[0].getCallId();

            side.command(CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_PARK, "callId", callId, "parkSlotId", "701", "parkParkSpecialNumber", "");
            // Parking takes the call off the busy calls and marks the slot occupied.
            assertEquals(0, side.calls().getBusyCallCountWithoutFilteredCalls());
            assertEquals(SipParkSlotState.OCCUPIED, side.service.getCurrentSipStatus().getParkStatus().getData("701").getState());

            side.command(CommandType.COMMAND_SIP_MANAGER_PARK_SLOT_UNPARK, "parkSlotId", "701", "parkUnparkSpecialNumber", "");
            // The call taken back from the slot is read as the last entry of the call data.
            CallData back = side.calls().getData()[side.calls().getData().length - 1];
            assertEquals(CallState.TALKING, back.getCallState());
            assertEquals("3001", back.getRemoteInfo().getUserId());
            // Unparking frees the slot again, and the call is back with the same far end.
            assertEquals(SipParkSlotState.EMPTY, side.service.getCurrentSipStatus().getParkStatus().getData("701").getState());
        }
    }

    @Test
    public void aSlotListedTwiceIsMonitoredAndSurvivesARestart() throws Exception {
        // The user gave both park slots the same number; each engine start first drops the slots it had.
        try (ServiceSide side = new ServiceSide(ProfileSettingPath.PARK_SLOT_COUNT, "2", new Object[]{ProfileSettingPath.PARK_SLOT_LIST_ENTRY, 0}, "701",
                new Object[]{ProfileSettingPath.PARK_SLOT_LIST_ENTRY, 1}, "701")) {
            // getData("701") must find the slot despite the duplicate entry; a slot that is not
            // monitored would make getState throw NullPointerException.
            assertEquals(SipParkSlotState.EMPTY, side.service.getCurrentSipStatus().getParkStatus().getData("701").getState());
            side.command(CommandType.COMMAND_SIP_MANAGER_RESTART);
            // command idles after the restart, so the service is expected to be ready again by the
            // time it returns.
            assertEquals(SipServiceState.ReadyState.READY, side.service.getSipServiceState().getReadyState());
            assertEquals(SipParkSlotState.EMPTY, side.service.getCurrentSipStatus().getParkStatus().getData("701").getState());
        }
    }
}
