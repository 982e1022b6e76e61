package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import weiv.player.com.activity.auth.LaunchActivity;
import weiv.player.com.activity.auth.SignUpActivity;
import weiv.player.com.activity.media.HomeActivity;

public class LaunchTest extends AppTestCase {

    @Test
    public void withoutCodeOpensSignUp() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(SignUpActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
