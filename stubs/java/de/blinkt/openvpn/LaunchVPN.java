// Stand-in for the OpenVPN client's launcher activity (de.blinkt.openvpn.LaunchVPN), which no
// Maven registry here serves. A plain stand-in: it finds the profile named by the intent and
// starts OpenVPNService to "connect" it (no tunnel, no VPN permission), then finishes.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {

    // the profile's UUID as a string
    public static final String EXTRA_KEY = "de.blinkt.openvpn.PROFILE_UUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile " + uuid, 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        } else {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction(OpenVPNService.START_SERVICE);
            intent.putExtra(EXTRA_KEY, uuid);
            startService(intent);
        }
        finish();
    }
}
