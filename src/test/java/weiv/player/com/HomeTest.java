package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.activity.auth.WaitingActivity;
import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.activity.media.LiveTVActivity;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.model.ChannelModel;
import weiv.player.com.model.MenuModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.SharePrefUtil;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import standin.server.StandInServer;

/** Home on a phone: rows, menus, guide refresh, live preview, broadcasts, settings, VPN. */
@Config(qualifiers = "w1400dp-h2000dp")
public class HomeTest extends AppTestCase {

    /**
     * The counts taken with receivers(...) assume that only the current test's screens are
     * registered.
     */
    @Before
    public void freshBroadcasts() throws Exception {
        forgetBroadcastReceivers();
    }

    /** LocalBroadcastManager keeps one instance in the sandbox: the screens of earlier tests would still receive. */
    static void forgetBroadcastReceivers() throws Exception {
        // Clearing the static field makes the next getInstance call build a fresh manager with no
        // receivers. getDeclaredField throws NoSuchFieldException if the field is absent, which
        // fails every test at setup.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Home with the guide and title index just refreshed, so no refresh runs now. */
    static HomeActivity startQuietHome() {
        // The refresh tests show a 6 h guide period and a 24 h title-index period (5 h old is due
        // in 1 h, 22 h old is due in 2 h). Saving now pushes both refreshes well past the few
        // seconds these tests pass.
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "EPGUpdatedTime", System.currentTimeMillis());
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "MediaUpdatedTime", System.currentTimeMillis());
        return startHome("WV4K2P");
    }

    static HomeActivity startHome(String code) {
        // The code goes on the app instance before the activity opens because home asks the server
        // with it. The tests below show different codes leading to home, waiting or verification.
        WeivPlayerApp.getmInstance().setSnappCode(code);
        return open(HomeActivity.class, null);
    }

    /** Like waitUntil, but the app's clock moves too (animations, posted work). */
    static void settle(BooleanSupplier condition) {
        waitUntil(Duration.ofMillis(100), condition);
    }

    /** The shown items of a list (the home list: 0 the header, 1 the menus, then the rows), by position. */
    static TreeMap<Integer, View> shown(View parent, int list_id) {
        // Keying by adapter position makes values() iterate in list order, whatever the child
        // order inside the RecyclerView. A child with NO_POSITION is skipped, so views being
        // removed do not count.
        TreeMap<Integer, View> out = new TreeMap<>();
        RecyclerView rv = parent.findViewById(list_id);
        for (int i = 0; i < rv.getChildCount(); i++) {
            int position = rv.getChildAdapterPosition(rv.getChildAt(i));
            if (position != RecyclerView.NO_POSITION) {
                out.put(position, rv.getChildAt(i));
            }
        }
        return out;
    }

    static TreeMap<Integer, View> shown(Activity activity, int list_id) {
        return shown(activity.getWindow().getDecorView(), list_id);
    }

    /**
     * Views without the text id are skipped. This is how rows(...) leaves out the header at 0 and
     * the menu row at 1, which have no txt_content.
     */
    static List<String> texts(Iterable<View> views, int text_id) {
        List<String> out = new ArrayList<>();
        for (View v : views) {
            TextView t = v.findViewById(text_id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    static List<String> rows(Activity home) {
        return texts(shown(home, R.id.home_recyclerview).values(), R.id.txt_content);
    }

    static List<String> menus(Activity home) {
        // If the menu row is not laid out yet, the result is an empty list rather than an
        // exception, so settle loops keep waiting instead of failing.
        View menu_row = shown(home, R.id.home_recyclerview).get(1);
        return menu_row == null ? new ArrayList<>() : texts(shown(menu_row, R.id.home_item_recycler).values(), R.id.txt_menu_item_detail);
    }

    static View row(Activity home, String title) {
        for (View v : shown(home, R.id.home_recyclerview).values()) {
            TextView t = v.findViewById(R.id.txt_content);
            if (t != null && t.getText().toString().equals(title)) {
                return v;
            }
        }
        // The message lists the rows that were shown, to tell a missing row from a misnamed one.
        throw new AssertionError("no row " + title + " in " + rows(home));
    }

    static View item(View row, int index) {
        // The index is an adapter position in the row's inner list. This returns null if that cell
        // is not laid out.
        return shown(row, R.id.item_content_recyclerView).get(index);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void clickMenu(Activity home, String name) {
        View menu_row = shown(home, R.id.home_recyclerview).get(1);
        for (View v : shown(menu_row, R.id.home_item_recycler).values()) {
            if (text(v, R.id.txt_menu_item_detail).equals(name)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * A COUNT(*) query always yields exactly one row, so moveToFirst then getInt(0) reads the
     * count. Each call opens its own helper and closes it in finally.
     */
    static int count(String sql) {
        DatabaseHelper db = new DatabaseHelper(WeivPlayerApp.getmInstance());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** What the player screens do on the server: a watch record. */
    static void post(String url, String form) throws Exception {
        // setDoOutput makes this a POST carrying a form-encoded UTF-8 body. Any status other than
        // 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * Only the name is filled in. A saved order is built from names alone, and the merge below
     * matches the server's menus by that name.
     */
    static MenuModel menu(String name) {
        MenuModel m = new MenuModel();
        m.setName(name);
        return m;
    }

    @Test
    public void homeShowsMenusAndRowsWithTheGuideAndMergesTheSavedOrder() throws Exception {
        // With no saved order, the menus come in the server's order, and the rows shown are those
        // of the first menu, Live TV.
        HomeActivity home = startHome("WV4K2P");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        assertEquals(Arrays.asList("Live TV", "Sports", "Adult", "Movies", "Series"), menus(home));
        // once the guide is in, each channel shows the programme airing now and its times
        settle(() -> !text(item(row(home, "Recent"), 0), R.id.txt_pro_name).equals("No guide data"));
        View recent = row(home, "Recent");
        // Times read as start and end in 24-hour form, matching the default clock type.
        assertTrue(text(item(recent, 0), R.id.txt_pro_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        // a tap focuses the channel: its name and the programme's description show
        item(recent, 0).performClick();
        // The tap fills the row's detail area from the focused channel, and the title there is the
        // programme shown in the cell.
        assertEquals("Harbor News", text(recent, R.id.txt_content_channel_name));
        assertEquals(text(item(recent, 0), R.id.txt_pro_name), text(recent, R.id.txt_content_title));
        assertFalse(text(recent, R.id.txt_content_description).isEmpty());

        // a saved order comes first; menus gone from the server drop out, new ones join at the end
        SharePrefUtil.saveString(home, "Menu_Array", new Gson().toJson(Arrays.asList(menu("Movies"), menu("Music"), menu("Live TV"))));
        HomeActivity second = startHome("WV4K2P");
        settle(() -> rows(second).contains("Latest"));
        // Saved [Movies, Music, Live TV] against server [Live TV, Sports, Adult, Movies, Series]
        // keeps Movies and Live TV in the saved order. Music drops out, and Sports, Adult and
        // Series follow in the server's order.
        assertEquals(Arrays.asList("Movies", "Live TV", "Sports", "Adult", "Series"), menus(second));
        // The first menu of the merged order becomes the active one, and its rows (Latest, ...)
        // are shown.
        assertEquals("Movies", WeivPlayerApp.getmInstance().getActive_Menu());
        // the rows shown are the first menu's: a favourite added in Movies shows at once
        LocalBroadcastManager.getInstance(second).sendBroadcast(broadcast("FavoriteState", "Movies", "Added", movie(2, "Iron Meadow")));
        settle(() -> rows(second).contains("Favourites"));
    }

    @Test
    public void aSavedOrderWithAnotherMenuFirstGetsTheGuideWhenItIsDue() {
        // Sports goes first, and EPGUpdatedTime was never saved, so the wait below reads it with a
        // default of 0 until the guide arrives.
        SharePrefUtil.saveString(WeivPlayerApp.getmInstance(), "Menu_Array", new Gson().toJson(Arrays.asList(menu("Sports"), menu("Live TV"))));
        HomeActivity home = startHome("WV4K2P");
        // The guide is fetched at start because no earlier refresh time exists. Sports' rows show
        // meanwhile.
        settle(() -> SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) > 0 && rows(home).equals(Arrays.asList("Recent", "People watching")));
        // the rows are rebuilt with the guide and the progress dialog closes
        settle(() -> !text(item(row(home, "Recent"), 0), R.id.txt_pro_name).equals("No guide data"));
        settle(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The programme airing now on the first Sports channel is one of the two the server guide
        // holds for it.
        assertTrue(Arrays.asList("Match Day", "Goal Rush").contains(text(item(row(home, "Recent"), 0), R.id.txt_pro_name)));
    }

    @Test
    public void noMenusOpensWaitingAndAnInvalidCodeOpensVerification() {
        // This code gets no categories from the server. After the error, home opens waiting and
        // finishes.
        HomeActivity home = startHome("NC0M3U");
        assertEquals("no categories found", messageOf(waitForDialog("Error")));
        assertEquals(WaitingActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A code the server does not accept sends home to verification, with KeepState false so a
        // verified code then opens home.
        HomeActivity other = startHome("ZZZZZZ");
        Intent intent = waitForStarted(other);
        assertEquals(SnappCodeVerifyActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("KeepState", true));
        assertTrue(other.isFinishing());
    }

    @Test
    public void menuClickShowsItsRowsAndASecondClickOnALiveMenuOpensTheGuide() throws Exception {
        // A watch record broken off at 00:03:30 puts movie 1 in Watching. The progress bar below
        // derives 50 from this break time.
        post(API.MOVIE_RECORD, "api_token=WV4K2P&movieid=1&breaktime=00:03:30&start=2024-01-01+10:00:00");
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        // the menu list's own button opens the reordering on TV only
        shown(home, R.id.home_recyclerview).get(1).findViewById(R.id.imgBtn_option).performClick();
        // On a phone the options button opens nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        clickMenu(home, "Movies");
        // Waiting for more than three rows ensures the first three checked below are in place.
        settle(() -> rows(home).size() > 3);
        assertEquals(Arrays.asList("Watching", "Latest", "Top Rated"), rows(home).subList(0, 3));
        ProgressBar progress = item(row(home, "Watching"), 0).findViewById(R.id.progressBar_movie);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());

        clickMenu(home, "Sports");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "People watching")));
        // The first click on a menu that is not active only swaps the rows; it opens no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        // the rows of each switch listen in place of the ones they replace
        int listening = receivers("content_has_focus");
        clickMenu(home, "Live TV");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        clickMenu(home, "Sports");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "People watching")));
        // Equal counts after two more switches catch rows that register without unregistering the
        // ones they replace.
        assertEquals(listening, receivers("content_has_focus"));
        // Sports is already active, so this second click opens its guide, passing the menu name.
        clickMenu(home, "Sports");
        Intent intent = waitForStarted(home);
        assertEquals(LiveTVActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sports", intent.getStringExtra("MenuName"));
    }

    @Test
    public void guideAndTitleIndexRefreshWhenDueAndAgainEachPeriod() {
        // The guide is 5 h old and the title index 22 h old, so the guide falls due after 1 h and
        // the index after 2 h.
        long now = System.currentTimeMillis();
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "EPGUpdatedTime", now - Duration.ofHours(5).toMillis());
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "MediaUpdatedTime", now - Duration.ofHours(22).toMillis());
        HomeActivity home = startHome("WV4K2P");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        // Before any guide is stored, both the programme name and its time read the placeholder.
        assertEquals("No guide data", text(item(row(home, "Recent"), 0), R.id.txt_pro_name));
        assertEquals("No guide data", text(item(row(home, "Recent"), 0), R.id.txt_pro_time));
        // the guide was refreshed 5 h ago: the next refresh is due in 1 h
        passTime(Duration.ofMinutes(59));
        // At 59 minutes the refresh has not run yet, so the table is still empty.
        assertEquals(0, count("SELECT COUNT(*) FROM tbl_epg"));
        passTime(Duration.ofMinutes(2));
        // now was taken before home started, so a value at or above it proves a fresh save.
        settle(() -> SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) >= now);
        assertTrue(count("SELECT COUNT(*) FROM tbl_epg WHERE Tvg_ID = 'harbor.news'") > 0);
        // Every stored programme has a logo URL.
        assertEquals(0, count("SELECT COUNT(*) FROM tbl_epg WHERE ProLogoUrl IS NULL"));
        // the rows are rebuilt with the programmes airing now
        settle(() -> !text(item(row(home, "Recent"), 0), R.id.txt_pro_name).equals("No guide data"));
        // the title index is due 1 h later
        assertEquals(0, count("SELECT COUNT(*) FROM tbl_movies_series"));
        passTime(Duration.ofHours(1));
        settle(() -> SharePrefUtil.getLong(home, "MediaUpdatedTime", 0) >= now);
        // The server's index holds four movies and two series, stored with their media type.
        assertEquals(4, count("SELECT COUNT(*) FROM tbl_movies_series WHERE Media_Type = 'movies'"));
        assertEquals(2, count("SELECT COUNT(*) FROM tbl_movies_series WHERE Media_Type = 'series'"));
        // then every 6 h
        DatabaseHelper db = new DatabaseHelper(home);
        // Emptying the table lets the next refresh be seen by count as well as by its timestamp.
        db.getWritableDatabase().execSQL("DELETE FROM tbl_epg");
        db.close();
        long epg_time = SharePrefUtil.getLong(home, "EPGUpdatedTime", 0);
        passTime(Duration.ofHours(6));
        settle(() -> SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) > epg_time);
        assertTrue(count("SELECT COUNT(*) FROM tbl_epg") > 0);
    }

    @Test
    public void aGuideRefreshThatFailsClosesItsProgressAndComesAgainAPeriodLater() {
        long now = System.currentTimeMillis();
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "EPGUpdatedTime", now - Duration.ofHours(5).toMillis());
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "MediaUpdatedTime", now);
        HomeActivity home = startHome("WV4K2P");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        // the server is down when the refresh falls due
        server.stop();
        // 61 minutes passes the 1 h mark at which the 5 h old guide falls due.
        passTime(Duration.ofMinutes(61));
        assertEquals("EPG program getting Error.", messageOf(waitForDialog("Error")));
        // The failed refresh shows its error and must not leave its progress dialog open.
        assertFalse(progressShown());
        // A new server takes the place of the stopped one, so the next refresh can succeed.
        server = StandInServer.start();
        // A failure does not make the refresh retry sooner: the next attempt comes a whole 6 h
        // period on.
        passTime(Duration.ofHours(6));
        settle(() -> SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) > now);
    }

    @Test
    public void aClosedHomeNoLongerReceivesNorRefreshes() throws Exception {
        long epg_time = System.currentTimeMillis() - Duration.ofHours(5).toMillis();
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "EPGUpdatedTime", epg_time);
        SharePrefUtil.saveLong(WeivPlayerApp.getmInstance(), "MediaUpdatedTime", System.currentTimeMillis() - Duration.ofHours(22).toMillis());
        HomeActivity home = startHome("WV4K2P");
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        List<String> actions = Arrays.asList("ReloadMovie", "FavoriteState", "ReloadLive", "Is_Last_Menu", "Focused_Content");
        for (String action : actions) {
            // While home is open, each action has exactly one receiver: home's own.
            assertEquals(action, 1, receivers(action));
        }
        home.finish();
        // Destroying home unregisters every one of those receivers.
        settle(home::isDestroyed);
        for (String action : actions) {
            assertEquals(action, 0, receivers(action));
        }
        // the guide and the title index were due in 1 and 2 hours: neither is fetched now
        passTime(Duration.ofHours(3));
        // Two more seconds of app clock let any work already posted run before the checks below.
        long until = System.currentTimeMillis() + 2000;
        settle(() -> System.currentTimeMillis() > until);
        assertEquals(epg_time, SharePrefUtil.getLong(home, "EPGUpdatedTime", 0));
        assertEquals(0, count("SELECT COUNT(*) FROM tbl_epg"));
        assertEquals(0, count("SELECT COUNT(*) FROM tbl_movies_series"));
    }

    @Test
    public void aChannelFocusedThreeSecondsPlaysInItsCellUntilFocusLeaves() {
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        // The PlayerView references are taken up front, so the checks below follow these same
        // cells as focus moves.
        PlayerView recent0 = item(row(home, "Recent"), 0).findViewById(R.id.live_player_view);
        PlayerView recent1 = item(row(home, "Recent"), 1).findViewById(R.id.live_player_view);
        PlayerView trending1 = item(row(home, "Trending"), 1).findViewById(R.id.live_player_view);
        item(row(home, "Recent"), 0).performClick();
        passTime(Duration.ofSeconds(2));
        // focus moves on within 3 s: that channel does not play
        item(row(home, "Recent"), 1).performClick();
        passTime(Duration.ofSeconds(2));
        assertEquals(View.GONE, recent0.getVisibility());
        assertEquals(View.GONE, recent1.getVisibility());
        // Timeline: Recent 0 is tapped at 0 s and Recent 1 at 2 s, so at 4 s neither has had 3 s
        // of focus. At 5 s Recent 1 reaches 3 s and its preview shows.
        passTime(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, recent1.getVisibility());
        settle(() -> recent1.getPlayer() != null && recent1.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue(recent1.getPlayer().getPlayWhenReady());
        assertNull(recent0.getPlayer());
        // a tap in another row takes the focus: the preview stops, and one left within 3 s never starts
        item(row(home, "Trending"), 1).performClick();
        settle(() -> recent1.getVisibility() == View.GONE);
        assertFalse(recent1.getPlayer().getPlayWhenReady());
        passTime(Duration.ofSeconds(2));
        item(row(home, "Recent"), 0).performClick();
        passTime(Duration.ofMillis(1500));
        // Trending 1 had focus for only 2 s before Recent 0 took it, and 1.5 s later still, it has
        // not started.
        assertEquals(View.GONE, trending1.getVisibility());
        // focus moves on right after the 3 s, while the stream is fetched: that channel does not play
        new Handler(Looper.getMainLooper()).postDelayed(() -> item(row(home, "Recent"), 1).performClick(), 1500);
        // The posted click fires 1500 ms after the 1500 ms already passed, that is, exactly 3 s
        // after the tap on Recent 0, while its stream is being fetched.
        passTime(Duration.ofMillis(1500));
        settle(() -> recent0.getVisibility() == View.GONE);
        assertNull(recent0.getPlayer());
        // a channel that played in its cell before shows its picture there again
        passTime(Duration.ofSeconds(3));
        settle(() -> recent1.getPlayer().getPlayWhenReady() && recent1.getPlayer().getPlaybackState() == Player.STATE_READY);
        // Registered surface callbacks show the player attached to the cell's SurfaceView again,
        // not only playing without a picture.
        assertFalse(shadowOf((SurfaceView) recent1.getVideoSurfaceView()).getFakeSurfaceHolder().getCallbacks().isEmpty());
    }

    /**
     * ReloadLive carries the model under Channel; every other action carries it under Movie, both
     * as JSON. Favorite is "" when the broadcast has no favourite state to report.
     */
    static Intent broadcast(String action, String type, String favorite, Object model) {
        Intent intent = new Intent(action);
        intent.putExtra("Type", type);
        intent.putExtra(action.equals("ReloadLive") ? "Channel" : "Movie", new Gson().toJson(model));
        intent.putExtra("Favorite", favorite);
        return intent;
    }

    static MovieItemModel movie(int id, String title) {
        MovieItemModel m = new MovieItemModel();
        m.setId(id);
        m.setTitle(title);
        // A fixed 7-minute length gives every broadcast movie the same duration.
        m.setLength("00:07:00");
        return m;
    }

    @Test
    public void broadcastsFromThePlayersUpdateWatchingFavouritesAndRecommended() throws Exception {
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(home);
        // a channel watched in Live TV: Recommended appears, the last one first
        ChannelModel channel = new ChannelModel();
        channel.setId(104);
        channel.setChannel_name("Cinema Classic");
        channel.setTvgid("cinema.classic");
        lbm.sendBroadcast(broadcast("ReloadLive", "Live TV", "", channel));
        // The first watched channel makes Recommended appear as a third row after the menu's own
        // rows.
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending", "Recommended")));
        channel.setId(102);
        channel.setChannel_name("City Report");
        channel.setTvgid("city.report");
        lbm.sendBroadcast(broadcast("ReloadLive", "Live TV", "", channel));
        // This lets the second broadcast be handled before the row is read.
        settle(() -> true);
        // After the second broadcast, City Report, the channel watched last, sits first in
        // Recommended.
        item(row(home, "Recommended"), 0).performClick();
        assertEquals("City Report", text(row(home, "Recommended"), R.id.txt_content_channel_name));

        post(API.MOVIE_RECORD, "api_token=WV4K2P&movieid=1&breaktime=00:03:30&start=2024-01-01+10:00:00");
        clickMenu(home, "Movies");
        settle(() -> rows(home).size() > 3);
        // No favourite exists yet for Movies, so the row is absent until the Added broadcast and
        // gone again after Removed.
        assertFalse(rows(home).contains("Favourites"));
        lbm.sendBroadcast(broadcast("FavoriteState", "Movies", "Added", movie(2, "Iron Meadow")));
        settle(() -> rows(home).contains("Favourites"));
        lbm.sendBroadcast(broadcast("FavoriteState", "Movies", "Removed", movie(2, "Iron Meadow")));
        settle(() -> !rows(home).contains("Favourites"));
        // a title played: it moves to the front of Watching, before Harbor Lights (half watched);
        // a short row repeats its items, so the count does not tell
        lbm.sendBroadcast(broadcast("ReloadMovie", "Movies", "", movie(3, "The Quiet Orbit")));
        // A title just played has progress 0. Seeing 0 on the first cell shows it now stands ahead
        // of movie 1, which sits at 50.
        settle(() -> ((ProgressBar) item(row(home, "Watching"), 0).findViewById(R.id.progressBar_movie)).getProgress() == 0);
        item(row(home, "Watching"), 0).performClick();
        assertEquals("The Quiet Orbit", text(row(home, "Watching"), R.id.txt_content_channel_name));
    }

    @Test
    public void settingsSaveTheClockTypeAndOpenTheSystemSettings() {
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).size() == 2);
        View header = shown(home, R.id.home_recyclerview).get(0);
        TextClock clock = header.findViewById(R.id.txt_clock);
        // The default clock is 24-hour, with no AM/PM.
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
        header.findViewById(R.id.imgBtn_setting).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_settings).getVisibility());
        // Choosing 12 hours saves Constant.HOURS_12 and re-formats the header clock right away.
        home.findViewById(R.id.hours12).performClick();
        assertEquals(Constant.HOURS_12, SharePrefUtil.getString(home, "ClockType", ""));
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));

        // Each button starts the matching system settings action; each getNextStartedActivity call
        // takes one started intent.
        home.findViewById(R.id.btn_application).performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.btn_wifi_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.btn_system_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // With the panel open, back closes only the panel.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.layout_settings).getVisibility());

        // the next start reads the choice back
        HomeActivity second = startQuietHome();
        settle(() -> rows(second).size() == 2);
        assertTrue(((RadioButton) second.findViewById(R.id.hours12)).isChecked());
        TextClock second_clock = shown(second, R.id.home_recyclerview).get(0).findViewById(R.id.txt_clock);
        assertTrue(second_clock.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        second.findViewById(R.id.hours24).performClick();
        // The choice goes to the same shared preferences, so reading through the first activity
        // sees what the second saved.
        assertEquals(Constant.HOURS_24, SharePrefUtil.getString(home, "ClockType", ""));
        assertTrue(second_clock.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void vpnRowsShowTheUpgradeAlertToTheServersUsers() {
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).size() == 2);
        // Without the pro user type the switch is disabled, and both VPN rows answer with the same
        // upgrade dialog.
        assertFalse(home.findViewById(R.id.switch_vpn_state).isEnabled());
        home.findViewById(R.id.view_settings_vpn).performClick();
        assertTrue(messageOf(waitForDialog("WeivPlayer VPN")).startsWith("If you donate to our cause you can use our VPN servers."));
        // Dismissed so that the click on the second row has to show the dialog anew.
        waitForDialog("WeivPlayer VPN").dismiss();
        home.findViewById(R.id.view_settings_vpn_state).performClick();
        waitForDialog("WeivPlayer VPN");
    }

    @Test
    public void aProUserImportsTheServersAndConnectsToTheChosenOne() {
        // The user type is set before home starts, so home imports the server list at start.
        WeivPlayerApp.getmInstance().setUserType("pro");
        HomeActivity home = startQuietHome();
        // VPNCountries is saved once the import is done, so waiting for it covers the spinner too.
        settle(() -> !SharePrefUtil.getString(home, "VPNCountries", "").isEmpty());
        Spinner spinner = home.findViewById(R.id.spinner_vpn);
        List<String> countries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            countries.add((String) spinner.getAdapter().getItem(i));
        }
        // The placeholder takes position 0, followed by the seven countries.
        assertEquals(Arrays.asList("Select Server", "United States", "Canada", "Germany", "United Kingdom", "Singapore", "Holland", "India"), countries);
        VpnProfile[] profiles = new Gson().fromJson(SharePrefUtil.getString(home, "VPNProfiles", ""), VpnProfile[].class);
        assertEquals(8, profiles.length);
        // Profile indexes line up with spinner positions: Germany is at 3 in both, which the
        // selection below relies on.
        assertEquals("Germany", profiles[3].mName);
        // The CA certificate is stored inline in the profile rather than as a file path.
        assertTrue(profiles[3].mCaFilename.startsWith("[[NAME]]Germany_ca_crt[[INLINE]]"));

        home.findViewById(R.id.view_settings_vpn).performClick();
        SwitchCompat vpn_switch = home.findViewById(R.id.switch_vpn_state);
        // no server chosen yet: nothing starts
        vpn_switch.setChecked(true);
        assertEquals("Please select a server.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        vpn_switch.setChecked(false);
        // Position 3 selects Germany; with a server chosen, the switch now launches the VPN.
        spinner.setSelection(3);
        settle(() -> true);
        vpn_switch.setChecked(true);
        Intent launch = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // The extra key resolves through ProfileManager to the chosen profile.
        assertEquals(profiles[3].mName, ProfileManager.get(home, launch.getStringExtra(LaunchVPN.EXTRA_KEY)).mName);
        LaunchVPN launchVPN = open(LaunchVPN.class, launch);
        // the start, not home's binding
        Intent service;
        // Services started without EXTRA_KEY are skipped until the start request for the profile
        // turns up.
        do {
            service = shadowOf(launchVPN).getNextStartedService();
        } while (!service.hasExtra(LaunchVPN.EXTRA_KEY));
        // Creates and starts the service directly with that intent (flags 0, start id 1), as the
        // system would.
        Robolectric.buildService(OpenVPNService.class, service).create().startCommand(0, 1);
        settle(() -> true);
        // The state the service reports reaches home's progress bar, and the server choice is
        // locked while connecting.
        assertEquals(7, ((ProgressBar) home.findViewById(R.id.progress_vpn_state)).getProgress());
        assertFalse(spinner.isEnabled());

        // the next start takes the servers from the cache and keeps the running one chosen
        HomeActivity second = startQuietHome();
        Spinner second_spinner = second.findViewById(R.id.spinner_vpn);
        assertEquals(8, second_spinner.getAdapter().getCount());
        settle(() -> second_spinner.getSelectedItemPosition() == 3);
        assertFalse(second_spinner.isEnabled());
        // A not-connected state resets the progress to 0 and unlocks the spinner. This is checked
        // on the first home, which still listens.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        settle(() -> true);
        assertEquals(0, ((ProgressBar) home.findViewById(R.id.progress_vpn_state)).getProgress());
        assertTrue(spinner.isEnabled());
    }

    static void press(Activity activity, int key_code) {
        // A full key press, down then up, followed by a settle so the resulting moves and rebinds
        // run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key_code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key_code));
        settle(() -> true);
    }

    /** Home on TV, once its rows have taken the focus as they do after a bind. */
    static HomeActivity startTvHome() {
        HomeActivity home = startQuietHome();
        settle(() -> rows(home).equals(Arrays.asList("Recent", "Trending")));
        // The extra second lets the rows take focus, as they do after a bind.
        passTime(Duration.ofSeconds(1));
        return home;
    }

    @Test
    @Config(qualifiers = "w1400dp-h2000dp-television")
    public void onTvAFocusedChannelShowsItsDetailsAndPlaysUntilFocusMoves() {
        HomeActivity home = startTvHome();
        View recent = row(home, "Recent");
        // On TV, focus alone fills the row's details, with no tap.
        assertTrue(item(recent, 1).requestFocus());
        assertEquals("City Report", text(recent, R.id.txt_content_channel_name));
        assertEquals("No guide data", text(item(recent, 1), R.id.txt_pro_name));
        PlayerView view = item(recent, 1).findViewById(R.id.live_player_view);
        passTime(Duration.ofSeconds(3));
        settle(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY);
        // the channel's own stream
        assertEquals(server.baseUrl() + "media/live-city.report.mp3?seconds=3600", view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(view.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, view.getVisibility());
        // Moving focus to the next cell hides the preview and pauses its player.
        assertTrue(item(recent, 2).requestFocus());
        settle(() -> view.getVisibility() == View.GONE);
        assertFalse(view.getPlayer().getPlayWhenReady());
    }

    @Test
    @Config(qualifiers = "w1400dp-h2000dp-television")
    public void onTvARowUnfoldsMovesWithTheDpadAndStaysOnOk() throws Exception {
        HomeActivity home = startTvHome();
        // The count before any moves; each move rebinds the rows, and the count must come back to
        // this.
        int listening = receivers("Focus_State");
        View recent = row(home, "Recent");
        // Focus on the row's content button reveals its navigate button.
        assertTrue(recent.findViewById(R.id.imgBtn_content).requestFocus());
        settle(() -> true);
        View navigate = row(home, "Recent").findViewById(R.id.imgBtn_navigate);
        assertEquals(View.VISIBLE, navigate.getVisibility());
        // Navigate reveals the unfold button and hands it the focus.
        navigate.performClick();
        View unfold = row(home, "Recent").findViewById(R.id.imgBtn_unfold);
        assertEquals(View.VISIBLE, unfold.getVisibility());
        assertTrue(unfold.isFocused());
        unfold.performClick();
        // After unfold, D-pad down moves the Recent row itself below Trending, instead of moving
        // focus.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("Trending", "Recent"), rows(home));
        // the last row goes no lower, and no row above the menus
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("Trending", "Recent"), rows(home));
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(Arrays.asList("Recent", "Trending"), rows(home));
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down then center leaves the order as Trending, Recent; up afterwards no longer moves
        // rows.
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("Trending", "Recent"), rows(home));
        RecyclerView list = home.findViewById(R.id.home_recyclerview);
        // After OK the list takes focus before its children, ending the move mode.
        assertEquals(ViewGroup.FOCUS_BEFORE_DESCENDANTS, list.getDescendantFocusability());
        press(home, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(Arrays.asList("Trending", "Recent"), rows(home));
        // each move rebinds the rows: their receivers replace the ones of the bind before
        assertEquals(listening, receivers("Focus_State"));
    }
}
