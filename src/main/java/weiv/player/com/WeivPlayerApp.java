/*
 * Holds the state the screens share for the life of the process. Static fields (TV mode, e-mail,
 * VPN credentials, favourite and live lists) are reached without an instance; instance fields
 * (snapp code, user type, device id, menus, live groups per menu) go through getmInstance.
 * onCreate sets mInstance and restores the persisted values, so getmInstance returns null before
 * Application.onCreate has run. The setters only change memory; here only the device id is written
 * back to the preferences.
 */
package weiv.player.com;

import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import weiv.player.com.interfaces.SharePreKEY;
import weiv.player.com.model.ContentModel;
import weiv.player.com.model.HomeColumnModel;
import weiv.player.com.model.LiveTVChannelDetailModel;
import weiv.player.com.model.LiveTVGroupModel;
import weiv.player.com.model.MovieItemModel;
import weiv.player.com.model.OptionModel;
import weiv.player.com.utils.SharePrefUtil;

/**
 * The application: the state the screens share. At start it reads back the saved snapp code and
 * e-mail, and keeps one device id in the preferences.
 */
public class WeivPlayerApp extends Application {

    /**
     * Set in onCreate; it is how static code such as LaunchActivity reaches the instance fields.
     */
    private static WeivPlayerApp mInstance;

    private static boolean isTV = false;
    private static String emailAddress = "";
    private static String VPN_UserName = "", VPN_Password = "";
    private static ArrayList<MovieItemModel> array_favorite_movie = new ArrayList<>();
    private static ArrayList<ContentModel> array_live_content = new ArrayList<>();
    private static ArrayList<LiveTVChannelDetailModel> array_live_channel = new ArrayList<>();

    // the menu being moved in MenuOptionsActivity
    public static int temp_menu_index = 0;

    private String snappCode = "", userType = "", device_id = "", active_Menu = "";
    private ArrayList<Object> array_menu = new ArrayList<>();
    private ArrayList<OptionModel> array_option = new ArrayList<>();
    private ArrayList<HomeColumnModel> array_home = new ArrayList<>();
    private HashMap<String, ArrayList<LiveTVGroupModel>> map_live_tv_group = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Masks out the type bits of uiMode, so night-mode and other flags packed into the same
        // int cannot spoil the comparison with UI_MODE_TYPE_TELEVISION.
        isTV = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;

        snappCode = SharePrefUtil.getString(this, SharePreKEY.SnappCode, "");
        emailAddress = SharePrefUtil.getString(this, SharePreKEY.EmailAddress, "");

        // An empty stored value yields a random UUID that is saved at once, so later starts read
        // the same id back; cleared app data leads to a new one.
        device_id = SharePrefUtil.getString(this, SharePreKEY.DeviceID, "");
        if (device_id.isEmpty()) {
            device_id = UUID.randomUUID().toString();
            SharePrefUtil.saveString(this, SharePreKEY.DeviceID, device_id);
        }
    }

    public static WeivPlayerApp getmInstance() {
        return mInstance;
    }

    public static boolean isIsTV() {
        return isTV;
    }

    public static String getEmailAddress() {
        return emailAddress;
    }

    public static void setEmailAddress(String email) {
        emailAddress = email;
    }

    public static String getVPN_UserName() {
        return VPN_UserName;
    }

    public static void setVPN_UserName(String userName) {
        VPN_UserName = userName;
    }

    public static String getVPN_Password() {
        return VPN_Password;
    }

    public static void setVPN_Password(String password) {
        VPN_Password = password;
    }

    public static ArrayList<MovieItemModel> getArray_favorite_movie() {
        return array_favorite_movie;
    }

    public static void setArray_favorite_movie(ArrayList<MovieItemModel> list) {
        array_favorite_movie = list;
    }

    public static ArrayList<ContentModel> getArray_live_content() {
        return array_live_content;
    }

    // a home row's items, which are ContentModel for the live menus
    public static void setArray_live_content(ArrayList<Object> list) {
        // Copies into a fresh list, casting each item. An item that is not a ContentModel throws
        // ClassCastException partway, leaving only the items before it.
        array_live_content = new ArrayList<>();
        for (Object item : list) {
            array_live_content.add((ContentModel) item);
        }
    }

    public static ArrayList<LiveTVChannelDetailModel> getArray_live_channel() {
        return array_live_channel;
    }

    public static void setArray_live_channel(ArrayList<LiveTVChannelDetailModel> list) {
        // Stores the list reference as given, not a copy; LiveTVActivity puts a group's channel
        // list here before starting the detail screen with a ChannelIndex into it.
        array_live_channel = list;
    }

    public String getSnappCode() {
        return snappCode;
    }

    public void setSnappCode(String code) {
        snappCode = code;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String type) {
        userType = type;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getActive_Menu() {
        return active_Menu;
    }

    public void setActive_Menu(String menu) {
        active_Menu = menu;
    }

    public ArrayList<Object> getArray_menu() {
        return array_menu;
    }

    public void setArray_menu(ArrayList<Object> list) {
        array_menu = list;
    }

    public void setArray_option(ArrayList<OptionModel> list) {
        array_option = list;
    }

    public void setArray_home(ArrayList<HomeColumnModel> list) {
        array_home = list;
    }

    public ArrayList<LiveTVGroupModel> getArray_live_tv_group(String menu) {
        ArrayList<LiveTVGroupModel> list = map_live_tv_group.get(menu);
        // An unknown menu gives a new empty list, never null, so callers can addAll and check
        // isEmpty directly; that empty list is not stored in the map.
        return list == null ? new ArrayList<LiveTVGroupModel>() : list;
    }

    public void setArray_live_tv_group(String menu, ArrayList<LiveTVGroupModel> list) {
        map_live_tv_group.put(menu, list);
    }
}
