/*
 * Runs the main home screen, a vertical list of rows: the first row is the menu bar and the other
 * rows hold the live channels or movies of the selected menu. Content comes from form-encoded POST
 * requests that carry the snapp code as api_token. It is parsed into menu_map per menu, and
 * initialHomeData turns that cache into array_home rows for the adapter, so going back to a menu
 * that was already fetched needs no request. Two Handler timers keep the local database current,
 * refreshing EPG programs and logos every six hours and movie/series data every day, with the last
 * success times kept in shared preferences. Local broadcasts from other screens update the
 * favorite, watching and recommended rows and report remote-control focus, which dispatchKeyEvent
 * uses together with row reordering. The screen also offers search over the database, a settings
 * panel for the clock format and, for pro users, OpenVPN profile import and connection.
 */
package weiv.player.com.activity.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.Constant;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.activity.auth.WaitingActivity;
import weiv.player.com.adapter.CustomSearchAdapter;
import weiv.player.com.adapter.HomeItemAdapter;
import weiv.player.com.adapter.Spinner_Adapter;
import weiv.player.com.db.DatabaseHelper;
import weiv.player.com.enums.Content;
import weiv.player.com.enums.DBKey;
import weiv.player.com.enums.Menu;
import weiv.player.com.enums.Option;
import weiv.player.com.enums.Server;
import weiv.player.com.enums.VPNFileTypes;
import weiv.player.com.interfaces.ContentButtonFocusListener;
import weiv.player.com.interfaces.MenuClickListener;
import weiv.player.com.interfaces.MenuOptionClickListener;
import weiv.player.com.interfaces.RequestCodes;
import weiv.player.com.interfaces.SearchItemSelectLitener;
import weiv.player.com.interfaces.UnfoldStateListener;
import weiv.player.com.model.ChannelModel;
import weiv.player.com.model.ContentModel;
import weiv.player.com.model.EPGModel;
import weiv.player.com.model.HomeColumnModel;
import weiv.player.com.model.LiveTVGroupModel;
import weiv.player.com.model.MediaModel;
import weiv.player.com.model.MenuModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.model.OptionModel;
import weiv.player.com.model.ProgramModel;
import weiv.player.com.model.PrologoModel;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

/**
 * Listens to its own widgets and to VpnStatus: menu clicks from the adapter, clicks on the
 * settings rows and the search button, the clock radio group, the VPN switch (the CompoundButton
 * overload), the server spinner, and OpenVPN state and byte-count callbacks. The last two
 * listeners are only registered in setupVPNServices.
 */
public class HomeActivity extends AppCompatActivity implements MenuClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, VpnStatus.StateListener, VpnStatus.ByteCountListener {
    /**
     * Shows one HomeColumnModel per row from array_home. Position 0 is the menu row, so the row
     * loops in the update handlers and the move bounds in dispatchKeyEvent start at 1.
     */
    RecyclerView home_recyclerView;
    /**
     * Spinner HUD that the user cannot cancel. It is shown and dismissed only through posts to the
     * UI thread, so request callbacks and worker threads can call startProgress and stopProgress
     * directly.
     */
    KProgressHUD progressHUD;
    HomeItemAdapter home_adapter;

    ConstraintLayout layout_search;
    ConstraintLayout layout_settings;

    /**
     * Set in setLocalBroadCastReceiver, which onCreate runs before any key event, click or request
     * callback can send a broadcast through it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Created in onCreate before setupSearchUI reads from it, and closed in onDestroy. The async
     * tasks write EPG, logo and movie/series data through it.
     */
    DatabaseHelper databaseHelper;

    private EditText edt_search_title;
    private ImageButton btn_search;

    private Spinner_Adapter spinner_adapter;
    private CustomSearchAdapter search_adapter;
    private RecyclerView search_recyclerView;

    /**
     * Cache of fetched content keyed by menu name. Each value is a LinkedHashMap from a content
     * key, such as Favorites or Recommended, to an ArrayList of ChannelModel for live menus or of
     * MovieItemModel for movies and series. onMenuItemClick checks it to skip a request, and the
     * broadcast handlers edit it in place.
     */
    LinkedHashMap<String, Object> menu_map;

    // settings_layout
    private View view_settings_clock;

    private View view_settings_vpn;
    private View view_settings_vpn_state;
    private View view_settings_launch;

    private SwitchCompat switch_launch_state;
    private ProgressBar progress_vpn_state;
    private Spinner spinner_vpn;
    private SwitchCompat switch_vpn_state;
    private RadioGroup radioGroup_clock;

    private Button btn_application;
    private Button btn_wifi_settings;
    private Button btn_system_settings;

    /**
     * index_move tracks the row being reordered: in move mode that row sits at array_home index
     * index_move - 1 (see dispatchKeyEvent). index_current and index_prev are written by
     * onButtonFocused.
     */
    int index_move = 0;
    int index_current = 0;
    int index_prev = 0;
    int temp_menu_index = 0;

    /**
     * While true, DPAD up and down swap rows in array_home. enableMoveState sets it; CENTER, ENTER
     * or finishMoveState clear it.
     */
    boolean isMoveState = false;
    /**
     * Set when a row's content button gains focus. The next DPAD up or down hides the previous
     * row's navigate and unfold buttons and clears the flag.
     */
    boolean isOptionMode = false;

    /**
     * Turns true once a server response has produced rows. The end of an EPG update rebuilds rows
     * or dismisses the HUD only after that point, because before it the first initHomePage has not
     * yet run.
     */
    boolean isReadyInitialData = false;
    boolean isRequiredDBUpdate = false;

    /**
     * Filled by the Is_Last_Menu and Focused_Content broadcasts, each receiver clearing the
     * other's focus flag. dispatchKeyEvent reads all three on TV.
     */
    boolean isLastMenu = false;
    boolean isFocusedContent = false;
    boolean isFocusedMenu = false;

    /**
     * Six hours: 1000 * 60 * 60 * 6 = 21,600,000 ms. The product is computed as an int before
     * widening to long, which works because it stays below 2,147,483,647.
     */
    long epg_update_time = (1000 * 60 * 60 * 6);
    /**
     * 24 hours: 1000 * 60 * 60 * 24 = 86,400,000 ms, also within int range for the same int
     * product.
     */
    long media_update_time = (1000 * 60 * 60 * 24);

    Gson gson = new Gson();

    /**
     * Name of the menu whose rows are on screen. The broadcast handlers compare it with the menu
     * type they receive to decide whether visible rows must change, and a finished EPG update
     * rebuilds the rows for it.
     */
    String temp_menu_name = Menu.LiveTV.toString();

    /**
     * Scratch lists that the async tasks clear and fill on their background threads before handing
     * them to the database helper.
     */
    ArrayList<EPGModel> array_epg = new ArrayList<>();
    ArrayList<PrologoModel> array_logos = new ArrayList<>();
    ArrayList<MovieItemModel> array_movies = new ArrayList<>();
    ArrayList<MovieItemModel> array_series = new ArrayList<>();

    /**
     * Rows for the home adapter, rebuilt by initialHomeData with the menu row first. Moving rows
     * reorders this list, and the final order is stored in WeivPlayerApp.
     */
    ArrayList<HomeColumnModel> array_home = new ArrayList<>();

    /**
     * Holds MenuModel objects typed as Object, so the list can serve directly as the menu row's
     * column list.
     */
    ArrayList<Object> array_menu = new ArrayList<>();
    /**
     * Option models from the home response's Subcategories array; getOption finds the one for a
     * row by its name.
     */
    ArrayList<OptionModel> array_option = new ArrayList<>();

    /**
     * The local receivers registered in setLocalBroadCastReceiver, unregistered in onDestroy.
     */
    ArrayList<BroadcastReceiver> array_receivers = new ArrayList<>();

    /**
     * Created in updateDatabase and set to null in onDestroy. After that, startEPGUpdateHandler
     * and startMediaUpdateHandler post nothing.
     */
    Handler handler_epg_update;
    Runnable runnable_epg_update;

    Handler handler_media_update;
    Runnable runnable_media_update;

    /**
     * array_media is the full movie/series list shown by the search adapter. The three searched
     * lists are rebuilt on each text change, with movies before series.
     */
    ArrayList<MediaModel> array_media = new ArrayList<>();
    ArrayList<MediaModel> array_media_searched = new ArrayList<>();
    ArrayList<MediaModel> array_searched_movie = new ArrayList<>();
    ArrayList<MediaModel> array_searched_serie = new ArrayList<>();

    /**
     * Placeholder name for the first spinner entry and its dummy profile; isValid refuses a
     * profile with this name.
     */
    private String str_hint = "Select Server";

    /**
     * Binder to the OpenVPN service, set between onServiceConnected and onServiceDisconnected.
     * disconnectVPN only stops the VPN through it while it is set.
     */
    private IOpenVPNServiceInternal mService;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    /**
     * Profile chosen in the spinner or restored from the saved UUID. Because it is static, it
     * outlives this activity instance.
     */
    public static VpnProfile mVpnProfile;

    private String mProfileUUID = "";

    /**
     * mCountryList and mProfileList are filled in step, one name and one profile per entry, so a
     * spinner position indexes both. serverList holds the seven servers whose configs
     * startImportTask downloads.
     */
    private ArrayList<VpnProfile> mProfileList = new ArrayList<>();
    private ArrayList<String> mCountryList = new ArrayList<>();
    private ArrayList<String> serverList = new ArrayList<>(Arrays.asList(Server.USA.toString(), Server.CANADA.toString(), Server.GERMANY.toString(), Server.UK.toString(), Server.SINGAPORE.toString(), Server.HOLLAND.toString(), Server.INDIA.toString()));

    /**
     * Sets up the views and the HUD and opens the database. It then builds the search and settings
     * panels before registering receivers and starting the home request and the update timers. The
     * VPN part runs only for pro users, so other users keep a disabled switch and a spinner with
     * no listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        home_recyclerView = findViewById(R.id.home_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        home_recyclerView.setLayoutManager(linearLayoutManager);

        layout_search = findViewById(R.id.layout_search);
        layout_settings = findViewById(R.id.layout_settings);

        progressHUD = KProgressHUD.create(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHUD.setCancellable(false);

        // Must come before setupSearchUI, which queries the database straight away.
        databaseHelper = new DatabaseHelper(this);
        menu_map = new LinkedHashMap<>();

        setupSearchUI();
        setupSettingsUI();
        setLocalBroadCastReceiver();
        getHomeData();
        updateDatabase();

        if (isProUser()) {
            setupVPNServices();
        }
    }

    /**
     * Loads the full media list for the search adapter and wires the search field so that each
     * edit reruns the movie and series queries with the typed text. Choosing a result goes to
     * getMediaDetails.
     */
    private void setupSearchUI() {
        array_media.clear();
        array_media.addAll(databaseHelper.getMovieSerieData());

        btn_search = findViewById(R.id.imgBtn_search);
        btn_search.setOnClickListener(this);

        edt_search_title = findViewById(R.id.edt_search);
        edt_search_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after each edit: the movie and series results for the new text replace the
            // searched lists and are pushed to the adapter, movies first.
            @Override
            public void afterTextChanged(Editable s) {
                String str_search = s.toString();
                array_media_searched.clear();
                array_searched_movie.clear();
                array_searched_serie.clear();
                array_searched_movie.addAll(databaseHelper.getMovieData(str_search));
                array_searched_serie.addAll(databaseHelper.getSerieData(str_search));
                array_media_searched.addAll(array_searched_movie);
                array_media_searched.addAll(array_searched_serie);
                search_adapter.refresh(array_media_searched);
                // Makes the search button focusable after each edit so the remote can move to it
                // from the field.
                btn_search.setFocusable(true);
            }
        });

        search_recyclerView = findViewById(R.id.search_recyclerView);
        // The adapter starts on array_media, the full list from getMovieSerieData, not on the
        // searched lists.
        search_adapter = new CustomSearchAdapter(this, array_media, new SearchItemSelectLitener() {
            @Override
            public void onSelectSearchTitle(MediaModel mediaModel) {
                getMediaDetails(mediaModel);
            }
        });
        search_recyclerView.setAdapter(search_adapter);
        // Fills the searched lists once, passing "%" to both queries. They are not given to the
        // adapter here, so it shows array_media until the first edit.
        array_media_searched.clear();
        array_searched_movie.clear();
        array_searched_serie.clear();
        array_searched_movie.addAll(databaseHelper.getMovieData("%"));
        array_searched_serie.addAll(databaseHelper.getSerieData("%"));
        array_media_searched.addAll(array_searched_movie);
        array_media_searched.addAll(array_searched_serie);
    }

    /**
     * Each settings row is clickable, and onClick moves focus into that row's control. The clock
     * choice is restored from preferences, and the VPN switch starts disabled.
     */
    private void setupSettingsUI() {
        view_settings_clock = findViewById(R.id.view_settings_clock);
        view_settings_clock.setOnClickListener(this);

        view_settings_vpn = findViewById(R.id.view_settings_vpn);
        view_settings_vpn.setOnClickListener(this);

        view_settings_vpn_state = findViewById(R.id.view_settings_vpn_state);
        view_settings_vpn_state.setOnClickListener(this);

        progress_vpn_state = findViewById(R.id.progress_vpn_state);

        view_settings_launch = findViewById(R.id.view_settings_launch);
        view_settings_launch.setOnClickListener(this);

        radioGroup_clock = findViewById(R.id.radioGroup_time_mode);
        radioGroup_clock.setOnCheckedChangeListener(this);
        // Reads ClockType, defaulting to HOURS_24; any other stored value leaves the group
        // unchecked. Because the listener is attached first, check() calls onCheckedChanged. That
        // call saves the same value again and skips the clock refresh while home_adapter is still
        // null.
        String str_type = SharePrefUtil.getString(this, "ClockType", Constant.HOURS_24);
        if (str_type.equals(Constant.HOURS_24)) {
            radioGroup_clock.check(R.id.hours24);
        } else if (str_type.equals(Constant.HOURS_12)) {
            radioGroup_clock.check(R.id.hours12);
        }

        spinner_vpn = findViewById(R.id.spinner_vpn);
        // Backed by mCountryList, which stays empty until setupVPNServices fills it.
        spinner_adapter = new Spinner_Adapter(this, mCountryList);
        spinner_vpn.setAdapter(spinner_adapter);

        switch_vpn_state = findViewById(R.id.switch_vpn_state);
        // Only setupVPNServices enables the switch, so non-pro users cannot toggle it.
        switch_vpn_state.setEnabled(false);

        btn_application = findViewById(R.id.btn_application);
        btn_application.setOnClickListener(this);

        btn_wifi_settings = findViewById(R.id.btn_wifi_settings);
        btn_wifi_settings.setOnClickListener(this);

        btn_system_settings = findViewById(R.id.btn_system_settings);
        btn_system_settings.setOnClickListener(this);
    }

    /**
     * Registers five local receivers, each through Utils.registerReceiver with its action name,
     * collecting them in array_receivers. The two movie receivers update menu_map on a new thread.
     * The live and focus receivers do their work in onReceive itself.
     */
    private void setLocalBroadCastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        BroadcastReceiver receiver_refresh_movie = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str_type = intent.getStringExtra("Type");
                String str_favorite = intent.getStringExtra("Favorite");

                // The Movie extra is JSON for a MovieItemModel. The update runs on a new thread
                // with ReloadMovie as its action, so update_home_movies_data moves the movie to
                // the front of Watching and also applies any Favorite value.
                final MovieItemModel movieItemModel = gson.fromJson(intent.getStringExtra("Movie"), MovieItemModel.class);
                Thread thread_update = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        update_home_movies_data(str_favorite, "ReloadMovie", str_type, movieItemModel);
                    }
                };
                thread_update.start();
            }
        };

        BroadcastReceiver receiver_favorite_state = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str_type = intent.getStringExtra("Type");
                String str_favorite = intent.getStringExtra("Favorite");
                final MovieItemModel movieItemModel = gson.fromJson(intent.getStringExtra("Movie"), MovieItemModel.class);
                // Does nothing when Favorite is empty. Otherwise the empty action passed below
                // limits update_home_movies_data to the favorite change.
                if (!str_favorite.isEmpty()) {
                    Thread thread_update = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            update_home_movies_data(str_favorite, "", str_type, movieItemModel);
                        }
                    };
                    thread_update.start();
                }
            }
        };

        BroadcastReceiver receiver_live_refresh = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str_menu_type = intent.getStringExtra("Type");
                ChannelModel channelModel = gson.fromJson(intent.getStringExtra("Channel"), ChannelModel.class);
                // Moves the channel to the front of the Recommended list for that menu and, when
                // that menu is displayed, rebuilds the rows.
                update_home_live_data(str_menu_type, channelModel);
            }
        };

        BroadcastReceiver receiver_is_last_menu = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records that the last menu item has focus. DPAD up then hands focus to settings,
                // and DPAD right reports isFocusedContent.
                isLastMenu = intent.getBooleanExtra("Is_Last_Menu", false);
                isFocusedContent = false;
                isFocusedMenu = true;
            }
        };

        BroadcastReceiver receiver_is_content = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                isFocusedContent = intent.getBooleanExtra("Focused_Content", false);
                isFocusedMenu = false;
            }
        };

        Utils.registerReceiver(this, array_receivers, receiver_refresh_movie, "ReloadMovie");
        Utils.registerReceiver(this, array_receivers, receiver_favorite_state, "FavoriteState");
        Utils.registerReceiver(this, array_receivers, receiver_live_refresh, "ReloadLive");
        Utils.registerReceiver(this, array_receivers, receiver_is_last_menu, "Is_Last_Menu");
        Utils.registerReceiver(this, array_receivers, receiver_is_content, "Focused_Content");
    }

    /**
     * Schedules both refreshes from the stored success times. With no stored time the fetch runs
     * now; otherwise it waits for the rest of the period, or runs now if the period has passed.
     * Example, taking Utils.getTimeDiff as elapsed ms, as the subtraction does: media updated 20
     * hours ago gives 86,400,000 - 72,000,000 = 14,400,000 ms, which is four hours.
     */
    private void updateDatabase() {
        handler_epg_update = new Handler();
        runnable_epg_update = new Runnable() {
            @Override
            public void run() {
                getEPGPRO();
            }
        };

        handler_media_update = new Handler();
        runnable_media_update = new Runnable() {
            @Override
            public void run() {
                getMovieSeriesData();
            }
        };

        long long_media_time = SharePrefUtil.getLong(this, "MediaUpdatedTime", 0);
        long long_epg_time = SharePrefUtil.getLong(this, "EPGUpdatedTime", 0);
        if (long_media_time == 0) {
            getMovieSeriesData();
        } else {
            long long_diff_time = Utils.getTimeDiff(long_media_time);
            long long_next_time = media_update_time - long_diff_time;
            if (long_next_time > 0) {
                // Posted on the media handler, so onDestroy removes it with the periodic one.
                handler_media_update.postDelayed(runnable_media_update, long_next_time);
            } else {
                getMovieSeriesData();
            }
        }

        // Same rule for EPG with the six-hour period. For example, an update stored 7 hours ago
        // gives a negative delay, so getEPGPRO runs at once.
        if (long_epg_time == 0) {
            getEPGPRO();
        } else {
            long long_diff_time = Utils.getTimeDiff(long_epg_time);
            long long_next_time = epg_update_time - long_diff_time;
            if (long_next_time > 0) {
                handler_epg_update.postDelayed(runnable_epg_update, long_next_time);
            } else {
                getEPGPRO();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OPTION_MENU is the request code initHomePage uses to open MenuOptionsActivity. On TV, a
        // confirmed change reloads the menu row from the application's menu list.
        if (requestCode == RequestCodes.OPTION_MENU) {
            if (resultCode == RESULT_OK) {
                if (WeivPlayerApp.isIsTV()) {
                    array_menu.clear();
                    array_menu.addAll(WeivPlayerApp.getmInstance().getArray_menu());
                    // Row 0 is the menu row built by initialHomeData, so its list is replaced in
                    // place and only the menu is redrawn.
                    array_home.get(0).setCol_arraylist(array_menu);
                    home_adapter.refreshMenu(array_menu);
                }
            }
        } else if (requestCode == RequestCodes.CONTENT) {
            Log.e("ContentModel-->", "ContentModel");
        } else {
            Log.e("Other-->", "else");
        }
    }

    /**
     * Acts only on key-up events and always returns the super result, so normal focus handling
     * still runs. The cases add row moving in move mode and, on TV, Focus_State broadcasts.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isOptionMode) {
                        invisibleNavigate();
                        isOptionMode = false;
                    }
                    if (isMoveState) {
                        // Moves the row down one place: it sits at index_move - 1 and swaps with
                        // the row below. Example with 5 rows and index_move 2: rows 1 and 2 swap
                        // and index_move becomes 3. At index_move 5 the size check stops it, so
                        // the last possible swap is rows 3 and 4.
                        if (index_move < array_home.size()) {
                            Collections.swap(array_home, index_move - 1, index_move);
                            home_recyclerView.smoothScrollToPosition(++index_move);
                            home_adapter.updateHome(array_home, isMoveState, index_move, false);
                        }
                    }

                    if (WeivPlayerApp.isIsTV()) {
                        Intent intent = new Intent("Focus_State");
                        intent.putExtra("Focus_State", true);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isOptionMode) {
                        invisibleNavigate();
                        isOptionMode = false;
                    }
                    if (isMoveState) {
                        // Moves the row up one place by swapping index_move - 1 with index_move -
                        // 2. Requiring index_move > 2 makes the last swap rows 2 and 1, so the
                        // moving row never crosses the menu row at 0.
                        if (index_move > 2) {
                            Collections.swap(array_home, index_move - 1, index_move - 2);
                            home_recyclerView.smoothScrollToPosition(--index_move);
                            home_adapter.updateHome(array_home, isMoveState, index_move, false);
                        }
                    }
                    if (WeivPlayerApp.isIsTV()) {
                        Intent intent = new Intent("Focus_State");
                        // Pressing up on the last menu item while the menu has focus sends
                        // Focus_State false plus Focus_Settings, then clears isLastMenu so the
                        // next press sends true again.
                        if (isLastMenu) {
                            if (isFocusedMenu) {
                                intent.putExtra("Focus_State", false);
                                Intent intent_focus_settings = new Intent("Focus_Settings");
                                localBroadcastManager.sendBroadcast(intent_focus_settings);
                                isLastMenu = false;
                            } else {
                                intent.putExtra("Focus_State", true);
                            }
                        } else {
                            intent.putExtra("Focus_State", true);
                        }
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (WeivPlayerApp.isIsTV()) {
                        Intent intent = new Intent("Focus_State");
                        intent.putExtra("Focus_State", true);
                        localBroadcastManager.sendBroadcast(intent);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (WeivPlayerApp.isIsTV()) {
                        if (isLastMenu) {
                            Intent intent = new Intent("Focus_State");
                            // Pressing right on the last menu item reports whether content had
                            // focus; in any other position no broadcast is sent.
                            intent.putExtra("Focus_State", isFocusedContent);

                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // CENTER and ENTER end move mode the same way finishMoveState does: they store
                    // the order in WeivPlayerApp, redraw with the final flag and let rows take
                    // focus again.
                    if (isMoveState) {
                        isMoveState = false;
                        WeivPlayerApp.getmInstance().setArray_home(array_home);
                        home_adapter.updateHome(array_home, isMoveState, index_move, true);
                        home_recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (isMoveState) {
                        isMoveState = false;
                        WeivPlayerApp.getmInstance().setArray_home(array_home);
                        home_adapter.updateHome(array_home, isMoveState, index_move, true);
                        home_recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onMenuItemClick(final String str_menu_name, int index_c_menu) {
        if (!WeivPlayerApp.isIsTV()) {
            Intent intent = new Intent("menu_has_focus");
            localBroadcastManager.sendBroadcast(intent);
        }

        // temp_menu_name changes before the thread runs, even for names the thread ignores, and
        // the broadcast handlers rely on it to find the displayed menu.
        temp_menu_index = index_c_menu;
        temp_menu_name = str_menu_name;

        Thread thread_get = new Thread() {
            @Override
            public void run() {
                super.run();
                if (str_menu_name.equals(Menu.LiveTV.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.LiveTV.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.LiveTV.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.LiveTV.toString());
                        if (menu_map.containsKey(Menu.LiveTV.toString())) {
                            initialHomeData(Menu.LiveTV.toString());
                        } else {
                            getMenuData(Menu.LiveTV.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.Sports.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.Sports.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.Sports.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.Sports.toString());
                        if (menu_map.containsKey(Menu.Sports.toString())) {
                            initialHomeData(Menu.Sports.toString());
                        } else {
                            getMenuData(Menu.Sports.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.Adult.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.Adult.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.Adult.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.Adult.toString());
                        if (menu_map.containsKey(Menu.Adult.toString())) {
                            initialHomeData(Menu.Adult.toString());
                        } else {
                            getMenuData(Menu.Adult.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.RT247.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.RT247.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.RT247.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.RT247.toString());
                        if (menu_map.containsKey(Menu.RT247.toString())) {
                            initialHomeData(Menu.RT247.toString());
                        } else {
                            getMenuData(Menu.RT247.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.LiveMovies.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.LiveMovies.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.LiveMovies.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.LiveMovies.toString());
                        if (menu_map.containsKey(Menu.LiveMovies.toString())) {
                            initialHomeData(Menu.LiveMovies.toString());
                        } else {
                            getMenuData(Menu.LiveMovies.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.Music.toString())) {
                    if (WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.Music.toString())) {
                        Intent intent = new Intent(HomeActivity.this, LiveTVActivity.class);
                        intent.putExtra("MenuName", Menu.Music.toString());
                        startActivity(intent);
                    } else {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.Music.toString());
                        if (menu_map.containsKey(Menu.Music.toString())) {
                            initialHomeData(Menu.Music.toString());
                        } else {
                            getMenuData(Menu.Music.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.Movies.toString())) {
                    if (!WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.Movies.toString())) {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.Movies.toString());
                        if (menu_map.containsKey(Menu.Movies.toString())) {
                            initialHomeData(Menu.Movies.toString());
                        } else {
                            getMenuData(Menu.Movies.toString());
                        }
                    }
                } else if (str_menu_name.equals(Menu.Series.toString())) {
                    if (!WeivPlayerApp.getmInstance().getActive_Menu().equals(Menu.Series.toString())) {
                        WeivPlayerApp.getmInstance().setActive_Menu(Menu.Series.toString());
                        if (menu_map.containsKey(Menu.Series.toString())) {
                            initialHomeData(Menu.Series.toString());
                        } else {
                            getMenuData(Menu.Series.toString());
                        }
                    }
                }
            }
        };

        thread_get.start();
    }

    @Override
    public void onBackPressed() {
        if (layout_search.getVisibility() == View.VISIBLE) {
            layout_search.setVisibility(View.GONE);
        } else if (layout_settings.getVisibility() == View.VISIBLE) {
            layout_settings.setVisibility(View.GONE);
        } else {
            Utils.showExitAlert(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        stopProgress();
        Utils.unregisterReceivers(this, array_receivers);
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        databaseHelper.closeDatabase();
        stopEPGUpdateHandler();
        handler_epg_update = null;

        stopMediaUpdateHandler();
        handler_media_update = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgBtn_search) {
            handleSearch();
        } else if (v.getId() == R.id.view_settings_clock) {
            radioGroup_clock.requestFocus();
        } else if (v.getId() == R.id.view_settings_vpn) {
            if (isProUser()) {
                spinner_vpn.requestFocus();
            } else {
                showAlertForVPN();
            }
        } else if (v.getId() == R.id.view_settings_vpn_state) {
            if (isProUser()) {
                switch_vpn_state.requestFocus();
            } else {
                showAlertForVPN();
            }
        } else if (v.getId() == R.id.view_settings_launch) {
            // no action for the launch setting
        } else if (v.getId() == R.id.btn_application) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        } else if (v.getId() == R.id.btn_wifi_settings) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (v.getId() == R.id.btn_system_settings) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isValid(mVpnProfile)) {
            mVpnProfile.mUsername = WeivPlayerApp.getVPN_UserName();
            mVpnProfile.mPassword = WeivPlayerApp.getVPN_Password();
            if (isChecked) {
                startVPN(mVpnProfile);
                onChangeUIStatus(true);
            } else {
                disconnectVPN();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.hours12) {
            SharePrefUtil.saveString(this, "ClockType", Constant.HOURS_12);
            if (home_adapter != null) {
                home_adapter.refreshClock(Constant.HOURS_12);
            }
        } else if (checkedId == R.id.hours24) {
            SharePrefUtil.saveString(this, "ClockType", Constant.HOURS_24);
            if (home_adapter != null) {
                home_adapter.refreshClock(Constant.HOURS_24);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mProfileList.size() <= position) return;
        removeProfile(mVpnProfile);
        mVpnProfile = mProfileList.get(position);
        saveProfile();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str_state = "";
                int int_state = 0;
                switch (state) {
                    case "CONNECTING":
                        str_state = "Connecting...";
                        int_state = 1;
                        break;
                    case "WAIT":
                        str_state = "Waiting for server reply";
                        int_state = 2;
                        break;
                    case "AUTH":
                        str_state = "Authenticating...";
                        int_state = 3;
                        break;
                    case "GET_CONFIG":
                        str_state = "Getting configuration...";
                        int_state = 4;
                        break;
                    case "ASSIGN_IP":
                        str_state = "Assigning ip address...";
                        int_state = 5;
                        break;
                    case "ADD_ROUTES":
                        str_state = "Adding routes...";
                        int_state = 6;
                        break;
                    case "CONNECTED":
                        str_state = "Connected";
                        int_state = 7;
                        break;
                    case "DISCONNECTED":
                        str_state = "Disconnected";
                        int_state = 0;
                        break;
                    case "RECONNECTING":
                        str_state = "Reconnecting...";
                        int_state = 1;
                        break;
                    case "EXITING":
                        str_state = "Exiting...";
                        int_state = 5;
                        break;
                    case "RESOLVE":
                        str_state = "Resolving...";
                        int_state = 3;
                        break;
                    case "TCP_CONNECT":
                        str_state = "Connecting...";
                        int_state = 1;//Connecting
                        break;
                    case "CONNECTRETRY":
                        str_state = "Waiting...";
                        int_state = 0;
                        break;
                    case "NOPROCESS":
                        str_state = "Disconnected";
                        int_state = 0;
                        onChangeUIStatus(false);
                        break;
                    case "USER_VPN_PERMISSION_CANCELLED":
                        str_state = "Disconnected";
                        int_state = 0;
                        onChangeUIStatus(false);
                        break;
                    default:
                        str_state = "Disconnected";
                        break;
                }

                Log.e(str_state, "--------->" + int_state);
                progress_vpn_state.setProgress(int_state);
            }
        });
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    /**
     * Fetches the menus, the options and the first menu's content. Menus keep the server order
     * unless a saved order exists; in that case the saved order is kept, trimmed to the server's
     * menus and extended with new ones. An empty menu list sends the user to WaitingActivity and
     * closes this screen.
     */
    private void getHomeData() {
        isReadyInitialData = false;
        stopProgress();
        startProgress();
        // Form POST carrying the snapp code as api_token and a UTC timestamp.
        AndroidNetworking.post(API.GET_HOME_DATA_URL).addHeaders("Accept", "application/json").addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode()).addBodyParameter("timestamp", Utils.getUTCTime()).setContentType("application/x-www-form-urlencoded").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (!array_menu.isEmpty()) {
                        array_menu.clear();
                    }

                    if (!array_option.isEmpty()) {
                        array_option.clear();
                    }
                    try {
                        String str_result = response.getString("result");
                        if (str_result.equalsIgnoreCase("success")) {

                            JSONArray menuArray = response.getJSONArray("Menu");
                            array_menu = gson.fromJson(menuArray.toString(), new TypeToken<ArrayList<MenuModel>>() {
                            }.getType());
                            // A null or empty Menu_Array preference means the server's menu order
                            // is used as it is.
                            String str_saved_menu = SharePrefUtil.getString(HomeActivity.this, "Menu_Array", null);

                            JSONArray sbcArray = response.getJSONArray("Subcategories");
                            array_option = gson.fromJson(sbcArray.toString(), new TypeToken<ArrayList<OptionModel>>() {
                            }.getType());

                            WeivPlayerApp.getmInstance().setArray_option(array_option);

                            if (str_saved_menu == null || str_saved_menu.isEmpty()) {

                                WeivPlayerApp.getmInstance().setArray_menu(array_menu);
                                if (!array_menu.isEmpty()) {
                                    WeivPlayerApp.getmInstance().setActive_Menu(((MenuModel) array_menu.get(0)).getName());
                                    temp_menu_name = ((MenuModel) array_menu.get(0)).getName();
                                }
                                // MenuName says which menu's content came with this response, and
                                // that content is parsed by type. Live menus also supply channel
                                // groups, while Apps, Kodi or Gaming produce only the menu row.
                                String str_menu_name = response.getString("MenuName");

                                if (array_menu.size() == 0) {
                                    stopProgress();
                                    Intent intent_waiting = new Intent(HomeActivity.this, WaitingActivity.class);
                                    intent_waiting.putExtra("KeepState", false);
                                    startActivity(intent_waiting);
                                    finish();
                                } else {
                                    if (str_menu_name.equalsIgnoreCase(Menu.LiveTV.toString()) || str_menu_name.equalsIgnoreCase(Menu.Sports.toString()) || str_menu_name.equalsIgnoreCase(Menu.Adult.toString()) || str_menu_name.equalsIgnoreCase(Menu.RT247.toString()) || str_menu_name.equalsIgnoreCase(Menu.LiveMovies.toString()) || str_menu_name.equalsIgnoreCase(Menu.Music.toString())) {
                                        getSetLiveContentDataWith(response, str_menu_name);
                                        getSetArrayGroupWith(response, str_menu_name);
                                    } else if (str_menu_name.equalsIgnoreCase(Menu.Movies.toString()) || str_menu_name.equalsIgnoreCase(Menu.Series.toString())) {
                                        getSetMovieContentDataWith(response, str_menu_name);
                                    } else if (str_menu_name.equalsIgnoreCase(Menu.Apps.toString()) || str_menu_name.equalsIgnoreCase(Menu.Kodi.toString()) || str_menu_name.equalsIgnoreCase(Menu.Gaming.toString())) {
                                        Log.e("Menu--->", "Apps and Kodi");
                                    }
                                    isReadyInitialData = true;
                                    initialHomeData(str_menu_name);
                                }
                            } else {
                                // Merges the saved order with the server's list, comparing names
                                // without regard to case. Example: saved Movies, LiveTV, Music
                                // against server LiveTV, Movies, Series becomes Movies, LiveTV
                                // once Music is dropped, and then Series is appended.
                                ArrayList<Object> array_s_menu = gson.fromJson(str_saved_menu, new TypeToken<ArrayList<MenuModel>>() {
                                }.getType());
                                ArrayList<Object> array_temp_menu = new ArrayList<>();
                                array_temp_menu.addAll(array_s_menu);

                                // drop saved menus the server no longer lists
                                for (Object obj_saved_menu : array_s_menu) {
                                    boolean is_contain = false;
                                    String str_saved_menu_name = ((MenuModel) obj_saved_menu).getName();
                                    for (Object obj_all_menu : array_menu) {
                                        String str_menu_name = ((MenuModel) obj_all_menu).getName();
                                        if (str_saved_menu_name.equalsIgnoreCase(str_menu_name)) {
                                            is_contain = true;
                                        }
                                    }
                                    if (!is_contain) {
                                        array_temp_menu.remove(obj_saved_menu);
                                    }
                                }

                                // append server menus that were not saved yet
                                for (Object obj_all_menu : array_menu) {
                                    boolean is_save = false;
                                    String str_menu_name = ((MenuModel) obj_all_menu).getName();
                                    for (Object obj_saved_menu : array_s_menu) {
                                        String str_saved_menu_name = ((MenuModel) obj_saved_menu).getName();
                                        if (str_menu_name.equalsIgnoreCase(str_saved_menu_name)) {
                                            is_save = true;
                                        }
                                    }
                                    if (!is_save) {
                                        array_temp_menu.add(obj_all_menu);
                                    }
                                }

                                if (array_temp_menu.size() == 0) {
                                    stopProgress();
                                    Intent intent_waiting = new Intent(HomeActivity.this, WaitingActivity.class);
                                    intent_waiting.putExtra("KeepState", false);
                                    startActivity(intent_waiting);
                                    finish();
                                } else {
                                    WeivPlayerApp.getmInstance().setArray_menu(array_temp_menu);
                                    MenuModel menuModel = (MenuModel) array_temp_menu.get(0);
                                    WeivPlayerApp.getmInstance().setActive_Menu(menuModel.getName());
                                    temp_menu_name = menuModel.getName();

                                    // The content carried by this response, under its MenuName, is
                                    // used only when the first merged menu is LiveTV; any other
                                    // first menu is fetched with getMenuData.
                                    if (menuModel.getName().equalsIgnoreCase(Menu.LiveTV.toString())) {
                                        String str_menu_name = response.getString("MenuName");
                                        getSetLiveContentDataWith(response, str_menu_name);
                                        getSetArrayGroupWith(response, str_menu_name);
                                        isReadyInitialData = true;
                                        initialHomeData(str_menu_name);
                                    } else {
                                        getMenuData(menuModel.getName());
                                    }
                                }
                            }
                        } else {
                            // Non-success responses go to handleErrorMessage, which may switch to
                            // the code entry or the waiting screen.
                            stopProgress();
                            String str_error = response.getString("error");
                            handleErrorMessage(str_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopProgress();
                    }
                } else {
                    stopProgress();
                }
            }

            @Override
            public void onError(ANError anError) {
                stopProgress();
            }
        });
    }

    /**
     * Fetches the content of one menu and builds its rows. Unlike getHomeData, result must equal
     * success exactly. Content is cached under the MenuName the server returns, but rows are built
     * for the requested str_menu, so the two names must match exactly for initialHomeData to find
     * the content.
     */
    private void getMenuData(final String str_menu) {
        stopProgress();
        startProgress();
        AndroidNetworking.post(API.GET_MENU_DATA_URL).addHeaders("Accept", "application/json").addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode()).addBodyParameter("timestamp", Utils.getUTCTime()).addBodyParameter("menu", str_menu).setContentType("application/x-www-form-urlencoded").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    try {
                        String str_result = response.getString("result");
                        if (str_result.equals("success")) {
                            String str_menu_name = response.getString("MenuName");

                            if (str_menu_name.equalsIgnoreCase(Menu.LiveTV.toString()) || str_menu_name.equalsIgnoreCase(Menu.Sports.toString()) || str_menu_name.equalsIgnoreCase(Menu.Adult.toString()) || str_menu_name.equalsIgnoreCase(Menu.RT247.toString()) || str_menu_name.equalsIgnoreCase(Menu.LiveMovies.toString()) || str_menu_name.equalsIgnoreCase(Menu.Music.toString())) {
                                getSetLiveContentDataWith(response, str_menu_name);
                                getSetArrayGroupWith(response, str_menu_name);
                            } else if (str_menu_name.equalsIgnoreCase(Menu.Movies.toString()) || str_menu_name.equalsIgnoreCase(Menu.Series.toString())) {
                                getSetMovieContentDataWith(response, str_menu_name);
                            } else if (str_menu_name.equalsIgnoreCase(Menu.Apps.toString()) || str_menu_name.equalsIgnoreCase(Menu.Kodi.toString()) || str_menu_name.equalsIgnoreCase(Menu.Gaming.toString())) {
                                Log.e("Menu--->", "Apps and Kodi");
                            }
                            // isReadyInitialData turns true before the rows are built, so a later
                            // EPG completion rebuilds them.
                            isReadyInitialData = true;
                            initialHomeData(str_menu);
                        } else {
                            stopProgress();
                            String str_error = response.getString("error");
                            handleErrorMessage(str_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopProgress();
                    }
                } else {
                    stopProgress();
                }
            }

            @Override
            public void onError(ANError anError) {
                stopProgress();
            }
        });
    }

    /**
     * Stores the ChannelData groups for a live menu in WeivPlayerApp. If the key is missing, the
     * exception is logged and no groups are stored.
     */
    private void getSetArrayGroupWith(JSONObject response, String str_menu_name) {
        try {
            ArrayList<LiveTVGroupModel> array_group = new ArrayList<>();
            JSONArray jsonArray = response.getJSONArray("ChannelData");
            for (int i = 0; i < jsonArray.length(); i++) {
                LiveTVGroupModel model = gson.fromJson(jsonArray.get(i).toString(), LiveTVGroupModel.class);
                array_group.add(model);
            }
            WeivPlayerApp.getmInstance().setArray_live_tv_group(str_menu_name, array_group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each ContentData key into a list of channels, skipping empty arrays so that no empty
     * row is built. Rows later appear in the order keys() returns them.
     */
    private void getSetLiveContentDataWith(JSONObject response, String str_menu_name) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            JSONObject contentObj = response.getJSONObject("ContentData");
            Iterator<String> keysItr = contentObj.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                JSONArray jsonArray = contentObj.getJSONArray(key);
                if (jsonArray.length() > 0) {
                    ArrayList<ChannelModel> array_channel = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ChannelModel>>() {
                    }.getType());
                    map.put(key, array_channel);
                }
            }
            // Replaces any earlier entry, so a refetch drops keys the server no longer sends.
            menu_map.put(str_menu_name, map);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getSetMovieContentDataWith(JSONObject response, String str_menu_name) {
        try {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            JSONObject contentObj = response.getJSONObject("ContentData");
            Iterator<String> keysItr = contentObj.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                JSONArray jsonArray = contentObj.getJSONArray(key);
                if (jsonArray.length() > 0) {
                    ArrayList<MovieItemModel> array_movie = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MovieItemModel>>() {
                    }.getType());
                    map.put(key, array_movie);
                    // A Favorites list also becomes the app-wide favorite list held by
                    // WeivPlayerApp.
                    if (key.equalsIgnoreCase(Content.Favorites.toString())) {
                        WeivPlayerApp.setArray_favorite_movie(array_movie);
                    }
                }
            }
            menu_map.put(str_menu_name, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds array_home for one menu: first the menu row, with the Menu option and the app's
     * menu list, then one row per content key cached in menu_map. A menu missing from menu_map
     * yields only the menu row.
     */
    private void initialHomeData(String menu_key) {
        stopProgress();
        startProgress();

        if (!array_home.isEmpty()) {
            array_home.clear();
        }

        HomeColumnModel homeColumnModel = new HomeColumnModel();
        homeColumnModel.setOptionModel(getOption(Option.Menu.toString()));
        homeColumnModel.setCol_arraylist(WeivPlayerApp.getmInstance().getArray_menu());
        array_home.add(homeColumnModel);
        if (menu_key.equalsIgnoreCase(Menu.LiveTV.toString()) || menu_key.equalsIgnoreCase(Menu.Sports.toString()) || menu_key.equalsIgnoreCase(Menu.Adult.toString()) || menu_key.equalsIgnoreCase(Menu.RT247.toString()) || menu_key.equalsIgnoreCase(Menu.LiveMovies.toString()) || menu_key.equalsIgnoreCase(Menu.Music.toString())) {
            LinkedHashMap<String, Object> temp_map = new LinkedHashMap<>();
            if (menu_map.containsKey(menu_key)) {
                temp_map = (LinkedHashMap<String, Object>) menu_map.get(menu_key);
            }
            if (temp_map.size() > 0) {
                Set<String> keySet = temp_map.keySet();
                for (String key : keySet) {
                    // Copies the list so the row does not share it with menu_map.
                    ArrayList<ChannelModel> array_channel = new ArrayList<>((ArrayList<ChannelModel>) temp_map.get(key));
                    initLiveContentWith(key, array_channel);
                }
            }
        } else if (menu_key.equalsIgnoreCase(Menu.Movies.toString()) || menu_key.equalsIgnoreCase(Menu.Series.toString())) {
            LinkedHashMap<String, Object> temp_map = new LinkedHashMap<>();
            if (menu_map.containsKey(menu_key)) {
                temp_map = (LinkedHashMap<String, Object>) menu_map.get(menu_key);
            }
            if (temp_map.size() > 0) {
                Set<String> keySet = temp_map.keySet();
                for (String key : keySet) {
                    // Skips empty movie lists; the Removed favorite handler can leave one in
                    // menu_map after dropping its row.
                    if (((ArrayList<MovieItemModel>) temp_map.get(key)).size() > 0) {
                        ArrayList<Object> array_movie = new ArrayList<>((ArrayList<MovieItemModel>) temp_map.get(key));
                        initMovieContentWith(key, array_movie);
                    }
                }
            }
        } else if (menu_key.equalsIgnoreCase(Menu.Apps.toString()) || menu_key.equalsIgnoreCase(Menu.Kodi.toString()) || menu_key.equalsIgnoreCase(Menu.Gaming.toString())) {
            Log.e("initHomePage-->", "apps");
        }

        initHomePage(menu_key);
    }

    /**
     * Builds a live row by joining each channel with its current program from the database. The
     * program list is read by the same index j, so it must hold one program per channel, in the
     * same order.
     */
    private void initLiveContentWith(String key, ArrayList<ChannelModel> channelModels) {

        ArrayList<Object> array_channel = new ArrayList<>();

        ArrayList<ProgramModel> array_program = databaseHelper.getCurrentProgramsWith(channelModels);
        for (int j = 0; j < channelModels.size(); j++) {
            ContentModel model = new ContentModel();
            int channel_id = channelModels.get(j).getId();
            String tvg_id = channelModels.get(j).getTvgid();
            String channelName = channelModels.get(j).getChannel_name();
            model.setId(channel_id);
            model.setTvg_id(tvg_id);
            model.setChannelName(channelName);

            ProgramModel programModel = array_program.get(j);
            model.setTitle(programModel.getTitle());
            model.setDescription(programModel.getDescription());
            model.setImgUrl(programModel.getImageurl());
            model.setStart_time(programModel.getStart_time());
            model.setEnd_time(programModel.getEnd_time());

            array_channel.add(model);
        }

        HomeColumnModel model = new HomeColumnModel();
        model.setOptionModel(getOption(key));
        model.setCol_arraylist(array_channel);
        array_home.add(model);
    }

    /**
     * Appends a row at the end; the favorite and watching handlers also use it to add a row that
     * did not exist before.
     */
    private void initMovieContentWith(String key, ArrayList<Object> list) {
        HomeColumnModel model = new HomeColumnModel();
        model.setOptionModel(getOption(key));
        model.setCol_arraylist(list);
        array_home.add(model);
    }

    /**
     * The first call creates the adapter with its option, focus and move listeners and attaches
     * it. Later calls post refreshContent to the UI thread. The HUD is kept while an EPG update
     * runs.
     */
    private void initHomePage(final String key) {
        if (home_adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    home_adapter.refreshContent(array_home, key);
                }
            });
        } else {
            home_adapter = new HomeItemAdapter(this, array_home, key, new MenuOptionClickListener() {
                @Override
                public void onMenuOptionClick(String type) {
                    // Search and Settings each show their own panel, hide the other and focus the
                    // first control. Menu opens MenuOptionsActivity on TV only, and
                    // onActivityResult handles its result.
                    if (type.equals(Option.Search.toString())) {
                        layout_settings.setVisibility(View.GONE);
                        layout_search.setVisibility(View.VISIBLE);
                        edt_search_title.requestFocus();
                    } else if (type.equals(Option.Settings.toString())) {
                        layout_search.setVisibility(View.GONE);
                        layout_settings.setVisibility(View.VISIBLE);
                        view_settings_clock.requestFocus();
                    } else if (type.equals(Option.Menu.toString())) {
                        if (WeivPlayerApp.isIsTV()) {
                            Intent intent = new Intent(HomeActivity.this, MenuOptionsActivity.class);
                            startActivityForResult(intent, RequestCodes.OPTION_MENU);
                        }
                    } else if (type.equals(Option.Content.toString())) {
                        Log.e("ContentModel-->", "This is ContentModel Mode.");
                    }
                }
            }, new ContentButtonFocusListener() {
                @Override
                public void onButtonFocused(int index) {
                    // Remembers the last two focused rows, so invisibleNavigate can hide the
                    // buttons of the row that focus left.
                    isOptionMode = true;
                    index_prev = index_current;
                    index_current = index;
                }
            }, new UnfoldStateListener() {
                @Override
                public void enableMoveState(int index) {
                    // Blocking descendant focus stops DPAD keys from moving focus between rows
                    // while dispatchKeyEvent swaps them.
                    isMoveState = true;
                    index_move = index;
                    home_recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                @Override
                public void finishMoveState() {
                    isMoveState = false;
                    WeivPlayerApp.getmInstance().setArray_home(array_home);
                    home_adapter.updateHome(array_home, isMoveState, index_move, true);
                    home_recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                }
            });

            home_recyclerView.setAdapter(home_adapter);
        }

        if (!isRequiredDBUpdate) {
            stopProgress();
        }
    }

    /**
     * Finds the option whose name matches without regard to case, falling back to the first
     * option. array_option must not be empty, because get(0) runs before the search.
     */
    private OptionModel getOption(String str_model) {
        OptionModel optionModel = array_option.get(0);
        for (int i = 0; i < array_option.size(); i++) {
            if (array_option.get(i).getName().equalsIgnoreCase(str_model)) {
                optionModel = array_option.get(i);
                break;
            }
        }
        return optionModel;
    }

    /**
     * Hides the navigate and unfold buttons of the previously focused row. Rows 0 and 1 are
     * skipped, and a row that is not laid out has no view holder, so nothing happens for it.
     */
    private void invisibleNavigate() {
        if (index_prev > 1) {
            RecyclerView.ViewHolder viewHolder = home_recyclerView.findViewHolderForAdapterPosition(index_prev);
            if (viewHolder != null) {
                ImageButton ibn_navigate = viewHolder.itemView.findViewById(R.id.imgBtn_navigate);
                ibn_navigate.setVisibility(View.GONE);
                ImageButton ibn_unfold = viewHolder.itemView.findViewById(R.id.imgBtn_unfold);
                ibn_unfold.setVisibility(View.GONE);
            }
        }
    }

    private void startProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HUD is not shown on an activity that is finishing.
                if (!isFinishing()) {
                    progressHUD.setDetailsLabel("Loading...");
                    progressHUD.show();
                }
            }
        });
    }

    /**
     * Same as startProgress, but with a label chosen by the caller.
     */
    private void startProgressWith(final String str_label) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    progressHUD.setDetailsLabel(str_label);
                    progressHUD.show();
                }
            }
        });
    }

    private void stopProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike showing, dismissing also runs on a finishing activity, so onDestroy
                // leaves no HUD behind.
                if (progressHUD != null) {
                    if (progressHUD.isShowing()) {
                        progressHUD.dismiss();
                    }
                }
            }
        });
    }

    private void getEPGPRO() {
        // EPG refresh chain: programs are inserted, then logo URLs are fetched and inserted. Only
        // after both steps succeed is the time stored; the flag is cleared then, or by
        // failEPGUpdate when a step fails. While the flag is true, initHomePage and
        // getMediaDetails leave the progress HUD showing.
        isRequiredDBUpdate = true;
        startProgressWith("Please wait while we update your content");
        // Success continues in InsertEPGDateWith. The non-success, parse-error and request-error
        // branches each end in failEPGUpdate.
        AndroidNetworking.post(API.GET_EPG_PRO).addHeaders("Accept", "application/json").addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode()).addBodyParameter("timestamp", Utils.getUTCTime()).setContentType("application/x-www-form-urlencoded").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String str_result = response.getString("result");
                        if (str_result.equalsIgnoreCase("success")) {
                            new InsertEPGDateWith().execute(response);
                        } else {
                            String str_error = response.getString("error");
                            handleErrorMessage(str_error);
                            failEPGUpdate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.handleError(HomeActivity.this, "EPG program parsing Error.");
                        failEPGUpdate();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                if (anError != null) {
                    Utils.handleError(HomeActivity.this, "EPG program getting Error.");
                }
                failEPGUpdate();
            }
        });
    }

    /**
     * Second step of the EPG chain, started by InsertEPGDateWith once programs are stored; success
     * continues in UpdateEpgLogoUrl. Unlike the other home requests, it sends no timestamp.
     */
    private void getEPGImages() {
        AndroidNetworking.post(API.GET_EPG_IMAGES).addHeaders("Accept", "application/json").addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode()).setContentType("application/x-www-form-urlencoded").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String str_result = response.getString("result");
                        if (str_result.equalsIgnoreCase("success")) {
                            new UpdateEpgLogoUrl().execute(response);
                        } else {
                            String str_error = response.getString("error");
                            handleErrorMessage(str_error);
                            failEPGUpdate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.handleError(HomeActivity.this, "EPG program images parsing error.");
                        failEPGUpdate();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                Utils.handleError(HomeActivity.this, "EPG program images getting Error");
                failEPGUpdate();
            }
        });
    }

    /**
     * Ends an EPG refresh that failed at any step: the flag is cleared, the HUD it kept up goes
     * once the home rows are built (before that, initHomePage dismisses it), and the next refresh
     * is scheduled a full period later.
     */
    private void failEPGUpdate() {
        isRequiredDBUpdate = false;
        if (isReadyInitialData) {
            stopProgress();
        }
        startEPGUpdateHandler();
    }

    /**
     * Removes any pending EPG runnable before posting, so at most one is queued, and waits the
     * full six-hour period.
     */
    private void startEPGUpdateHandler() {
        stopEPGUpdateHandler();
        if (handler_epg_update != null) {
            handler_epg_update.postDelayed(runnable_epg_update, epg_update_time);
        }
    }

    private void stopEPGUpdateHandler() {
        if (handler_epg_update != null) {
            handler_epg_update.removeCallbacks(runnable_epg_update);
        }
    }

    /**
     * Fetches all movies and series for the local search database without showing a HUD. Success
     * continues in InsertMovieSerieDataWith, and the non-success, parse-error and request-error
     * branches reschedule 24 hours out.
     */
    private void getMovieSeriesData() {
        AndroidNetworking.post(API.GET_ALL_MOVIE_SERIE_DATA).addHeaders("Accept", "application/json").addBodyParameter("api_token", WeivPlayerApp.getmInstance().getSnappCode()).setContentType("application/x-www-form-urlencoded").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String str_result = response.getString("result");
                        if (str_result.equalsIgnoreCase("success")) {
                            new InsertMovieSerieDataWith().execute(response);
                        } else {
                            String str_error = response.getString("error");
                            handleErrorMessage(str_error);
                            startMediaUpdateHandler();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.handleError(HomeActivity.this, "Movie and Serie data parsing error.");
                        startMediaUpdateHandler();
                    }
                }
            }

            @Override
            public void onError(ANError anError) {
                if (anError != null) {
                    Utils.handleError(HomeActivity.this, "Movie and Serie data getting error.");
                }
                // A failed request is tried again a full period later, as a failed insert is.
                startMediaUpdateHandler();
            }
        });
    }

    /**
     * Same single-post rule as the EPG timer, using the 24-hour period.
     */
    private void startMediaUpdateHandler() {
        stopMediaUpdateHandler();
        if (handler_media_update != null) {
            handler_media_update.postDelayed(runnable_media_update, media_update_time);
        }
    }

    private void stopMediaUpdateHandler() {
        if (handler_media_update != null) {
            handler_media_update.removeCallbacks(runnable_media_update);
        }
    }

    /**
     * Runs on a worker thread and applies a favorite change and, for ReloadMovie, a watching
     * change to the cached rows of str_menu_type. Nothing changes unless menu_map already holds
     * that menu. Visible rows are edited only when it is the displayed menu, and row searches
     * start at 1 to skip the menu row.
     */
    private void update_home_movies_data(String str_favorite, String str_action, String str_menu_type, MovieItemModel model) {

        if (!str_favorite.isEmpty()) {
            switch (str_favorite) {
                case "Added":
                    if (menu_map.containsKey(str_menu_type)) {
                        LinkedHashMap<String, ArrayList<MovieItemModel>> temp_map = (LinkedHashMap<String, ArrayList<MovieItemModel>>) menu_map.get(str_menu_type);
                        if (temp_map.get(Content.Favorites.toString()) != null && temp_map.get(Content.Favorites.toString()).size() > 0) {
                            ArrayList<MovieItemModel> array_model = new ArrayList<>();
                            array_model.addAll(temp_map.get(Content.Favorites.toString()));
                            // Added: the movie goes to the front of a copy of Favorites, which
                            // then replaces the list in the map and in the matching visible row.
                            array_model.add(0, model);
                            temp_map.put(Content.Favorites.toString(), array_model);
                            menu_map.put(str_menu_type, temp_map);
                            if (temp_menu_name.equals(str_menu_type)) {
                                WeivPlayerApp.setArray_favorite_movie(temp_map.get(Content.Favorites.toString()));
                                OptionModel optionModel = getOption(Content.Favorites.toString());
                                for (int i = 1; i < array_home.size(); i++) {
                                    if (array_home.get(i).getOptionModel().equals(optionModel)) {
                                        ArrayList<Object> array_fav_movie = new ArrayList<>(temp_map.get(Content.Favorites.toString()));
                                        array_home.get(i).setCol_arraylist(array_fav_movie);
                                        refreshCurrentData(temp_menu_name);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With no Favorites list yet, a one-item list is stored and, for the
                            // displayed menu, appended as a new last row.
                            ArrayList<MovieItemModel> array_model = new ArrayList<>();
                            array_model.add(model);
                            temp_map.put(Content.Favorites.toString(), array_model);
                            menu_map.put(str_menu_type, temp_map);
                            if (temp_menu_name.equals(str_menu_type)) {
                                WeivPlayerApp.setArray_favorite_movie(temp_map.get(Content.Favorites.toString()));
                                ArrayList<Object> array_fav_movie = new ArrayList<>(temp_map.get(Content.Favorites.toString()));
                                initMovieContentWith(Content.Favorites.toString(), array_fav_movie);
                                refreshCurrentData(temp_menu_name);
                            }
                        }
                    }
                    break;

                case "Removed":
                    if (menu_map.containsKey(str_menu_type)) {
                        LinkedHashMap<String, ArrayList<MovieItemModel>> temp_map = (LinkedHashMap<String, ArrayList<MovieItemModel>>) menu_map.get(str_menu_type);
                        if (temp_map.get(Content.Favorites.toString()) != null) {
                            if (temp_map.get(Content.Favorites.toString()).size() > 0) {
                                ArrayList<MovieItemModel> array_model = new ArrayList<>();
                                array_model.addAll(temp_map.get(Content.Favorites.toString()));
                                for (int i = 0; i < array_model.size(); i++) {
                                    // Removed: the first favorite with the same id is taken out.
                                    // If that empties the list, the visible Favorites row is
                                    // removed rather than left empty.
                                    if (array_model.get(i).getId() == model.getId()) {
                                        array_model.remove(i);
                                        temp_map.put(Content.Favorites.toString(), array_model);
                                        menu_map.put(str_menu_type, temp_map);
                                        if (temp_menu_name.equals(str_menu_type)) {
                                            WeivPlayerApp.setArray_favorite_movie(temp_map.get(Content.Favorites.toString()));
                                            OptionModel optionModel = getOption(Content.Favorites.toString());
                                            for (int j = 1; j < array_home.size(); j++) {
                                                if (array_home.get(j).getOptionModel().equals(optionModel)) {
                                                    ArrayList<Object> array_fav_movie = new ArrayList<>(temp_map.get(Content.Favorites.toString()));
                                                    if (array_fav_movie.size() > 0) {
                                                        array_home.get(j).setCol_arraylist(array_fav_movie);
                                                    } else {
                                                        array_home.remove(j);
                                                    }
                                                    refreshCurrentData(temp_menu_name);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        // Only the ReloadMovie receiver passes this action. The favorite-state receiver passes an
        // empty one, so only the favorite branch runs for it.
        if (str_action.equals("ReloadMovie")) {
            if (menu_map.containsKey(str_menu_type)) {
                LinkedHashMap<String, ArrayList<MovieItemModel>> temp_map = (LinkedHashMap<String, ArrayList<MovieItemModel>>) menu_map.get(str_menu_type);
                // Watching: a movie already in the list moves to the front; otherwise it is added
                // at the front. Example: A, B, C with B gives B, A, C. With D no id matches, so D
                // is inserted at the last index, giving D, A, B, C.
                if (temp_map.get(Content.Watching.toString()) != null && temp_map.get(Content.Watching.toString()).size() > 0) {
                    ArrayList<MovieItemModel> array_model = new ArrayList<>();
                    array_model.addAll(temp_map.get(Content.Watching.toString()));
                    for (int i = 0; i < array_model.size(); i++) {
                        if (array_model.get(i).getId() == model.getId()) {
                            array_model.remove(i);
                            array_model.add(0, model);
                            temp_map.put(Content.Watching.toString(), array_model);
                            menu_map.put(str_menu_type, temp_map);
                            if (temp_menu_name.equals(str_menu_type)) {
                                OptionModel optionModel = getOption(Content.Watching.toString());
                                for (int j = 1; j < array_home.size(); j++) {
                                    if (array_home.get(j).getOptionModel().equals(optionModel)) {
                                        ArrayList<Object> array_watch_movie = new ArrayList<>(temp_map.get(Content.Watching.toString()));
                                        array_home.get(j).setCol_arraylist(array_watch_movie);
                                        refreshCurrentData(temp_menu_name);
                                        break;
                                    }
                                }
                            }
                            break;
                        } else if (i == array_model.size() - 1) {
                            array_model.add(0, model);
                            temp_map.put(Content.Watching.toString(), array_model);
                            menu_map.put(str_menu_type, temp_map);
                            if (temp_menu_name.equals(str_menu_type)) {
                                OptionModel optionModel = getOption(Content.Watching.toString());
                                for (int k = 1; k < array_home.size(); k++) {
                                    if (array_home.get(k).getOptionModel().equals(optionModel)) {
                                        ArrayList<Object> array_watch_movie = new ArrayList<>(temp_map.get(Content.Watching.toString()));
                                        array_home.get(k).setCol_arraylist(array_watch_movie);
                                        refreshCurrentData(temp_menu_name);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    // A missing or empty Watching list is replaced by a one-item list and, when
                    // its menu is displayed, appended as a new row.
                    ArrayList<MovieItemModel> array_model = new ArrayList<>();
                    array_model.add(model);
                    temp_map.put(Content.Watching.toString(), array_model);
                    menu_map.put(str_menu_type, temp_map);
                    if (temp_menu_name.equals(str_menu_type)) {
                        ArrayList<Object> array_watch_movie = new ArrayList<>(temp_map.get(Content.Watching.toString()));
                        initMovieContentWith(Content.Watching.toString(), array_watch_movie);
                        refreshCurrentData(temp_menu_name);
                    }
                }
            }
        }

        // Dismisses the HUD whichever branch ran.
        stopProgress();
    }

    /**
     * Moves a channel to the front of the menu's Recommended list, or adds it there, in the same
     * way as the Watching list. When that menu is displayed, all of its rows are rebuilt through
     * initialHomeData instead of one row being patched.
     */
    private void update_home_live_data(String str_menu_type, ChannelModel channel_model) {
        if (menu_map.containsKey(str_menu_type)) {
            LinkedHashMap<String, ArrayList<ChannelModel>> temp_map = (LinkedHashMap<String, ArrayList<ChannelModel>>) menu_map.get(str_menu_type);
            if (temp_map.get(Content.Recommended.toString()) != null && temp_map.get(Content.Recommended.toString()).size() > 0) {
                ArrayList<ChannelModel> array_model = new ArrayList<>();
                array_model.addAll(temp_map.get(Content.Recommended.toString()));
                for (int i = 0; i < array_model.size(); i++) {
                    if (array_model.get(i).getId() == channel_model.getId()) {
                        array_model.remove(i);
                        array_model.add(0, channel_model);
                        temp_map.put(Content.Recommended.toString(), array_model);
                        menu_map.put(str_menu_type, temp_map);
                        break;
                    } else if (i == array_model.size() - 1) {
                        array_model.add(0, channel_model);
                        temp_map.put(Content.Recommended.toString(), array_model);
                        menu_map.put(str_menu_type, temp_map);
                        break;
                    }
                }
            } else {
                ArrayList<ChannelModel> array_model = new ArrayList<>();
                array_model.add(channel_model);
                temp_map.put(Content.Recommended.toString(), array_model);
                menu_map.put(str_menu_type, temp_map);
            }
            if (temp_menu_name.equals(str_menu_type)) {
                initialHomeData(str_menu_type);
            }
        }
    }

    /**
     * Posts the redraw to the UI thread and dismisses the HUD there, without the
     * isRequiredDBUpdate check that initHomePage makes.
     */
    private void refreshCurrentData(final String menu_type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                home_adapter.refreshContent(array_home, menu_type);
                progressHUD.dismiss();
            }
        });
    }

    /**
     * The invalid-code message, matched without regard to case, sends the user to
     * SnappCodeVerifyActivity. Any other message is shown, and one containing no categories found
     * also opens WaitingActivity. Both switches finish this activity.
     */
    private void handleErrorMessage(String str_error) {
        if (str_error.equalsIgnoreCase("Your snapp code is invalid")) {
            Intent intent_sc = new Intent(HomeActivity.this, SnappCodeVerifyActivity.class);
            intent_sc.putExtra("KeepState", false);
            startActivity(intent_sc);
            finish();
        } else {
            Utils.handleError(HomeActivity.this, str_error);
            if (str_error.contains("no categories found")) {
                Intent intent_waiting = new Intent(HomeActivity.this, WaitingActivity.class);
                intent_waiting.putExtra("KeepState", false);
                startActivity(intent_waiting);
                finish();
            }
        }
    }

    /**
     * Parses the EPG data array on a background thread and stores it. An empty or missing array
     * returns failed, so failEPGUpdate runs and nothing is inserted.
     */
    private class InsertEPGDateWith extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... jsonObjects) {
            String str_result = "failed";

            try {
                JSONArray jsonArray = jsonObjects[0].getJSONArray("data");
                if (jsonArray.length() > 0) {
                    array_epg.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        EPGModel model = gson.fromJson(jsonArray.get(i).toString(), EPGModel.class);
                        array_epg.add(model);
                    }
                    databaseHelper.insertEPG_update_Data(array_epg);
                    str_result = "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str_result;
        }

        /**
         * Runs on the main thread and starts the logo request only after the programs are in the
         * database.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("success")) {
                getEPGImages();
            } else {
                failEPGUpdate();
            }
        }
    }

    /**
     * Parses and stores the logo URLs, the last step of the EPG chain.
     */
    private class UpdateEpgLogoUrl extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... jsonObjects) {

            String str_result = "failed";

            try {
                JSONArray jsonArray = jsonObjects[0].getJSONArray("data");
                if (jsonArray.length() > 0) {
                    array_logos.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PrologoModel prologoModel = gson.fromJson(jsonArray.get(i).toString(), PrologoModel.class);
                        array_logos.add(prologoModel);
                    }
                    databaseHelper.insertEPG_update_ProLogoURL(array_logos);
                    str_result = "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str_result;
        }

        /**
         * On success, saves the update time and clears the flag before rows for temp_menu_name are
         * rebuilt, so initHomePage dismisses the HUD. It then reloads the search list and sets the
         * next run six hours out.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("success")) {
                long long_time = new Date().getTime();
                SharePrefUtil.saveLong(HomeActivity.this, "EPGUpdatedTime", long_time);
                isRequiredDBUpdate = false;
                if (isReadyInitialData) {
                    initialHomeData(temp_menu_name);
                }
                refreshSearchMediaList();
                startEPGUpdateHandler();
            } else {
                failEPGUpdate();
            }
        }
    }

    /**
     * Reloads the full movie/series list into the search adapter after a database update.
     */
    private void refreshSearchMediaList() {
        array_media.clear();
        array_media.addAll(databaseHelper.getMovieSerieData());
        search_adapter.refresh(array_media);
    }

    /**
     * Parses movies and series into MovieItemModel lists and inserts both. The insert happens even
     * when one list is empty, but the result is success only when both lists have items.
     */
    private class InsertMovieSerieDataWith extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... jsonObjects) {

            String str_result = "failed";

            try {
                JSONObject movieObject = jsonObjects[0].getJSONObject("data");
                JSONArray movieArray = movieObject.getJSONArray("movies");
                JSONArray serieArray = movieObject.getJSONArray("series");

                array_movies.clear();
                array_series.clear();

                for (int i = 0; i < movieArray.length(); i++) {
                    MovieItemModel model = gson.fromJson(movieArray.get(i).toString(), MovieItemModel.class);
                    array_movies.add(model);
                }

                for (int j = 0; j < serieArray.length(); j++) {
                    MovieItemModel model = gson.fromJson(serieArray.get(j).toString(), MovieItemModel.class);
                    array_series.add(model);
                }

                databaseHelper.insert_Movies_Series_Data(array_movies, array_series);

                if (array_movies.size() != 0 && array_series.size() != 0) {
                    str_result = "success";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str_result;
        }

        /**
         * Only success saves MediaUpdatedTime and refreshes the search list; either way the next
         * fetch is set 24 hours out.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("success")) {
                long long_time = new Date().getTime();
                SharePrefUtil.saveLong(HomeActivity.this, "MediaUpdatedTime", long_time);
                refreshSearchMediaList();
            }
            startMediaUpdateHandler();
        }
    }

    /**
     * Works on the adapter's array_temp list: no items shows an error, one opens its details
     * directly, and more open SearchResultActivity with the title and the list as JSON.
     */
    private void handleSearch() {
        int size = search_adapter.array_temp.size();
        if (size == 0) {
            Utils.handleError(HomeActivity.this, "No Search Result. Please try again.");
        } else if (size == 1) {
            getMediaDetails(search_adapter.array_temp.get(0));
        } else {
            Intent intent = new Intent(this, SearchResultActivity.class);
            intent.putExtra("SearchTitle", edt_search_title.getText().toString());
            intent.putExtra("ResultArray", gson.toJson(search_adapter.array_temp));
            startActivity(intent);
        }
    }

    /**
     * Looks the title up with the remote search API and opens MoviesDetailActivity with the first
     * result, or with a bare model when there is none. The search path is movie, tv or multi,
     * depending on the media type.
     */
    private void getMediaDetails(MediaModel model) {
        startProgressWith("searching...");
        final String id = model.getMedia_ID();
        // Strips date parts before searching: '- 2019', '(1995)', '-03-14', '- 12.05.' and
        // '12.05.' are removed, then spaces are trimmed. Example: Heat (1995) becomes Heat, and
        // Show - 2019 becomes Show.
        final String title = model.getMedia_Title().replaceAll("-\\s\\d\\d\\d\\d", "").replaceAll("\\(\\d\\d\\d\\d\\)", "").replaceAll("\\-\\d\\d\\-\\d\\d", "").replaceAll("\\-\\s\\d\\d\\.\\d\\d\\.", "").replaceAll("\\d\\d\\.\\d\\d\\.", "").trim();
        final String type = model.getMedia_Type();
        String url = API.TMDB_HOSTING_URL + "search/multi";
        if (type.equals(DBKey.Movies.toString())) {
            url = API.TMDB_HOSTING_URL + "search/movie";
        } else if (type.equals(DBKey.Series.toString())) {
            url = API.TMDB_HOSTING_URL + "search/tv";
        }

        AndroidNetworking.get(url).addHeaders("Accept", "application/json").addQueryParameter("api_key", Constant.SERIE_API_KEY).addQueryParameter("language", Constant.API_LANGUAGE).addQueryParameter("query", title).addQueryParameter("page", "1").addQueryParameter("include_adult", "false").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("results");
                        if (jsonArray.length() > 0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            MovieItemModel itemModel = new MovieItemModel();
                            itemModel.setId(Integer.parseInt(id));
                            itemModel.setTitle(title);
                            itemModel.setDescription(object.getString("overview"));
                            // Both image paths use backdrop_path, each with its own base URL from
                            // API.
                            itemModel.setImage_path(API.MOVIES_IMAGE_HOSTING_URL + object.getString("backdrop_path"));
                            itemModel.setVideo_path(API.MOVIES_IMAGE_HOSTING_URL_BG + object.getString("backdrop_path"));
                            itemModel.setRating((float) object.getDouble("vote_average"));
                            itemModel.setTmdbid(object.getString("id"));
                            JSONArray genreArray = object.getJSONArray("genre_ids");
                            ArrayList<Integer> array_genre_ids = new ArrayList<>();
                            for (int i = 0; i < genreArray.length(); i++) {
                                array_genre_ids.add(genreArray.getInt(i));
                            }
                            itemModel.setGenre_ids(array_genre_ids);

                            Intent intent = new Intent(HomeActivity.this, MoviesDetailActivity.class);
                            // Movies take release_date and series take first_air_date. Type is set
                            // from the media type, and any other type leaves both unset.
                            if (type.equals(DBKey.Movies.toString())) {
                                itemModel.setReleaseDate(object.getString("release_date"));
                                intent.putExtra("Type", Menu.Movies.toString());
                            } else if (type.equals(DBKey.Series.toString())) {
                                itemModel.setReleaseDate(object.getString("first_air_date"));
                                intent.putExtra("Type", Menu.Series.toString());
                            }
                            intent.putExtra("Movie", gson.toJson(itemModel));
                            startActivity(intent);
                        } else {
                            MovieItemModel itemModel = new MovieItemModel();
                            itemModel.setId(Integer.parseInt(id));
                            itemModel.setTitle(title);
                            itemModel.setDescription("No description available");

                            Intent intent = new Intent(HomeActivity.this, MoviesDetailActivity.class);
                            if (type.equals(DBKey.Movies.toString())) {
                                intent.putExtra("Type", Menu.Movies.toString());
                            } else if (type.equals(DBKey.Series.toString())) {
                                intent.putExtra("Type", Menu.Series.toString());
                            }

                            intent.putExtra("Movie", gson.toJson(itemModel));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.handleError(HomeActivity.this, "Media details parsing data.");
                    }
                } else {
                    Log.e("Response--->", "empty response");
                }
                // The HUD stays while an EPG update is running.
                if (!isRequiredDBUpdate) {
                    stopProgress();
                }
            }

            @Override
            public void onError(ANError anError) {
                if (!isRequiredDBUpdate) {
                    stopProgress();
                }
                Utils.handleError(HomeActivity.this, "Network Error. Please check your network and please try again.");
            }
        });
    }

    /**
     * Compares the user type with pro, ignoring case.
     */
    private boolean isProUser() {
        return WeivPlayerApp.getmInstance().getUserType().equalsIgnoreCase("pro");
    }

    private void showAlertForVPN() {
        Utils.showAlert(this, "WeivPlayer VPN", "If you donate to our cause you can use our VPN servers. It's a fair deal.\nUpgrade online at " + API.HOST_URL);
    }

    /**
     * Enables the VPN controls, registers the state listeners and fills the server lists. A saved
     * country and profile list is reused; otherwise the hint entry is added and the seven configs
     * are imported. With a VPN running, the profile from the saved UUID is selected and the
     * spinner locked; otherwise the last connected profile is dropped and the spinner unlocked.
     */
    private void setupVPNServices() {

        spinner_vpn.setOnItemSelectedListener(this);

        switch_vpn_state.setEnabled(true);
        switch_vpn_state.setOnCheckedChangeListener(this);

        String str_saved_countries = SharePrefUtil.getString(this, "VPNCountries", "");
        String str_saved_vpn_profiles = SharePrefUtil.getString(this, "VPNProfiles", "");

        // An empty saved string gives null from Gson, which the null checks below treat as nothing
        // saved.
        ArrayList<String> array_temp_countries = gson.fromJson(str_saved_countries, new TypeToken<ArrayList<String>>() {
        }.getType());
        ArrayList<VpnProfile> array_vpn_profiles = gson.fromJson(str_saved_vpn_profiles, new TypeToken<ArrayList<VpnProfile>>() {
        }.getType());

        if (VpnStatus.isVPNActive()) {
            String str_active_profile_uuid = SharePrefUtil.getString(this, "UUID", "");
            mProfileUUID = str_active_profile_uuid;
            mVpnProfile = ProfileManager.get(this, str_active_profile_uuid);
            onChangeUIStatus(true);
            VpnProfile connectedVpnProfile = ProfileManager.getLastConnectedProfile(this);
            if (connectedVpnProfile != null) {
                removeProfile(connectedVpnProfile);
            }

            if (array_temp_countries == null || array_temp_countries.isEmpty()) {
                mCountryList.add(str_hint);
                mProfileList.add(new VpnProfile(str_hint));
                for (String str_server : serverList) {
                    startImportTask(str_server);
                }
            } else {
                mCountryList.addAll(array_temp_countries);
                mProfileList.addAll(array_vpn_profiles);
                spinner_adapter.refresh(mCountryList);
                for (int i = 0; i < mProfileList.size(); i++) {
                    if (mVpnProfile != null && mVpnProfile.mName.equals(mProfileList.get(i).mName)) {
                        final int position = i;
                        // Enables the spinner only for setSelection and then disables it again, so
                        // the connected server shows while the choice stays locked.
                        spinner_vpn.post(new Runnable() {
                            @Override
                            public void run() {
                                spinner_vpn.setEnabled(true);
                                spinner_vpn.setSelection(position);
                                spinner_vpn.setEnabled(false);
                            }
                        });
                    }
                }
            }

        } else {
            VpnProfile connectedVpnProfile = ProfileManager.getLastConnectedProfile(this);
            if (connectedVpnProfile != null) {
                removeProfile(connectedVpnProfile);
            }

            if (array_temp_countries == null || array_temp_countries.isEmpty()) {
                mCountryList.add(str_hint);
                mVpnProfile = new VpnProfile(str_hint);
                mProfileList.add(new VpnProfile(str_hint));
                for (String str_server : serverList) {
                    startImportTask(str_server);
                }
            } else {
                mCountryList.addAll(array_temp_countries);
                mProfileList.addAll(array_vpn_profiles);
                // In lists saved by startImportTask, entry 0 is the hint, so the placeholder
                // becomes current and registered in ProfileManager until the user picks a server.
                mVpnProfile = mProfileList.get(0);
                removeProfile(mVpnProfile);
                saveProfile();
                spinner_adapter.refresh(mCountryList);
            }
            onChangeUIStatus(false);
        }

        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    private ProfileManager getProfileManager() {
        return ProfileManager.getInstance(this);
    }

    /**
     * Saves the profile in ProfileManager so LaunchVPN can find it by UUID, then starts LaunchVPN
     * to connect.
     */
    private void startVPN(VpnProfile profile) {
        getProfileManager().saveProfile(this, profile);
        Intent intent = new Intent(this, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * Marks the connected profile as disconnected, then asks the bound service to stop. When the
     * service is not bound, only the mark is made.
     */
    private void disconnectVPN() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
    }

    /**
     * Locks the spinner while a VPN is up or starting, and unlocks it when status is false.
     */
    public void onChangeUIStatus(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner_vpn.setEnabled(!status);
            }
        });
    }

    protected void removeProfile(VpnProfile profile) {
        ProfileManager.getInstance(this).removeProfile(this, profile);
    }

    /**
     * Adds and saves mVpnProfile, saves the profile list and stores the UUID, which
     * setupVPNServices reads on a later start while a VPN is active.
     */
    private void saveProfile() {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        profileManager.addProfile(mVpnProfile);
        profileManager.saveProfile(this, mVpnProfile);
        profileManager.saveProfileList(this);
        SharePrefUtil.saveString(this, "UUID", mVpnProfile.getUUID().toString());
    }

    private boolean isValid(VpnProfile profile) {
        if (profile == null || profile.mName.equals(str_hint)) {
            Toast.makeText(this, "Please select a server.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads a stream fully in 1 KB chunks and closes it; on IOException, the bytes read so far are
     * returned.
     */
    private byte[] readBytesFromFile(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        try {
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            bos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Downloads one certificate or key file for a server and returns it in the OpenVPN inline
     * form: [[NAME]] and a label, then [[INLINE]] and the text. Example: ext client_key gives the
     * folder prefix from getCountryCode plus client_key. A failed download still returns the
     * markers, with empty text.
     */
    private String getFileAsString(String str_country, String str_ext) {
        String str_file_name = getCountryCode(str_country) + str_ext;

        InputStream is = getFileInputStream(API.VPN_CERTIFICATION_URL + str_file_name);
        String str_data = "";
        if (is != null) {
            str_data = new String(readBytesFromFile(is));
        }
        return "[[NAME]]" + str_country + "_" + str_ext + "[[INLINE]]" + str_data;
    }

    /**
     * Builds an application/x-www-form-urlencoded body with UTF-8 escaping. Example: key a with
     * value 1 2 gives a=1+2, and each further pair is joined with &.
     */
    private String encodeParams(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * POSTs a form body with an api_token field, using 20-second connect and read timeouts. It
     * returns the response stream only for HTTP 200; other codes and exceptions give null. The
     * caller reads and closes the stream.
     */
    private InputStream getFileInputStream(String str_url) {
        InputStream is = null;
        try {
            URL url = new URL(str_url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_token", "YOUR_API_TOKEN");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(jsonObject));
            writer.flush();
            writer.close();
            os.close();

            int int_response_code = conn.getResponseCode();
            if (int_response_code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Maps a server name to its folder in the certificate URL; an unknown name gives an empty
     * prefix.
     */
    private String getCountryCode(String str_country) {
        String str_code = "";
        if (str_country.equals(Server.USA.toString())) {
            str_code = "usa/";
        } else if (str_country.equals(Server.CANADA.toString())) {
            str_code = "canada/";
        } else if (str_country.equals(Server.GERMANY.toString())) {
            str_code = "germany/";
        } else if (str_country.equals(Server.UK.toString())) {
            str_code = "uk/";
        } else if (str_country.equals(Server.SINGAPORE.toString())) {
            str_code = "singapore/";
        } else if (str_country.equals(Server.HOLLAND.toString())) {
            str_code = "holland/";
        } else if (str_country.equals(Server.INDIA.toString())) {
            str_code = "india/";
        }

        return str_code;
    }

    /**
     * Downloads one server's config on a background thread and imports it; onPostExecute then
     * checks whether all servers are done.
     */
    private void startImportTask(final String country) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                String fileName = getCountryCode(country) + VPNFileTypes.OVPN;
                InputStream is = getFileInputStream(API.VPN_CERTIFICATION_URL + fileName);
                if (is != null) {
                    doImport(is, country);
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // hint entry plus the seven servers
                if (mProfileList.size() == 8) {
                    // The lists are saved only when all seven imports succeeded. A failed download
                    // keeps the size below 8, so nothing is saved and the next start imports
                    // again.
                    SharePrefUtil.saveString(HomeActivity.this, "VPNCountries", gson.toJson(mCountryList));
                    SharePrefUtil.saveString(HomeActivity.this, "VPNProfiles", gson.toJson(mProfileList));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinner_adapter.refresh(mCountryList);
                            if (VpnStatus.isVPNActive()) {
                                for (int i = 0; i < mProfileList.size(); i++) {
                                    if (mVpnProfile.mName.equals(mProfileList.get(i).mName)) {
                                        final int position = i;
                                        spinner_vpn.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                spinner_vpn.setEnabled(true);
                                                spinner_vpn.setSelection(position);
                                                spinner_vpn.setEnabled(false);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        task.execute();
    }

    /**
     * Runs on the import task's background thread. It parses an OpenVPN config, names the profile
     * after the country, attaches the four inline files and appends the name and profile to both
     * lists. A parse error clears mVpnProfile and adds nothing.
     */
    private void doImport(InputStream is, String country) {
        ConfigParser cp = new ConfigParser();
        try {
            InputStreamReader isr = new InputStreamReader(is);
            cp.parseConfig(isr);
            VpnProfile vp = cp.convertProfile();
            vp.mName = country;
            vp.mCaFilename = getFileAsString(country, "ca_crt");
            vp.mClientCertFilename = getFileAsString(country, "client_crt");
            vp.mClientKeyFilename = getFileAsString(country, "client_key");
            vp.mTLSAuthFilename = getFileAsString(country, "ta_key");
            mCountryList.add(country);
            mProfileList.add(vp);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            mVpnProfile = null;
        }
    }
}
