/*
 * Stateless helpers used across screens: alert dialogs, dp-to-pixel scaling, and conversions
 * between UTC timestamps, epoch milliseconds and "HH:mm:ss" durations. It also keeps the
 * bookkeeping for local broadcast receivers. The time helpers build a fresh SimpleDateFormat per
 * call, so no formatter instance is shared between callers. registerReceiver and
 * unregisterReceivers work as a pair on a list the caller owns.
 */
package weiv.player.com.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dialogs, sizes and times. EPG and record times are UTC "yyyy-MM-dd HH:mm:ss"; play times are
 * "HH:mm:ss".
 */
public class Utils {

    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void handleError(Context context, String message) {
        showAlert(context, "Error", message);
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showExitAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity finishes this activity and those below it in the task
                        // that share its affinity.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static boolean isValidEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int dpTopixel(int dp, Context context) {
        // Rounds dp times density, so 160 dp at density 1.5 gives 240 px and 4 dp at 0.75 gives 3.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static SimpleDateFormat getUTCFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        // Parsing and formatting in UTC keeps stored times independent of the device zone;
        // Locale.US keeps the digits ASCII.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long getUTCMiliTime(String time) {
        try {
            return getUTCFormat().parse(time).getTime();
        } catch (ParseException e) {
            // An unparseable string yields 0, the epoch, instead of an exception, and callers then
            // compute with a 1970 instant.
            return 0;
        }
    }

    public static String getUTCTime() {
        return getUTCFormat().format(new Date());
    }

    // milliseconds passed since the given time
    public static long getTimeDiff(long time) {
        return new Date().getTime() - time;
    }

    // 3723000 ms gives "01:02:03"
    public static String getTimeWith(long mili_time) {
        long seconds = mili_time / 1000;
        // seconds / 60 % 60 gives the minutes within the hour. Hours are not capped at 24, so
        // 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // "01:02:03" gives 3723000 ms
    public static long getPlayedMiliTime(String time) {
        String[] parts = time.split(":");
        // Needs exactly three colon-separated numbers: "02:03" throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
    }

    public static boolean checkIsCurrentPro(String start_time, String end_time) {
        long now = new Date().getTime();
        // The start is inclusive and the end exclusive, so back-to-back programmes never both
        // count as current at the boundary instant.
        return getUTCMiliTime(start_time) <= now && now < getUTCMiliTime(end_time);
    }

    // the programme's UTC times shown in local time, e.g. "20:00 - 21:30"
    public static String convertTimeFormatToHHMM(String start_time, String end_time) {
        // No time zone is set, so this formatter prints the UTC instants in the device's default
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format.format(new Date(getUTCMiliTime(start_time))) + " - " + format.format(new Date(getUTCMiliTime(end_time)));
    }

    // registers a local receiver for the action and keeps it in receivers, for unregisterReceivers
    public static void registerReceiver(Context context, ArrayList<BroadcastReceiver> receivers, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        receivers.add(receiver);
    }

    // unregisters the receivers that registerReceiver kept, and forgets them
    public static void unregisterReceivers(Context context, ArrayList<BroadcastReceiver> receivers) {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
