/*
 * Robolectric tests of where the launch screen sends the user. With no stored code it starts the
 * sign-up screen. With a code saved in shared preferences under "SnappCode", it starts the home
 * screen and the app instance holds that code. Each test reads the target from the launch
 * activity's next started intent.
 */
package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import weiv.player.com.activity.auth.LaunchActivity;
import weiv.player.com.activity.auth.SignUpActivity;
import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.utils.SharePrefUtil;

public class LaunchTest extends AppTestCase {

    @Test
    public void withoutCodeOpensSignUp() {
        LaunchActivity launch = open(LaunchActivity.class, null);
        assertEquals(SignUpActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSavedCodeOpensHome() {
        // a code saved by an earlier run is read back when the app starts again
        SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "SnappCode", "WV4K2P");
        // onCreate runs again after the save so the code is read back before the launch screen
        // decides where to go.
        WeivPlayerApp.getmInstance().onCreate();
        LaunchActivity launch = open(LaunchActivity.class, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        // The in-memory code equals the saved one only because of that second onCreate.
        assertEquals("WV4K2P", WeivPlayerApp.getmInstance().getSnappCode());
    }
}
