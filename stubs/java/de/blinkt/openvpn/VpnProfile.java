// Stand-in for the OpenVPN client's profile (de.blinkt.openvpn.VpnProfile), which no Maven
// registry here serves. A plain stand-in: the settings a parsed config gives, kept as fields that
// Gson can save, with a UUID that stays the same once made.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {

    private UUID mUuid;

    public String mName;
    public String mUsername;
    public String mPassword;

    public String mServerName;
    public String mServerPort;
    public String mProtocol;
    public boolean mAuthUserPass;

    // a file name, or "[[INLINE]]" followed by the content
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;

    public VpnProfile(String name) {
        mUuid = UUID.randomUUID();
        mName = name;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
