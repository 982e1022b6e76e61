/*
 * Shows grouped TMDB results for a list of local media items passed in by the search screen.
 * onCreate parses the "ResultArray" JSON back into MediaModel objects and calls
 * GetSearchResultData with index 0. That method sends one search request per item and calls itself
 * with the next index from every callback, so the requests run one after another. Each movie or
 * series ends up in array_movie or array_serie, either filled from the first TMDB hit or as a
 * placeholder when nothing matched; an item whose request fails or whose JSON cannot be parsed is
 * skipped. When the index reaches the list size, each non-empty group goes to the adapter and the
 * HUD is dismissed.
 */
package weiv.player.com.activity.media;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.Constant;
import weiv.player.com.R;
import weiv.player.com.adapter.SearchResultAdapter;
import weiv.player.com.enums.DBKey;
import weiv.player.com.enums.Menu;
import weiv.player.com.model.MediaModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

public class SearchResultActivity extends AppCompatActivity {

    TextView txt_title;
    TextClock clock;
    RecyclerView recyclerView_search_result;

    /**
     * Local items to look up, in the order the search screen sent them.
     */
    ArrayList<MediaModel> array_media = new ArrayList<>();
    /**
     * Accumulated across the whole lookup chain and read only once the end of the list is reached.
     */
    ArrayList<MovieItemModel> array_movie = new ArrayList<>();
    ArrayList<MovieItemModel> array_serie = new ArrayList<>();
    /**
     * One single-key map per non-empty group, keyed by the Menu name; movies come first when both
     * exist.
     */
    ArrayList<HashMap<String, ArrayList<MovieItemModel>>> array_search_result = new ArrayList<>();

    KProgressHUD progressHUD;
    SearchResultAdapter adapter;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search_result);
        txt_title = findViewById(R.id.txt_title);
        clock = findViewById(R.id.txt_clock);
        // Defaults to the 24-hour setting when no preference has been stored.
        String clock_type = SharePrefUtil.getString(this, "ClockType", Constant.HOURS_24);
        // The preference only picks the pattern; any other stored value leaves the clock's format
        // as it is.
        if (clock_type.equals(Constant.HOURS_24)){
            clock.setFormat12Hour(Constant.HOURS_FORMAT_24);
        }else if (clock_type.equals(Constant.HOURS_12)){
            clock.setFormat12Hour(Constant.HOURS_FORMAT_12);
        }
        recyclerView_search_result = findViewById(R.id.recyclerView_search_result);
        progressHUD = KProgressHUD.create(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Stays visible until the lookup chain reaches the end of the list, or there is no list.
        progressHUD.show();

        gson = new Gson();
        String search_title = getIntent().getStringExtra("SearchTitle");
        String results = getIntent().getStringExtra("ResultArray");
        // Gson returns null when the extra is absent, which the check below covers.
        array_media = gson.fromJson(results, new TypeToken<ArrayList<MediaModel>>(){}.getType());
        txt_title.setText(search_title);

        // The adapter starts with the empty result list; refreshResult fills it at the end of the
        // chain.
        adapter = new SearchResultAdapter(this, array_search_result);
        recyclerView_search_result.setAdapter(adapter);
        if (array_media != null && array_media.size() > 0){
            GetSearchResultData(0);
        }else{
            progressHUD.dismiss();
            Utils.handleError(this, "There is no result. Please try again.");
        }
    }

    // Fetches TMDB details for each item in turn, then shows the grouped results
    private void GetSearchResultData(int index){
        // Reached only after every item's callback has run, because each callback advances the
        // index by one.
        if (index == array_media.size()){
            // Empty groups are left out, so the result holds zero, one or two maps.
            if (array_movie.size() > 0){
                HashMap<String, ArrayList<MovieItemModel>> movie_hash = new HashMap<>();
                movie_hash.put(Menu.Movies.toString(), array_movie);
                array_search_result.add(movie_hash);
            }
            if (array_serie.size() > 0){
                HashMap<String, ArrayList<MovieItemModel>> serie_hash = new HashMap<>();
                serie_hash.put(Menu.Series.toString(), array_serie);
                array_search_result.add(serie_hash);
            }
            // The error shows only when neither list received any item.
            if (array_search_result.size() == 0){
                Utils.handleError(this, "There is no result. Please try again.");
            }else{
                adapter.refreshResult(array_search_result);
            }
            progressHUD.dismiss();
        }else{
            // Declared final so the asynchronous callback can read it after this call returns.
            final String id = array_media.get(index).getMedia_ID();
            // After the replacements below, "Show - 2019" becomes "Show" and "Film (2019)" becomes
            // "Film".
            String org_title = array_media.get(index).getMedia_Title();
            // Strip years and dates from the title before querying
            String title = org_title
                    .replaceAll("-\\s\\d\\d\\d\\d", "")
                    .replaceAll("\\(\\d\\d\\d\\d\\)","")
                    .replaceAll("\\-\\d\\d\\-\\d\\d", "")
                    .replaceAll("\\-\\s\\d\\d\\.\\d\\d\\.", "")
                    .replaceAll("\\d\\d\\.\\d\\d\\.", "")
                    .trim();
            // The type picks the search endpoint, the same way as on the search screen, with multi
            // search as the fallback.
            final String type = array_media.get(index).getMedia_Type();
            String url = API.TMDB_HOSTING_URL + "search/multi";
            if (type.equals(DBKey.Movies.toString())){
                url = API.TMDB_HOSTING_URL + "search/movie";
            }else if (type.equals(DBKey.Series.toString())){
                url = API.TMDB_HOSTING_URL + "search/tv";
            }

            AndroidNetworking.get(url)
                    .addHeaders("Accept", "application/json")
                    .addQueryParameter("api_key", Constant.SERIE_API_KEY)
                    .addQueryParameter("language", Constant.API_LANGUAGE)
                    .addQueryParameter("query", title)
                    .addQueryParameter("page", "1")
                    .addQueryParameter("include_adult", "false")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null){
                                try {
                                    // A missing "results" key throws JSONException, and the catch
                                    // moves on to the next item.
                                    JSONArray array = response.getJSONArray("results");
                                    if (array.length() > 0){
                                        JSONObject object = array.getJSONObject(0);
                                        MovieItemModel movie = new MovieItemModel();
                                        movie.setId(Integer.parseInt(id));
                                        // The stripped title, not the stored one, goes into the
                                        // model.
                                        movie.setTitle(title);
                                        movie.setDescription(object.getString("overview"));
                                        movie.setImage_path(API.MOVIES_IMAGE_HOSTING_URL + object.getString("backdrop_path"));
                                        movie.setVideo_path(API.MOVIES_IMAGE_HOSTING_URL_BG + object.getString("backdrop_path"));
                                        movie.setRating((float) object.getDouble("vote_average"));
                                        movie.setTmdbid(object.getString("id"));
                                        // A hit without "genre_ids" throws here, and the item is
                                        // skipped through the catch.
                                        JSONArray json_genre_ids = object.getJSONArray("genre_ids");
                                        ArrayList<Integer> genre_ids = new ArrayList<>();
                                        for (int i=0; i<json_genre_ids.length(); i++){
                                            genre_ids.add(json_genre_ids.getInt(i));
                                        }
                                        movie.setGenre_ids(genre_ids);
                                        // Items of any other type are looked up but added to
                                        // neither list.
                                        if (type.equals(DBKey.Movies.toString())){
                                            movie.setReleaseDate(object.getString("release_date"));
                                            array_movie.add(movie);
                                        }else if (type.equals(DBKey.Series.toString())){
                                            movie.setReleaseDate(object.getString("first_air_date"));
                                            array_serie.add(movie);
                                        }
                                    }else {
                                        // Placeholder for a title with no TMDB hit: only ID, title
                                        // and a fixed description are set, with no image, rating
                                        // or date.
                                        MovieItemModel new_movie = new MovieItemModel();
                                        new_movie.setId(Integer.parseInt(id));
                                        new_movie.setTitle(title);
                                        new_movie.setDescription("No description available");
                                        if (type.equals(DBKey.Movies.toString())){
                                            array_movie.add(new_movie);
                                        }else if (type.equals(DBKey.Series.toString())){
                                            array_serie.add(new_movie);
                                        }
                                    }
                                    // Every branch must call the next index exactly once; a branch
                                    // that did not would leave the HUD showing and the results
                                    // never displayed.
                                    GetSearchResultData(index+1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("Result-->", "exception");
                                    GetSearchResultData(index+1);
                                }
                            }else{
                                Log.e("Response--->", "empty");
                                GetSearchResultData(index+1);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // An HTTP error status gives no message, and Log.e throws on a null one.
                            Log.e("Error--->", String.valueOf(anError.getLocalizedMessage()));
                            // A failed request skips this item but keeps the chain going.
                            GetSearchResultData(index+1);
                        }
                    });
        }
    }
}
