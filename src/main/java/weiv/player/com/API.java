/*
 * Builds the server endpoint addresses as constant strings when the class loads, each by appending
 * a path to HOST_URL. Account, home, media, record and live-tv endpoints share the "api/" prefix
 * through BASE_URL. The vpn, title-search, image and subtitle bases hang directly off HOST_URL,
 * and callers append the rest of their path.
 */
package weiv.player.com;

/**
 * Server addresses. Their base is the system property "weiv.host"; by default it is the stand-in
 * server of stubs/server on this machine.
 */
public class API {

    /**
     * Read once when the class first loads, so setting weiv.host later changes none of these
     * constants. The value has to end with "/" because every path below is appended without a
     * separator.
     */
    public static final String HOST_URL = System.getProperty("weiv.host", "http://127.0.0.1:18080/");

    /**
     * Static fields initialise in declaration order, so this must stay after HOST_URL and before
     * every constant built from it.
     */
    private static final String BASE_URL = HOST_URL + "api/";

    // account
    public static final String REGISTER_EMAIL = BASE_URL + "register_email";
    public static final String CHECK_DEVICE_ID = BASE_URL + "check_device_id";
    public static final String CONFIRM_SNAPPCODE = BASE_URL + "confirm_snappcode";

    // home
    public static final String GET_HOME_DATA_URL = BASE_URL + "home_data";
    public static final String GET_MENU_DATA_URL = BASE_URL + "menu_data";
    public static final String GET_EPG_PRO = BASE_URL + "epg_pro";
    public static final String GET_EPG_IMAGES = BASE_URL + "epg_images";
    public static final String GET_ALL_MOVIE_SERIE_DATA = BASE_URL + "all_movie_serie";

    // movies and series
    public static final String GET_MOVIE_DATA = BASE_URL + "movie_data";
    public static final String GET_SERIE_DATA = BASE_URL + "serie_data";
    public static final String GET_EPISODE_LIST = BASE_URL + "episode_list";
    public static final String GET_LAST_WATCHED_EPISODEID = BASE_URL + "last_watched_episode";
    public static final String ADD_FAVORITE_MOVIE = BASE_URL + "add_favorite_movie";
    public static final String REMOVE_FAVORITE_MOVIE = BASE_URL + "remove_favorite_movie";
    public static final String ADD_FAVORITE_SERIE = BASE_URL + "add_favorite_serie";
    public static final String REMOVE_FAVORITE_SERIE = BASE_URL + "remove_favorite_serie";
    public static final String MOVIE_RECORD = BASE_URL + "movie_record";
    public static final String SERIE_RECORD = BASE_URL + "serie_record";

    // live tv
    public static final String GET_LIVE_TV_CHANNEL_DATA_URL = BASE_URL + "live_channel";
    public static final String LIVETV_RECORD = BASE_URL + "livetv_record";

    // vpn files: + "<country>/<file type>"
    public static final String VPN_CERTIFICATION_URL = HOST_URL + "vpn/";

    // title search and season details: + "search/movie", "tv/<id>/season/<n>"
    public static final String TMDB_HOSTING_URL = HOST_URL + "tmdb/3/";
    // images: + "/<path>"
    public static final String MOVIES_IMAGE_HOSTING_URL = HOST_URL + "images/w300";
    public static final String MOVIES_IMAGE_HOSTING_URL_BG = HOST_URL + "images/original";

    // subtitle search: + "query-<title>/sublanguageid-<lang>"
    public static final String SUBTITLE_HOST = HOST_URL + "subtitles/search/";
}
