package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** What the tests share: the stand-in server, waiting for its answers, the screens, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    /** The screens a test started; Robolectric destroys none of them by itself. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
        // the host's part: Robolectric installs no content provider, Picasso needs its own
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.close();
            }
        }
        screens.clear();
    }

    /** Starts a screen as the system does (null: the plain intent). */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** As the device does, a finished screen is destroyed, so its onDestroy cancels the work it queued. */
    private static void destroyFinished() {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.close();
            }
        }
    }

    /** Runs the main looper until the condition holds; answers come from the server's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            destroyFinished();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Like waitUntil, but the app's clock moves a step each time too (players, animations, posted work). */
    protected static void waitUntil(Duration step, BooleanSupplier condition) {
        waitUntil(() -> {
            passTime(step);
            return condition.getAsBoolean();
        });
    }

    /** Moves the app's clock on, running what falls due. */
    protected static void passTime(Duration duration) {
        destroyFinished();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for a started activity of the class and starts it. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = waitForStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Waits for an AlertDialog with this title, made by Utils, and returns it. */
    protected static AlertDialog waitForDialog(String title) {
        final AlertDialog[] dialog = new AlertDialog[1];
        waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();
                TextView txt_title = latest.findViewById(androidx.appcompat.R.id.alertTitle);
                if (latest.isShowing() && txt_title != null && title.equals(txt_title.getText().toString())) {
                    dialog[0] = latest;
                }
            }
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** The message of a dialog that Utils made. */
    protected static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether a progress HUD shows: KProgressHUD's plain dialog, not an alert. */
    protected static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getClass() == Dialog.class && d.isShowing());
    }

    /** How many local receivers listen for the action now. */
    protected static int receivers(String action) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return records == null ? 0 : records.size();
    }
}
