package weiv.player.com;

/**
 * Fixed values. HOURS_12 and HOURS_24 are saved under ClockType; the formats are TextClock
 * patterns.
 */
public class Constant {

    public static final String HOURS_12 = "12";
    public static final String HOURS_24 = "24";

    public static final String HOURS_FORMAT_12 = "hh:mm a";
    public static final String HOURS_FORMAT_24 = "HH:mm";

    // The title search's key: a placeholder, the stand-in search takes any key.
    public static final String SERIE_API_KEY = "YOUR_SEARCH_API_KEY";
    public static final String API_LANGUAGE = "en-US";
}
