/*
 * Collects an email address and registers it for this device on the server. The field is prefilled
 * with the email held by WeivPlayerApp. The button requires the trimmed input to be non-empty and
 * to pass Utils.isValidEmailAddress before signWithEmail posts it. A non-cancellable spinner
 * covers the screen while the request runs, and the reply and error callbacks each dismiss it. On
 * a success reply the email is saved; the "New user created" state then leads to
 * ResendEmailActivity to await verification, and "device added" leads to SnappCodeVerifyActivity
 * to enter a code.
 */
package weiv.player.com.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edt_email;
    private Button btn_sign;

    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);

        // Created once here and reused for every request; startProgress and stopProgress show and
        // dismiss this same instance.
        progressHUD = KProgressHUD.create(SignUpActivity.this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        edt_email = findViewById(R.id.edt_email);

        btn_sign = findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(this);

        String saved_email = WeivPlayerApp.getEmailAddress();
        // An empty saved email leaves the field blank; a non-empty one is filled in for the user
        // to edit or submit.
        if(!saved_email.isEmpty()){
            edt_email.setText(saved_email);
        }
    }

    private void startProgress(){
        progressHUD.setLabel("Loading...");
        // Not cancellable, so the user cannot dismiss it and submit again while a request is
        // pending; only the reply or error callback closes it.
        progressHUD.setCancellable(false);
        progressHUD.show();
    }

    private void stopProgress(){
        progressHUD.dismiss();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_sign){
            // Trimmed, so input made only of spaces counts as empty and is stopped by the first
            // check; the trimmed value is what gets validated and sent.
            final String email = edt_email.getText().toString().trim();
            if(email.isEmpty()){
                Utils.showAlert(SignUpActivity.this, "Empty Error", "Please enter the email.");
                return;
            }
            if(!Utils.isValidEmailAddress(email)){
                Utils.showAlert(SignUpActivity.this, "Invalid Email", "Please enter the correct email.");
                return;
            }

            signWithEmail(email);
        }
    }

    private void signWithEmail(final String email){
        startProgress();
        // Sends api_token, deviceid and the email as a form body at HIGH priority; email is final
        // so the anonymous listener can capture it for saving and for the next screen.
        AndroidNetworking.post(API.REGISTER_EMAIL)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", "YOUR_API_TOKEN")
                .addBodyParameter("deviceid", WeivPlayerApp.getmInstance().getDevice_id())
                .addBodyParameter("email", email)
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is closed before anything is parsed, so it goes away on
                        // every reply path, including a null response and a parse error.
                        stopProgress();

                        if(response != null) {
                            try{
                                String result = response.getString("result");
                                // An exact, case-sensitive match on "success", unlike the state
                                // checks below, which ignore case; any other result reads "error"
                                // from the reply and shows it.
                                if(result.equals("success")){
                                    String state = response.getString("state");

                                    // The email is saved under "EmailAddress" and held by
                                    // WeivPlayerApp on every success, before the state is checked.
                                    SharePrefUtil.saveString(SignUpActivity.this, "EmailAddress", email);
                                    WeivPlayerApp.setEmailAddress(email);

                                    // Any state other than these two keeps the user on this screen
                                    // with the email already saved and no message shown.
                                    if(state.equalsIgnoreCase("New user created")){
                                        Intent intent = new Intent(SignUpActivity.this, ResendEmailActivity.class);
                                        intent.putExtra("Email", email);
                                        startActivity(intent);
                                        finish();
                                    }else if(state.equalsIgnoreCase("device added")) {
                                        Intent intent = new Intent(SignUpActivity.this, SnappCodeVerifyActivity.class);
                                        // A KeepState of false tells SnappCodeVerifyActivity to
                                        // open HomeActivity once the code is verified.
                                        intent.putExtra("KeepState", false);
                                        startActivity(intent);
                                        finish();
                                    }
                                }else{
                                    String error = response.getString("error");
                                    Utils.handleError(SignUpActivity.this, error);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                Utils.handleError(SignUpActivity.this, "JSON parsing error. Please try again.");
                            }
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        stopProgress();
                        Utils.handleError(SignUpActivity.this, "Network Error. Please try again.");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Utils.showExitAlert(this);
    }
}
