/*
 * Relays a broadcast through a short-lived activity. createPendingIntent builds a PendingIntent:
 * on API 31 and above it starts this activity with the broadcast intent in its extras, and below
 * that it wraps the broadcast intent itself. When the activity starts, onCreate reads the extra
 * back, hands it to BroadcastDispatcher and finishes at once.
 */
package com.allaza.agephonelibrary.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.IntentCompat;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.BroadcastDispatcher;

/**
 * Activity that sends the broadcast intent passed in its extras and then finishes.
 */
public final class TrampolineBroadcastSender extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one written in createIntent. A missing extra, or one of the wrong
        // type, gives null and takes the warning branch.
        Intent broadcastIntent = IntentCompat.getParcelableExtra(getIntent(), "broadcastIntent", Intent.class);
        if (broadcastIntent != null) {
            ManagedLog.info("TrampolineBroadcastSender", "Send broadcast " + broadcastIntent);
            BroadcastDispatcher.sendBroadcast(broadcastIntent);
        } else {
            ManagedLog.warning("TrampolineBroadcastSender", "Unknown intent " + getIntent());
        }

        // This runs on both branches, so the activity never stays open after it relays or rejects
        // the intent.
        finish();
    }

    public static final Companion companion = new Companion();

    public static final PendingIntent createPendingIntent(Context context, int requestCode, Intent broadcastIntent) {
        return companion.createPendingIntent(context, requestCode, broadcastIntent);
    }

    public static final class Companion {
        private Companion() {
        }

        private Intent createIntent(Context context, Intent broadcastIntent) {
            Intent intent = new Intent(context, TrampolineBroadcastSender.class);
            intent.putExtra("broadcastIntent", broadcastIntent);
            // NEW_TASK lets a non-activity context start this activity, and CLEAR_TASK clears any
            // existing task the activity would join before it starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            return intent;
        }

        public final PendingIntent createPendingIntent(Context context, int requestCode, Intent broadcastIntent) {
            PendingBroadcastFactory broadcastFactory = PendingBroadcastFactory.Companion.getInstance();
            return (Build.VERSION.SDK_INT >= 31)
                    ? broadcastFactory.getActivity(context, requestCode, createIntent(context, broadcastIntent))
                    : broadcastFactory.getBroadcast(context, requestCode, broadcastIntent);
        }

    }
}
