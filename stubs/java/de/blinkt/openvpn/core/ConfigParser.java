// Stand-in for the OpenVPN client's config parser (de.blinkt.openvpn.core.ConfigParser), which no
// Maven registry here serves. It reads the lines of an OpenVPN config (options with their
// arguments, "#"/";" comments, inline blocks such as <ca>...</ca>) and turns the options the
// profile keeps (remote, port, proto, auth-user-pass, ca, cert, key, tls-auth) into a VpnProfile.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    // the first line of each option, split into words
    private final HashMap<String, String[]> options = new HashMap<>();
    // inline blocks by tag
    private final HashMap<String, String> inline_blocks = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder content = new StringBuilder();
                while (true) {
                    String inner = bufferedReader.readLine();
                    if (inner == null) throw new ConfigParseError("No </" + tag + "> for <" + tag + ">");
                    if (inner.trim().equals("</" + tag + ">")) break;
                    content.append(inner).append('\n');
                }
                inline_blocks.put(tag, content.toString());
                continue;
            }
            String[] words = line.split("\\s+");
            if (!options.containsKey(words[0])) {
                options.put(words[0], words);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2) {
            throw new ConfigParseError("No remote in the config");
        }
        VpnProfile profile = new VpnProfile(remote[1]);
        profile.mServerName = remote[1];
        profile.mServerPort = remote.length > 2 ? remote[2] : argument("port", "1194");
        profile.mProtocol = remote.length > 3 ? remote[3] : argument("proto", "udp");
        profile.mAuthUserPass = options.containsKey("auth-user-pass");
        profile.mCaFilename = file("ca");
        profile.mClientCertFilename = file("cert");
        profile.mClientKeyFilename = file("key");
        profile.mTLSAuthFilename = file("tls-auth");
        return profile;
    }

    private String argument(String option, String defaultValue) {
        String[] words = options.get(option);
        return words != null && words.length > 1 ? words[1] : defaultValue;
    }

    // an inline block wins over a file name
    private String file(String option) {
        if (inline_blocks.containsKey(option)) {
            return "[[INLINE]]" + inline_blocks.get(option);
        }
        return argument(option, null);
    }
}
