/*
 * Checks under Robolectric how a NetworkReceiver registered for CONNECTIVITY_ACTION tells its
 * listeners about changes. Listeners hear them in broadcast order, hear nothing when the
 * no-connectivity extra is absent, and a listener added late is told the last state at once. A
 * removed listener hears nothing more.
 */
package com.jalvirix.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    private Activity activity;
    private NetworkReceiver receiver;

    /**
     * Keeps the calls it receives in order, so one list assertion checks both which calls came and
     * their sequence.
     */
    private static class Recorder implements NetworkReceiver.ConnectivityListener {
        final List<String> heard = new ArrayList<>();
        public void onConnected() { heard.add("connected"); }
        public void onDisconnected() { heard.add("disconnected"); }
    }

    @Before
    public void register() {
        // setup() drives the activity through create, start and resume, so it can register
        // receivers and send broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        receiver = new NetworkReceiver();
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void send(Intent intent) {
        activity.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper. Idling it runs the receiver before the next
        // assertion, which would otherwise see no calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent connectivity(boolean noConnectivity) {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity);
    }

    @Test
    public void listenersHearConnectedThenDisconnected() {
        Recorder listener = new Recorder();
        receiver.addListener(listener);
        send(connectivity(false));
        // Clearing the active network makes the ConnectivityManager agree with the disconnected
        // broadcast that follows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(connectivity(true));
        assertEquals(List.of("connected", "disconnected"), listener.heard);
    }

    @Test
    public void aBroadcastWithoutExtrasTellsNobody() {
        Recorder listener = new Recorder();
        receiver.addListener(listener);
        // Without EXTRA_NO_CONNECTIVITY the receiver calls neither method.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of(), listener.heard);
    }

    @Test
    public void aLateListenerIsToldAtOnceAndARemovedOneNoMore() {
        // This broadcast arrives before any listener exists. The listener added next still hears
        // "connected" from addListener itself.
        send(connectivity(false));
        Recorder late = new Recorder();
        receiver.addListener(late);
        assertEquals(List.of("connected"), late.heard);

        receiver.removeListener(late);
        // After removeListener, a further broadcast leaves the recorded list unchanged.
        send(connectivity(false));
        assertEquals(List.of("connected"), late.heard);
    }
}
