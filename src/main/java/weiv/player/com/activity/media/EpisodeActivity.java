/*
 * Lets the user pick a season and then an episode of one series, and returns the choice to the
 * caller. The mapSeason extra arrives as JSON and is decoded into an insertion-ordered map, so
 * array_season_key maps a list position back to its season key. A season click first shows
 * placeholder episodes built from the map. It then asks the title-search season endpoint for
 * tmdbid and fills names, overviews, air dates and still paths into the same models before
 * refreshing. An episode click ends the screen with RESULT_OK and an episodeID extra.
 */
package weiv.player.com.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.Constant;
import weiv.player.com.R;
import weiv.player.com.adapter.EpisodeItemAdapter;
import weiv.player.com.adapter.SeasonItemAdapter;
import weiv.player.com.interfaces.EpisodeClickListener;
import weiv.player.com.interfaces.SeasonClickListener;
import weiv.player.com.model.EpisodeModel;
import weiv.player.com.utils.Utils;

/**
 * Season and episode choice for MoviesDetailActivity. mapSeason maps "S01" to its episodes "S01
 * E01", ...; a clicked season lists its episodes with the details the title search gives for
 * tmdbid, and a clicked episode image returns RESULT_OK with its episodeID.
 */
public class EpisodeActivity extends AppCompatActivity implements SeasonClickListener, EpisodeClickListener {

    RecyclerView recyclerView_season, recyclerView_episode;
    EpisodeItemAdapter episode_adapter;
    /**
     * The LinkedHashMap keeps season keys in JSON order, which array_season_key relies on to match
     * adapter positions.
     */
    LinkedHashMap<String, ArrayList<String>> map_season = new LinkedHashMap<>();
    ArrayList<String> array_season_key = new ArrayList<>();
    String tmdbid = "";
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_episode);

        Intent intent = getIntent();
        tmdbid = intent.getStringExtra("tmdbid");
        // The TypeToken makes Gson build the declared LinkedHashMap type. A missing mapSeason
        // extra makes fromJson return null, and keySet below then throws.
        map_season = gson.fromJson(intent.getStringExtra("mapSeason"), new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {
        }.getType());
        array_season_key.addAll(map_season.keySet());

        TextView txt_title = findViewById(R.id.txt_title);
        txt_title.setText(intent.getStringExtra("title"));

        recyclerView_season = findViewById(R.id.recyclerView_season);
        recyclerView_season.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_season.setAdapter(new SeasonItemAdapter(this, map_season, this));

        recyclerView_episode = findViewById(R.id.recyclerView_episode);
        recyclerView_episode.setLayoutManager(new LinearLayoutManager(this));
        episode_adapter = new EpisodeItemAdapter(this, new ArrayList<EpisodeModel>(), this);
        recyclerView_episode.setAdapter(episode_adapter);

        // Opens the first season at once so the episode list starts filled; with no seasons,
        // nothing is requested.
        if (!array_season_key.isEmpty()) {
            onClickSeason(0);
        }
    }

    @Override
    public void onClickSeason(int position) {
        // The episode names stand in until the season's details arrive.
        final ArrayList<EpisodeModel> array_episode = new ArrayList<>();
        for (String episodeID : map_season.get(array_season_key.get(position))) {
            EpisodeModel model = new EpisodeModel();
            model.setTitle(episodeID);
            model.setEpisodeID(episodeID);
            array_episode.add(model);
        }
        episode_adapter.refresh(array_episode);

        // "S01" is season 1
        String season_number = String.valueOf(Integer.parseInt(array_season_key.get(position).substring(1)));
        AndroidNetworking.get(API.TMDB_HOSTING_URL + "tv/" + tmdbid + "/season/" + season_number)
                .addHeaders("Accept", "application/json")
                .addQueryParameter("api_key", Constant.SERIE_API_KEY)
                .addQueryParameter("language", Constant.API_LANGUAGE)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray array_details = response.getJSONArray("episodes");
                            // The models being filled are the objects already on screen, so the
                            // refresh afterwards redraws them with their details.
                            for (EpisodeModel model : array_episode) {
                                // "S01 E03" is episode 3
                                int episode_number = Integer.parseInt(model.getEpisodeID().split(" ")[1].substring(1));
                                // Scans every returned episode for each placeholder. An episode
                                // the response lacks keeps its "Sxx Eyy" title and empty details.
                                for (int i = 0; i < array_details.length(); i++) {
                                    JSONObject object = array_details.getJSONObject(i);
                                    if (object.getInt("episode_number") == episode_number) {
                                        // optString falls back to the episodeID when name is
                                        // absent; the other three fall back to an empty string.
                                        model.setTitle(object.optString("name", model.getEpisodeID()));
                                        model.setOverview(object.optString("overview"));
                                        model.setReleaseDate(object.optString("air_date"));
                                        model.setImgUrl(object.optString("still_path"));
                                    }
                                }
                            }
                            episode_adapter.refresh(array_episode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.handleError(EpisodeActivity.this, "Episode details parsing error.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utils.handleError(EpisodeActivity.this, "Episode details getting error.");
                    }
                });
    }

    @Override
    public void onClickEpisode(String episodeID) {
        Intent data = new Intent();
        data.putExtra("episodeID", episodeID);
        // setResult must come before finish, or the caller would not receive the episodeID with
        // RESULT_OK.
        setResult(RESULT_OK, data);
        finish();
    }
}
