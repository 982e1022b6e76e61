/*
 * Holds the string constants used as broadcast action names, which as interface fields are
 * implicitly public static final. The values are case-sensitive and mix styles, such as
 * "ReloadContent", "Focus_State" and "content_has_focus". Senders and receivers should therefore
 * refer to these constants rather than retype the text.
 */
package weiv.player.com.interfaces;

public interface BroadCastActions {



    String RELOAD_CONTENT="ReloadContent";
    String FOCUS_STATE="Focus_State";
    String FOCUS_SETTINGS="Focus_Settings";
    String FOCUSED_CONTNET="Focused_Content";
    String RELOAD_LIVE="ReloadLive";
    String RELOAD_MOVIE="ReloadMovie";
    String FAVORITE_ADDED="FavoriteAdded";
    String FAVORITE_REMOVED="FavoriteRemoved";
    String CLOCK_CHANGED="ClockChange";
    String MOVIE_RECORDED="MovieRecorded";
    String LIVETV_RECORDED="LiveTvRecorded";
    String FAVORITE_STATE="FavoriteState";
    String FOCUS_DOWN="Focus_Down";
    String IS_LAST_MENU="Is_Last_Menu";
    String CONTENT_HAS_FOCUS="content_has_focus";
    String MENU_HAS_FOCUS="menu_has_focus";
    String SEARCH_CONTENT_HAS_FOCUS="search_content_has_focus";
}
