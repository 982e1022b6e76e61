/*
 * Robolectric tests of title search: the home overlay that filters as text is typed, the home
 * search button's none, one and many outcomes, SearchActivity over titles stored in SQLite, and
 * SearchResultActivity grouping results into movie and series rows. Filtered lists are read from
 * CustomSearchAdapter's array_temp as "title/type" strings. Opened titles are checked through the
 * started intents' "Type" and "Movie" or "ResultArray" extras, decoded with Gson. home waits until
 * the first refresh has stored both update times, so the index is in place before anything is
 * typed.
 */
package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.activity.media.MoviesDetailActivity;
import weiv.player.com.activity.media.SearchActivity;
import weiv.player.com.activity.media.SearchResultActivity;
import weiv.player.com.adapter.CustomSearchAdapter;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.model.MediaModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.SharePrefUtil;

public class SearchTest extends AppTestCase {

    /**
     * A single Gson instance decodes the intent extras in every test.
     */
    private final Gson gson = new Gson();

    /** Home signed in, once its first refresh (title index and guide) is in SQLite. */
    private static HomeActivity home() {
        WeivPlayerApp.getmInstance().setSnappCode("WV4K2P");
        HomeActivity home = open(HomeActivity.class, null);
        // Both times keep their 0 default until the refresh stores them, so requiring each to be
        // above 0 waits for both the title index and the guide.
        waitUntil(() -> SharePrefUtil.getLong(home, "MediaUpdatedTime", 0) > 0
                && SharePrefUtil.getLong(home, "EPGUpdatedTime", 0) > 0);
        return home;
    }

    private static List<String> listed(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.search_recyclerView);
        // Reads the adapter's filtered list directly rather than the views, so items not laid out
        // still count.
        for (MediaModel m : ((CustomSearchAdapter) list.getAdapter()).array_temp) {
            titles.add(m.getMedia_Title() + "/" + m.getMedia_Type());
        }
        return titles;
    }

    /**
     * Tests read the list right after this call, so the filtering on these screens must happen
     * within setText.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edt_search)).setText(text);
    }

    /** Clicks the listed title at this position. */
    private static void pick(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.search_recyclerView);
        // Waits until enough rows are laid out, then clicks the title view of the row at that
        // position.
        waitUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.txt_search_title).performClick();
    }

    private MovieItemModel movieOf(Intent intent) {
        // Fails unless the intent targets the detail screen, then decodes its "Movie" JSON.
        assertEquals(MoviesDetailActivity.class.getName(), intent.getComponent().getClassName());
        return gson.fromJson(intent.getStringExtra("Movie"), MovieItemModel.class);
    }

    private List<MediaModel> resultsOf(Intent intent) {
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        // The anonymous TypeToken subclass keeps the element type, so Gson builds MediaModel
        // objects and not maps.
        return gson.fromJson(intent.getStringExtra("ResultArray"), new TypeToken<List<MediaModel>>() {}.getType());
    }

    private static MediaModel media(String id, String title, String type) {
        MediaModel m = new MediaModel();
        m.setMedia_ID(id);
        m.setMedia_Title(title);
        m.setMedia_Type(type);
        return m;
    }

    private static MovieItemModel title(int id, String title) {
        MovieItemModel m = new MovieItemModel();
        m.setId(id);
        m.setTitle(title);
        return m;
    }

    @Test
    public void homeOverlayListsTitlesAndOpensOne() {
        HomeActivity home = home();
        RecyclerView rows = home.findViewById(R.id.home_recyclerview);
        // The search button sits in a home row that binds asynchronously, so the test waits until
        // it exists.
        waitUntil(() -> rows.findViewById(R.id.imgBtn_search) != null);
        rows.findViewById(R.id.imgBtn_search).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_search).getVisibility());

        // LIKE ignores case and matches inside titles; movies come first
        type(home, "O");
        // "O" matches Harbor, Iron, Orbit and Coastline regardless of case. The three movies are
        // listed before the one series.
        assertEquals(Arrays.asList("Harbor Lights (2019)/movies", "Iron Meadow/movies", "The Quiet Orbit/movies", "Coastline/series"), listed(home));

        // Position 3 is Coastline, which opens as Type "Series". The Movie JSON carries id 11, its
        // tmdbid and its release date.
        pick(home, 3);
        Intent detail = waitForStarted(home);
        assertEquals("Series", detail.getStringExtra("Type"));
        MovieItemModel serie = movieOf(detail);
        assertEquals(11, serie.getId());
        assertEquals("Coastline", serie.getTitle());
        assertEquals("6001", serie.getTmdbid());
        assertEquals("2017-09-15", serie.getReleaseDate());
    }

    @Test
    public void homeSearchButtonGivesNoneOneOrMany() {
        HomeActivity home = home();
        View button = home.findViewById(R.id.layout_search).findViewById(R.id.imgBtn_search);

        // nothing typed: every title of the index goes on
        button.performClick();
        // An empty query sends all six indexed titles to SearchResultActivity.
        assertEquals(6, resultsOf(waitForStarted(home)).size());

        // No title contains "zzz", so the Error dialog is shown instead of a screen.
        type(home, "zzz");
        button.performClick();
        assertEquals("No Search Result. Please try again.", messageOf(waitForDialog("Error")));

        // one match opens it, looked up without its year
        type(home, "harbor");
        button.performClick();
        // A single match opens the detail screen directly. The title is sent without its "(2019)"
        // suffix, with the backdrop path built on MOVIES_IMAGE_HOSTING_URL.
        Intent detail = waitForStarted(home);
        assertEquals("Movies", detail.getStringExtra("Type"));
        MovieItemModel movie = movieOf(detail);
        assertEquals("Harbor Lights", movie.getTitle());
        assertEquals(1, movie.getId());
        assertEquals(API.MOVIES_IMAGE_HOSTING_URL + "/backdrop/harbor-lights.png", movie.getImage_path());

        type(home, "ar");
        button.performClick();
        // "ar" matches Harbor Lights and Night Market, so the results screen gets the query text
        // and both titles, movie first.
        Intent results = waitForStarted(home);
        assertEquals("ar", results.getStringExtra("SearchTitle"));
        List<MediaModel> sent = resultsOf(results);
        assertEquals("Harbor Lights (2019)", sent.get(0).getMedia_Title());
        assertEquals("Night Market", sent.get(1).getMedia_Title());
        assertEquals(2, sent.size());
    }

    @Test
    public void searchScreenFiltersAndOpens() {
        // Seeds the SQLite index directly with two movies and one series, so no home refresh is
        // needed.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert_Movies_Series_Data(
                new ArrayList<>(Arrays.asList(title(1, "Harbor Lights (2019)"), title(2, "Iron Meadow"))),
                new ArrayList<>(Arrays.asList(title(11, "Coastline"))));
        SearchActivity search = open(SearchActivity.class, null);
        assertEquals(3, listed(search).size());

        // "R" matches Harbor and Iron but not Coastline, so only the two movies remain.
        type(search, "R");
        assertEquals(Arrays.asList("Harbor Lights (2019)/movies", "Iron Meadow/movies"), listed(search));
        search.findViewById(R.id.imgBtn_search).performClick();
        assertEquals(2, resultsOf(waitForStarted(search)).size());

        // The seeded Coastline has no tmdbid, yet the opened intent carries 6001, so the screen
        // fills it in before opening.
        type(search, "coast");
        pick(search, 0);
        Intent detail = waitForStarted(search);
        assertEquals("Series", detail.getStringExtra("Type"));
        assertEquals("6001", movieOf(detail).getTmdbid());

        type(search, "xyz");
        search.findViewById(R.id.imgBtn_search).performClick();
        assertEquals("No Search Result. Please try again.", messageOf(waitForDialog("Error")));
    }

    @Test
    public void resultsAreGroupedAndOpenOnSecondTap() throws Exception {
        // One movie carries a "(2019)" suffix, the series a " - 2017" suffix and the other movie a
        // trailing date. The results screen cleans these before matching.
        List<MediaModel> found = Arrays.asList(media("1", "Harbor Lights (2019)", "movies"),
                media("11", "Coastline - 2017", "series"), media("99", "Lost Reel 12.05.", "movies"));
        Intent intent = new Intent().putExtra("SearchTitle", "l").putExtra("ResultArray", gson.toJson(found));
        SearchResultActivity activity = open(SearchResultActivity.class, intent);
        RecyclerView rows = activity.findViewById(R.id.recyclerView_search_result);
        // The three results form two rows: one for movies and one for series.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("l", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // An explicit measure and layout make the RecyclerView bind children, so getChildAt
        // returns rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 2000, 2000);
        assertEquals("Movies", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());
        assertEquals("TVShows", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_content)).getText().toString());

        View movieRow = rows.getChildAt(0);
        RecyclerView items = movieRow.findViewById(R.id.item_content_recyclerView);
        items.measure(0, 0);
        items.layout(0, 0, 2000, 300);
        // The movie row holds both movies; the series went to the second row.
        assertEquals(2, items.getAdapter().getItemCount());

        // no match keeps its cleaned title
        items.getChildAt(1).performClick();
        assertEquals("Lost Reel", ((TextView) movieRow.findViewById(R.id.txt_content_title)).getText().toString());
        assertEquals("No description available", ((TextView) movieRow.findViewById(R.id.txt_content_description)).getText().toString());

        // the first tap shows the details, the second opens the title
        items.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, movieRow.findViewById(R.id.group_detail).getVisibility());
        assertEquals("Harbor Lights", ((TextView) movieRow.findViewById(R.id.txt_content_title)).getText().toString());
        // The 3.9 rating comes from the matched title's data. No screen has been started after the
        // first tap.
        assertEquals(3.9f, ((RatingBar) movieRow.findViewById(R.id.ratingBar)).getRating(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        items.getChildAt(0).performClick();
        // The second tap on the same item opens it as Type "Movies" with tmdbid 5001.
        Intent detail = waitForStarted(activity);
        assertEquals("Movies", detail.getStringExtra("Type"));
        assertEquals("5001", movieOf(detail).getTmdbid());

        // a rebind of the rows gives each its new item list, which listens in place of the old one
        int listening = receivers("search_content_has_focus");
        rows.getAdapter().notifyDataSetChanged();
        rows.measure(0, 0);
        rows.layout(0, 0, 2000, 2000);
        items.measure(0, 0);
        items.layout(0, 0, 2000, 300);
        assertEquals(listening, receivers("search_content_has_focus"));

        // nothing of a movie or series type
        intent.putExtra("ResultArray", gson.toJson(Arrays.asList(media("5", "Harbor Lights", "channels"))));
        open(SearchResultActivity.class, intent);
        assertEquals("There is no result. Please try again.", messageOf(waitForDialog("Error")));
        // The dialog is dismissed so the next waitForDialog finds the one the next screen shows.
        waitForDialog("Error").dismiss();
        // nothing at all
        open(SearchResultActivity.class, intent.putExtra("ResultArray", "[]"));
        assertEquals("There is no result. Please try again.", messageOf(waitForDialog("Error")));
        // An empty array gives the same message, and no progress indicator is left showing.
        assertFalse(progressShown());
    }
}
