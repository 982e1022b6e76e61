// Stand-in for the OpenVPN client's profile store (de.blinkt.openvpn.core.ProfileManager), which
// no Maven registry here serves: profiles kept in memory and, as Gson JSON, in SharedPreferences,
// with the UUID of the profile connected last.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {

    private static final String PREFS_NAME = "vpn_profiles";
    private static final String KEY_PROFILES = "profiles";
    private static final String KEY_CONNECTED = "connected_profile";

    private static ProfileManager instance;

    // by UUID string
    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            String json = getPrefs(context).getString(KEY_PROFILES, null);
            if (json != null) {
                ArrayList<VpnProfile> list = new Gson().fromJson(json, new TypeToken<ArrayList<VpnProfile>>() {
                }.getType());
                for (VpnProfile profile : list) {
                    instance.addProfile(profile);
                }
            }
        }
        return instance;
    }

    public static VpnProfile get(Context context, String uuid) {
        if (uuid == null) return null;
        return getInstance(context).profiles.get(uuid);
    }

    // the profile connected last, until it is marked disconnected
    public static VpnProfile getLastConnectedProfile(Context context) {
        return get(context, getPrefs(context).getString(KEY_CONNECTED, null));
    }

    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        getPrefs(context).edit().putString(KEY_CONNECTED, profile.getUUID().toString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        getPrefs(context).edit().remove(KEY_CONNECTED).apply();
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    // a null profile is ignored
    public synchronized void removeProfile(Context context, VpnProfile profile) {
        if (profile == null) return;
        profiles.remove(profile.getUUID().toString());
        saveProfileList(context);
    }

    // keeps the profile (adding it if new) and saves
    public synchronized void saveProfile(Context context, VpnProfile profile) {
        addProfile(profile);
        saveProfileList(context);
    }

    public synchronized void saveProfileList(Context context) {
        String json = new Gson().toJson(new ArrayList<>(profiles.values()));
        getPrefs(context).edit().putString(KEY_PROFILES, json).apply();
    }
}
