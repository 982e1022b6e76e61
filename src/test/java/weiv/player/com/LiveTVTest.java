/*
 * Robolectric tests that drive the home screen, the guide and the channel screen through clicks,
 * touches, D-pad keys and back presses. They check the texts shown, which stream URI the player
 * loads and what the test server's account receives. Channel data comes either from home's
 * refresh, which fills the database and preferences, or is placed directly in WeivPlayerApp's
 * static channel arrays and DatabaseHelper. Every test sets a code through setSnappCode before
 * opening a screen, and sets any channel array before opening the channel screen. The helpers
 * below wrap opening, waiting for playback, input events and view lookups.
 */
package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.activity.media.LiveTVActivity;
import weiv.player.com.activity.media.LiveTVDetailActivity;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.model.ContentModel;
import weiv.player.com.model.EPGModel;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

/** Jobs 10 and 11: the live TV guide and the channel player, started from a home row and from the guide. */
public class LiveTVTest extends AppTestCase {

    /**
     * Lenient JSON that Gson parses both as LiveTVChannelDetailModel and as ContentModel lists. It
     * carries both name and channelName, and a tvg_id that ties each channel to guide data and to
     * the live-<tvg_id> part of its stream URI.
     */
    private static final String TWO_CHANNELS = "[{id:101,name:'Harbor News',channelName:'Harbor News',tvg_id:'harbor.news'},"
            + "{id:102,name:'City Report',channelName:'City Report',tvg_id:'city.report'}]";

    @Test
    public void guideListsGroupsAndProgrammesAndOpensChannel() {
        HomeActivity home = home();
        LiveTVActivity guide = open(LiveTVActivity.class, new Intent(home, LiveTVActivity.class).putExtra("MenuName", "Live TV"));
        RecyclerView groups = guide.findViewById(R.id.recyclerView_live_group);
        ViewGroup channels = guide.findViewById(R.id.layout_channels);
        // Two groups come from home's refresh; the first, News, fills layout_channels with one row
        // per channel, the channel name being the row's first child.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("News", text(groups.getChildAt(0), R.id.txt_item_live_list));
        assertEquals("Harbor News", ((TextView) row(channels, 0).getChildAt(0)).getText().toString());
        assertEquals("City Report", ((TextView) row(channels, 1).getChildAt(0)).getText().toString());
        // programme cells: the programmes not ended yet, from the airing one, each 4 dp wide a minute
        ArrayList<ProgramModel> programs = new DatabaseHelper(guide).getEPGDataWith("harbor.news");
        ViewGroup cells = cells(channels, 0);
        // The cell count equals the database's programme list for the channel, and the first cell
        // carries the title airing now.
        assertEquals(programs.size(), cells.getChildCount());
        assertEquals(new DatabaseHelper(guide).getCurrentProTitle("harbor.news"), ((TextView) cells.getChildAt(0)).getText().toString());
        for (int i = 0; i < cells.getChildCount(); i++) {
            String title = ((TextView) cells.getChildAt(i)).getText().toString();
            assertEquals(programs.get(i).getTitle(), title);
            // Worked widths: Morning Desk lasts 60 minutes, so its cell is dpTopixel(240); Market
            // Watch, 30 minutes, gives dpTopixel(120); any other title is taken as 90 minutes,
            // dpTopixel(360).
            int minutes = title.equals("Morning Desk") ? 60 : title.equals("Market Watch") ? 30 : 90;
            assertEquals(title, Utils.dpTopixel(4 * minutes, guide), cells.getChildAt(i).getLayoutParams().width);
        }

        // Clicking the second group refills the same layout with that group's channels, Blue
        // Lagoon TV first.
        groups.getChildAt(1).performClick();
        assertEquals("Blue Lagoon TV", ((TextView) row(channels, 0).getChildAt(0)).getText().toString());
        // A programme cell in the second row opens the channel screen in EPG mode at index 1.
        cells(channels, 1).getChildAt(1).performClick();
        Intent intent = waitForStarted(guide);
        assertEquals(LiveTVDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Live TV", intent.getStringExtra("Type"));
        assertEquals("EPG", intent.getStringExtra("Mode"));
        assertEquals(1, intent.getIntExtra("ChannelIndex", -1));
        // Opening from the guide leaves the app's channel array holding the clicked group's two
        // channels, so index 1 is Cinema Classic.
        assertEquals("Cinema Classic", WeivPlayerApp.getArray_live_channel().get(1).getName());
        assertEquals(2, WeivPlayerApp.getArray_live_channel().size());

        // the channel plays, with the overlay: its name and Now / Next from the guide data
        LiveTVDetailActivity detail = watch(intent);
        assertTrue(playing(detail).contains("live-cinema.classic"));
        ArrayList<ProgramModel> cinema = new DatabaseHelper(guide).getEPGDataWith("cinema.classic");
        // In EPG mode Next shows the channel's second remaining programme.
        assertOverlay(detail, "Cinema Classic", "Now: " + cinema.get(0).getTitle(), "Next: " + cinema.get(1).getTitle());

        // One back press finishes the guide, unlike the channel screen, which needs two.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void homeRowChannelPlaysAndTouchBrowsesAndSwitches() {
        HomeActivity home = home();
        Intent intent = openFromRow(home);
        // Opening from a home row uses Content mode, with index 0 for the row's first item.
        assertEquals("Content", intent.getStringExtra("Mode"));
        assertEquals("Live TV", intent.getStringExtra("Type"));
        assertEquals(0, intent.getIntExtra("ChannelIndex", -1));
        LiveTVDetailActivity detail = watch(intent);
        DatabaseHelper db = new DatabaseHelper(detail);
        assertTrue(playing(detail).contains("live-harbor.news"));
        // Only the Now line is checked here; Next is left out.
        assertOverlay(detail, "Harbor News", "Now: " + db.getCurrentProTitle("harbor.news"), null);

        tap(detail, R.id.imgBtn_prev_arrow); // at the first channel: stays
        assertOverlay(detail, "Harbor News", null, null);
        tap(detail, R.id.imgBtn_next_arrow); // browses, still playing the first
        assertOverlay(detail, "City Report", "Now: " + db.getCurrentProTitle("city.report"), null);
        assertTrue(playing(detail).contains("live-harbor.news"));
        tap(detail, R.id.view_channel); // plays the browsed one
        // Playing the browsed channel is not immediate, so the test polls until the player's item
        // changes.
        waitUntil(() -> playing(detail).contains("live-city.report"));
    }

    @Test
    public void doubleBackClosesAndRecordsOnlyAfterFiveMinutes() {
        HomeActivity home = home();
        Intent intent = openFromRow(home);
        // First pass: opened and closed well before five minutes of playback.
        LiveTVDetailActivity early = watch(intent);
        early.onBackPressed();
        passTime(Duration.ofMillis(3100)); // the first press is forgotten after 3 s
        early.onBackPressed();
        assertFalse(early.isFinishing());
        early.onBackPressed(); // a second press within 3 s, before 5 minutes: just closes
        assertTrue(early.isFinishing());
        // An early close sends no watch record, so the account's records array stays empty.
        assertTrue(server.accountJson("viewer@weiv.test").contains("\"records\":[]"));

        RecyclerView rows = home.findViewById(R.id.home_recyclerview);
        int count = rows.getAdapter().getItemCount();
        LiveTVDetailActivity detail = watch(intent);
        // Waits until playback reaches 300000 ms, five minutes, the point past which closing
        // records the channel.
        waitUntil(Duration.ofSeconds(1), () -> player(detail).getCurrentPosition() >= 300000);
        tap(detail, R.id.imgBtn_next_arrow); // browsed, not played: the playing channel is recorded
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        // Finishing is awaited here instead of asserted at once as in the early close.
        waitUntil(detail::isFinishing);
        String show = new DatabaseHelper(detail).getCurrentProTitle("harbor.news");
        // The record names channel 101, Harbor News, the one playing, with the programme airing
        // now, not the browsed City Report.
        assertTrue(server.accountJson("viewer@weiv.test").contains("\"kind\":\"live\",\"id\":101,\"showname\":\"" + show + "\""));

        // ReloadLive: home's Live TV menu gets a Recommended row with the channel
        waitUntil(() -> rows.getAdapter().getItemCount() == count + 1);
        // RecyclerView only lays out children near the visible range, so the new last row must be
        // scrolled into view before its views can be read.
        rows.scrollToPosition(count);
        waitUntil(() -> "Recommended".equals(text(rows.getChildAt(rows.getChildCount() - 1), R.id.txt_content)));
        RecyclerView recommended = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.item_content_recyclerView);
        assertEquals(show, text(recommended.getChildAt(0), R.id.txt_pro_name));
    }

    @Test
    public void overlayChoosesNowAndNextAndBrowsesWithinTheGroup() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A hand-made guide: harbor.news has one ended programme, one airing from 30 minutes ago
        // to 30 minutes ahead and two later ones; city.report has only one, starting in two hours.
        db.insertEPG_update_Data(new ArrayList<>(Arrays.asList(
                epg("harbor.news", "Ended", -90, -30, "Airing", -30, 30, "Coming", 30, 60, "Later", 60, 90),
                epg("city.report", "Tonight", 120, 180))));
        db.insertEPG_update_ProLogoURL(new ArrayList<>());
        WeivPlayerApp.setArray_live_channel(new Gson().fromJson(TWO_CHANNELS, new TypeToken<ArrayList<LiveTVChannelDetailModel>>() {
        }.getType()));
        // EPG mode at index 0 reads the channel array set just above.
        LiveTVDetailActivity detail = watch(start("Live TV", "EPG", 0));
        // Now picks Airing, not the ended programme, and Next picks Coming, the first after it,
        // not Later.
        assertOverlay(detail, "Harbor News", "Now: Airing", "Next: Coming");

        // At the first channel the previous arrow leaves the overlay unchanged.
        tap(detail, R.id.imgBtn_prev_arrow);
        assertOverlay(detail, "Harbor News", "Now: Airing", "Next: Coming");
        tap(detail, R.id.imgBtn_next_arrow); // nothing airing: no Now, no Next
        // City Report has a programme in the guide, but nothing airing, so Now, Next and the time
        // line all read Empty.
        assertOverlay(detail, "City Report", "Now: Empty", "Next: Empty");
        assertEquals("Empty", text(detail.getWindow().getDecorView(), R.id.txt_current_pro_time));
        tap(detail, R.id.imgBtn_next_arrow); // at the last channel: stays
        assertOverlay(detail, "City Report", "Now: Empty", "Next: Empty");
        tap(detail, R.id.imgBtn_prev_arrow);
        assertOverlay(detail, "Harbor News", "Now: Airing", "Next: Coming");
    }

    @Test
    @Config(qualifiers = "television")
    public void dpadBrowsesWithinTheRowAndOkPlaysOnTv() {
        // Content mode reads the live content array, so the same JSON is parsed as ContentModel
        // here.
        WeivPlayerApp.setArray_live_content(new Gson().fromJson(TWO_CHANNELS, new TypeToken<ArrayList<ContentModel>>() {
        }.getType()));
        // The television qualifier makes the app report TV, the case this test's key handling
        // covers.
        assertTrue(WeivPlayerApp.isIsTV());
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        LiveTVDetailActivity detail = watch(start("Live TV", "Content", 0));
        // After six seconds without input the overlay is hidden.
        passTime(Duration.ofSeconds(6));
        View overlay = detail.findViewById(R.id.layout_live_overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT); // the first press only shows the overlay
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertOverlay(detail, "Harbor News", null, null);
        press(detail, KeyEvent.KEYCODE_DPAD_LEFT);
        assertOverlay(detail, "Harbor News", null, null);
        // From index 0, right moves to City Report, and a further right at the last channel stays
        // there.
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertOverlay(detail, "City Report", null, null);
        assertTrue(playing(detail).contains("live-harbor.news"));
        // The centre key plays the browsed channel.
        press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil(() -> playing(detail).contains("live-city.report"));
    }

    @Test
    public void playbackErrorShowsDialogWhoseOkCloses() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        WeivPlayerApp.setArray_live_channel(new Gson().fromJson(TWO_CHANNELS, new TypeToken<ArrayList<LiveTVChannelDetailModel>>() {
        }.getType()));
        LiveTVDetailActivity detail = watch(start("Live TV", "EPG", 1));
        // the stream breaks: its file is gone
        Player player = player(detail);
        // Swaps in a path the test server does not serve, so preparing ends in a playback error.
        player.setMediaItem(MediaItem.fromUri(server.baseUrl() + "media/gone"));
        player.prepare();
        // The wait requires a showing AlertDialog, not just the latest dialog, before its views
        // are read.
        waitUntil(Duration.ofMillis(500), () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Error", text(dialog, R.id.txt_title));
        assertEquals("Sorry, it looks like this isn't working right now. Try again later or contact your media provider.", text(dialog, R.id.txt_message));
        assertFalse(detail.isFinishing());
        // The dialog's OK closes the channel screen.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutItsStreamPathTheChannelShowsTheErrorAndClosesOnTheSecondBack() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        WeivPlayerApp.setArray_live_channel(new Gson().fromJson(TWO_CHANNELS, new TypeToken<ArrayList<LiveTVChannelDetailModel>>() {
        }.getType()));
        // With the server stopped the channel details request fails; open is used instead of
        // watch, which would wait for a player that never becomes ready.
        server.stop();
        LiveTVDetailActivity detail = open(LiveTVDetailActivity.class, start("Live TV", "EPG", 0));
        AlertDialog error = waitForDialog("Error");
        assertEquals("LiveTV Channel details getting error.", messageOf(error));
        error.dismiss();
        // Even after the error, the first back press keeps the screen and the second closes it.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void adultChannelPlaysWithoutOverlay() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        // Velvet Night comes first, so Adult content at index 0 plays it.
        WeivPlayerApp.setArray_live_content(new Gson().fromJson("[{id:301,channelName:'Velvet Night',tvg_id:'velvet.night'},{id:101,channelName:'Harbor News',tvg_id:'harbor.news'}]",
                new TypeToken<ArrayList<ContentModel>>() {
                }.getType()));
        LiveTVDetailActivity detail = watch(start("Adult", "Content", 0));
        assertTrue(playing(detail).contains("live-velvet.night"));
        View overlay = detail.findViewById(R.id.layout_live_overlay);
        // For Adult the overlay stays hidden, even after a touch and the next arrow, and its
        // channel title is never filled.
        assertEquals(View.GONE, overlay.getVisibility());
        tap(detail, R.id.imgBtn_next_arrow);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("", text(overlay, R.id.txt_channel_title));
    }

    // ---- helpers ----

    /** Home, signed in, once its guide refresh has filled the database. */
    private static HomeActivity home() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        HomeActivity home = open(HomeActivity.class, null);
        // EPGUpdatedTime turns positive once home's guide refresh has stored data; 0 is the
        // default read when it is unset.
        waitUntil(() -> SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) > 0);
        return home;
    }

    /** Taps the first channel of home's first row twice (on a phone the first tap focuses it); the intent it starts. */
    private static Intent openFromRow(HomeActivity home) {
        RecyclerView rows = home.findViewById(R.id.home_recyclerview);
        // The third laid-out row holds the channels, and its first item is channel index 0.
        View item = ((RecyclerView) rows.getChildAt(2).findViewById(R.id.item_content_recyclerView)).getChildAt(0);
        item.performClick();
        item.performClick();
        return waitForStarted(home);
    }

    private static Intent start(String type, String mode, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveTVDetailActivity.class)
                .putExtra("Type", type).putExtra("Mode", mode).putExtra("ChannelIndex", index);
    }

    /** Starts the channel screen and waits until its channel plays. */
    private static LiveTVDetailActivity watch(Intent intent) {
        LiveTVDetailActivity detail = open(LiveTVDetailActivity.class, intent);
        // The player may not be attached yet, so it is checked for null before its state;
        // STATE_READY means the stream has loaded.
        waitUntil(Duration.ofMillis(100), () -> player(detail) != null && player(detail).getPlaybackState() == Player.STATE_READY);
        return detail;
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.live_tv_player_view)).getPlayer();
    }

    private static String playing(Activity activity) {
        // The current item's URI, which the tests search for live-<tvg_id>.
        return player(activity).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** A finger on the screen (which brings the overlay back), then a click on the view. */
    private static void tap(Activity activity, int id) {
        // A down and an up at the origin with zero times make one touch, which is what brings the
        // overlay back before the click.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        activity.findViewById(id).performClick();
    }

    private static void press(Activity activity, int keyCode) {
        // A down and an up, so handlers acting on either event see the whole key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Checks the overlay's channel, Now and Next lines; null skips a line. */
    private static void assertOverlay(Activity activity, String channel, String now, String next) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_live_overlay).getVisibility());
        assertEquals(channel, text(activity.getWindow().getDecorView(), R.id.txt_channel_title));
        if (now != null) {
            assertEquals(now, text(activity.getWindow().getDecorView(), R.id.txt_now_pro));
        }
        if (next != null) {
            assertEquals(next, text(activity.getWindow().getDecorView(), R.id.txt_next_pro));
        }
    }

    private static String text(View parent, int id) {
        // Returns null when the parent or the view is missing, so a check against a real title
        // fails instead of throwing.
        return parent == null || parent.findViewById(id) == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ViewGroup row(ViewGroup channels, int index) {
        return (ViewGroup) channels.getChildAt(index);
    }

    private static ViewGroup cells(ViewGroup channels, int index) {
        // A row's second child wraps a container whose first child holds the programme cells.
        return (ViewGroup) ((ViewGroup) row(channels, index).getChildAt(1)).getChildAt(0);
    }

    /** A channel's guide: title, start and end (minutes from now) of each programme. */
    private static EPGModel epg(String tvg_id, Object... programs) {
        // Times are formatted in UTC as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        EPGModel model = new EPGModel();
        model.setTvg_id(tvg_id);
        // Arguments come in triples of title, start and end; a count not divisible by three or a
        // non-Integer minute throws.
        for (int i = 0; i < programs.length; i += 3) {
            ProgramModel program = new ProgramModel();
            program.setTitle((String) programs[i]);
            // For ("Airing", -30, 30) the start is 30 minutes before now and the end 30 minutes
            // after; multiplying by 60000L keeps the offset in long arithmetic.
            program.setStart_time(utc.format(new Date(System.currentTimeMillis() + (int) programs[i + 1] * 60000L)));
            program.setEnd_time(utc.format(new Date(System.currentTimeMillis() + (int) programs[i + 2] * 60000L)));
            model.getPrograms().add(program);
        }
        return model;
    }
}
