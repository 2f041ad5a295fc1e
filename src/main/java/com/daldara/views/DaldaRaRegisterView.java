/*
 * Registration screen. The button checks both fields, then registers with an MD5 password and a
 * signature; after that it logs in through DaldaRaUtils.sjLogin with the password as typed. A
 * successful login saves the account locally, shows a welcome toast, sends a heartbeat, calls the
 * game's callback and closes with result 10. Every failure the code handles closes the loading
 * dialog and leaves the screen open.
 */
package com.daldara.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daldara.interfaces.DaldaRaCommonResult;
import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.interfaces.IContainerView;
import com.daldara.tools.DaldaRaMD5;
import com.daldara.tools.DaldaRaWebApi;
import com.daldara.tools.UserDBManager;
import com.daldara.utils.DaldaRaImp;
import com.daldara.utils.DaldaRaUtils;
import com.daldara.views.activitys.ContainerActivity;
import com.daldara.views.zdy.DaldaRaEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面（FUNCTION_CODE 2）：注册成功后用新账号登录
 */
public class DaldaRaRegisterView implements IContainerView {
   private ContainerActivity activity;
   private DaldaRaEditText daldara_register_et_user;
   private DaldaRaEditText daldara_register_et_pwd;
   private Button daldara_register_bt_register;

   public DaldaRaRegisterView(final ContainerActivity activity, Bundle savedInstanceState) {
      // Set first, because getIdentifier reads resources through activity.
      this.activity = activity;
      activity.setContentView(getIdentifier("daldara_register_view", "layout"));

      daldara_register_et_user = activity.findViewById(getIdentifier("daldara_register_et_user", "id"));
      daldara_register_et_pwd = activity.findViewById(getIdentifier("daldara_register_et_pwd", "id"));
      daldara_register_bt_register = activity.findViewById(getIdentifier("daldara_register_bt_register", "id"));
      daldara_register_bt_register.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            doRegisterAction();
         }
      });
   }

   private void doRegisterAction() {
      // Only empty fields are rejected, so input made of spaces passes; the toast is given a
      // string resource id.
      if (daldara_register_et_user.getText().toString().length() == 0) {
         Toast.makeText(activity, getIdentifier("daldara_no_account", "string"), Toast.LENGTH_SHORT).show();
      } else if (daldara_register_et_pwd.getText().toString().length() == 0) {
         Toast.makeText(activity, getIdentifier("daldara_no_password", "string"), Toast.LENGTH_SHORT).show();
      } else {
         startRegister();
      }
   }

   private void startRegister() {
      // The dialog cannot be cancelled, so it blocks further taps while the request runs.
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity,
            activity.getResources().getString(getIdentifier("daldara_start_to_register", "string")));
      dialog.show();

      final String username = daldara_register_et_user.getText().toString();
      final String pwd = daldara_register_et_pwd.getText().toString();
      String clientId = DaldaRaImp.instance().getAppKey();
      String imei = DaldaRaImp.instance().getImei();
      String channel = DaldaRaImp.instance().getAppChannel();
      // Only the MD5 leaves the device, and the same hash goes into the signature.
      String passwordMd5 = DaldaRaMD5.upperCaseMd5(pwd);
      // Same keys and alphabetical order as DaldaRaUtils.sjLogin uses for a non-tourist login.
      String sign = DaldaRaUtils.sign("channel", channel, "client_id", clientId, "imei", imei, "password",
            passwordMd5, "username", username, "version", DaldaRaUtils.VERSION);

      DaldaRaWebApi.getInstance().daldaraRegister(username, passwordMd5, imei, channel, clientId,
            DaldaRaUtils.VERSION, sign, new DaldaRaWebResult() {
               @Override
               public void result(String res) {
                  try {
                     JSONObject json = new JSONObject(res);
                     // A server error shows its message and keeps the screen open.
                     if (json.has("error")) {
                        dialog.dismiss();
                        Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
                     } else {
                        // The typed password is passed on, not its hash, because sjLogin hashes it
                        // itself when isTourist is false; passing passwordMd5 would hash it twice.
                        login(username, pwd, dialog);
                     }
                  } catch (JSONException e) {
                     // A non-JSON answer only closes the dialog and shows no message.
                     e.printStackTrace();
                     dialog.dismiss();
                  }
               }
            });
   }

   private void login(final String username, final String pwd, final DaldaRaLoadingDialog dialog) {
      DaldaRaUtils.sjLogin(username, pwd, false, new DaldaRaCommonResult() {
         @Override
         public void onSuccess(String info) {
            try {
               JSONObject obj = new JSONObject(info);
               // info is the JSON that CodeResult built, holding userid, username, access_token
               // and isidentity.
               UserDBManager.getInstance().addUserInfo(username, pwd, "0", "1", "0", obj.optString("isidentity"));
               Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(
                     getIdentifier("daldara_welcome_back", "string")), username), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();
               // The heartbeat's answer is ignored.
               DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), activity.getPackageName(),
                     new DaldaRaWebResult() {
                        @Override
                        public void result(String res) {

                        }
                     });
               // The game's callback receives the JSON object parsed from info.
               DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
               dialog.dismiss();
               // Result 10 is the success code that DaldaRaPhoneLoginView.onResult also passes on.
               activity.setResult(10, new Intent());
               activity.finish();
            } catch (JSONException e) {
               e.printStackTrace();
               dialog.dismiss();
            }
         }

         @Override
         public void onFailed(String info) {
            // The server's error text or the JSON parse message is shown unchanged.
            dialog.dismiss();
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
         }
      });
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   @Override
   public void onResult(int requestCode, int resultCode, Intent data) {
   }

   @Override
   public boolean onBackPressed() {
      return false;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public void onResume() {
   }

   @Override
   public int getIdentifier(String name, String type) {
      return activity.getResources().getIdentifier(name, type, activity.getPackageName());
   }
}
