/*
 * Turns system connectivity broadcasts into connected and disconnected callbacks on a set of
 * registered listeners. The state is a nullable Boolean that stays null until a broadcast settles
 * it, and nothing is reported while it is null. A listener added once the state is known is told
 * it at once. Each broadcast that carries extras notifies every listener again, even when the
 * state has not changed.
 */
package com.jalvirix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class NetworkReceiver extends BroadcastReceiver {
    public interface ConnectivityListener {
        public void onConnected();
        public void onDisconnected();
    }

    protected Set<ConnectivityListener> listeners = new HashSet<ConnectivityListener>();
    protected Boolean connected = null;

    private void notifyListeners() {
        for (ConnectivityListener listener : this.listeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(ConnectivityListener listener) {
        if (this.connected == null || listener == null) {
            return;
        }
        if (this.connected) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    public void addListener(ConnectivityListener listener) {
        this.listeners.add(listener);
        notifyListener(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();

        // When the active network is not connected and the broadcast does not flag no
        // connectivity, connected keeps its previous value, but listeners are still notified with
        // it.
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            this.connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            this.connected = false;
        }
        notifyListeners();
    }
}
