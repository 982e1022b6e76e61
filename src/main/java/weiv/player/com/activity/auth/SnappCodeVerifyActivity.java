/*
 * Takes a code typed into six boxes and sends it to the server for this device. A text watcher on
 * each box moves focus to the next box as soon as it holds text; on the sixth box it hides the
 * keyboard and focuses the submit button instead. Submit requires every box to hold a non-blank
 * entry, joins the six entries in order and posts them. A success reply stores the returned code,
 * user type and VPN credentials, routes by the verified flag and the KeepState extra, and finishes
 * this screen. A "failed" reply shows a try-again dialog and keeps the screen open.
 */
package weiv.player.com.activity.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import weiv.player.com.API;
import weiv.player.com.R;
import weiv.player.com.WeivPlayerApp;
import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.utils.SharePrefUtil;
import weiv.player.com.utils.Utils;

public class SnappCodeVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The six boxes in order; this order fixes both focus movement and how their entries are
     * joined in onClick.
     */
    private EditText edt_snappcode1, edt_snappcode2, edt_snappcode3, edt_snappcode4, edt_snappcode5, edt_snappcode6;
    private Button btn_submit;
    /**
     * Read from the "KeepState" extra in onCreate and false when the extra is absent. When true, a
     * verified code finishes this screen without opening HomeActivity, and the flag is passed on
     * to WaitingActivity.
     */
    private boolean isKeepState = false;

    KProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_snapp_code_verify);

        progressHUD = KProgressHUD.create(SnappCodeVerifyActivity.this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        edt_snappcode1 = findViewById(R.id.edt_snapp_code1);
        edt_snappcode2 = findViewById(R.id.edt_snapp_code2);
        edt_snappcode3 = findViewById(R.id.edt_snapp_code3);
        edt_snappcode4 = findViewById(R.id.edt_snapp_code4);
        edt_snappcode5 = findViewById(R.id.edt_snapp_code5);
        edt_snappcode6 = findViewById(R.id.edt_snapp_code6);

        btn_submit = findViewById(R.id.btn_snappcode_submit);
        btn_submit.setOnClickListener(this);

        Intent intent = getIntent();
        isKeepState = intent.getBooleanExtra("KeepState", false);

        // The list order matches the box order, so position + 1 is the next box and index 5 is the
        // last of the six.
        final ArrayList<EditText> codeFields = new ArrayList<>(
                Arrays.asList(edt_snappcode1, edt_snappcode2, edt_snappcode3, edt_snappcode4, edt_snappcode5, edt_snappcode6));

        for(int i = 0 ; i < codeFields.size() ; i++ ){
            // Copied to a final local so each anonymous watcher keeps its own index.
            final int position = i;
            codeFields.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any non-empty content advances focus, including pasted text; clearing a box
                    // does not move focus back.
                    if(charSequence.length() > 0 ){
                        // Focus Next
                        if(position != 5){
                            codeFields.get(position + 1).requestFocus();
                        }else{
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The sixth box still has focus here because focus moves to submit
                            // only afterwards, so its window token is used to hide the keyboard.
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            btn_submit.requestFocus();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Do nothing
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Utils.showExitAlert(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_snappcode_submit){
            // Only blank entries are rejected here; the content and length of each box are not
            // checked.
            if(checkValidCodes()){

                // The spinner is set up at show time. It is not cancellable, so it stays until the
                // reply or error callback dismisses it.
                progressHUD.setCancellable(false);
                progressHUD.show();

                // Example: boxes holding A, B, C, 1, 2, 3 give "ABC123". The entries are joined as
                // typed, without the trim used for the blank check.
                String snappcode = edt_snappcode1.getText().toString() + edt_snappcode2.getText().toString() +
                        edt_snappcode3.getText().toString() + edt_snappcode4.getText().toString() +
                        edt_snappcode5.getText().toString() + edt_snappcode6.getText().toString();
                confirmSnappCode(snappcode);
            }else{
                // Hides any spinner before the input alert is shown.
                progressHUD.dismiss();
                Utils.showAlert(this, "Input Error", "Please enter the correct snapp code.");
            }
        }
    }

    /**
     * Each box is trimmed so a lone space counts as empty; the method returns false if any of the
     * six is empty.
     */
    private boolean checkValidCodes(){
        String code1 = edt_snappcode1.getText().toString().trim();
        String code2 = edt_snappcode2.getText().toString().trim();
        String code3 = edt_snappcode3.getText().toString().trim();
        String code4 = edt_snappcode4.getText().toString().trim();
        String code5 = edt_snappcode5.getText().toString().trim();
        String code6 = edt_snappcode6.getText().toString().trim();

        if(code1.isEmpty() || code2.isEmpty() || code3.isEmpty() || code4.isEmpty() || code5.isEmpty() || code6.isEmpty()){
            return false;
        }
        return true;
    }

    private void confirmSnappCode(String snappCode){
        // The joined code is sent in the api_token body parameter together with the device id, as
        // a form body at HIGH priority.
        AndroidNetworking.post(API.CONFIRM_SNAPPCODE)
                .addHeaders("Accept", "application/json")
                .addBodyParameter("api_token", snappCode)
                .addBodyParameter("deviceid", WeivPlayerApp.getmInstance().getDevice_id())
                .setContentType("application/x-www-form-urlencoded")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the spinner closes on every reply, even a
                        // null one.
                        progressHUD.dismiss();
                        if(response != null ){
                            try {
                                String status = response.getString("result");

                                if(status.equalsIgnoreCase("success")){
                                    // On success the fields sit inside a nested "data" object; any
                                    // missing key throws JSONException, and the parse-error alert
                                    // is shown.
                                    JSONObject snappDataObject = response.getJSONObject("data");

                                    String snapp_code = snappDataObject.getString("snappcode");
                                    String type = snappDataObject.getString("type");
                                    String vpn_username = snappDataObject.getString("vpn_username");
                                    String vpn_pwd = snappDataObject.getString("vpn_password");
                                    boolean verified = snappDataObject.getBoolean("verified");

                                    // The code, type and VPN credentials are stored whether or not
                                    // verified is true.
                                    SharePrefUtil.saveString(SnappCodeVerifyActivity.this, "SnappCode", snapp_code);

                                    WeivPlayerApp.getmInstance().setSnappCode(snapp_code);
                                    WeivPlayerApp.getmInstance().setUserType(type);
                                    WeivPlayerApp.setVPN_UserName(vpn_username);
                                    WeivPlayerApp.setVPN_Password(vpn_pwd);

                                    // There are three outcomes: verified without KeepState opens
                                    // HomeActivity; verified with KeepState opens nothing and only
                                    // finishes this screen; unverified opens WaitingActivity and
                                    // carries KeepState on.
                                    if(verified) {
                                        if(!isKeepState) {
                                            Intent intent = new Intent(SnappCodeVerifyActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                    else{
                                        Intent intent = new Intent(SnappCodeVerifyActivity.this, WaitingActivity.class);
                                        intent.putExtra("KeepState", isKeepState);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else if(status.equalsIgnoreCase("failed")){
                                    // Inflated with a null parent because the AlertDialog supplies
                                    // the container. The message uses the email held by
                                    // WeivPlayerApp and API.HOST_URL, and TRY AGAIN only closes
                                    // the dialog, so the boxes keep their entries for editing.
                                    View dialogView = LayoutInflater.from(SnappCodeVerifyActivity.this)
                                            .inflate(R.layout.custom_dialog_singlebutton, null);
                                    final AlertDialog alertDialog = new AlertDialog.Builder(SnappCodeVerifyActivity.this).create();
                                    alertDialog.setView(dialogView);

                                    TextView txt_title = dialogView.findViewById(R.id.txt_title);
                                    TextView txt_message = dialogView.findViewById(R.id.txt_message);
                                    Button btn_ok = dialogView.findViewById(R.id.btn_ok);

                                    txt_title.setText("Sorry, that didn't seem to match");
                                    txt_message.setText("Double check your Weiv Code for " +  WeivPlayerApp.getEmailAddress() + " at "
                                                        + API.HOST_URL);
                                    btn_ok.setText("TRY AGAIN");
                                    btn_ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    alertDialog.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.handleError(SnappCodeVerifyActivity.this, "Parsing Error. Please try again.");
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressHUD.dismiss();
                        // Network failures use Utils.showAlert with a fixed title, whereas a parse
                        // error goes through Utils.handleError.
                        Utils.showAlert(SnappCodeVerifyActivity.this, "Error", "Network issue. Please try again.");
                    }
                });
    }
}
