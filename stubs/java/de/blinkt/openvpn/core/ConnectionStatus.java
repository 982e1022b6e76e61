// Stand-in for the OpenVPN client's connection levels (de.blinkt.openvpn.core.ConnectionStatus),
// which no Maven registry here serves: the level reported with each state.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_NOTCONNECTED,
    LEVEL_CONNECTING,
    LEVEL_CONNECTED
}
