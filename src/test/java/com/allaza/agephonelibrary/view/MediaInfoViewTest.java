/*
 * Checks that a MediaInfoView for call 7 shows the values of a media dump once a get-media-dump
 * result for that call is broadcast. The view sits in a bare AppCompatActivity. The dump is built
 * as a SwigHeap object, wrapped the way the engine's native structure is, and put into the event
 * intent together with callId and a status code. After the main looper is idled, the test gathers
 * the text of every TextView in the view tree and checks that each expected value is among them.
 */
package com.allaza.agephonelibrary.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.sipmanager.datatypes.CallMediaDumpData;
import com.allaza.sipmanager.datatypes.CallMediaDumpSwigImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.sipengine.SwigHeap;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoViewTest {
    /**
     * Collects texts depth first in child order. Views that are neither TextViews nor groups add
     * nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theMediaDumpOfTheCallIsShownThroughTheBinding() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MediaInfoView view = new MediaInfoView(host, 7);
        host.setContentView(view);
        // Anything the view queued while it was being attached runs before the result is
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        // the dump the engine hands over for call 7, as NativeInterface passes it on
        SwigHeap.Obj dump = new SwigHeap.Obj("CallMediaDumpSwigImpl").put("CallId", 7)
                .put("RemoteAddress", "pbx.example:5004").put("Direction", "sendrecv").put("CodecInfo", "PCMU/8000")
                .put("SrtpActive", true).put("CryptoSuite", "AES_CM_128_HMAC_SHA1_80")
                .put("RxStreamInfo", new SwigHeap.Obj("RtpStreamInfo").put("TotalPacketCount", 1500))
                .put("TxStreamInfo", new SwigHeap.Obj("RtpStreamInfo").put("TotalPacketCount", 1499));
        CallMediaDumpData data = CallMediaDumpData.create(new CallMediaDumpSwigImpl(SwigHeap.ptr(dump), true));
        Intent result = new ServiceEventIntent(MessagingTypes.EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT);
        // The call id matches the one the view was created with, and a status code of 0 goes with
        // it.
        result.putExtra("callId", 7);
        result.putExtra("callMediaDumpData", data);
        result.putExtra("statusCode", 0);
        host.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        texts(view, shown);
        // The true SrtpActive flag is expected as "YES", and the receive and transmit packet
        // counts as plain decimals, 1500 and 1499.
        for (String value : new String[] {"pbx.example:5004", "sendrecv", "PCMU/8000", "YES", "AES_CM_128_HMAC_SHA1_80", "1500", "1499"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
    }
}
