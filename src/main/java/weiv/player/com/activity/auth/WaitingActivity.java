package weiv.player.com.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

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

/**
 * Shown while the account waits for activation. It polls the server once a minute until the
 * device's account is verified, then opens HomeActivity, or with KeepState just finishes.
 */
public class WaitingActivity extends AppCompatActivity {

    Handler handler;
    Runnable checkRunnable;
    long checkTime = 60*1000;
    private boolean isKeepState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_waiting);

        isKeepState = getIntent().getBooleanExtra("KeepState", false);

        handler = new Handler();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkRegisterState();
            }
        };

        startHandler();
    }

    @Override
    public void onBackPressed() {
        Utils.showExitAlert(this);
    }

    @Override
    protected void onDestroy() {
        stopHandler();
        handler = null;
        super.onDestroy();
    }

    private void startHandler(){
        stopHandler();
        if(handler != null)
            handler.postDelayed(checkRunnable, checkTime);
    }

    private void stopHandler(){
        if(handler != null)
            handler.removeCallbacks(checkRunnable);
    }

    private void checkRegisterState(){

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
                                if(response.getBoolean("verified")){
                                    String snapp_code = response.getString("snappcode");
                                    SharePrefUtil.saveString(WaitingActivity.this, "SnappCode", snapp_code);

                                    WeivPlayerApp.getmInstance().setSnappCode(snapp_code);
                                    WeivPlayerApp.getmInstance().setUserType(response.getString("type"));
                                    WeivPlayerApp.setVPN_UserName(response.getString("vpn_username"));
                                    WeivPlayerApp.setVPN_Password(response.getString("vpn_password"));

                                    if(!isKeepState){
                                        startActivity(new Intent(WaitingActivity.this, HomeActivity.class));
                                    }
                                    finish();
                                }
                                else {
                                    startHandler();
                                }
                            }else{
                                String mesaage = response.getString("error");
                                if(mesaage.equalsIgnoreCase("device does not exist")){
                                    startActivity(new Intent(WaitingActivity.this, SignUpActivity.class));
                                    finish();
                                }else{
                                    Utils.handleError(WaitingActivity.this, mesaage);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.handleError(WaitingActivity.this, "Parsing Error. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utils.handleError(WaitingActivity.this, "Network Error. Please try again.");
                    }
                });
    }
}
