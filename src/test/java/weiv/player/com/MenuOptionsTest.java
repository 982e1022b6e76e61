/*
 * Robolectric tests of reordering the home menus on a TV-sized screen. A home option button opens
 * MenuOptionsActivity for a result, and a long press on a grid cell shows a Move/Cancel popup.
 * After Move, D-pad keys shift the chosen cell and a click ends the move, which saves the order as
 * JSON under the "Menu_Array" preference and sets RESULT_OK. The grid is read through HomeTest's
 * shown and texts helpers, and the popup through the shadow application's latest popup window. The
 * test then hands the result back to home and waits until home's menu row shows the saved order.
 */
package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weiv.player.com.HomeTest.menus;
import static weiv.player.com.HomeTest.press;
import static weiv.player.com.HomeTest.settle;
import static weiv.player.com.HomeTest.shown;
import static weiv.player.com.HomeTest.startTvHome;
import static weiv.player.com.HomeTest.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.activity.media.MenuOptionsActivity;
import weiv.player.com.model.MenuModel;
import weiv.player.com.utils.SharePrefUtil;

/** Reordering the menus on TV: the grid, the Move/Cancel popup, the D-pad, the saved order. */
@Config(qualifiers = "w1400dp-h2000dp-television")
public class MenuOptionsTest extends AppTestCase {

    /**
     * Runs before each test, so receivers that earlier tests' activities registered are dropped
     * before this test's screens register their own.
     */
    @Before
    public void freshBroadcasts() throws Exception {
        HomeTest.forgetBroadcastReceivers();
    }

    /**
     * Takes the txt_description text of each cell that HomeTest.shown reports for the options
     * grid, in the order shown returns them.
     */
    static List<String> grid(Activity options) {
        return texts(shown(options, R.id.menu_recycler).values(), R.id.txt_description);
    }

    /**
     * Matches the description text exactly against name and returns the first matching cell.
     */
    static View cell(Activity options, String name) {
        for (View v : shown(options, R.id.menu_recycler).values()) {
            if (((TextView) v.findViewById(R.id.txt_description)).getText().toString().equals(name)) {
                return v;
            }
        }
        // The failure message carries the current grid, so a wrong or missing name shows what was
        // actually there.
        throw new AssertionError("no menu " + name + " in " + grid(options));
    }

    /** Long press (the press is released: its click comes), then the popup's entry. */
    static void longPressAndChoose(View cell, String entry) {
        // The long click opens the popup. The following click stands for the release of the press,
        // and the popup must survive it, as the isShowing check below requires.
        cell.performLongClick();
        cell.performClick();
        // Robolectric's shadow application keeps the most recently shown PopupWindow, which here
        // is the one opened by the long press.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup entries = (ViewGroup) popup.getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Each popup entry is a ViewGroup whose second child is its title TextView. The text
            // is trimmed before it is compared.
            TextView title = (TextView) ((ViewGroup) entries.getChildAt(i)).getChildAt(1);
            titles.add(title.getText().toString().trim());
            // The matching entry is clicked inside the loop, but the loop goes on collecting every
            // title so the assertion below sees the full list.
            if (titles.get(i).equals(entry)) {
                entries.getChildAt(i).performClick();
            }
        }
        // The popup offers exactly Move then Cancel, in that order, and picking either one closes
        // it.
        assertEquals(Arrays.asList("Move", "Cancel"), titles);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aMenuMovedInTheGridIsSavedAndHomeReloadsItsMenuRow() {
        HomeActivity home = startTvHome();
        // The option button of home row 1 starts the options screen for a result. The started
        // intent is kept so the same intent can carry the result back to home at the end.
        shown(home, R.id.home_recyclerview).get(1).findViewById(R.id.imgBtn_option).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MenuOptionsActivity.class.getName(), intent.getComponent().getClassName());
        MenuOptionsActivity options = open(MenuOptionsActivity.class, intent);
        // The grid fills asynchronously, so settle waits until all five menus are shown.
        settle(() -> grid(options).size() == 5);
        assertEquals(Arrays.asList("Live TV", "Sports", "Adult", "Movies", "Series"), grid(options));
        // Outside a move, a plain click opens the menu itself and passes its name as the
        // "MenuName" extra.
        cell(options, "Live TV").performClick();
        assertEquals("Live TV", shadowOf(options).getNextStartedActivity().getStringExtra("MenuName"));

        // Cancel: the D-pad moves nothing
        longPressAndChoose(cell(options, "Sports"), "Cancel");
        // After Cancel, a right press leaves the order as it was. The preference is still absent,
        // so the null default comes back.
        press(options, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("Live TV", "Sports", "Adult", "Movies", "Series"), grid(options));
        assertNull(SharePrefUtil.getString(options, "Menu_Array", null));

        // Move: down one row of four, then left; a click ends the move
        longPressAndChoose(cell(options, "Live TV"), "Move");
        // With four cells per row, Live TV at index 0 goes down to index 4 and trades places with
        // Series, giving Series, Sports, Adult, Movies, Live TV. Left then trades indexes 4 and 3,
        // giving Series, Sports, Adult, Live TV, Movies.
        press(options, KeyEvent.KEYCODE_DPAD_DOWN);
        press(options, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Arrays.asList("Series", "Sports", "Adult", "Live TV", "Movies"), grid(options));
        // Clicking the moving cell ends the move. It writes the new order to the preference and
        // sets the activity result.
        cell(options, "Live TV").performClick();
        // The saved value is a Gson array of MenuModel, so decoding it and taking the names must
        // give the grid order.
        MenuModel[] saved = new Gson().fromJson(SharePrefUtil.getString(options, "Menu_Array", ""), MenuModel[].class);
        List<String> names = new ArrayList<>();
        for (MenuModel m : saved) {
            names.add(m.getName());
        }
        assertEquals(Arrays.asList("Series", "Sports", "Adult", "Live TV", "Movies"), names);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // after the move the D-pad only moves the focus
        press(options, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("Series", "Sports", "Adult", "Live TV", "Movies"), grid(options));

        // Back closes the options screen. receiveResult then delivers RESULT_OK to home under the
        // original request intent, and settle waits for home's menu row to reload in the saved
        // order.
        options.onBackPressed();
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        settle(() -> menus(home).equals(Arrays.asList("Series", "Sports", "Adult", "Live TV", "Movies")));
    }
}
