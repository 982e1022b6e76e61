package weiv.player.com.activity.auth;

import android.os.Bundle;

import weiv.player.com.R;

/**
 * Shown while the account waits for activation. It polls the server once a minute as
 * ResendEmailActivity does; once the account is verified it opens HomeActivity, or with KeepState
 * just finishes.
 */
public class WaitingActivity extends ResendEmailActivity {

    private boolean isKeepState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        isKeepState = getIntent().getBooleanExtra("KeepState", false);
    }

    @Override
    protected void onVerified() {
        if (isKeepState) {
            finish();
        } else {
            super.onVerified();
        }
    }
}
