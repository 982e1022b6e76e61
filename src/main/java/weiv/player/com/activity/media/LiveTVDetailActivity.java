/*
 * Plays one live TV channel full screen and lets the user browse other channels through an overlay
 * that hides itself after a delay. onCreate reads Type, Mode and ChannelIndex from the intent and
 * picks the channel from the app's EPG list or content list. GetChannelPath then asks the server
 * for the stream path: the first answer builds the ExoPlayer, and later answers swap the media
 * item. Two sets of fields are kept: channelID, tvgID and channelName follow the channel being
 * browsed, and the play_ fields follow the channel that is playing. On exit, a watch of at least
 * limit_watch_time is reported to the server and announced by a local broadcast before the
 * activity finishes.
 */
package weiv.player.com.activity.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.enums.Menu;
import weiv.player.com.model.ChannelModel;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.utils.Utils;

/**
 * The activity is its own player listener and click listener. onPlayerError and
 * onPlaybackStateChanged are the player callbacks it overrides.
 */
public class LiveTVDetailActivity extends AppCompatActivity implements Player.EventListener, View.OnClickListener {

    // For TV playing, 0: DASH, 1:SS, 2:HLS, 3:default
    ConstraintLayout layout_live_overlay;
    /**
     * These views show the browsed channel's name and its current and next program with their time
     * ranges. showDetailsWith and startHandler fill them.
     */
    TextView txt_channel_title, txt_now_pro, txt_next_pro, txt_now_pro_time, txt_next_pro_time;
    ImageButton imgBtn_prev, imgBtn_next;
    View view_channel;
    /**
     * handler runs r_hide_overlay and handler_stop runs r_stop. Both are created in
     * initPlayerWith, so they stay null until the first channel path arrives, and handler also
     * stays null for the Adult type.
     */
    Handler handler, handler_stop;
    Runnable r_hide_overlay, r_stop;
    int current_index = 0, current_channel_index = 0, temp_type = 3;
    /**
     * All three values are milliseconds. 300000 is the 5 minutes of playback needed before a watch
     * is recorded, 5000 is how long the overlay stays up, and 3000 is the window for the second
     * back press.
     */
    long limit_watch_time = 300000, dark_overlay_time = 5000, exit_delay_time = 3000;
    /**
     * isUserInteracted is used only on TV devices, where it flips on every onUserInteraction call.
     */
    boolean is_pressed_back = false, isUserInteracted = false;
    LocalBroadcastManager localBroadcastManager;
    /**
     * str_start_time holds the UTC time of the first ready state and stays empty until then. While
     * it is empty, exiting finishes without recording. The play_ fields start empty and are filled
     * by refreshPlayingChannelData.
     */
    String live_path = "", channelID = "", tvgID = "", channelName = "", type = "", mode = "", str_start_time = "", play_channelID = "", play_tvgID = "", play_channelName = "";
    KProgressHUD progressHUD;
    private DatabaseHelper databaseHelper;
    private DataSource.Factory dataSourceFactory;
    private ExoPlayer player;
    private PlayerView live_player_view;
    ArrayList<Integer> array_media_types = new ArrayList<>(Arrays.asList(3, 2, 1, 0));
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window runs full screen and keeps the screen on while the activity lives. onDestroy
        // clears the keep-screen-on flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_tvdetail);

        progressHUD = KProgressHUD.create(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHUD.setCancellable(false);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        layout_live_overlay = findViewById(R.id.layout_live_overlay);
        txt_channel_title = findViewById(R.id.txt_channel_title);
        txt_now_pro = findViewById(R.id.txt_now_pro);
        txt_next_pro = findViewById(R.id.txt_next_pro);
        txt_now_pro_time = findViewById(R.id.txt_current_pro_time);
        txt_next_pro_time = findViewById(R.id.txt_next_pro_time);
        imgBtn_prev = findViewById(R.id.imgBtn_prev_arrow);
        imgBtn_next = findViewById(R.id.imgBtn_next_arrow);
        view_channel = findViewById(R.id.view_channel);
        databaseHelper = new DatabaseHelper(this);

        // On TV devices the D-pad is handled in dispatchKeyEvent, so the touch targets only get
        // listeners on other devices.
        if (!WeivPlayerApp.isIsTV()) {
            imgBtn_prev.setOnClickListener(this);
            imgBtn_next.setOnClickListener(this);
            view_channel.setOnClickListener(this);
        }

        Intent intent = getIntent();
        type = intent.getStringExtra("Type");
        mode = intent.getStringExtra("Mode");
        current_channel_index = intent.getIntExtra("ChannelIndex", 0);

        // Browsed data is loaded first and then copied into the play_ fields, so the channel that
        // starts playing counts as both browsed and playing.
        refreshChannelData(current_channel_index);
        refreshPlayingChannelData();

        // The built-in controller is turned off, so the custom overlay is the only UI on top of
        // the video.
        layout_live_overlay.setVisibility(View.GONE);
        live_player_view = findViewById(R.id.live_tv_player_view);
        live_player_view.setControllerAutoShow(false);
        live_player_view.hideController();
        live_player_view.setUseController(false);
        // Passing true makes the response build the player instead of reusing one.
        GetChannelPath(channelID, true);
    } // onCreate

    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            // Playback resumes only if the player is already ready. In any other state it is left
            // as it is.
            if (player.getPlaybackState() == Player.STATE_READY) {
                player.setPlayWhenReady(true);
                layout_live_overlay.setVisibility(View.GONE);
            }
        }
    } // onStart

    /**
     * Back exits only on a second press within exit_delay_time (3000 ms), because r_stop clears
     * is_pressed_back once that delay passes. With a player, the second press pauses playback,
     * blocks touches and leaves finish() to recordLiveTVToServer or the record request. With no
     * player (the channel path never came), the second press just finishes, and handler_stop only
     * exists once initPlayerWith has run.
     */
    @Override
    public void onBackPressed() {
        if (is_pressed_back) {
            if (player != null) {
                setUnClickableMode();
                player.setPlayWhenReady(false);
                setResult(RESULT_OK);
                recordLiveTVToServer();
            } else
                finish();
        } else
            is_pressed_back = true;

        // Removing the pending r_stop first keeps only one pending, so the 3000 ms window counts
        // from the latest press.
        if (handler_stop != null) {
            handler_stop.removeCallbacks(r_stop);
            handler_stop.postDelayed(r_stop, exit_delay_time);
        }
    } // onBackPressed

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // On TV, the overlay restarts only on every second call, because isUserInteracted flips
        // each time. For example, calls that see false, true, false, true restart it on the second
        // and fourth.
        if (WeivPlayerApp.isIsTV()) {
            if (isUserInteracted) {
                // The Adult type never has an overlay handler, so its overlay is never shown.
                if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                    stopHandler();
                    startHandler();
                }
            }
            isUserInteracted = !isUserInteracted;
        } else {
            if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
                stopHandler();
                startHandler();
            }
        }
    } // onUserInteraction

    @Override
    protected void onPause() {
        super.onPause();
        // Only the pending hide is removed here. An overlay that is showing stays visible until
        // the next onStart with a ready player hides it.
        if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
            stopHandler();
        }
    } // onPause

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping pauses playback but keeps the player, so onStart can resume it.
        if (player != null)
            player.setPlayWhenReady(false);
    } // onStop

    @Override
    protected void onDestroy() {
        // FLAG_NOT_TOUCHABLE may still be set by setUnClickableMode from the exit path.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopHandler();
        handler = null;
        if (handler_stop != null) {
            handler_stop.removeCallbacks(r_stop);
            handler_stop = null;
        }
        // The player only exists once the first channel path has arrived, hence the null check.
        if (player != null)
            releasePlayer();
        super.onDestroy();
    } // onDestroy

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are acted on when released. The event is still passed on to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Browsing works only while the overlay is visible, and the overlay is never
                    // shown for the Adult type. Only the browsed fields change here; the overlay
                    // text is redrawn when startHandler next runs.
                    if (layout_live_overlay.getVisibility() == View.VISIBLE) {
                        if (current_channel_index > 0) {
                            current_channel_index--;
                            refreshChannelData(current_channel_index);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (layout_live_overlay.getVisibility() == View.VISIBLE) {
                        if (mode.equalsIgnoreCase("EPG")) {
                            // The index stops at the last element. For example, with 10 channels,
                            // index 9 stays at 9.
                            if (current_channel_index < WeivPlayerApp.getArray_live_channel().size() - 1) {
                                current_channel_index++;
                                refreshChannelData(current_channel_index);
                            }
                        } else if (mode.equalsIgnoreCase("Content")) {
                            if (current_channel_index < WeivPlayerApp.getArray_live_content().size() - 1) {
                                current_channel_index++;
                                refreshChannelData(current_channel_index);
                            }
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:

                    if (layout_live_overlay.getVisibility() == View.VISIBLE) { // Show channel info with OK event
                        // Nothing happens when the browsed channel is already playing. Otherwise
                        // the browsed fields become the playing ones before the path request goes
                        // out.
                        if (!play_channelID.equals(channelID)) {
                            refreshPlayingChannelData();
                            GetChannelPath(channelID, false);
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER: // Remote Enter event
                    Log.e("Enter---->", "Clicked");
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    } // dispatchKeyEvent

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any playback error ends in a dialog whose button releases the player and finishes the
        // activity.
        playerErrorAlert("Sorry, it looks like this isn't working right now. Try again later or contact your media provider.");
    } // onPlayerError

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            // The start time is set only once. Switching channels later does not reset it, so the
            // recorded start is when the first channel became ready.
            if (str_start_time.isEmpty())
                str_start_time = Utils.getUTCTime();
        }
    } // onPlaybackStateChanged

    private void startProgress() {
        // The progress dialog is not shown or dismissed while the activity is finishing.
        if (!isFinishing()) {
            progressHUD.setLabel("Loading...");
            progressHUD.show();
        }
    } // startProgress

    private void stopProgress() {
        if (!isFinishing()) {
            if (progressHUD != null) {
                if (progressHUD.isShowing())
                    progressHUD.dismiss();
            }
        }
    } // stopProgress

    /**
     * GetChannelPath posts the channel id and the app's snapp code, then plays the returned path.
     * When is_init_start is false, player must already exist; this holds because switching needs
     * the visible overlay, which only exists after initPlayerWith.
     */
    private void GetChannelPath(final String channelId, final boolean is_init_start) {
        startProgress();
        AndroidNetworking.post(API.GET_LIVE_TV_CHANNEL_DATA_URL)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                .addBodyParameter("channelid", channelId)
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                stopProgress();
                if (response != null) {
                    try {
                        if (response.getString("result").equalsIgnoreCase("success")) {
                            // Only the first element of data is used. An empty array makes get(0)
                            // throw JSONException, which the catch below turns into an error
                            // message.
                            LiveTVChannelDetailModel model = gson.fromJson(response.getJSONArray("data").get(0).toString(), LiveTVChannelDetailModel.class);
                            live_path = model.getPath();

                            if (is_init_start) {
                                initPlayerWith(live_path);

                            } else {
                                // Reusing the player keeps its listener and overlay handlers; only
                                // the media item changes.
                                player.setMediaItem(MediaItem.fromUri(live_path));
                                player.prepare();
                                player.setPlayWhenReady(true);
                            }

                        } else {
                            // A server-side failure finishes the activity. If the message reports
                            // an invalid snapp code, the verify screen opens first with KeepState
                            // set.
                            String error = response.getString("error");
                            if (error.equalsIgnoreCase("Your snapp code is invalid")) {
                                Intent intent = new Intent(LiveTVDetailActivity.this, SnappCodeVerifyActivity.class);
                                intent.putExtra("KeepState", true);
                                startActivity(intent);
                            } else
                                Utils.handleError(LiveTVDetailActivity.this, error);

                            finish();
                        }
                    } catch (JSONException e) {
                        // A parse failure shows a message but keeps the activity open, so any
                        // channel already playing keeps playing.
                        e.printStackTrace();
                        Utils.handleError(LiveTVDetailActivity.this, "LiveTV Channel details parsing error.");
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                // After a network error the activity stays open, and the play_ fields already
                // point at the channel that was requested.
                stopProgress();
                Utils.handleError(LiveTVDetailActivity.this, "LiveTV Channel details getting error.");
            }
        });
    } // GetChannelPath

    // Build Media Source
    private MediaSource buildMediaSourceWithType(String uriString, int type) {
        // 0: DASH, 1:SS, 2:HLS, 3:default
        Uri uri = Uri.parse(uriString);
        // The chosen type is stored in temp_type. Any value other than DASH, SS or HLS falls
        // through to a progressive source and stores 3.
        if (type == C.TYPE_DASH) {
            temp_type = C.TYPE_DASH;
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        } else if (type == C.TYPE_SS) {
            temp_type = C.TYPE_SS;
            return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        } else if (type == C.TYPE_HLS) {
            temp_type = C.TYPE_HLS;
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        temp_type = 3;
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    } // buildMediaSourceWithType

    /**
     * initPlayerWith builds the player, attaches it to the view and starts playback. It also
     * creates the overlay timer (except for the Adult type) and the back-press reset timer.
     */
    private void initPlayerWith(String path) {
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(this);
        dataSourceFactory = new DefaultHttpDataSource.Factory();
        live_player_view.setPlayer(player);

        // A plain MediaItem from the URI leaves the choice of stream format to the player.
        player.setMediaItem(MediaItem.fromUri(path));
        player.prepare();
        player.setPlayWhenReady(true);

        if (!type.equalsIgnoreCase(Menu.Adult.toString())) {
            handler = new Handler();
            r_hide_overlay = new Runnable() {
                @Override
                public void run() {
                    layout_live_overlay.setVisibility(View.GONE);
                }
            };

            // Overlay
            startHandler();
        }

        // Delay Exit event
        handler_stop = new Handler();
        // r_stop ends the back-press window, so a later single press arms it again instead of
        // exiting.
        r_stop = new Runnable() {
            @Override
            public void run() {
                is_pressed_back = false;
            }
        };
    } // initPlayerWith

    private void recordLiveTVToServer() {
        // Without a ready state there is no start time, so the activity finishes without
        // recording.
        if (!str_start_time.isEmpty()) {
            // Playback must have reached 300000 ms. For example, at 240000 ms the activity just
            // finishes, and at 310000 ms the watch is recorded.
            if (player.getCurrentPosition() >= limit_watch_time) { // 5 minutes over watched
                // The show name is looked up in the local EPG database for the playing channel,
                // not the browsed one.
                String showName = databaseHelper.getCurrentProTitle(play_tvgID);
                ChannelModel data = new ChannelModel();
                // play_channelID is built by String.valueOf of a channel id in refreshChannelData.
                // parseInt throws NumberFormatException on any non-numeric text, including the
                // initial "".
                data.setId(Integer.parseInt(play_channelID));
                data.setTvgid(play_tvgID);
                data.setChannel_name(play_channelName);
                // recordTV finishes the activity on every path, so no finish call follows here.
                recordTV(play_channelID, showName, str_start_time, data); // Pre condition is checked in the method
            } else
                finish();
        } else
            finish();
    } // recordLiveTVToServer

    /**
     * showDetailsWith reads the channel's programs from the local database and shows the first one
     * whose time span covers now. The entry after it in the list is shown as next.
     */
    private void showDetailsWith(String tvg_id) {
        ArrayList<ProgramModel> array_model = databaseHelper.getEPGDataWith(tvg_id);
        String now_title = "Empty", next_title = "Empty", now_time = "Empty", next_time = "Empty";

        // If the list is empty, the texts are left unchanged, so the previous channel's program
        // details stay on screen.
        if (array_model.size() > 0) {
            for (int i = 0; i < array_model.size(); i++) {
                String start_time = array_model.get(i).getStart_time(), end_time = array_model.get(i).getEnd_time();
                if (Utils.checkIsCurrentPro(start_time, end_time)) {
                    current_index = i;
                    now_title = array_model.get(i).getTitle();
                    now_time = Utils.convertTimeFormatToHHMM(start_time, end_time);

                    // A next program exists only if the list goes past i. For example, with 3
                    // programs and a match at index 2, next stays "Empty".
                    if (array_model.size() > i + 1) {
                        next_title = array_model.get(i + 1).getTitle();
                        next_time = Utils.convertTimeFormatToHHMM(array_model.get(i + 1).getStart_time(), array_model.get(i + 1).getEnd_time());
                    }
                    break;
                }
            }
            txt_now_pro.setText("Now: " + now_title);
            txt_next_pro.setText("Next: " + next_title);
            txt_now_pro_time.setText(now_time);
            txt_next_pro_time.setText(next_time);
        }
    } // showDetailsWith

    /**
     * The dialog's single button is the only way out of the error state. It releases the player,
     * sets RESULT_OK and finishes.
     */
    private void playerErrorAlert(String msg) {
        View customView = LayoutInflater.from(LiveTVDetailActivity.this).inflate(R.layout.custom_dialog_singlebutton, null);
        AlertDialog alertDialog = new AlertDialog.Builder(LiveTVDetailActivity.this).create();
        alertDialog.setView(customView);
        TextView txt_title = customView.findViewById(R.id.txt_title);
        TextView txt_message = customView.findViewById(R.id.txt_message);
        txt_title.setText("Error");
        txt_message.setText(msg);

        customView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // Release player
                player.removeListener(LiveTVDetailActivity.this);
                player.release();
                setResult(RESULT_OK);
                finish();
            }
        });
        alertDialog.show();
    } // playerErrorAlert

    // Start overlay handler
    private void startHandler() {
        // The overlay opens only once handler exists and the browsed channel has a non-empty
        // tvgID. It shows that channel's details, and the hide is queued for 5000 ms later.
        if (handler != null) {
            if (tvgID != null)
                if (!tvgID.isEmpty()) {
                    showDetailsWith(tvgID);
                    txt_channel_title.setText(channelName);
                    layout_live_overlay.setVisibility(View.VISIBLE);
                    handler.postDelayed(r_hide_overlay, dark_overlay_time);
                }
        }
    } // startHandler

    // Stop overlay handler
    private void stopHandler() {
        if (handler != null)
            handler.removeCallbacks(r_hide_overlay);
    } // stopHandler

    // API call for record TV
    private void recordTV(final String channelId, final String showName, final String start, final ChannelModel channelModel) {
        // If any of the three values is empty, the activity finishes without a request. An empty
        // show name from the database is one such case.
        if (!channelId.isEmpty() && !showName.isEmpty() && !start.isEmpty()) {
            AndroidNetworking.post(API.LIVETV_RECORD)
                    .addHeaders("Accept", "application/json")
                    .addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode())
                    .addBodyParameter("start", start)
                    .addBodyParameter("channelid", channelId)
                    .addBodyParameter("showname", showName)
                    .setContentType("application/x-www-form-urlencoded")
                    .setPriority(Priority.MEDIUM)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getString("result").equalsIgnoreCase("success")) {
                                // On success, listeners of "ReloadLive" get the menu type and the
                                // channel as JSON.
                                Intent intent = new Intent("ReloadLive");
                                intent.putExtra("Type", type);
                                intent.putExtra("Channel", gson.toJson(channelModel));
                                localBroadcastManager.sendBroadcast(intent);
                            } else {
                                String error = response.getString("error");
                                if (error.equalsIgnoreCase("Your snapp code is invalid")) {
                                    Intent intent = new Intent(LiveTVDetailActivity.this, SnappCodeVerifyActivity.class);
                                    intent.putExtra("KeepState", true);
                                    startActivity(intent);
                                } else
                                    Utils.handleError(LiveTVDetailActivity.this, error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.handleError(LiveTVDetailActivity.this, "LiveTV record result parsing error.");
                        }
                    }
                    // The activity finishes after any response, including a null one or a failed
                    // parse.
                    finish();
                }

                @Override
                public void onError(ANError anError) {
                    if (anError != null)
                        Utils.handleError(LiveTVDetailActivity.this, "Failed LiveTV record.");
                    finish();
                }
            });
        } else
            finish();
    } // recordTV


    private void releasePlayer() {
        player.removeListener(this);
        player.release();
    } // releasePlayer

    private void setUnClickableMode() {
        // Touches are blocked while the exit record request is pending, so the screen cannot be
        // used again before finish.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    } // setUnClickableMode

    /**
     * The index is not bounds-checked here; callers keep it within the list for the current mode.
     * An empty list, or a mode other than EPG or Content, leaves the previous values.
     */
    private void refreshChannelData(int channel_index) {
        // The two modes read different lists, and the channel name comes from getName in EPG mode
        // and from getChannelName in Content mode.
        if (mode.equalsIgnoreCase("EPG")) {
            if (WeivPlayerApp.getArray_live_channel().size() > 0) {
                channelID = String.valueOf(WeivPlayerApp.getArray_live_channel().get(channel_index).getId());
                tvgID = WeivPlayerApp.getArray_live_channel().get(channel_index).getTvg_id();
                channelName = WeivPlayerApp.getArray_live_channel().get(channel_index).getName();
            }
        } else if (mode.equalsIgnoreCase("Content")) {
            if (WeivPlayerApp.getArray_live_content().size() > 0) {
                channelID = String.valueOf(WeivPlayerApp.getArray_live_content().get(channel_index).getId());
                tvgID = WeivPlayerApp.getArray_live_content().get(channel_index).getTvg_id();
                channelName = WeivPlayerApp.getArray_live_content().get(channel_index).getChannelName();
            }
        }
    } // refreshChannelData

    /**
     * This is the only place the playing channel is set: once in onCreate and before each switch
     * request.
     */
    private void refreshPlayingChannelData() {
        play_channelID = channelID;
        play_tvgID = tvgID;
        play_channelName = channelName;
    } // refreshPlayingChannelData

    @Override
    public void onClick(View v) {
        // On TV devices no listeners are set, so this check only guards the same path again.
        if (!WeivPlayerApp.isIsTV()) {
            switch (v.getId()) {
                case R.id.imgBtn_prev_arrow:
                    if (layout_live_overlay.getVisibility() == View.VISIBLE) {
                        if (current_channel_index > 0) {
                            current_channel_index--;
                            refreshChannelData(current_channel_index);
                            // Unlike the D-pad path, the overlay is redrawn here at once for the
                            // newly browsed channel.
                            showDetailsWith(tvgID);
                            txt_channel_title.setText(channelName);
                        }
                    }
                    break;

                case R.id.imgBtn_next_arrow:
                    if (layout_live_overlay.getVisibility() == View.VISIBLE) {
                        if (mode.equalsIgnoreCase("EPG")) {
                            if (current_channel_index < WeivPlayerApp.getArray_live_channel().size() - 1) {
                                current_channel_index++;
                                refreshChannelData(current_channel_index);
                                showDetailsWith(tvgID);
                                txt_channel_title.setText(channelName);
                            }
                        } else if (mode.equalsIgnoreCase("Content")) {
                            if (current_channel_index < WeivPlayerApp.getArray_live_content().size() - 1) {
                                current_channel_index++;
                                refreshChannelData(current_channel_index);
                                showDetailsWith(tvgID);
                                txt_channel_title.setText(channelName);
                            }
                        }
                    }
                    break;

                case R.id.view_channel:
                    if (layout_live_overlay.getVisibility() == View.VISIBLE) { // Play the selected channel
                        // Tapping the channel area starts a switch only when the browsed channel
                        // differs from the one playing.
                        if (!play_channelID.equals(channelID)) {
                            refreshPlayingChannelData();
                            GetChannelPath(channelID, false);
                        }
                    }
                    break;
            }
        }
    } // onClick
}
