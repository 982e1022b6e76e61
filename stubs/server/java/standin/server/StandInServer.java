// Stand-in server for WeivPlayer's outside services, for the tests and the start command only (a test
// source root, never shipped in the app). On 127.0.0.1, at the port of API.HOST_URL (system property
// "weiv.host", default http://127.0.0.1:18080/), it stands in for:
// - the app's own backend: every URL of weiv.player.com.API under "api/" (accounts and devices, home and
//   menu rows, channel groups, EPG and logos, title index, movie and episode paths with break times,
//   episode lists, favourites, watch records), and the e-mail link that confirms a new account
//   ("verify"); the e-mail itself, with the link and the snapp code, is stood in for by this log;
// - a TMDB-like title search and season details ("tmdb/3/");
// - image hosting ("images/w300/...", "images/original/..."): a small PNG computed for each path;
// - a subtitle search ("subtitles/search/...") with gzipped .srt downloads ("subtitles/download/");
// - the VPN files per country ("vpn/<country>/<file type>");
// - the media the player opens ("media/<name>.wav?seconds=N", live channels ".mp3"): silent, computed on the fly.
// Its answers are computed from the data files in stubs/server/data and from what the app sent before.
// It always gives user type "free", whatever its data says: the donation check stays in force.
package standin.server;

import java.lang.management.ManagementFactory;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class StandInServer {

    /**
     * What tests may ask of the running server. Only JDK types, because each Robolectric sandbox loads
     * its own copy of these classes: the one server of the JVM is registered under JMX_NAME and every
     * copy reaches it through a JMX proxy of this interface.
     */
    public interface Control {
        String getBaseUrl();

        void reset();

        void stop();

        String snappCode(String email);

        String emailLink(String email);

        boolean followEmailLink(String email);

        void forgetDevice(String deviceId);


        String accountJson(String email);

        String[] mailsTo(String email);
    }

    static final String JMX_NAME = "standin.server:type=StandInServer";

    private final Control control;

    private StandInServer(Control control) {
        this.control = control;
    }

    /**
     * Starts the server in this JVM, or finds the one already running (also one started from another
     * class loader). Each call gives a handle to the same server.
     */
    public static synchronized StandInServer start() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(JMX_NAME);
            if (!mbs.isRegistered(name)) {
                ServerCore core = new ServerCore();
                mbs.registerMBean(new StandardMBean(core, Control.class), name);
            }
            return new StandInServer(JMX.newMBeanProxy(mbs, name, Control.class));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /** Stops the server and frees its port; start() makes a new one. */
    public void stop() {
        control.stop();
    }

    /** Reloads the data files: accounts, devices, favourites and records go back to their state there. */
    public void reset() {
        control.reset();
    }

    /** API.HOST_URL, the base every URL of the server starts with. */
    public String baseUrl() {
        return control.getBaseUrl();
    }

    /** The snapp code of the account with this e-mail, or null. */
    public String snappCode(String email) {
        return control.snappCode(email);
    }

    /** The confirmation link the sign-up e-mail carries, or null for an unknown e-mail. */
    public String emailLink(String email) {
        return control.emailLink(email);
    }

    /** Opens the confirmation link over HTTP, as the user would; true when the server accepted it. */
    public boolean followEmailLink(String email) {
        return control.followEmailLink(email);
    }

    /** Makes the server forget a device, so CHECK_DEVICE_ID answers "device does not exist". */
    public void forgetDevice(String deviceId) {
        control.forgetDevice(deviceId);
    }

    /** The account's state as JSON (devices, favourites, records...), or null. */
    public String accountJson(String email) {
        return control.accountJson(email);
    }

    /** The texts of the e-mails "sent" to this address, oldest first. */
    public String[] mailsTo(String email) {
        return control.mailsTo(email);
    }

    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("weiv.server.log") == null) {
            System.setProperty("weiv.server.log", "true");
        }
        StandInServer server = start();
        System.out.println(ServerCore.describe(server.baseUrl()));
        Thread.currentThread().join();
    }
}
