// Stand-in for the OpenVPN client's service (de.blinkt.openvpn.core.OpenVPNService), which no
// Maven registry here serves. A plain stand-in with no tunnel: "connecting" a profile only
// reports, through VpnStatus, the states a connection passes through; stopping reports the states
// of stopping.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private static final String[] CONNECT_STATES = {"CONNECTING", "WAIT", "AUTH", "GET_CONFIG",
            "ASSIGN_IP", "ADD_ROUTES", "CONNECTED"};

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            OpenVPNService.this.stopVPN();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // LaunchVPN starts the service with the profile's UUID (LaunchVPN.EXTRA_KEY)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(LaunchVPN.EXTRA_KEY);
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile " + uuid, 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
        } else {
            connect(profile);
        }
        return START_NOT_STICKY;
    }

    public void connect(VpnProfile profile) {
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPN(profile.getUUID().toString());
        String server = profile.mServerName + ":" + profile.mServerPort;
        for (String state : CONNECT_STATES) {
            ConnectionStatus level = state.equals("CONNECTED") ? ConnectionStatus.LEVEL_CONNECTED
                    : ConnectionStatus.LEVEL_CONNECTING;
            VpnStatus.updateStateString(state, server, 0, level);
        }
    }

    private void stopVPN() {
        if (VpnStatus.isVPNActive()) {
            VpnStatus.updateStateString("EXITING", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
