/*
 * Host (Robolectric) part of the start arrangement, not the app's code (robolectric.properties: shadows). Delivers each
 * broadcast as Android does between processes:
 * - every receiver gets its own copy of the intent, through a Parcel, read with the classes of the receiver's side;
 * - an explicit intent (one naming a component) reaches only the manifest receiver of that class (and the sender's own
 *   result receiver of an ordered broadcast), not other manifest receivers or receivers registered at run time
 *   (Robolectric matches those by their filter and class name too);
 * - a manifest receiver that the manifest puts in the ".Service" process runs there (ServiceProcess): a new instance of
 *   that side's class, with that side's context;
 * - each delivery has its own pending result: Robolectric sets an ordered broadcast's result on the receiver when the
 *   previous receiver finished and delivers later, so a plain broadcast to the same receiver in between took its place.
 */
package com.allaza.AGEphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(BroadcastReceiver.class)
public class ShadowProcessBroadcastReceiver extends ShadowBroadcastReceiver {

    /** The receiver that a manifest receiver's broadcast was just handed to in the ".Service" process. */
    private static BroadcastReceiver routed;

    @RealObject
    private BroadcastReceiver realReceiver;
    /** Results of ordered broadcasts set for deliveries still to come, in the order they were posted. */
    private final ArrayDeque<BroadcastReceiver.PendingResult> orderedResults = new ArrayDeque<>();

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        if (result != null && (boolean) ReflectionHelpers.getField(result, "mOrderedHint"))
            orderedResults.add(result);
        else
            ReflectionHelpers.setField(realReceiver, "mPendingResult", result);
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        BroadcastReceiver receiver = realReceiver;
        BroadcastReceiver.PendingResult result = receiver.getPendingResult();
        if (result == null || (boolean) ReflectionHelpers.getField(result, "mOrderedHint"))
            ReflectionHelpers.setField(receiver, "mPendingResult", orderedResults.poll());
        try {
            deliver(receiver, context, intent, abort);
        } finally {
            ReflectionHelpers.setField(receiver, "mPendingResult", null);
        }
    }

    private void deliver(BroadcastReceiver receiver, Context context, Intent intent, AtomicBoolean abort) {
        boolean manifestReceiver = ServiceProcess.isManifestReceiver(receiver);
        if (receiver == routed) {
            routed = null;
        } else if (intent.getComponent() != null && (manifestReceiver
                ? !intent.getComponent().getClassName().equals(receiver.getClass().getName())
                : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                        .anyMatch(wrapper -> wrapper.broadcastReceiver == receiver))) {
            if (receiver.getPendingResult() != null)
                receiver.getPendingResult().finish();
            return;
        }
        String className = receiver.getClass().getName();
        if (manifestReceiver && ServiceProcess.runsInServiceProcess(ServiceProcess.processOf(
                new ComponentName(context.getPackageName(), className), false), null)) {
            ServiceProcess process = ServiceProcess.get();
            BroadcastReceiver target = process.newReceiver(className);
            target.setPendingResult(receiver.getPendingResult());
            routed = target;
            ((ShadowBroadcastReceiver) Shadow.extract(target)).onReceive(process.getApplication().getBaseContext(), intent, abort);
            return;
        }
        super.onReceive(context, ServiceProcess.marshal(intent, receiver.getClass().getClassLoader()), abort);
    }
}
