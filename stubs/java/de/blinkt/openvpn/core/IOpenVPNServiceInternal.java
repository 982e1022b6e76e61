// Stand-in for the OpenVPN client's service interface (de.blinkt.openvpn.core.IOpenVPNServiceInternal),
// which no Maven registry here serves. The service runs in the app's own process, so the binder
// that OpenVPNService.onBind returns is the interface itself.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {

    void stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        // null for a null binder or one of another kind
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder instanceof IOpenVPNServiceInternal) {
                return (IOpenVPNServiceInternal) binder;
            }
            return null;
        }
    }
}
