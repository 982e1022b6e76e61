// Stand-in for the OpenVPN client's status hub (de.blinkt.openvpn.core.VpnStatus), which no Maven
// registry here serves: keeps the last state and reports each new one to the state listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final CopyOnWriteArrayList<StateListener> state_listeners = new CopyOnWriteArrayList<>();

    private static String last_state = "NOPROCESS";
    private static String last_message = "";
    private static int last_res_id = 0;
    private static ConnectionStatus last_level = ConnectionStatus.LEVEL_NOTCONNECTED;

    // A new listener is told the current state at once.
    public static synchronized void addStateListener(StateListener listener) {
        if (state_listeners.addIfAbsent(listener)) {
            listener.updateState(last_state, last_message, last_res_id, last_level);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        state_listeners.remove(listener);
    }

    // No tunnel carries bytes here, so nothing is ever counted: the listener is never called.
    public static void addByteCountListener(ByteCountListener listener) {
    }

    public static void removeByteCountListener(ByteCountListener listener) {
    }

    public static synchronized void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        last_state = state;
        last_message = message;
        last_res_id = resId;
        last_level = level;
        for (StateListener listener : state_listeners) {
            listener.updateState(state, message, resId, level);
        }
    }

    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : state_listeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    // connecting or connected
    public static synchronized boolean isVPNActive() {
        return last_level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void logException(Exception e) {
        Log.e("VpnStatus", "VPN error", e);
    }
}
