/*
 * Routes the launch by the snapp code held in the application state: an empty code opens sign-up,
 * any other opens home, and finish removes the launcher so Back does not return to it.
 */
package weiv.player.com.activity.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.HomeActivity;

/**
 * The launcher. A saved snapp code opens HomeActivity, none opens SignUpActivity.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeivPlayerApp.getmInstance().getSnappCode().isEmpty()) {
            startActivity(new Intent(this, SignUpActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
