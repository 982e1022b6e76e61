/*
 * Robolectric tests of MoviesDetailActivity and EpisodeActivity against the stub server. They
 * cover playback from the start or 3 s before a recorded break time, the back key that arms before
 * leaving, and watch records, including "fully" watched marks, in the server account. They also
 * cover favourites toggled on the server with the net change broadcast on leaving, subtitles
 * chosen in a dialog, the next episode after the last watched one, and the episode picker's
 * result. Each test opens screens with the extras a home row sends and moves the app clock until
 * the player or server reaches a state. Results are read back from the account JSON and from the
 * local broadcasts the receiver registered in signIn collects.
 */
package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.activity.media.EpisodeActivity;
import weiv.player.com.activity.media.MoviesDetailActivity;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

/** Movies and series (jobs 12-16): playback with break times, records, favourites, subtitles, episodes. */
public class MoviesDetailTest extends AppTestCase {

    /**
     * The season map EpisodeActivity is expected to receive as "mapSeason" for series 12: each
     * season key maps to its episode ids in play order.
     */
    private static final String NIGHT_MARKET_SEASONS = "{\"S01\":[\"S01 E01\",\"S01 E02\"],\"S02\":[\"S02 E01\",\"S02 E02\"]}";

    /**
     * Every intent received on the "ReloadMovie" or "FavoriteState" local actions, in arrival
     * order. lastBroadcast reads the end of this list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The text of every cue the players reported through onCues. The list is shared by all screens
     * a test opens, so tests clear it before switching titles.
     */
    private final List<String> cues = new ArrayList<>();

    @Before
    public void signIn() {
        // This code is the one the stub server accepts. serverErrorsShowOrLeadToVerification swaps
        // it for another to trigger the verification path.
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        // Starts each test with no favourite movies, so a title opens as not a favourite unless a
        // test seeds the list.
        WeivPlayerApp.setArray_favorite_movie(new ArrayList<>());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // A single receiver listens for both actions on the application's LocalBroadcastManager,
        // so broadcasts from any screen in the test are captured.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerReceiver(receiver, new IntentFilter("ReloadMovie"));
        manager.registerReceiver(receiver, new IntentFilter("FavoriteState"));
    }

    /** Opens the title as a home row does: extras Type and Movie (the row's item as JSON). */
    private MoviesDetailActivity open(String type, int id, String title, String tmdbid) {
        MovieItemModel item = new MovieItemModel();
        item.setId(id);
        item.setTitle(title);
        item.setTmdbid(tmdbid);
        item.setGenre_ids(new ArrayList<>(Arrays.asList(18)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesDetailActivity.class);
        intent.putExtra("Type", type);
        intent.putExtra("Movie", new Gson().toJson(item));
        MoviesDetailActivity screen = open(MoviesDetailActivity.class, intent);
        // The cue listener and the renderer change are applied after the activity has been
        // created, on the player its PlayerView holds at that moment.
        SimpleExoPlayer player = player(screen);
        // the subtitle lines the player shows
        player.addListener(new Player.Listener() {
            @Override
            public void onCues(List<Cue> shown) {
                for (Cue cue : shown) {
                    cues.add(cue.text.toString());
                }
            }
        });
        // the host has no sound output: without the audio renderer the player runs on the app's clock
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
        // Only renderers of audio type are disabled through the track selector's parameters. Video
        // and text renderers stay on, so subtitle cues still reach the listener.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                selector.setParameters(selector.buildUponParameters().setRendererDisabled(i, true));
            }
        }
        return screen;
    }

    /**
     * The player is read from the screen's PlayerView on every call rather than cached.
     */
    private static SimpleExoPlayer player(Activity a) {
        return (SimpleExoPlayer) ((PlayerView) a.findViewById(R.id.player_view)).getPlayer();
    }

    /** Moves the clock a second at a time (the media plays on) until the condition holds. */
    private static void run(BooleanSupplier condition) {
        // Each step of waitUntil advances the clock by one second, so media positions grow between
        // checks.
        waitUntil(Duration.ofSeconds(1), condition);
    }

    private static void playTo(Activity a, long ms) {
        // Positions are in milliseconds; 12000 means 12 s into the media.
        run(() -> player(a).getCurrentPosition() >= ms);
    }

    private static String media(Activity a) {
        MediaItem item = player(a).getCurrentMediaItem();
        // An empty string when nothing is loaded lets endsWith checks fail instead of throwing on
        // null.
        return item == null ? "" : item.playbackProperties.uri.getPath();
    }

    private static void press(Activity a, int key) {
        // Both the down and the up event go through the activity's dispatchKeyEvent, as a real
        // remote press would.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** Double back. */
    private static long leave(Activity a) {
        // The first back arms leaving and shows the overlay; closed sends the second back right
        // away, inside the 3 s window.
        press(a, KeyEvent.KEYCODE_BACK);
        return closed(a);
    }

    /** Back once armed: records and closes once the server answers; gives the position left. */
    private static long closed(Activity a) {
        press(a, KeyEvent.KEYCODE_BACK);
        // The position is read right after the second back, before the clock moves on. The caller
        // formats it as the break time the server is expected to store.
        long at = player(a).getCurrentPosition();
        // The screen finishes only after the record request is answered, so this waits on the
        // clock rather than asserting at once.
        waitUntil(a::isFinishing);
        return at;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a) {
        // Index 0 of getCompoundDrawables is the left drawable. Robolectric's shadow gives back
        // the resource id it was created from.
        return shadowOf(((TextView) a.findViewById(R.id.btn_favorite)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JsonObject account() {
        // Parsed fresh on every call, so it reflects every request the server has handled so far.
        return JsonParser.parseString(server.accountJson("viewer@weiv.test")).getAsJsonObject();
    }

    /** The account's watch records: "id breaktime", or "id episode breaktime" for series. */
    private List<String> records() {
        // A movie record with id 1 and breaktime 00:02:53 reads "1 00:02:53". A series record with
        // id 12, episodeid "S01 E02" and breaktime "fully" reads "12 S01 E02 fully".
        List<String> out = new ArrayList<>();
        for (JsonElement e : account().getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            out.add(r.get("id").getAsInt() + (r.has("episodeid") ? " " + r.get("episodeid").getAsString() : "")
                    + " " + r.get("breaktime").getAsString());
        }
        return out;
    }

    private Intent lastBroadcast() {
        // Throws if nothing was broadcast yet. Callers use it only after a leave or a wait that
        // produces a broadcast.
        return broadcasts.get(broadcasts.size() - 1);
    }

    /** The language of the subtitle track the player plays, or null. */
    private static String subtitleLanguage(Activity a) {
        // Scans every renderer's selection, skipping null ones, and returns the language of the
        // first whose first format is SubRip. A null result means no subtitle track is playing.
        for (int i = 0; i < player(a).getCurrentTrackSelections().length; i++) {
            TrackSelection selection = player(a).getCurrentTrackSelections().get(i);
            if (selection != null && MimeTypes.APPLICATION_SUBRIP.equals(selection.getFormat(0).sampleMimeType)) {
                return selection.getFormat(0).language;
            }
        }
        return null;
    }

    /** The first subtitle line shown, the media playing on. */
    private String firstCue() {
        // Advances a quarter second per step so the media plays until some cue has been reported.
        // It then returns the earliest cue in the list, which is why tests clear the list before a
        // new title.
        waitUntil(() -> {
            passTime(Duration.ofMillis(250));
            return !cues.isEmpty();
        });
        return cues.get(0);
    }

    private static String srt(String name) throws Exception {
        // The path is relative to the working directory of the test run. The file is read as UTF-8
        // so the cue text can be found in it as a substring.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/subtitles/" + name + ".srt")), StandardCharsets.UTF_8);
    }

    private static void chooseLanguage(Activity a, int index) {
        // In these tests, index 0 of the dialog is Off, 1 gives an "en" track and 2 an "es" track.
        a.findViewById(R.id.btn_subtitles).performClick();
        AlertDialog dialog = waitForDialog("Choose language");
        // Selecting the item alone does not apply it; the positive button confirms the choice.
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children the RecyclerView has currently laid out are read, in child order.
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void moviePlaysRecordsItsBreakTimeAndResumesThere() {
        MoviesDetailActivity a = open("Movies", 1, "Harbor Lights (2019)", "5001");
        // Waits until the player reports playing, one clock second at a time.
        run(() -> player(a).isPlaying());
        // unwatched: from the start, under the overlay, which hides after 10 s
        assertEquals("Play", text(a, R.id.btn_play));
        assertFalse(shown(a, R.id.btn_play_from_start));
        assertTrue(shown(a, R.id.layout_overlay));
        // At 12 s the 10 s overlay timer has run out, so the overlay must be gone.
        playTo(a, 12000);
        assertFalse(shown(a, R.id.layout_overlay));
        // play/pause pauses under the overlay; Resume plays on
        playTo(a, 100000);
        press(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(shown(a, R.id.layout_overlay));
        assertEquals("Resume", text(a, R.id.btn_play));
        assertFalse(player(a).getPlayWhenReady());
        a.findViewById(R.id.btn_play).performClick();
        assertFalse(shown(a, R.id.layout_overlay));
        assertTrue(player(a).getPlayWhenReady());
        // back shows the overlay; a second back more than 3 s later only arms again
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shown(a, R.id.layout_overlay));
        // Four seconds is past the 3 s window, so this back only arms again. The window stays
        // touchable and no record is written yet.
        passTime(Duration.ofSeconds(4));
        press(a, KeyEvent.KEYCODE_BACK);
        // The FLAG_NOT_TOUCHABLE bit must still be clear on the window after this re-armed back.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(Arrays.asList(), records());

        // closed sends a back within the window, so the screen records the position and closes.
        // The record must equal the position formatted by Utils.getTimeWith.
        String breaktime = Utils.getTimeWith(closed(a));
        assertEquals(Arrays.asList("1 " + breaktime), records());
        // Leaving sends ReloadMovie with the title as JSON. Favorite is empty because the
        // favourite state never changed.
        assertEquals("ReloadMovie", lastBroadcast().getAction());
        assertEquals(1, new Gson().fromJson(lastBroadcast().getStringExtra("Movie"), MovieItemModel.class).getId());
        assertEquals("", lastBroadcast().getStringExtra("Favorite"));

        // reopened: Resume and Play from start, 3 s before the break time
        MoviesDetailActivity b = open("Movies", 1, "Harbor Lights (2019)", "5001");
        run(() -> player(b).isPlaying());
        assertEquals("Resume", text(b, R.id.btn_play));
        assertTrue(shown(b, R.id.btn_play_from_start));
        // Resume starts 3 s before the break time; resumed is how far past that point the player
        // is now. A break of 100000 ms gives a start of 97000, and a position of 98500 gives
        // resumed 1500, inside the 0 to 3000 range.
        long resumed = player(b).getCurrentPosition() - (Utils.getPlayedMiliTime(breaktime) - 3000);
        assertTrue("resumed at " + resumed, resumed >= 0 && resumed < 3000);
        // Play from start restarts the media, so the position drops below 3 s.
        b.findViewById(R.id.btn_play_from_start).performClick();
        run(() -> player(b).isPlaying());
        assertTrue(player(b).getCurrentPosition() < 3000);
    }

    @Test
    public void theLastTwoMinutesCountAsFullyAndTheEndRecordsAndCloses() {
        // Paper Kites lasts 300 s: from 180 s on it is fully watched
        MoviesDetailActivity a = open("Movies", 4, "Paper Kites", "5004");
        // At 170 s the title is 10 s short of the 180 s threshold, so a break time is recorded.
        // Because the clock runs on, it falls between 170 and 179 s, which formats as 00:02:5x.
        playTo(a, 170000);
        String breaktime = Utils.getTimeWith(leave(a));
        assertTrue(breaktime, breaktime.startsWith("00:02:5"));

        MoviesDetailActivity b = open("Movies", 4, "Paper Kites", "5004");
        // 185 s is past 300 - 120 = 180 s, so the record is "fully" and not a time. The earlier
        // record stays, and the new one is appended.
        playTo(b, 185000);
        leave(b);
        assertEquals(Arrays.asList("4 " + breaktime, "4 fully"), records());

        // fully watched plays from the start, and playing to the end records and closes
        MoviesDetailActivity c = open("Movies", 4, "Paper Kites", "5004");
        // A fully watched title starts from the beginning and shows no Play from start button.
        run(() -> player(c).isPlaying());
        assertTrue(player(c).getCurrentPosition() < 3000);
        assertFalse(shown(c, R.id.btn_play_from_start));
        // Playing through to 300 s finishes the screen by itself, adding a third record and a
        // ReloadMovie broadcast.
        run(c::isFinishing);
        assertEquals(Arrays.asList("4 " + breaktime, "4 fully", "4 fully"), records());
        assertEquals("ReloadMovie", lastBroadcast().getAction());
    }

    @Test
    public void favouritesFollowTheServerAndLeavingSendsTheNetChange() {
        MoviesDetailActivity a = open("Movies", 2, "Iron Meadow", "5002");
        // The button text flips only after the server answers, so the test waits for it before
        // checking the account's favourite_movies.
        a.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> text(a, R.id.btn_favorite).equals("Unfavorite"));
        assertEquals("[2]", account().get("favorite_movies").toString());
        assertEquals(R.drawable.ic_unfavorite, icon(a));
        run(() -> player(a).isPlaying());
        // The title was not a favourite on opening and is one on leaving, so the broadcast carries
        // "Added".
        leave(a);
        assertEquals("Added", lastBroadcast().getStringExtra("Favorite"));

        // home's favourites hold it now; removing and adding again is no change in all
        MovieItemModel favourite = new MovieItemModel();
        favourite.setId(2);
        // Seeding the app's favourite list with id 2 makes the screen open in the favourite state
        // without a request.
        WeivPlayerApp.setArray_favorite_movie(new ArrayList<>(Arrays.asList(favourite)));
        MoviesDetailActivity b = open("Movies", 2, "Iron Meadow", "5002");
        assertEquals("Unfavorite", text(b, R.id.btn_favorite));
        // Removing and then adding again leaves the same state as on opening, so the leave
        // broadcast carries an empty Favorite.
        b.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> text(b, R.id.btn_favorite).equals("Favorite"));
        assertEquals("[]", account().get("favorite_movies").toString());
        assertEquals(R.drawable.ic_favorite, icon(b));
        b.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> text(b, R.id.btn_favorite).equals("Unfavorite"));
        leave(b);
        assertEquals("", lastBroadcast().getStringExtra("Favorite"));

        // a series goes to the series favourites
        MoviesDetailActivity c = open("Series", 11, "Coastline", "6001");
        // Type "Series" sends the id to favorite_series instead of favorite_movies.
        c.findViewById(R.id.btn_favorite).performClick();
        waitUntil(() -> text(c, R.id.btn_favorite).equals("Unfavorite"));
        assertEquals("[11]", account().get("favorite_series").toString());
    }

    @Test
    public void subtitlesAreDownloadedUnzippedAndPlayedWithTheMedia() throws Exception {
        MoviesDetailActivity a = open("Movies", 1, "Harbor Lights (2019)", "5001");
        run(() -> player(a).isPlaying());
        // Index 2 selects Spanish. The subtitle becomes a SubRip track with language "es", and its
        // first cue must occur in the reference spanish file.
        chooseLanguage(a, 2);
        waitUntil(() -> "es".equals(subtitleLanguage(a)));
        assertTrue(cues.toString(), srt("spanish").contains(firstCue()));
        // Off: the plain media again, where it was
        long at = player(a).getCurrentPosition();
        chooseLanguage(a, 0);
        run(() -> subtitleLanguage(a) == null);
        assertTrue(player(a).getCurrentPosition() >= at);
        assertTrue(media(a).endsWith("movie-1.wav"));

        // a series asks for the season and episode playing
        cues.clear();
        // The cue list was cleared just before, so firstCue reads this series' line and not a
        // leftover Spanish one.
        MoviesDetailActivity b = open("Series", 11, "Coastline", "6001");
        run(() -> player(b).isPlaying());
        chooseLanguage(b, 1);
        waitUntil(() -> "en".equals(subtitleLanguage(b)));
        assertTrue(cues.toString(), srt("english").contains(firstCue()));
        // The English subtitle is for the episode that is playing, and the media stays on S01E01.
        assertTrue(media(b).endsWith("serie-11-S01E01.wav"));
    }

    @Test
    public void seriesGroupsItsSeasonsPlaysTheNextEpisodeAndResumesTheLastWatched() {
        // Series 12 has no records yet, so playback starts at S01E01.
        MoviesDetailActivity a = open("Series", 12, "Night Market", "6002");
        run(() -> player(a).isPlaying());
        assertTrue(media(a).endsWith("serie-12-S01E01.wav"));
        assertTrue(a.findViewById(R.id.btn_episodes).isEnabled());
        a.findViewById(R.id.btn_episodes).performClick();
        // The Episodes button starts EpisodeActivity with the series id, tmdbid and the season map
        // as JSON.
        Intent episodes = waitForStarted(a);
        assertEquals(EpisodeActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals(12, episodes.getIntExtra("serieid", 0));
        assertEquals("6002", episodes.getStringExtra("tmdbid"));
        assertEquals(NIGHT_MARKET_SEASONS, episodes.getStringExtra("mapSeason"));
        // A cancelled pick keeps the current episode and shows the overlay again.
        shadowOf(a).receiveResult(episodes, Activity.RESULT_CANCELED, null);
        assertTrue(shown(a, R.id.layout_overlay));

        // at the end of an episode the next one plays
        run(() -> media(a).endsWith("S01E02.wav") && player(a).isPlaying());
        // When S01E01 ends, the screen records it as fully watched and starts S01E02 without
        // leaving.
        waitUntil(() -> records().equals(Arrays.asList("12 S01 E01 fully")));
        playTo(a, 60000);
        // Leaving at 60 s into S01E02 appends that episode with its break time after the first
        // record.
        String breaktime = Utils.getTimeWith(leave(a));
        assertEquals(Arrays.asList("12 S01 E01 fully", "12 S01 E02 " + breaktime), records());
        assertEquals("ReloadMovie", lastBroadcast().getAction());

        MoviesDetailActivity b = open("Series", 12, "Night Market", "6002");
        run(() -> player(b).isPlaying());
        // Reopening resumes the last watched episode, S01E02, with the same 3 s rewind check as
        // for movies.
        assertTrue(media(b).endsWith("serie-12-S01E02.wav"));
        assertEquals("Resume", text(b, R.id.btn_play));
        long resumed = player(b).getCurrentPosition() - (Utils.getPlayedMiliTime(breaktime) - 3000);
        assertTrue("resumed at " + resumed, resumed >= 0 && resumed < 3000);
    }

    @Test
    public void aFullyWatchedEpisodeGoesOnToTheNextAndTheLastOneCloses() {
        MoviesDetailActivity a = open("Series", 12, "Night Market", "6002");
        run(() -> player(a).isPlaying());
        a.findViewById(R.id.btn_episodes).performClick();
        Intent episodes = waitForStarted(a);
        // The picked episode id "S01 E02" comes back as the "episodeID" extra of an OK result, and
        // playback switches to that episode.
        shadowOf(a).receiveResult(episodes, Activity.RESULT_OK, new Intent().putExtra("episodeID", "S01 E02"));
        // Leaving at 200 s into S01E02 must produce a "fully" record for it.
        run(() -> media(a).endsWith("S01E02.wav") && player(a).getCurrentPosition() >= 200000);
        leave(a);
        assertEquals(Arrays.asList("12 S01 E02 fully"), records());

        // the last watched is fully watched: the next one plays
        MoviesDetailActivity b = open("Series", 12, "Night Market", "6002");
        // The last watched episode is fully watched, so the next one in the season map, S02E01,
        // plays and the screen stays open.
        run(() -> player(b).isPlaying());
        assertTrue(media(b), media(b).endsWith("serie-12-S02E01.wav"));
        assertFalse(b.isFinishing());
        // after the last episode the screen records and closes
        b.findViewById(R.id.btn_episodes).performClick();
        // Picking S02 E02, the last in the map, and playing it to the end records it and closes
        // the screen. No record for S02 E01 is written by the switch.
        shadowOf(b).receiveResult(waitForStarted(b), Activity.RESULT_OK, new Intent().putExtra("episodeID", "S02 E02"));
        run(b::isFinishing);
        assertEquals(Arrays.asList("12 S01 E02 fully", "12 S02 E02 fully"), records());
    }

    @Test
    public void episodeScreenListsSeasonsWithTheirEpisodesAndReturnsTheChosenOne() {
        // These are the same extras MoviesDetailActivity sends when opening the picker for series
        // 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpisodeActivity.class);
        intent.putExtra("serieid", 12);
        intent.putExtra("tmdbid", "6002");
        intent.putExtra("title", "Night Market");
        intent.putExtra("mapSeason", NIGHT_MARKET_SEASONS);
        EpisodeActivity e = open(EpisodeActivity.class, intent);
        RecyclerView seasons = e.findViewById(R.id.recyclerView_season);
        RecyclerView episodes = e.findViewById(R.id.recyclerView_episode);
        assertEquals("Night Market", text(e, R.id.txt_title));
        // The first season's episodes are fetched and listed on their own, so the test waits for
        // both titles.
        waitUntil(() -> texts(episodes, R.id.txt_episode_title).equals(Arrays.asList("Opening Night", "Spice")));
        // Season numbers are shown as two digits, and each count is the length of that season's
        // list in mapSeason.
        assertEquals(Arrays.asList("01", "02"), texts(seasons, R.id.txt_num_season));
        assertEquals(Arrays.asList("2", "2"), texts(seasons, R.id.txt_num_episodes));
        assertEquals(Arrays.asList("2020-01-12", "2020-01-19"), texts(episodes, R.id.txt_episode_release_date));
        assertEquals("The first customers arrive late.", texts(episodes, R.id.txt_episode_overview).get(0));
        // the stills replace the placeholder once loaded
        run(() -> ((ImageView) episodes.getChildAt(1).findViewById(R.id.img_episode)).getDrawable() instanceof BitmapDrawable);

        // Clicking the second season replaces the episode list with that season's episodes.
        seasons.getChildAt(1).performClick();
        waitUntil(() -> texts(episodes, R.id.txt_episode_title).equals(Arrays.asList("New Lease", "Last Order")));
        // Clicking an episode's still finishes at once with RESULT_OK and that episode's "S02 E02"
        // id.
        episodes.getChildAt(1).findViewById(R.id.img_episode).performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("S02 E02", shadowOf(e).getResultIntent().getStringExtra("episodeID"));

        // back: cancelled
        EpisodeActivity back = open(EpisodeActivity.class, intent);
        // Back finishes with RESULT_CANCELED and no result intent.
        press(back, KeyEvent.KEYCODE_BACK);
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(shadowOf(back).getResultIntent());
    }

    @Test
    public void serverErrorsShowOrLeadToVerification() {
        // an error is shown; leaving before anything played records nothing and sends the favourite state
        MoviesDetailActivity a = open("Movies", 99, "Nowhere", "");
        AlertDialog error = waitForDialog("Error");
        assertEquals("movie not found", messageOf(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !error.isShowing());
        // Nothing played yet, so two backs finish the screen without a record. The only broadcast
        // is FavoriteState, with an empty Favorite.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        waitUntil(() -> !broadcasts.isEmpty());
        assertEquals(Arrays.asList(), records());
        assertEquals("FavoriteState", lastBroadcast().getAction());
        assertEquals("", lastBroadcast().getStringExtra("Favorite"));

        // The server rejects this code, so opening a title starts SnappCodeVerifyActivity with
        // KeepState true and finishes the detail screen.
        WeivPlayerApp.getmInstance().setSnappCode("ZZ9ZZ9");
        MoviesDetailActivity b = open("Movies", 1, "Harbor Lights (2019)", "5001");
        Intent next = waitForStarted(b);
        assertEquals(SnappCodeVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KeepState", false));
        assertTrue(b.isFinishing());
    }
}
