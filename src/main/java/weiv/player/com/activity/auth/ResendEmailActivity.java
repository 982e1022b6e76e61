/*
 * Waits after a new sign-up until the account is verified, checking with the server once a minute.
 * onCreate shows the email from the "Email" extra and schedules the first check, which runs sixty
 * seconds later. Each check posts the device id. A success reply that is not yet verified
 * schedules the next check through the same handler and runnable. A verified reply stores the code
 * and user details on WeivPlayerApp and opens HomeActivity, while an unknown device or the resend
 * button returns to SignUpActivity. onDestroy clears the pending check and drops the handler so
 * later replies cannot schedule another.
 */
package weiv.player.com.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

public class ResendEmailActivity extends AppCompatActivity implements View.OnClickListener {

    Button btn_resend;
    TextView txt_sub_title;

    /**
     * startHandler and stopHandler share this handler and runnable; removeCallbacks matches this
     * same runnable instance, so it must stay the one created in onCreate.
     */
    Handler handler;
    Runnable checkRunnable;
    /**
     * Delay before each check in milliseconds: 60 * 1000 = 60000, so one request per minute from
     * this screen.
     */
    long checkTime = 60*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resend_email);

        // If the extra is missing this is null, and the subtitle then reads "Sent to null".
        String email = getIntent().getStringExtra("Email");

        btn_resend = findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);

        txt_sub_title = findViewById(R.id.txt_sub_title);
        txt_sub_title.setText("Sent to " + email);

        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so each queued check starts on the UI thread.
        handler = new Handler();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkRegisterState();
            }
        };

        // No check runs right away; the first request goes out only after checkTime.
        startHandler();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_resend) {
            // The resend button sends nothing itself; it returns to SignUpActivity so the email
            // can be submitted again, and finish() leads to onDestroy, which clears the queued
            // check.
            startActivity(new Intent(ResendEmailActivity.this, SignUpActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Utils.showExitAlert(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback first keeps a queued check from firing after destroy; nulling the
        // handler then turns any later startHandler call, such as one from a reply still in
        // flight, into a no-op.
        stopHandler();
        handler = null;
        super.onDestroy();
    }

    // A verified account goes on to HomeActivity.
    protected void onVerified(){
        Intent intent = new Intent(ResendEmailActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void startHandler(){
        // Clearing first keeps at most one check queued, even when startHandler is called twice in
        // a row.
        stopHandler();
        if(handler != null)
            handler.postDelayed(checkRunnable, checkTime);
    }

    private void stopHandler(){
        // Both guards matter because onDestroy sets handler to null, and a late reply can still
        // reach startHandler.
        if(checkRunnable != null){
            if(handler != null)
                handler.removeCallbacks(checkRunnable);
        }
    }

    private void checkRegisterState(){

        // Posts the device id as a form body. A success reply must carry email, snappcode, type,
        // vpn_username, vpn_password and verified, or getString/getBoolean throws and the
        // parse-error alert is shown.
        AndroidNetworking.post(API.CHECK_DEVICE_ID)
                .addHeaders("Accept", "application/json")
                .setContentType("application/x-www-form-urlencoded")
                .addBodyParameter("api_token", "YOUR_API_TOKEN")
                .addBodyParameter("deviceid", WeivPlayerApp.getmInstance().getDevice_id())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String result = response.getString("result");
                            if(result.equalsIgnoreCase("success")){
                                String email = response.getString("email");
                                String snapp_code = response.getString("snappcode");
                                String type = response.getString("type");
                                String vpn_username = response.getString("vpn_username");
                                String vpn_password = response.getString("vpn_password");
                                boolean verified = response.getBoolean("verified");

                                // The VPN credentials and email are stored on every success,
                                // whether verified or not.
                                WeivPlayerApp.setVPN_UserName(vpn_username);
                                WeivPlayerApp.setVPN_Password(vpn_password);
                                WeivPlayerApp.setEmailAddress(email);

                                // An unverified reply queues the next check sixty seconds out;
                                // this is the only path that keeps polling, so a non-success
                                // result, a parse error or a network error shows a message and
                                // schedules no further check.
                                if(verified){
                                    // Only a verified reply saves the code under "SnappCode" in
                                    // shared preferences and sets the code and user type on the
                                    // app instance.
                                    SharePrefUtil.saveString(ResendEmailActivity.this, "SnappCode", snapp_code);

                                    WeivPlayerApp.getmInstance().setSnappCode(snapp_code);
                                    WeivPlayerApp.getmInstance().setUserType(type);
                                    WeivPlayerApp.setVPN_UserName(vpn_username);
                                    WeivPlayerApp.setVPN_Password(vpn_password);

                                    onVerified();
                                }
                                else {
                                    // Check Repeat
                                    startHandler();
                                }
                            }else{
                                String mesaage = response.getString("error");
                                // A case-insensitive match on this exact error text sends the user
                                // back to sign up; any other error text is shown through
                                // Utils.handleError.
                                if(mesaage.equalsIgnoreCase("device does not exist")){
                                    Intent intent = new Intent(ResendEmailActivity.this, SignUpActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Utils.handleError(ResendEmailActivity.this, mesaage);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.handleError(ResendEmailActivity.this, "Parsing Error. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utils.handleError(ResendEmailActivity.this, "Network Error. Please try again.");
                    }
                });
    }
}
