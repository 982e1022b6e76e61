/*
 * Searches the locally stored movies and series by title and opens a detail screen for the chosen
 * one. On start the adapter shows the database's combined list; each text change queries movies
 * and series separately, joins them with movies first into array_media_searched and passes that
 * list to the adapter. The search button branches on the size of the adapter's array_temp: none
 * shows an error, one goes straight to a TMDB lookup, and more opens SearchResultActivity with the
 * query and the list as JSON. Picking an item in the list also triggers the TMDB lookup, which
 * builds a MovieItemModel from the first hit and opens MoviesDetailActivity.
 */
package weiv.player.com.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.Constant;
import weiv.player.com.R;
import weiv.player.com.adapter.CustomSearchAdapter;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.enums.DBKey;
import weiv.player.com.enums.Menu;
import weiv.player.com.interfaces.SearchItemSelectLitener;
import weiv.player.com.model.MediaModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btn_search;
    private EditText edt_search_title;
    private RecyclerView search_recyclerView;
    private CustomSearchAdapter adapter;
    private DatabaseHelper databaseHelper;
    /**
     * Combined list from getMovieSerieData, used only as the adapter's initial data.
     */
    ArrayList<MediaModel> array_media = new ArrayList<>();
    /**
     * Current result set, movies then series; rebuilt on every text change and read by
     * handleSearch.
     */
    ArrayList<MediaModel> array_media_searched = new ArrayList<>();
    /**
     * Per-type partial results, cleared before each query so that results from earlier keystrokes
     * do not pile up.
     */
    ArrayList<MediaModel> array_searched_movie = new ArrayList<>();
    ArrayList<MediaModel> array_searched_serie = new ArrayList<>();

    private Gson gson = new Gson();
    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_search);
        // Created once; getMediaDetails shows it, and each of its callback paths dismisses it.
        progressHUD = KProgressHUD.create(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        databaseHelper = new DatabaseHelper(this);
        array_media = databaseHelper.getMovieSerieData();

        btn_search = findViewById(R.id.imgBtn_search);
        btn_search.setOnClickListener(this);
        // The search button cannot take focus until the text has changed at least once.
        btn_search.setFocusable(false);
        edt_search_title = findViewById(R.id.edt_search);
        edt_search_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search_title = s.toString();
                // All three lists are cleared first, so each keystroke replaces the earlier
                // results instead of adding to them.
                array_media_searched.clear();
                array_searched_movie.clear();
                array_searched_serie.clear();
                array_searched_movie.addAll(databaseHelper.getMovieData(search_title));
                array_searched_serie.addAll(databaseHelper.getSerieData(search_title));
                array_media_searched.addAll(array_searched_movie);
                array_media_searched.addAll(array_searched_serie);
                // The adapter receives the same list instance that handleSearch later reads from.
                adapter.refresh(array_media_searched);
                btn_search.setFocusable(true);
            }
        });
        search_recyclerView = findViewById(R.id.search_recyclerView);
        // Starts from the full local list; selecting an item goes straight to the TMDB lookup.
        adapter = new CustomSearchAdapter(this, array_media, new SearchItemSelectLitener() {
            @Override
            public void onSelectSearchTitle(MediaModel mediaModel) {
                getMediaDetails(mediaModel);
            }
        });
        search_recyclerView.setAdapter(adapter);
        // "%" matches every title
        array_media_searched.clear();
        array_searched_movie.clear();
        array_searched_serie.clear();
        // Filled before any typing, so handleSearch has a list to use even if the field is never
        // edited.
        array_searched_movie.addAll(databaseHelper.getMovieData("%"));
        array_searched_serie.addAll(databaseHelper.getSerieData("%"));
        array_media_searched.addAll(array_searched_movie);
        array_media_searched.addAll(array_searched_serie);
    }

    private void handleSearch(){
        // The count comes from the adapter, but the single-result branch opens item 0 of
        // array_media_searched.
        int search_count = adapter.array_temp.size();
        if (search_count == 0){
            Utils.handleError(this, "No Search Result. Please try again.");
        }else if (search_count == 1){
            getMediaDetails(array_media_searched.get(0));
        }else {
            Intent search_intent = new Intent(this, SearchResultActivity.class);
            search_intent.putExtra("SearchTitle", edt_search_title.getText().toString());
            // Sent as a JSON string; SearchResultActivity parses it back with a TypeToken.
            search_intent.putExtra("ResultArray", gson.toJson(array_media_searched));
            startActivity(search_intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The search button is the only view that registers this listener.
            case R.id.imgBtn_search:{
                handleSearch();
                break;
            }
        }
    }

    // Looks the title up on TMDB and opens the detail screen for the first match
    private void getMediaDetails(final MediaModel mediaModel){
        progressHUD.show();
        final String id = mediaModel.getMedia_ID();
        final String title = mediaModel.getMedia_Title();
        final String type = mediaModel.getMedia_Type();
        // Multi search is the fallback when the type is neither movies nor series; type must be
        // non-null for the equals calls below.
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
                                // A response without "results" throws JSONException and ends in
                                // the catch below.
                                JSONArray array = response.getJSONArray("results");
                                if (array.length() > 0){
                                    // Only the first TMDB hit is used; the local ID and title are
                                    // kept, and everything else comes from that hit.
                                    JSONObject object = array.getJSONObject(0);
                                    MovieItemModel movie = new MovieItemModel();
                                    movie.setId(Integer.parseInt(id));
                                    movie.setTitle(title);
                                    movie.setDescription(object.getString("overview"));
                                    // The same backdrop_path feeds both the image and the video
                                    // path, each with its own base URL.
                                    movie.setImage_path(API.MOVIES_IMAGE_HOSTING_URL + object.getString("backdrop_path"));
                                    movie.setVideo_path(API.MOVIES_IMAGE_HOSTING_URL_BG + object.getString("backdrop_path"));
                                    movie.setRating((float) object.getDouble("vote_average"));
                                    movie.setTmdbid(object.getString("id"));
                                    Intent intent = new Intent(SearchActivity.this, MoviesDetailActivity.class);
                                    // Movies carry "release_date" and TV entries "first_air_date";
                                    // for any other type neither date nor a "Type" extra is set.
                                    if (type.equals(DBKey.Movies.toString())){
                                        movie.setReleaseDate(object.getString("release_date"));
                                        intent.putExtra("Type", Menu.Movies.toString());
                                    }else if (type.equals(DBKey.Series.toString())){
                                        movie.setReleaseDate(object.getString("first_air_date"));
                                        intent.putExtra("Type", Menu.Series.toString());
                                    }
                                    // The detail screen receives the whole model as JSON in the
                                    // "Movie" extra.
                                    intent.putExtra("Movie", gson.toJson(movie));
                                    startActivity(intent);
                                }else {
                                    Utils.handleError(SearchActivity.this, "There is no search result. Please try again.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("Result-->", "exception");
                                Utils.handleError(SearchActivity.this, "Media details parsing data.");
                            }
                        }else{
                            Log.e("Response--->", "empty response");
                        }
                        // Reached after the success, no-hit and parse-error branches, so the HUD
                        // closes in each of them.
                        progressHUD.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressHUD.dismiss();
                        // An HTTP error status gives no message, and Log.e throws on a null one.
                        Log.e("Error--->", String.valueOf(anError.getLocalizedMessage()));
                        Utils.handleError(SearchActivity.this, "Network Error. Please check your network and please try again.");
                    }
                });
    }
}
