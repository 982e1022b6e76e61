/*
 * Shows one movie or series episode full-screen in ExoPlayer behind a details overlay, fetching
 * the stream path and saved break time from the server and reporting watch progress back when
 * playback ends or the user leaves. onCreate reads the serialized movie from the intent; a movie
 * goes straight to getMovieData, while a series runs getSerieListWith, then getLatestEpisodeID,
 * then getSerieData, and every path ends in playVideo. The fields movie_url, episodeID,
 * str_start_time and str_favorite_status are shared state: str_start_time is set on the first
 * READY state and decides whether recordMediaToServer records progress or only broadcasts the
 * favorite change. Subtitles take the chain selectLanguage, getSubtitleRequestUrl,
 * getSubtitleDownloadLink, DownloadGZipFile, GZipFile and playVideowithSubTitle, which merges an
 * SRT track into the current source.
 */
package weiv.player.com.activity.media;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.enums.Language;
import weiv.player.com.enums.Menu;
import weiv.player.com.interfaces.RequestCodes;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.utils.Utils;

/**
 * Serves as the click listener for all five overlay buttons and as the player's event listener, so
 * playback state changes and errors arrive in this class.
 */
public class MoviesDetailActivity extends AppCompatActivity implements View.OnClickListener, Player.EventListener {
    View fade_view;

    ConstraintLayout layout_overlay;
    Button btn_play, btn_play_from_start, btn_favorite, btn_subtitle, btn_episodes;
    ImageView img_logo;
    RatingBar ratingBar_movie;
    TextView txt_title, txt_releaseDate, txt_review;

    /**
     * Id of the movie or the series; for a series the same value is sent to the server as serieid.
     */
    int movieid = 0;
    /**
     * episodeID holds a season token and an episode token separated by one space, which
     * getSerieListWith and getSubtitleRequestUrl split on. str_start_time stays empty until
     * playback first reaches READY, and movie_url stays empty until the server returns a path; the
     * play buttons do nothing while it is empty.
     */
    String tmdbid = "", type = "", episodeID = "S01 E01", title = "", str_start_time = "", movie_url = "";
    /**
     * Position in the four-item subtitle dialog (0 is "Off"); it survives between dialog openings
     * so the last choice is preselected.
     */
    int selected_index = 0;
    String selected_language = "Off";
    /**
     * isSubtitleON is true only after a merged subtitle source was prepared, and playVideo resets
     * it. is_pressed_back is set by the first back press and cleared by r_stop three seconds
     * later, which makes a second press inside that window count as a double press.
     */
    boolean isSubtitleON = false, is_pressed_back = false;
    /**
     * is_added_favorite decides whether the favorite button adds or removes; is_pause_state keeps
     * the overlay from auto-hiding while the player is paused from the remote.
     */
    boolean is_added_favorite = false, is_pause_state = false;
    /**
     * Download target for the gzipped subtitle and the file it is unpacked into, both in the app's
     * external files directory.
     */
    String sub_download_path = "", sub_extract_path = "";
    /**
     * Flat list of every episode id in server order; playNextVideo walks it by index to find the
     * following episode.
     */
    ArrayList<String> array_season = new ArrayList<>();
    /**
     * Episode ids grouped under their season token; LinkedHashMap keeps seasons in arrival order,
     * and the map is sent as JSON to EpisodeActivity.
     */
    LinkedHashMap<String, ArrayList<String>> map_season = new LinkedHashMap<>();
    Gson gson = new Gson();
    MovieItemModel movie;
    /**
     * Preferred media type handed to buildMediaSourceWithType, which overwrites it with the type
     * of the branch it actually took.
     */
    int temp_type = 3;
    ArrayList<Integer> array_media_types = new ArrayList<>(Arrays.asList(C.TYPE_OTHER, C.TYPE_HLS, C.TYPE_SS, C.TYPE_DASH));
    ArrayList<Integer> genre_ids = new ArrayList<>();
    /**
     * Net favorite change since the screen opened: "Added", "Removed" or empty when an add and a
     * remove cancel out; it is broadcast back with every exit.
     */
    String str_favorite_status = "";
    LocalBroadcastManager localBroadcastManager;

    //handler for fadeview
    Handler handler;
    /**
     * handler with r_hide_overlay hides the overlay ten seconds after startHandler; handler_stop
     * with r_stop ends the double-back window.
     */
    Runnable r_hide_overlay;
    Handler handler_stop;
    Runnable r_stop;
    //Exoplayer
    ExoPlayer player;
    /**
     * The data source factory is shared by every media source builder, including the subtitle
     * source.
     */
    DataSource.Factory dataSourceFactory;
    PlayerView playerView;
    /**
     * Last source built by playVideo; the player itself plays the MediaItem, and this source is
     * kept only for playVideowithSubTitle to merge with.
     */
    MediaSource mediaSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen and keep-screen-on stay set for the life of the screen; onDestroy clears
        // keep-screen-on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_movies_detail);

        layout_overlay= findViewById(R.id.layout_overlay);
        playerView= findViewById(R.id.player_view);
        // The controller starts hidden so the details overlay is what the user sees first.
        playerView.setControllerAutoShow(false);
        playerView.hideController();
        fade_view= findViewById(R.id.fade_view);
        img_logo = findViewById(R.id.img_logo);
        btn_play = findViewById(R.id.btn_play);
        btn_favorite = findViewById(R.id.btn_favorite);
        btn_subtitle= findViewById(R.id.btn_subtitles);
        btn_episodes = findViewById(R.id.btn_episodes);
        btn_play_from_start = findViewById(R.id.btn_play_from_start);

        btn_play.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        btn_episodes.setOnClickListener(this);
        btn_subtitle.setOnClickListener(this);
        btn_play_from_start.setOnClickListener(this);
        // Episodes stays disabled until the episode list has been parsed, and play-from-start
        // stays hidden until a saved position exists or the user pauses.
        btn_episodes.setEnabled(false);
        btn_play_from_start.setVisibility(View.GONE);

        txt_title = findViewById(R.id.txt_movie_title);
        txt_review= findViewById(R.id.txt_review);
        txt_releaseDate= findViewById(R.id.txt_release_date);
        ratingBar_movie= findViewById(R.id.ratingBar_movie);

        localBroadcastManager=LocalBroadcastManager.getInstance(this);
        sub_download_path=getExternalFilesDir(null).getAbsolutePath()+ "/" + "subtitle.gz";
        sub_extract_path=getExternalFilesDir(null).getAbsolutePath()+ "/" + "subtitle.srt";
        //get all selected data from previous Activity
        Intent intent=getIntent();
        // Type must match a Menu name, ignoring case, for any data to load; Movie is a Gson JSON
        // of MovieItemModel.
        type=intent.getStringExtra("Type");
        movie=gson.fromJson(intent.getStringExtra("Movie"),MovieItemModel.class);
        movieid=movie.getId();
        tmdbid=movie.getTmdbid();
        title=movie.getTitle();
        genre_ids=movie.getGenre_ids();
        //set image path
        String pathImage=movie.getVideo_path();
        // The logo is only requested for a non-empty path; the placeholder shows while Picasso
        // loads, and a thrown exception falls back to it.
        if(pathImage!=null && !pathImage.isEmpty() ){
            try {
                Picasso.get()
                        .load(pathImage)
                        .placeholder(R.drawable.img_load)
                        .into(img_logo);
            }catch (Exception e){
                img_logo.setImageResource(R.drawable.img_load);
            }
        }
        txt_title.setText(title);
        txt_review.setText(movie.getDescription());
        txt_releaseDate.setText(movie.getReleaseDate());
        // The rating is halved before display, so a rating of 7 shows as 3.5 stars.
        ratingBar_movie.setRating(movie.getRating()/2.0f);
        //check favorite movie
        checkFavoriteMovie();
        //get movie or serie data according to type
        if(type.equalsIgnoreCase(Menu.Movies.toString())){
            // Movies hide the episodes button and load one stream; series keep it and start the
            // three-request chain that ends in getSerieData.
            btn_episodes.setVisibility(View.GONE);
            getMovieData(movieid);
        }
        else if(type.equalsIgnoreCase(Menu.Series.toString())){
            btn_episodes.setVisibility(View.VISIBLE);
            getSerieListWith(movieid);
        }

        //fade view
        handler=new Handler();
        //stop handler for back key
        handler_stop=new Handler();
        //hide overlay after delay
        r_hide_overlay=new Runnable() {
            // Hides both the dim fade view and the overlay together so they stay in sync.
            @Override
            public void run() {
                fade_view.setVisibility(View.GONE);
                layout_overlay.setVisibility(View.GONE);
            }
        };
        //reset back press state
        r_stop=new Runnable() {
            // Runs three seconds after the latest back press, so a later press counts as a new
            // first press.
            @Override
            public void run() {
                is_pressed_back=false;
            }
        };
        //Exoplayer
        dataSourceFactory = new DefaultDataSourceFactory(this);
        // The player is built after the network requests are started; playVideo checks for a null
        // player before using it.
        player=new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(this);
        //start stop with overlay
        stopHandler();
        startHandler();
    }

    /**
     * Reacts only to READY and ENDED; buffering and idle states are ignored.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        if(state==Player.STATE_READY){
            // Only the first READY sets the start time and hides the logo, so seeks and
            // rebuffering keep the original start.
            if(str_start_time.isEmpty()){
                str_start_time=Utils.getUTCTime();
                img_logo.setVisibility(View.GONE);
            }
        }
        else if(state==Player.STATE_ENDED){
            // A finished episode moves on through playNextVideo; a finished movie is recorded with
            // "autoplay", and recordMovie then closes the screen once the server answers.
            if(type.equalsIgnoreCase(Menu.Series.toString()))
                playNextVideo();
            else if(type.equalsIgnoreCase(Menu.Movies.toString()))
                recordMediaToServer("autoplay",false);
        }
    }

    /**
     * Any playback error shows one fixed message; the dialog's OK button broadcasts the favorite
     * state and closes the screen.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        playerErrorAlert("Sorry, it looks like this isn't working right now. Try again later or contact your media provider.");
    }

    /**
     * Gives the Play button focus so a remote's D-pad lands on it when the overlay is up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(layout_overlay.getVisibility()==View.VISIBLE){
            btn_play.requestFocus();
        }
    }

    /**
     * Playback resumes only if the player is already READY; on first start nothing is loaded yet
     * and playVideo starts it later.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            if (player.getPlaybackState()==Player.STATE_READY){
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen directly. The first press
     * only arms the flag; a second press within three seconds blocks touches, pauses and records
     * "stop", and the record callback then finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if(is_pressed_back){
            if(player!=null){
                setUnClickableMode();
                pausePlayer();
                recordMediaToServer("stop",false);
            }
        }
        else
            is_pressed_back=true;
        // Each press restarts the three-second timer, so the window is measured from the most
        // recent press.
        if(handler_stop!=null) {
            handler_stop.removeCallbacks(r_stop);
            handler_stop.postDelayed(r_stop, 3000);
        }
    }

    /**
     * Any touch or key while the overlay is visible restarts its ten-second hide timer; while
     * paused the timer is cancelled straight away so the overlay stays up.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(layout_overlay.getVisibility()==View.VISIBLE){
            stopHandler();
            startHandler();
            if(is_pause_state){
                stopHandler();
            }
        }
    }

    /**
     * Pausing here means a backgrounded screen stops playback; onStart resumes it only when READY.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayer();
    }

    /**
     * Clearing the not-touchable flag undoes setUnClickableMode if a request was still pending;
     * both runnables are removed so neither runs on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopHandler();
        if(handler_stop!=null){
            handler_stop.removeCallbacks(r_stop);
        }
        //release player
        if (player != null) {
            releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * Only key-up events are handled, and every event is still passed to super, so a back key-up
     * here also reaches onBackPressed afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction()==KeyEvent.ACTION_UP){
            // With the overlay hidden, any key-up brings up the player controller.
            if(layout_overlay.getVisibility()!=View.VISIBLE){
                //show exoplayercontroller
                playerView.showController();
            }
            switch (event.getKeyCode()){
                // Play/pause always pauses and opens the overlay in paused mode; it does not
                // toggle, and Resume on the overlay is how playback restarts.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:{
                    //open overlay
                    is_pause_state=true;
                    fade_view.setVisibility(View.VISIBLE);
                    layout_overlay.setVisibility(View.VISIBLE);
                    //set button play from start
                    btn_play.setText("Resume");
                    btn_play.requestFocus();
                    btn_play_from_start.setVisibility(View.VISIBLE);
                    //pause player
                    pausePlayer();
                }break;
                // The first back press shows the overlay without pausing, while the same key then
                // arms the double-back flag in onBackPressed.
                case KeyEvent.KEYCODE_BACK:{
                    if (layout_overlay.getVisibility()!=View.VISIBLE){
                        //show overlay
                        fade_view.setVisibility(View.VISIBLE);
                        layout_overlay.setVisibility(View.VISIBLE);
                        //set button play from start
                        btn_play.setText("Resume");
                        btn_play.requestFocus();
                        btn_play_from_start.setVisibility(View.VISIBLE);
                    }
                }break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Reloading the item with the "start" state does no seek, so playback begins at the start;
        // the overlay is hidden and the pause state cleared.
        if(view.getId()==R.id.btn_play_from_start){
            if(!movie_url.isEmpty()){
                is_pause_state=false;
                fade_view.setVisibility(View.GONE);
                layout_overlay.setVisibility(View.GONE);
                //show controller
                playerView.showController();
                //play from start state
                playVideo(movie_url,"start",null);
            }
        }else if(view.getId()==R.id.btn_play){
            //resume or play state
            if(!movie_url.isEmpty()){
                // Resume only resumes once a stream path has arrived; the overlay is hidden either
                // way.
                startPlayer();
            }
            is_pause_state=false;
            fade_view.setVisibility(View.GONE);
            layout_overlay.setVisibility(View.GONE);
            //show controller
            playerView.showController();
        }else if(view.getId()==R.id.btn_favorite){
            // Touches are blocked and the button disabled until the request answers; every
            // favorite callback calls backToClickable to undo both.
            setUnClickableMode();
            btn_favorite.setEnabled(false);
            if(is_added_favorite){
                //remove favorite
                if(type.equalsIgnoreCase(Menu.Movies.toString()))
                    removeFavoriteMovie(movieid);
                else if(type.equalsIgnoreCase(Menu.Series.toString()))
                    removeFavoriteSerie(movieid);
            }
            else{
                //add favorite
                if(type.equalsIgnoreCase(Menu.Movies.toString()))
                    addFavoriteMovie(movieid);
                else if(type.equalsIgnoreCase(Menu.Series.toString()))
                    addFavoriteSerie(movieid);
            }
        }else if(view.getId()==R.id.btn_subtitles){
            selectLanguage();
        }else if(view.getId()==R.id.btn_episodes){
            // The overlay is hidden while EpisodeActivity is open; onActivityResult shows it again
            // on cancel.
            layout_overlay.setVisibility(View.GONE);
            fade_view.setVisibility(View.GONE);
            //move to episode activity for selecting episode
            Intent intent=new Intent(MoviesDetailActivity.this,EpisodeActivity.class);
            intent.putExtra("serieid",movieid);
            intent.putExtra("tmdbid",tmdbid);
            intent.putExtra("title",movie.getTitle());
            // The whole season map goes as JSON so EpisodeActivity can list seasons without
            // another request.
            intent.putExtra("mapSeason",gson.toJson(map_season));
            startActivityForResult(intent,RequestCodes.EPISODE);
        }
    }

    /**
     * A chosen episode is fetched with "Play", so it always starts from the beginning rather than
     * at its saved position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode==RequestCodes.EPISODE){
            //move to play state from episodeactivity
            if(resultCode==RESULT_OK){
                fade_view.setVisibility(View.GONE);
                // Without result data the current episodeID is kept and that episode is reloaded
                // from the start.
                if(data!=null){
                    episodeID=data.getStringExtra("episodeID");
                }
                getSerieData(movieid,episodeID,"Play");
            }
            //back to playerview
            else if(resultCode==RESULT_CANCELED){
                // Cancelling restores the overlay exactly as it was before EpisodeActivity opened.
                fade_view.setVisibility(View.VISIBLE);
                layout_overlay.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the id in the app-wide favorite list and switches the button to its Unfavorite look
     * on the first match.
     */
    private void checkFavoriteMovie(){
        ArrayList<MovieItemModel> array_favorite_movie= WeivPlayerApp.getArray_favorite_movie();
        // An empty list sets the flag false; a non-empty list with no match leaves the flag and
        // the layout's button text unchanged.
        if(array_favorite_movie.size()>0){
            for(MovieItemModel model:array_favorite_movie){
                if(model.getId()==movieid){
                    is_added_favorite=true;
                    Drawable drawable= getResources().getDrawable(R.drawable.ic_unfavorite);
                    btn_favorite.setText("Unfavorite");
                    btn_favorite.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    break;
                }
            }
        }
        else{
            is_added_favorite=false;
        }
    }

    /**
     * Single-button dialog titled with the show title; its only exit closes the screen.
     */
    private void playerErrorAlert(String message){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_singlebutton,null);
        AlertDialog customDialog=new AlertDialog.Builder(this).create();
        customDialog.setView(dialogView);
        TextView txtTitle= dialogView.findViewById(R.id.txt_title);
        TextView txtMessage= dialogView.findViewById(R.id.txt_message);
        Button yesBtn = dialogView.findViewById(R.id.btn_ok);

        txtTitle.setText(title);
        txtMessage.setText(message);
        //close dialog and leave the screen
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                //send favorite state
                Intent intentSend=new Intent("FavoriteState");
                intentSend.putExtra("Type",type);
                intentSend.putExtra("Movie",gson.toJson(movie));
                intentSend.putExtra("Favorite",str_favorite_status);
                localBroadcastManager.sendBroadcast(intentSend);
                finish();
            }
        });
        customDialog.show();
    }

    //for show overlay with handler
    private void startHandler(){
        // Shows the overlay and queues the hide ten seconds later; callers remove any earlier hide
        // first through stopHandler.
        if(handler!=null){
            fade_view.setVisibility(View.VISIBLE);
            layout_overlay.setVisibility(View.VISIBLE);
            //postDelayedHandler
            handler.postDelayed(r_hide_overlay, 10000);
        }
    }

    //for hiding overlay with handler
    private void stopHandler(){
        // Only cancels the pending hide; the overlay stays visible until something hides it.
        handler.removeCallbacks(r_hide_overlay);
    }

    //pause player with playwhenready
    private void pausePlayer(){
        // Pausing by playWhenReady keeps the loaded media and position, so startPlayer continues
        // from the same spot.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    //start player with playwhenready
    private void startPlayer(){
        if(player!=null)
            player.setPlayWhenReady(true);
    }

    //release player
    private void releasePlayer(){
        // The listener is removed before release so no state callback reaches the screen during
        // teardown.
        player.removeListener(this);
        player.release();
    }

    //create mediasource for player with preference
    private MediaSource buildMediaSourceWithType(String url,int type){
        // Picks the builder that matches the type: DASH, SmoothStreaming or HLS, and any other
        // value falls through to the progressive builder.
        Uri uri=Uri.parse(url);
        if(type==C.TYPE_DASH){
            temp_type=C.TYPE_DASH;
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        else if(type==C.TYPE_SS){
            temp_type=C.TYPE_SS;
            return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        else if(type==C.TYPE_HLS){
            temp_type=C.TYPE_HLS;
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        else{
            temp_type=C.TYPE_OTHER;
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
    }

    //set player media with position
    private void playVideo(String path,String state,String breaktime){
        // All playback starts go through here; state is "start", "resume" or "continue", and
        // breaktime is only read for "continue".
        if(player!=null){
            // The position is read before setMediaItem replaces the item, because the new item
            // starts from its beginning.
            long L_startPosition=player.getCurrentPosition();
            player.setMediaItem(MediaItem.fromUri(path));
            // The source is built only for later subtitle merging, using the type chosen on the
            // previous build.
            mediaSource=buildMediaSourceWithType(path,temp_type);
            player.prepare();
            startPlayer();
            // A plain item carries no subtitle track, so the flag is cleared; this is how choosing
            // "Off" removes subtitles.
            isSubtitleON=false;
            // "resume" returns to the captured position, which keeps the place when subtitles are
            // turned off mid-play.
            if(state.equals("resume")){
                if(L_startPosition>0){
                    player.seekTo(L_startPosition);
                }
            }else if(state.equals("continue")){
                // Rewinds three seconds before the saved break: a breaktime worth 600000 ms seeks
                // to 597000. A break under three seconds gives zero or less and seeks to the raw
                // break value instead.
                long L_calculate_position=Utils.getPlayedMiliTime(breaktime)-3000;
                if(L_calculate_position>0)
                    player.seekTo(L_calculate_position);
                else
                    player.seekTo(Utils.getPlayedMiliTime(breaktime));
            }
        }
    }

    //play video with subtitle
    private void playVideowithSubTitle(String lang){
        // Language names map to two-letter codes for the track format; an unknown name stays "en".
        String code="en";
        if(lang.equals(Language.English.toString()))
            code="en";
        else if(lang.equals(Language.Spanish.toString()))
            code="es";
        else if(lang.equals(Language.Italian.toString()))
            code="it";
        // Describes the unpacked file as a SubRip text track in the chosen language for the
        // player's text renderer.
        Format format=Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,Format.NO_VALUE,code);
        Uri subtitleUri=Uri.parse(sub_extract_path);
        // C.TIME_UNSET leaves the subtitle duration unknown so the player takes it from the main
        // stream. The merge needs mediaSource from an earlier playVideo.
        MediaSource subtitleSource=
                new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitleUri,format, C.TIME_UNSET);
        //merge mediasource
        MediaSource mergeSource=new MergingMediaSource(mediaSource,subtitleSource);
        // Switching to the merged source restarts playback, so the current position is captured
        // first and sought back to.
        long L_startPosition=player.getCurrentPosition();
        player.setMediaSource(mergeSource);
        player.prepare();
        if(L_startPosition>0){
            player.seekTo(L_startPosition);
        }
        isSubtitleON=true;
    }

    //play next serie video
    private void playNextVideo(){
        //check next episodeid for current serieid
        int nIndex=array_season.indexOf(episodeID);
        // An index below the last one means another episode follows. Example: with S01 E01, S01
        // E02, S02 E01 and episodeID S01 E02, index 1 is below 2, so S02 E01 is loaded next.
        if(nIndex<array_season.size()-1){
            // The finished episode is recorded with "autoplay" before episodeID moves on, so the
            // record carries the old episode's id. "autoplay" keeps the screen open on success.
            // A fully watched episode skipped before anything played is not recorded (that would
            // close the screen).
            if(!str_start_time.isEmpty())
                recordMediaToServer("autoplay",false);
            episodeID=array_season.get(nIndex+1);
            getSerieData(movieid,episodeID,"Play");
        }
        else{
            // After the last episode the record is flagged as the end, so recordSerie closes the
            // screen; if nothing played, recordMediaToServer closes it with the favorite broadcast
            // instead.
            recordMediaToServer("autoplay",true);
        }
    }

    //play previous serie video
    private void playPreviousVideo(){
        int nIndex=array_season.indexOf(episodeID);
        if(nIndex>1){
            episodeID=array_season.get(nIndex-1);
            getSerieData(movieid,episodeID,"Play");
        }
        else{
            episodeID=array_season.get(0);
        }
    }

    //select subtitle language and change
    public void selectLanguage() {
        // Index 0 is "Off" and the rest are Language names, matching the mappings in
        // playVideowithSubTitle and getSubtitleRequestUrl.
        final String items[]={"Off",Language.English.toString(),Language.Spanish.toString(),Language.Italian.toString()};
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose language")
                .setSingleChoiceItems(items, selected_index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only moves the selection; nothing changes until DONE, and the last
                        // tapped index is kept even if the dialog is dismissed.
                        selected_index=which;
                    }
                })
                .setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DONE applies whatever index was last tapped, including one carried over
                        // from an earlier opening.
                        selected_language=items[selected_index];
                        //download subtitle file
                        if(selected_language.equals("Off")){
                            // Choosing "Off" while subtitles are off does nothing; otherwise the
                            // stream is reloaded at the same position without the subtitle track.
                            if(isSubtitleON){  //show when subtitle on
                                playVideo(movie_url,"resume",null);
                            }
                        }else{
                            String subtitle_request_url=getSubtitleRequestUrl(selected_language);
                            getSubtitleDownloadLink(subtitle_request_url);
                        }
                    }
                });
        builder.show();
    }

    //get movie data whit movie id
    private void getMovieData(int movieid) {
        // Form POST with the app's snapp code as api_token; a success response carries path and
        // breaktime.
        AndroidNetworking.post(API.GET_MOVIE_DATA)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("movieid", String.valueOf(movieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response does nothing, so the screen keeps showing the overlay
                        // with no stream.
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    String movie_url_address= response.getString("path");
                                    String breaktime= response.getString("breaktime");
                                    movie_url=movie_url_address;
                                    //check movie state
                                    if(breaktime.isEmpty()){ //start from first
                                        // No break time, or "fully", plays from the start; any
                                        // other break time resumes near it and shows the
                                        // play-from-start button.
                                        playVideo(movie_url_address,"start",null);
                                    }
                                    else if(breaktime.equals("fully")){ //watch again
                                        playVideo(movie_url_address,"start",null);
                                    }
                                    else{ //watching
                                        // The button reads Resume because playback will continue
                                        // from the saved break rather than from zero.
                                        btn_play.setText("Resume");
                                        btn_play_from_start.setVisibility(View.VISIBLE);
                                        playVideo(movie_url_address,"continue",breaktime);
                                    }
                                }
                                else{
                                    String error= response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Video Details data parse error. Please try again.");
                                // Clearing the start time makes a later exit skip recording and
                                // only broadcast the favorite state.
                                str_start_time="";
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if(error!=null){
                            Utils.handleError(MoviesDetailActivity.this,
                                    "Network error. Please try again.");
                            // A network failure likewise clears the start time, so leaving does
                            // not record progress.
                            str_start_time="";
                        }
                    }
                });
    }

    //get list of episodes according to season or episodes
    private void getSerieListWith(int serieid) {
        // Loads every episode of the series and groups it by season before the last-watched
        // lookup.
        AndroidNetworking.post(API.GET_EPISODE_LIST)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    JSONArray array_serie_list=response.getJSONArray("data");
                                    //parse episode data
                                    array_season.clear();
                                    // Both collections are rebuilt from scratch on each response
                                    // so a repeated call leaves no stale episodes.
                                    map_season.clear();
                                    // Reads the first episode's season token; an empty data array
                                    // throws here and ends in the parse error message.
                                    String str_current_season=array_serie_list.getJSONObject(0).
                                            getString("name").split(" ")[0];
                                    ArrayList<String> array_season_episodes=new ArrayList<>();
                                    for(int i=0;i<array_serie_list.length();i++){
                                        String episodeid=array_serie_list.getJSONObject(i).getString("name");
                                        array_season.add(episodeid);
                                        String str_episode_season=episodeid.split(" ")[0];
                                        // Episodes are assumed to arrive grouped by season; a
                                        // season token that reappears later replaces its earlier
                                        // list in the map.
                                        if(str_current_season.equals(str_episode_season)){
                                            array_season_episodes.add(episodeid);
                                        }
                                        else{
                                            // A season change closes the current group. Example:
                                            // S01 E01, S01 E02, S02 E01 yields S01 with two
                                            // episodes and S02 with one.
                                            map_season.put(str_current_season,array_season_episodes);
                                            //clear temp array
                                            array_season_episodes=new ArrayList<>();
                                            array_season_episodes.add(episodeid);
                                            str_current_season=str_episode_season;
                                        }
                                        // The last element flushes the open group, and only then
                                        // is the episodes button enabled.
                                        if(i==array_serie_list.length()-1){
                                            map_season.put(str_current_season,array_season_episodes);
                                            //change state of episode button
                                            btn_episodes.setEnabled(true);
                                        }
                                    }
                                    //get last episodeid
                                    getLatestEpisodeID(movieid);
                                }
                                else{
                                    String error= response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Episode list parsing error");
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Network Error.Please try again.");
                    }
                });
    }

    //get last watch episodeid
    private void getLatestEpisodeID(int serieid){
        // High priority because this lookup decides which episode plays first.
        AndroidNetworking.post(API.GET_LAST_WATCHED_EPISODEID)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    // The last watched episode is fetched with "Resume" so its
                                    // break time is honoured.
                                    episodeID= response.getString("last");
                                    //get episodedata of each episodeid
                                    getSerieData(movieid,episodeID,"Resume");
                                }
                                else{
                                    String error= response.getString("error");
                                    // An invalid snapp code opens verification with KeepState and
                                    // closes this screen.
                                    if (error.equalsIgnoreCase("Your snapp code is invalid")){
                                        //navigate to verification activity
                                        Intent intent=new Intent(MoviesDetailActivity.this, SnappCodeVerifyActivity.class);
                                        intent.putExtra("KeepState",true);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else if(error.equalsIgnoreCase("serie not watched by this user")){
                                        //set first episodeid
                                        episodeID=array_season.get(0);
                                        // A series never watched starts at its first episode; the
                                        // list is non-empty here because it was parsed before this
                                        // request.
                                        getSerieData(movieid,episodeID,"Resume");
                                    }
                                    else{
                                        Utils.handleError(MoviesDetailActivity.this, error);
                                    }
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Last watched episodeID data parse error. Please try again.");
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Network error. Please try again.");
                    }
                });
    }

    //get detail data of selected episode
    private void getSerieData(int serieid,String episodeid,String strStart) {
        // strStart is "Resume" or "Play"; movie_url is updated before either branch, so the
        // overlay buttons act on this episode.
        AndroidNetworking.post(API.GET_SERIE_DATA)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .addBodyParameter("episodeid", episodeid)
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    String episode_url= response.getString("path");
                                    String breaktime= response.getString("breaktime");
                                    movie_url=episode_url;
                                    //check state
                                    if(strStart.equals("Resume")){
                                        //check episode watch state
                                        if(breaktime.isEmpty()) { //start from first
                                            btn_play.setText("Play");
                                            playVideo(episode_url,"start",null);
                                        }
                                        else if(breaktime.equals("fully")){ //fully watched, go to next
                                            // A fully watched episode is skipped; playNextVideo
                                            // moves past the current episodeID, which is the one
                                            // just fetched.
                                            btn_play.setText("Play");
                                            playNextVideo();
                                        }
                                        else{ //continue state
                                            btn_play.setText("Resume");
                                            btn_play_from_start.setVisibility(View.VISIBLE);
                                            playVideo(episode_url,"continue",breaktime);
                                        }
                                    }
                                    else if(strStart.equals("Play")){
                                        // "Play" ignores any break time and starts at the
                                        // beginning.
                                        btn_play.setText("Play");
                                        playVideo(episode_url,"start",null);
                                    }
                                }
                                else{
                                    // Failures clear the start time so leaving afterwards does not
                                    // record an episode that never played.
                                    str_start_time="";
                                    String error= response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Serie data parse error. Please try again.");
                                str_start_time="";
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (error != null) {
                            Log.e("Serie Error--->",error.toString());
                            Utils.handleError(MoviesDetailActivity.this,
                                    "Serie data getting error. Please try again.");
                            str_start_time="";
                        }
                    }
                });
    }

    //add favorite movie
    private void addFavoriteMovie(int movieid) {
        // The button is re-enabled first in both callbacks, even for a null response.
        AndroidNetworking.post(API.ADD_FAVORITE_MOVIE)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("movieid", String.valueOf(movieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        backToClickable();
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    is_added_favorite=true;
                                    btn_favorite.setText("Unfavorite");
                                    Drawable drawable= getResources().getDrawable(R.drawable.ic_unfavorite);
                                    btn_favorite.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                                    //add favorite status
                                    if(str_favorite_status.isEmpty()){
                                        // Tracks the net change: adding after a remove in the same
                                        // visit cancels out to empty, otherwise it becomes
                                        // "Added".
                                        str_favorite_status="Added";
                                    }
                                    else{ //removed before
                                        if(str_favorite_status.equals("Removed")){
                                            str_favorite_status="";
                                        }
                                    }
                                }else{
                                    String error= response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Add favorite result data parse error.");
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed add favorite movie.");
                        backToClickable();
                    }
                });
    }

    //remove favorite movie
    private void removeFavoriteMovie(int movieid) {
        // Mirrors addFavoriteMovie with the opposite state, icon and status.
        AndroidNetworking.post(API.REMOVE_FAVORITE_MOVIE)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("movieid", String.valueOf(movieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        backToClickable();
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                if (result.equalsIgnoreCase("success")) {
                                    is_added_favorite = false;
                                    btn_favorite.setText("Favorite");
                                    Drawable drawable = getResources().getDrawable(R.drawable.ic_favorite);
                                    btn_favorite.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    //set favorite status
                                    if(str_favorite_status.isEmpty()){
                                        // Removing an item added during this visit clears the
                                        // status; otherwise it becomes "Removed".
                                        str_favorite_status="Removed";
                                    }
                                    else{ //added before
                                        //clear favorite status
                                        if(str_favorite_status.equals("Added")){
                                            str_favorite_status="";
                                        }
                                    }
                                } else {
                                    String error = response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Remove favorite movie result data parse error.");
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed remove favorite movie.");
                        backToClickable();
                    }
                });
    }

    //add favorite serie
    private void addFavoriteSerie(int serieid) {
        // Same flow as addFavoriteMovie but sent as serieid to the series endpoint.
        AndroidNetworking.post(API.ADD_FAVORITE_SERIE)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        backToClickable();
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    is_added_favorite=true;
                                    btn_favorite.setText("Unfavorite");
                                    Drawable drawable= getResources().getDrawable(R.drawable.ic_unfavorite);
                                    btn_favorite.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                                    //set favorite status
                                    if(str_favorite_status.isEmpty()){
                                        str_favorite_status="Added";
                                    }
                                    else{ //removed before
                                        //clear favorite status
                                        if(str_favorite_status.equals("Removed")){
                                            str_favorite_status="";
                                        }
                                    }
                                }else{
                                    //check snapp code state
                                    String error= response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Add favorite serie result data parse error.");
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed add favorite serie.");
                        backToClickable();
                    }
                });
    }

    //remove favorite serie with serie id
    private void removeFavoriteSerie(int serieid) {
        // Same flow as removeFavoriteMovie but sent as serieid to the series endpoint.
        AndroidNetworking.post(API.REMOVE_FAVORITE_SERIE)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        backToClickable();
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                if (result.equalsIgnoreCase("success")) {
                                    is_added_favorite = false;
                                    btn_favorite.setText("Favorite");
                                    Drawable drawable = getResources().getDrawable(R.drawable.ic_favorite);
                                    btn_favorite.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    //set favorite status
                                    if(str_favorite_status.isEmpty()){
                                        str_favorite_status="Removed";
                                    }
                                    else{ //added before
                                        //clear favorite status
                                        if(str_favorite_status.equals("Added")){
                                            str_favorite_status="";
                                        }
                                    }
                                } else {
                                    String error = response.getString("error");
                                    //handle error
                                    handleErrorMessage(error);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Remove favorite serie result data parse error.");
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed remove favorite.");
                        backToClickable();
                    }
                });
    }

    //record movie to server with id,name,break time,start time
    private void recordMovie(int movieid,String showname,String breaktime,String totalduration,String start_time){
        // Sends the break time, the UTC start and the genre ids as their list text, such as "[28,
        // 12]".
        AndroidNetworking.post(API.MOVIE_RECORD)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("movieid", String.valueOf(movieid))
                .addBodyParameter("showname", showname)
                .addBodyParameter("breaktime",breaktime)
                .addBodyParameter("start",start_time)
                .addBodyParameter("genre_ids", genre_ids.toString())
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                // Success broadcasts ReloadMovie with the favorite status so the
                                // caller can refresh this movie.
                                if(result.equalsIgnoreCase("success")){
                                    //send reload movie state
                                    Intent intentSend=new Intent("ReloadMovie");
                                    intentSend.putExtra("Type",type);
                                    intentSend.putExtra("Movie",gson.toJson(movie));
                                    intentSend.putExtra("Favorite",str_favorite_status);
                                    localBroadcastManager.sendBroadcast(intentSend);
                                }
                                else
                                {
                                    String error= response.getString("error");
                                    //handle error
                                    if (error.equalsIgnoreCase("Your snapp code is invalid")){
                                        //navigate to verification activity
                                        Intent intent=new Intent(MoviesDetailActivity.this, SnappCodeVerifyActivity.class);
                                        intent.putExtra("KeepState",true);
                                        startActivity(intent);
                                    }
                                    else{
                                        Utils.handleError(MoviesDetailActivity.this, error);
                                    }
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "MovieRecord result parse error.");
                            }
                            // Any non-null response ends the screen, including errors and parse
                            // failures; a null response leaves it open.
                            finish();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed MovieRecord.");
                        // A failed record still closes the screen, since recording is only reached
                        // on the way out.
                        finish();
                    }
                });
    }

    //record episode to server with id,episodeid,name,break time,start time
    private void recordSerie(int serieid,String episodeid,String showname,String breaktime,
                             String start_time,String play_state,boolean is_end_episode){
        // Records the episode that was playing when this was called; playNextVideo relies on that
        // ordering.
        AndroidNetworking.post(API.SERIE_RECORD)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("serieid", String.valueOf(serieid))
                .addBodyParameter("episodeid", episodeid)
                .addBodyParameter("showname", showname)
                .addBodyParameter("breaktime",breaktime)
                .addBodyParameter("start",start_time)
                .addBodyParameter("genre_ids", genre_ids.toString())
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            try {
                                String result= response.getString("result");
                                if(result.equalsIgnoreCase("success")){
                                    // Back or stop records broadcast ReloadMovie and close;
                                    // autoplay records keep the screen open so the next episode
                                    // can load.
                                    if(!play_state.equals("autoplay")){  //from back or pause
                                        //send reload movie state
                                        Intent intentSend=new Intent("ReloadMovie");
                                        intentSend.putExtra("Type",type);
                                        intentSend.putExtra("Movie",gson.toJson(movie));
                                        intentSend.putExtra("Favorite",str_favorite_status);
                                        localBroadcastManager.sendBroadcast(intentSend);
                                        finish();
                                    }else{ //autoplay state
                                        // Only the end-of-series autoplay record closes the
                                        // screen.
                                        if(is_end_episode){  //end serie state
                                            finish();
                                        }
                                    }
                                }
                                else
                                {
                                    String error= response.getString("error");
                                    //handle error
                                    if (error.equalsIgnoreCase("Your snapp code is invalid")){
                                        //navigate to verification activity
                                        Intent intent=new Intent(MoviesDetailActivity.this, SnappCodeVerifyActivity.class);
                                        intent.putExtra("KeepState",true);
                                        startActivity(intent);
                                    }
                                    else{
                                        Utils.handleError(MoviesDetailActivity.this, error);
                                    }
                                    // Every server error closes the screen, after opening
                                    // verification when the snapp code is invalid.
                                    finish();
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(MoviesDetailActivity.this,
                                        "Serie Record result data parse error.");
                                finish();
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utils.handleError(MoviesDetailActivity.this,
                                "Failed Serie Record.");
                        finish();
                    }
                });
    }

    //record data to server with playstate
    private void recordMediaToServer(String playstate,boolean is_end_episode){
        // Progress is recorded only if playback reached READY at least once.
        if(!str_start_time.isEmpty()){
            String strBreakTime="",strTotalDuration="";
            // Positions are in milliseconds from the player at the moment of the call.
            long L_curDuration=player.getCurrentPosition();
            long L_totalDuration=player.getDuration();
            // The last two minutes count as fully watched. Example: duration 3600000 gives a
            // threshold of 3480000, so position 3500000 records "fully" and 1200000 records its
            // formatted time.
            long L_lessDuration_2=player.getDuration()-120000;
            strTotalDuration=Utils.getTimeWith(L_totalDuration);
            //2min less
            if(L_curDuration>=L_lessDuration_2){
                strBreakTime="fully";
            }
            else{
                strBreakTime= Utils.getTimeWith(L_curDuration);
            }
            //call api for record
            if(type.equals(Menu.Movies.toString())){ //movies
                // Movie and series records differ only in the episode id and the play state that
                // decides whether the screen closes.
                recordMovie(movieid,title,strBreakTime,strTotalDuration,str_start_time);
            }
            else if(type.equals(Menu.Series.toString())){  //series
                recordSerie(movieid,episodeID,title,strBreakTime,str_start_time,playstate,is_end_episode);
            }
        }
        else{
            //send favorite state
            Intent intentSend=new Intent("FavoriteState");
            // With nothing played there is no progress to record, so only the favorite change is
            // sent back before closing.
            intentSend.putExtra("Type",type);
            intentSend.putExtra("Movie",gson.toJson(movie));
            intentSend.putExtra("Favorite",str_favorite_status);
            localBroadcastManager.sendBroadcast(intentSend);
            finish();
        }
    }

    //Aysnc Task for Downloading and unzip subtitle
    private class DownloadGZipFile extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Downloads the gzipped subtitle on a worker thread and returns "success" or "false";
         * onPostExecute then unpacks it.
         */
        @Override
        protected String doInBackground(String... f_url) {
            // On API 24 and later the method is looked up by name reflectively; any failure is
            // only logged and the download goes on.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //if subtitle download file exists
            File file=new File(sub_download_path);
            // deleteOnExit only schedules deletion; the FileOutputStream below truncates the file,
            // so old contents are replaced either way.
            if (file.exists()) {
                file.deleteOnExit();
            }
            //downloading subtitle data
            int count;
            try {
                // Only the first URL argument is used.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(sub_download_path);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // Any exception during the download returns "false", and no subtitle is applied.
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute already runs on the main thread, so the unpacking and the player calls
            // below also run there; a failed download is silently dropped.
            if(result.equals("success")){
                //unzip subtitle and play video with it
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GZipFile gZipFile=new GZipFile(sub_download_path,sub_extract_path);
                        gZipFile.gunzipIt();
                    }
                });
            }
        }
    }

    //GZip Class
    public class GZipFile{
        /**
         * Source gzip path and target path are fixed at construction; gunzipIt reads the first and
         * writes the second.
         */
        private  String INPUT_GZIP_FILE="";
        private  String OUTPUT_FILE="";

        public GZipFile(String INPUT_GZIP_FILE,String OUTPUT_FILE){
            this.INPUT_GZIP_FILE=INPUT_GZIP_FILE;
            this.OUTPUT_FILE=OUTPUT_FILE;
        }
        //unzip gz file
        public void gunzipIt(){
            // Unpacks the whole file in 1024-byte chunks, then starts the merged playback with the
            // language chosen in the dialog.
            byte[] buffer = new byte[1024];
            //delete extract file
            File file=new File(OUTPUT_FILE);
            // As with the download, deleteOnExit only schedules deletion and the output stream
            // below overwrites the file.
            if (file.exists()) {
                file.deleteOnExit();
            }
            try{
                // An IOException anywhere in the unpacking is logged and playback carries on
                // without subtitles.
                GZIPInputStream gzis =new GZIPInputStream(new FileInputStream(INPUT_GZIP_FILE));
                FileOutputStream out =new FileOutputStream(OUTPUT_FILE);
                int len;
                while ((len = gzis.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                gzis.close();
                out.close();
                //play video with subtitle srt file
                playVideowithSubTitle(selected_language);
            }catch(IOException ex){
                ex.printStackTrace();
            }

        }
    }

    //get online api url  with language and movietype
    private String getSubtitleRequestUrl(String language){
        // Three-letter language ids go into the query path; an unknown language keeps "eng". An
        // unmatched type returns the empty string.
        String strLanguageId="eng",retUrl="";
        if (language.equals(Language.English.toString())) {
            strLanguageId = "eng";
        }else if (language.equals(Language.Spanish.toString())) {
            strLanguageId = "spa";
        }else if (language.equals(Language.Italian.toString())) {
            strLanguageId = "ita";
        }
        //movies
        if(type.equals(Menu.Movies.toString())){
            // The title is URL-encoded in UTF-8, which every Java runtime supports, so spaces
            // become plus signs in the path segment.
            try {
                String encodedTitle = URLEncoder.encode(title, "utf-8");
                retUrl= API.SUBTITLE_HOST +"query-"+encodedTitle+"/sublanguageid-"+strLanguageId;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else if(type.equals(Menu.Series.toString())){
            //get episode and season
            String str_season_temp=episodeID.split(" ")[0];  //ex:S01
            // "S01 E01" splits into "S01" and "E01", and splitting each on its letter gives "01"
            // and "01" for the season and episode segments.
            String str_episode_temp=episodeID.split(" ")[1]; //ex:E01
            String str_season_number=str_season_temp.split("S")[1]; //ex:01
            String str_episode_number=str_episode_temp.split("E")[1]; //ex:01
            try {
                String encodedTitle = URLEncoder.encode(title, "utf-8");
                retUrl= API.SUBTITLE_HOST +"episode-"+str_episode_number+"/query-"
                        +encodedTitle+"/season-"+str_season_number+"/sublanguageid-"+strLanguageId;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A series request reads like episode-01/query-<title>/season-01/sublanguageid-spa after
        // the host.
        return retUrl;
    }

    //get subtitle download link
    private void getSubtitleDownloadLink(String url){
        // POSTs to the built URL and expects a JSON array of matches; network errors are ignored
        // and nothing changes.
        AndroidNetworking.post(url)
                .addHeaders("User-Agent", "YOUR_SUBTITLE_USER_AGENT")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response!=null){
                            try {
                                // Only the first match is used; an empty array throws here and is
                                // only logged.
                                JSONObject jsonObject=response.getJSONObject(0);
                                // The value is discarded, but an entry without MovieName throws
                                // and is skipped before any download starts.
                                jsonObject.getString("MovieName");
                                String subtitledownloadlink = jsonObject.getString("SubDownloadLink");
                                //download subtitle file
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An AsyncTask must be started from the main thread, hence
                                        // runOnUiThread around execute.
                                        new DownloadGZipFile().execute(subtitledownloadlink);
                                    }
                                });
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    //set unclickable mode
    private void setUnClickableMode(){
        // Blocks touch events to the whole window until backToClickable or onDestroy clears the
        // flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    //back to clickable mode
    private void backToClickable(){
        // Also re-enables the favorite button that onClick disabled, so both undo together.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        btn_favorite.setEnabled(true);
    }

    /**
     * Errors are matched case-insensitively; an invalid snapp code opens verification with
     * KeepState and closes this screen, and other errors go to Utils.handleError.
     */
    private void handleErrorMessage(String errorMessage){
        if(errorMessage.equalsIgnoreCase("Your snapp code is invalid")){
            //navigate to verification activity
            Intent intent=new Intent(MoviesDetailActivity.this, SnappCodeVerifyActivity.class);
            intent.putExtra("KeepState",true);
            startActivity(intent);
            finish();
        }
        else{
            Utils.handleError(MoviesDetailActivity.this,errorMessage);
        }
    }
}
