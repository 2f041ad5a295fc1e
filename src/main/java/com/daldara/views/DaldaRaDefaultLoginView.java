/*
 * Builds the account login screen inside a ContainerActivity, binding widgets looked up by
 * resource name and prefilling the fields from locally stored accounts. Account login first asks
 * the web API whether the typed name is a phone number, then runs either the phone login or the
 * username login; quick login registers by device id and then either logs in as an earlier tourist
 * or binds a freshly generated account to the tourist id. On success the local user database is
 * updated (except on the earlier-tourist path), a heartbeat is sent, the DaldaRaImp callback
 * receives the login JSON, and the activity finishes through a handler message. The dropdown arrow
 * and the account list share is_clockwise, fromRotate and toRotate, and firstUserInfo holds
 * whichever stored account is shown in the fields.
 */
package com.daldara.views;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.interfaces.IContainerView;
import com.daldara.interfaces.DaldaRaCommonResult;
import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.tools.DaldaRaMD5;
import com.daldara.tools.DaldaRaWebApi;
import com.daldara.tools.UserDBManager;
import com.daldara.utils.DaldaRaImp;
import com.daldara.utils.DaldaRaUserInfo;
import com.daldara.utils.DaldaRaUtils;
import com.daldara.views.activitys.ContainerActivity;
import com.daldara.views.zdy.DaldaRaEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IContainerView so the hosting ContainerActivity can pass key, back, result and
 * lifecycle calls to this screen.
 */
public class DaldaRaDefaultLoginView implements IContainerView {
   private ContainerActivity activity;
   private TextView daldara_defaultlogin_tv_version;
   private TextView daldara_defaultlogin_tv_forgetpwd;
   private TextView daldara_defaultlogin_tv_register;
   private DaldaRaEditText daldara_defaultlogin_et_user;
   private DaldaRaEditText daldara_defaultlogin_et_pwd;
   private Button daldara_defaultlogin_bt_login;
   private Button daldara_defaultlogin_bt_fastlogin;
   private Button daldara_defaultlogin_bt_phonelogin;
   private ImageView daldara_defaultlogin_iv_arrow;
   private ImageView daldara_defaultlogin_iv_eye;
   private ListView daldara_defaultlogin_userlist;
   /**
    * Stored account whose name and password are in the fields; set from the sorted list's first
    * entry, from a list click, or after the shown account is deleted.
    */
   private DaldaRaUserInfo firstUserInfo;
   private List<DaldaRaUserInfo> userList;

   /**
    * True while the list is closed and the arrow sits at 0 degrees; it is flipped only in
    * buttonAnimation's end callback, not by the click handlers.
    */
   private boolean is_clockwise = true;
   /**
    * Written by the arrow and list click handlers just before buttonAnimation reads them to build
    * the rotation.
    */
   private float fromRotate, toRotate;
   private RotateAnimation animation;

   /**
    * setContentView must run before any findViewById, and initAccountInfo must run last because it
    * needs both edit texts and the account list.
    */
   public DaldaRaDefaultLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
      this.activity = activity;
      activity.setContentView(getIdentifier("daldara_default_login_view", "layout"));

      daldara_defaultlogin_tv_version = activity.findViewById(getIdentifier("daldara_defaultlogin_tv_version",
            "id"));
      daldara_defaultlogin_tv_version.setText(DaldaRaUtils.VERSION);
      daldara_defaultlogin_tv_forgetpwd = activity.findViewById(getIdentifier(
            "daldara_defaultlogin_tv_forgetpwd", "id"));
      // Opens another ContainerActivity with FUNCTION_CODE 5 in its extras; request code 1 lets
      // onResult close this screen when that child returns result code 10. The register and
      // phone-login handlers below follow the same pattern with codes 2 and 4.
      daldara_defaultlogin_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 5);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            // Passing 0 for both transitions makes the switch to the new activity happen with no
            // animation.
            activity.overridePendingTransition(0, 0);
         }
      });
      daldara_defaultlogin_tv_register = activity.findViewById(getIdentifier(
            "daldara_defaultlogin_tv_register", "id"));
      daldara_defaultlogin_tv_register.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 2);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
         }
      });

      daldara_defaultlogin_et_user = activity.findViewById(getIdentifier(
            "daldara_defaultlogin_et_user", "id"));
      daldara_defaultlogin_et_pwd = activity.findViewById(getIdentifier("daldara_defaultlogin_et_pwd",
            "id"));
      // The field starts masked; the eye handler tells the states apart by comparing against the
      // HideReturns singleton.
      daldara_defaultlogin_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
      daldara_defaultlogin_bt_login = activity.findViewById(getIdentifier("daldara_defaultlogin_bt_login", "id"));
      daldara_defaultlogin_bt_login.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            doLoginAction();
         }
      });
      daldara_defaultlogin_bt_fastlogin = activity
            .findViewById(getIdentifier("daldara_defaultlogin_bt_fastlogin", "id"));
      daldara_defaultlogin_bt_fastlogin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startQuickLogin();
         }
      });
      daldara_defaultlogin_bt_phonelogin = activity.findViewById(getIdentifier(
            "daldara_defaultlogin_bt_phonelogin", "id"));
      daldara_defaultlogin_bt_phonelogin.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 4);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(0, 0);
         }
      });

      daldara_defaultlogin_iv_arrow = activity.findViewById(getIdentifier("daldara_defaultlogin_iv_arrow",
            "id"));
      // When the list is closed, opens it and rotates the arrow 0 to 180; otherwise hides it and
      // rotates back. The list field is read at click time, so its lookup further down is in place
      // before any click.
      daldara_defaultlogin_iv_arrow.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (is_clockwise == true) {
               daldara_defaultlogin_userlist.setVisibility(View.VISIBLE);
               fromRotate = 0;
               toRotate = 180;
            } else {
               daldara_defaultlogin_userlist.setVisibility(View.GONE);
               fromRotate = 180;
               toRotate = 0;
            }
            buttonAnimation();
         }
      });

      daldara_defaultlogin_iv_eye = activity.findViewById(getIdentifier("daldara_defaultlogin_iv_eye", "id"));
      daldara_defaultlogin_iv_eye.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // HideReturnsTransformationMethod means the password is currently visible, so the
            // field is masked again and the open-eye icon is shown; any other method, including
            // the initial masking, reveals the text.
            TransformationMethod method = daldara_defaultlogin_et_pwd.getTransformationMethod();
            if (method == HideReturnsTransformationMethod.getInstance()) {
               daldara_defaultlogin_iv_eye.setImageResource(getIdentifier("daldara_eye_open", "drawable"));
               daldara_defaultlogin_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
               daldara_defaultlogin_iv_eye.setImageResource(getIdentifier("daldara_eye_close", "drawable"));
               daldara_defaultlogin_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
         }
      });

      daldara_defaultlogin_userlist = activity.findViewById(getIdentifier("daldara_defaultlogin_userlist",
            "id"));

      initAccountInfo();
   }

   /**
    * Checks the account field before the password so only one toast appears, then lets the server
    * decide the login path: a response with an "ok" key is treated as a phone number, anything
    * else as a user name.
    */
   private void doLoginAction() {
      if (daldara_defaultlogin_et_user.getText().toString().length() == 0) {
         Toast.makeText(activity, getIdentifier("daldara_no_account", "string"), Toast.LENGTH_SHORT).show();
      } else if (daldara_defaultlogin_et_pwd.getText().toString().length() == 0) {
         Toast.makeText(activity, getIdentifier("daldara_no_password", "string"), Toast.LENGTH_SHORT).show();
      } else {
         DaldaRaWebApi.getInstance().daldaraJudgePhoneNum(daldara_defaultlogin_et_user.getText().toString(),
               new DaldaRaWebResult() {
                  @Override
                  public void result(String res) {
                     try {
                        JSONObject json = new JSONObject(res);
                        if (json.has("ok")) {
                           startLoginByPhoneNum();
                        } else {
                           startLoginByUserName();
                        }
                     } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON shows the literal text json_error
                        // rather than a string resource.
                        Toast.makeText(activity, "json_error", Toast.LENGTH_SHORT).show();
                     }
                  }
               });
      }
   }

   /**
    * Records before the network call whether the name already has a local row and whether it is
    * stored as a tourist; both are final so the success callback can choose between update and add
    * and pass the tourist flag on.
    */
   private void startLoginByUserName() {
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity,
            activity.getResources().getString(getIdentifier("daldara_start_to_login", "string")));
      dialog.show();

      final String username = daldara_defaultlogin_et_user.getText().toString();
      final String pwd = daldara_defaultlogin_et_pwd.getText().toString();
      Cursor cursor = UserDBManager.getInstance().searchUserInfoByUserName(username);
      final boolean accountExist;
      final boolean touristFlag;
      // A null cursor means no stored row for this name; the tourist flag is still looked up on
      // this branch.
      if (cursor == null) {
         accountExist = false;
         if (UserDBManager.getInstance().getIsTouristByUserName(username).equals("1")) {
            touristFlag = true;
         } else {
            touristFlag = false;
         }
      } else {
         accountExist = true;
         // Only existence is needed here, so the cursor is closed at once; the row is queried
         // again after success to read isBind.
         cursor.close();
         if (UserDBManager.getInstance().getIsTouristByUserName(username).equals("1")) {
            touristFlag = true;
         } else {
            touristFlag = false;
         }
      }

      DaldaRaUtils.sjLogin(username, pwd, touristFlag, new DaldaRaCommonResult() {
         @Override
         public void onSuccess(String info) {
            try {
               JSONObject obj = new JSONObject(info);
               if (accountExist) {
                  // The row is read again so that updateUserInfo writes back the stored isBind
                  // value instead of overwriting it.
                  Cursor c = UserDBManager.getInstance().searchUserInfoByUserName(username);
                  String isBind = c.getString(c.getColumnIndex("isBind"));
                  c.close();
                  // Existing rows keep their tourist flag and isBind, while a new row is written
                  // with the fixed flags "0", "1", "0"; isidentity comes from the server response
                  // in both cases.
                  UserDBManager.getInstance().updateUserInfo(username, pwd, touristFlag == true ? "1" : "0", isBind,
                        "0", obj.optString("isidentity"));
               } else {
                  UserDBManager.getInstance().addUserInfo(username, pwd, "0", "1", "0", obj.optString("isidentity"));
               }
               // The welcome string is a format resource filled with the typed user name and shown
               // at the top centre of the screen.
               Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(
                     getIdentifier("daldara_welcome_back", "string")), username), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();
               // The heartbeat response is ignored; login proceeds without waiting for it to
               // succeed.
               DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), activity.getPackageName(),
                     new DaldaRaWebResult() {
                        @Override
                        public void result(String res) {

                        }
                     });
               // The host callback gets the server JSON before the dialog closes and the activity
               // is asked to finish.
               DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
               dialog.dismiss();
               postFinish();
            } catch (JSONException e) {
               e.printStackTrace();
               dialog.dismiss();
            }
         }

         @Override
         public void onFailed(String info) {
            dialog.dismiss();
            // Server failure text is shown exactly as received.
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * The server maps the phone number to an account, so the local row is keyed by the returned
    * username rather than the typed phone number, while the welcome toast still shows the typed
    * text. Rows here are written with "0", "1", "1", whereas the username path writes "0" as its
    * fifth argument.
    */
   private void startLoginByPhoneNum() {
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity, activity.getResources().getString(
            activity.getResources().getIdentifier("daldara_start_to_login", "string", activity.getPackageName())));
      dialog.show();

      final String username = daldara_defaultlogin_et_user.getText().toString();
      final String pwd = daldara_defaultlogin_et_pwd.getText().toString();
      DaldaRaUtils.loginByPhoneAndPwd(activity, username, pwd, new DaldaRaCommonResult() {
         @Override
         public void onSuccess(String info) {
            try {
               JSONObject obj = new JSONObject(info);
               Cursor cursor = UserDBManager.getInstance().searchUserInfoByUserName(obj.getString("username"));
               final boolean accountExist;
               if (cursor == null) {
                  accountExist = false;
               } else {
                  accountExist = true;
                  cursor.close();
               }
               if (accountExist) {
                  UserDBManager.getInstance().updateUserInfo(obj.getString("username"), pwd, "0", "1", "1",
                        obj.optString("isidentity"));
               } else {
                  UserDBManager.getInstance().addUserInfo(obj.getString("username"), pwd, "0", "1", "1",
                        obj.optString("isidentity"));
               }
               Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(
                     getIdentifier("daldara_welcome_back", "string")), username), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();
               DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), activity.getPackageName(),
                     new DaldaRaWebResult() {
                        @Override
                        public void result(String res) {

                        }
                     });
               DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
               dialog.dismiss();
               postFinish();
            } catch (JSONException e) {
               e.printStackTrace();
               dialog.dismiss();
            }
         }

         @Override
         public void onFailed(String info) {
            dialog.dismiss();
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * The request is signed by concatenating the private key with name/value pairs in alphabetical
    * key order and taking the upper-case MD5; for channel "c", client_id "k" and imei "i" the
    * hashed text is the key followed by "channelcclient_idkimeii".
    */
   private void startQuickLogin() {
      String clientId = DaldaRaImp.instance().getAppKey();
      String imei = DaldaRaImp.instance().getImei();
      String privateKey = DaldaRaImp.instance().getAppPrivateKey();
      String channel = DaldaRaImp.instance().getAppChannel();

      String sign = privateKey + "channel" + channel + "client_id" + clientId + "imei" + imei;
      sign = DaldaRaMD5.upperCaseMd5(sign);
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity, activity.getResources().getString(
            activity.getResources().getIdentifier("daldara_start_to_login", "string", activity.getPackageName())));
      dialog.show();

      DaldaRaWebApi.getInstance().daldaraFastRegister(imei, channel, clientId, DaldaRaUtils.VERSION,
            sign, new DaldaRaWebResult() {

               @Override
               public void result(String res) {
                  try {
                     JSONObject json = new JSONObject(res);
                     // An "error" key carries a message meant for the user, so it is shown
                     // directly.
                     if (json.has("error")) {
                        dialog.dismiss();
                        Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
                     } else {
                        // The dialog closes before branching because each follow-up login opens
                        // its own dialog.
                        dialog.dismiss();
                        String username = json.getString("user_id");
                        String password = json.getString("password");
                        // Per the log messages, a newly registered tourist and an earlier tourist
                        // not yet bound (type "1") both go through binding to a generated account;
                        // only an earlier tourist that is already bound logs in directly.
                        if (json.getString("is_register").equals("1")) {
                           Log.d("kxd", "新注册的游客帐号，需要分配一个正式帐号");
                           loginNewTouristAccount(username, password);
                        } else {
                           if (json.getString("type").equals("1")) {
                              Log.d("kxd", "以前注册的游客帐号-登录,并且该游客帐号以前没有绑定正式帐号");
                              loginNewTouristAccount(username, password);
                           } else {
                              Log.d("kxd", "以前注册的游客帐号-登录,并且该游客帐号以前绑定了正式帐号");
                              loginOldTouristAccount(username, password);
                           }
                        }
                     }
                  } catch (JSONException e) {
                     e.printStackTrace();
                     dialog.dismiss();
                     Toast.makeText(activity, "json_error", Toast.LENGTH_SHORT).show();
                  }
               }
            });
   }

   /**
    * Logs in with the tourist credentials and the tourist flag set, writing nothing to the local
    * database; a failure only closes the dialog, with no message.
    */
   private void loginOldTouristAccount(final String name, final String pwd) {
      Cursor cursor = UserDBManager.getInstance().searchUserInfoByUserName(name);
      if (cursor != null) {
         cursor.close();
      }
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity, activity.getResources().getString(
            activity.getResources().getIdentifier("daldara_start_to_login", "string", activity.getPackageName())));
      dialog.show();
      DaldaRaUtils.sjLogin(name, pwd, true, new DaldaRaCommonResult() {
         @Override
         public void onSuccess(String info) {
            try {
               JSONObject obj = new JSONObject(info);
               Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(
                     getIdentifier("daldara_welcome_back", "string")), name), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
               toast.show();
               DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), activity.getPackageName(),
                     new DaldaRaWebResult() {
                        @Override
                        public void result(String res) {

                        }
                     });
               // Unlike the other paths, the dialog is closed before the host callback runs.
               dialog.dismiss();
               DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
               postFinish();
            } catch (JSONException e) {
               e.printStackTrace();
               dialog.dismiss();
            }

         }

         @Override
         public void onFailed(String info) {
            dialog.dismiss();
         }
      });
   }

   /**
    * Four chained steps: fetch a random account, bind it to the tourist id, save an image of its
    * credentials, then log in with it and store it locally. Any error in the chain closes the
    * dialog, and only the server error responses show a message.
    */
   private void loginNewTouristAccount(final String name, final String pwd) {
      final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(activity, activity.getResources().getString(
            activity.getResources().getIdentifier("daldara_start_to_bind", "string", activity.getPackageName())));
      dialog.show();

      DaldaRaWebApi.getInstance().daldaraGetRandomAccount(new DaldaRaWebResult() {
         @Override
         public void result(String res) {
            try {
               JSONObject json = new JSONObject(res);
               if (json.has("error")) {
                  dialog.dismiss();
                  Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
               } else {
                  final String new_name = json.optString("userName");
                  final String new_pwd = json.optString("passWord");
                  String clientId = DaldaRaImp.instance().getAppKey();
                  // The bind request sends the upper-case MD5 of the new password, and the sign
                  // covers that hash with keys in alphabetical order: bind_password,
                  // bind_username, client_id, username.
                  String passwordMd5 = DaldaRaMD5.upperCaseMd5(new_pwd);
                  String privateKey = DaldaRaImp.instance().getAppPrivateKey();
                  String sign = DaldaRaMD5.upperCaseMd5(privateKey + "bind_password" + passwordMd5 + "bind_username"
                        + new_name + "client_id" + clientId + "username" + name);

                  DaldaRaWebApi.getInstance().daldaraBindAccount(name, new_name, passwordMd5, clientId, sign,
                        new DaldaRaWebResult() {

                           @Override
                           public void result(String res) {
                              try {
                                 JSONObject json = new JSONObject(res);
                                 if (json.has("error")) {
                                    dialog.dismiss();
                                    Toast.makeText(activity, json.getString("error"), Toast.LENGTH_SHORT).show();
                                 } else {
                                    // The credentials image is written before the login call, so
                                    // it exists even if the later login fails.
                                    createPic(new_name, new_pwd);
                                    DaldaRaUtils.sjLogin(new_name, new_pwd, false, new DaldaRaCommonResult() {
                                       @Override
                                       public void onSuccess(String info) {
                                          try {
                                             JSONObject obj = new JSONObject(info);
                                             // The generated account is always added as a new
                                             // local row with the same flags as a first-time
                                             // username login.
                                             UserDBManager.getInstance().addUserInfo(new_name, new_pwd, "0", "1", "0",
                                                   obj.optString("isidentity"));
                                             DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"),
                                                   activity.getPackageName(), new DaldaRaWebResult() {
                                                      @Override
                                                      public void result(String res) {

                                                      }
                                                   });
                                             DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
                                             dialog.dismiss();
                                             postFinish();
                                          } catch (JSONException e) {
                                             e.printStackTrace();
                                             dialog.dismiss();
                                          }
                                       }

                                       @Override
                                       public void onFailed(String info) {
                                          dialog.dismiss();
                                          Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                       }
                                    });
                                 }
                              } catch (JSONException e) {
                                 e.printStackTrace();
                                 dialog.dismiss();
                              }
                           }
                        });
               }
            } catch (JSONException e) {
               e.printStackTrace();
               dialog.dismiss();
            }
         }
      });
   }

   /**
    * Draws the account name and plain password onto a 400x400 white PNG, saves it with a
    * second-resolution timestamp in its name, and adds it to the gallery so the user keeps a copy
    * of the generated credentials.
    */
   private void createPic(String name, String pwd) {
      // 创建Bitmap
      Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
      // 创建画布和画笔
      Canvas canvas = new Canvas(bitmap);
      // The title is drawn at size 50 with its baseline at y 50; the name and password lines use
      // size 25 at y 150 and y 250, starting at x 10.
      Paint paint = new Paint();
      paint.setColor(Color.BLACK);
      paint.setStrokeWidth(20);
      paint.setTextSize(50);
      canvas.drawColor(Color.WHITE);
      // 画出标题
      canvas.drawText("快速游戏账号", 50, 50, paint);
      // 画出帐号、密码
      paint.setColor(Color.BLACK);
      paint.setStrokeWidth(20);
      paint.setTextSize(25);
      canvas.drawText("帐号：" + name, 10, 150, paint);
      canvas.drawText("密码：" + pwd, 10, 250, paint);

      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
      Date curDate = new Date(System.currentTimeMillis());
      String fileName = "sjhy_快速游戏账号_" + formatter.format(curDate) + ".png";
      // The file goes straight into the root of external storage, so writing needs storage access
      // on the device.
      String imgFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
      OutputStream os;
      try {
         // 保存图片到指定路径
         os = new FileOutputStream(imgFile);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
         os.close();
      } catch (IOException e) {
         // If the PNG cannot be written, the gallery insert, scan broadcast and toast are all
         // skipped.
         e.printStackTrace();
         return;
      }
      File file = new File(imgFile);
      try {
         // insertImage adds a MediaStore entry for the saved file; if the file cannot be found
         // this is only logged and the scan broadcast still runs.
         MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }
      // 最后通知图库更新
      Uri uri = Uri.fromFile(file);
      // The media scanner broadcast makes the saved file show up in gallery apps.
      activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
      Toast toast = Toast.makeText(activity, "帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!\n为了您的帐号安全，请前往个人中心绑定手机和邮箱！",
            Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
   }

   /**
    * Sorts stored accounts with DaldaRaUserInfo's own ordering and prefills the first one; a
    * stored password of "0" means none is kept, so the password field is cleared. When the
    * database returns null, no account is prefilled and the list gets no adapter.
    */
   private void initAccountInfo() {
      userList = UserDBManager.getInstance().getAllUserInfo();
      if (userList != null) {
         Collections.sort(userList);
         firstUserInfo = userList.get(0);
         daldara_defaultlogin_et_user.setTextColor(Color.BLACK);
         daldara_defaultlogin_et_user.setText(firstUserInfo.getUsername());
         daldara_defaultlogin_et_pwd.setTextColor(Color.BLACK);
         if (!firstUserInfo.getPassword().equals("0")) {
            daldara_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
         } else {
            daldara_defaultlogin_et_pwd.setText("");
         }

         daldara_defaultlogin_userlist.setAdapter(new AccountBaseAdapter(activity, userList));
         daldara_defaultlogin_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
               // Choosing an account fills the fields, then runs the same toggle as the arrow; the
               // list is open at that point, so this closes it and rotates the arrow back.
               firstUserInfo = userList.get(position);
               daldara_defaultlogin_et_user.setTextColor(Color.BLACK);
               daldara_defaultlogin_et_user.setText(firstUserInfo.getUsername());
               daldara_defaultlogin_et_pwd.setTextColor(Color.BLACK);
               if (!firstUserInfo.getPassword().equals("0")) {
                  daldara_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
               } else {
                  daldara_defaultlogin_et_pwd.setText("");
               }
               if (is_clockwise == true) {
                  daldara_defaultlogin_userlist.setVisibility(View.VISIBLE);
                  fromRotate = 0;
                  toRotate = 180;
               } else {
                  daldara_defaultlogin_userlist.setVisibility(View.GONE);
                  fromRotate = 180;
                  toRotate = 0;
               }
               buttonAnimation();
            }
         });
      }
   }

   /**
    * List adapter over the same list object as userList, so removals here also change what later
    * list clicks read by position. getItem and getItemId return fixed values, and nothing in this
    * class calls them.
    */
   private class AccountBaseAdapter extends BaseAdapter {
      private Context context;
      private List<DaldaRaUserInfo> data;
      private LayoutInflater inflater = null;

      public AccountBaseAdapter(Context context, List<DaldaRaUserInfo> data) {
         this.context = context;
         this.data = data;
         this.inflater = LayoutInflater.from(this.context);
      }

      @Override
      public int getCount() {
         return data.size();
      }

      @Override
      public Object getItem(int position) {
         return null;
      }

      @Override
      public long getItemId(int position) {
         return 0;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         ListItem listitem = null;
         // New rows are inflated once and their child views cached in a ListItem tag; recycled
         // rows reuse the cached views and are rebound below.
         if (convertView == null) {
            convertView = inflater.inflate(activity.getResources().getIdentifier("daldara_account_info", "layout",
                  activity.getPackageName()), null);

            listitem = new ListItem();
            listitem.name = convertView.findViewById(context.getResources().getIdentifier(
                  "daldara_default_login_list_user_name", "id", context.getPackageName()));
            listitem.lasttime = convertView.findViewById(context.getResources().getIdentifier(
                  "daldara_default_login_list_lasttime", "id", context.getPackageName()));
            listitem.smrz = convertView.findViewById(context.getResources().getIdentifier(
                  "daldara_default_login_list_smrz", "id", context.getPackageName()));
            listitem.delete = convertView.findViewById(context.getResources().getIdentifier(
                  "daldara_default_login_list_delete_user", "id", context.getPackageName()));
            convertView.setTag(listitem);
         } else {
            listitem = (ListItem) convertView.getTag();
         }
         final DaldaRaUserInfo userInfo = data.get(position);

         // 0xff737373 is an opaque grey used for the name and last-login text.
         listitem.name.setTextColor(0xff737373);
         listitem.name.setText(String.format(activity.getResources().getString(
               activity.getResources().getIdentifier("daldara_list_name", "string", activity.getPackageName())),
               userInfo.getUsername()));
         listitem.lasttime.setTextColor(0xff737373);
         listitem.lasttime.setText(String.format(activity.getResources().getString(
               activity.getResources().getIdentifier("daldara_list_time", "string", activity.getPackageName())),
               DaldaRaUtils.timeStampToDate(userInfo.getLogintime(), null)));
         // The verification label is opaque blue (0xff33b5e5) when isSMRZSuccess is true,
         // otherwise opaque red (0xffff4444), each with its own string resource.
         if (userInfo.isSMRZSuccess()) {
            listitem.smrz.setTextColor(0xff33b5e5);
            listitem.smrz.setText(activity.getResources().getString(
                  activity.getResources().getIdentifier("daldara_list_smrz_1", "string", activity.getPackageName())));
         } else {
            listitem.smrz.setTextColor(0xffff4444);
            listitem.smrz.setText(activity.getResources().getString(
                  activity.getResources().getIdentifier("daldara_list_smrz_2", "string", activity.getPackageName())));
         }
         final String username = userInfo.getUsername();
         // Tourist rows are removed with deleteTouristUserInfo, which takes no name; other rows
         // are deleted by username. The captured position is the one the row was bound with, and
         // notifyDataSetChanged rebinds the rows with the shifted positions afterwards.
         listitem.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               if (userInfo.isTourist) {
                  UserDBManager.getInstance().deleteTouristUserInfo();
               } else {
                  UserDBManager.getInstance().deleteUserInfo(userInfo.username);
               }
               Log.d("kxd", "username = " + username);
               Log.d("kxd", "et_user = " + daldara_defaultlogin_et_user.getText().toString());
               // Only when the deleted account is the one in the fields are they refilled, with
               // the new first entry or cleared if none remain; deleting another account leaves
               // the fields as they are.
               if (username.equals(daldara_defaultlogin_et_user.getText().toString())) {
                  data.remove(position);
                  if (data.size() > 0) {
                     firstUserInfo = data.get(0);
                     daldara_defaultlogin_et_user.setTextColor(Color.BLACK);
                     daldara_defaultlogin_et_user.setText(firstUserInfo.getUsername());
                     daldara_defaultlogin_et_pwd.setTextColor(Color.BLACK);
                     if (!firstUserInfo.getPassword().equals("0")) {
                        daldara_defaultlogin_et_pwd.setText(firstUserInfo.getPassword());
                     } else {
                        daldara_defaultlogin_et_pwd.setText("");
                     }
                  } else {
                     daldara_defaultlogin_et_user.setText("");
                     daldara_defaultlogin_et_pwd.setText("");
                  }
               } else {
                  data.remove(position);
               }
               notifyDataSetChanged();
            }
         });

         return convertView;
      }

      public final class ListItem {
         public TextView name, lasttime, smrz;
         public ImageView delete;
      }
   }

   /**
    * Message code 1 finishes the activity; the no-argument Handler attaches to the looper of the
    * thread that builds this view.
    */
   private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 1:
               activity.finish();
               break;
         }
      }
   };

   /**
    * Posting instead of calling finish directly lets the current callback, including the dialog
    * dismissal before it, complete first.
    */
   private void postFinish() {
      Message msg = new Message();
      msg.what = 1;
      handler.sendMessage(msg);
   }

   /**
    * Reports every key event as handled.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return true;
   }

   @Override
   public void onResult(int requestCode, int resultCode, Intent data) {
      // Only a child started from this screen with request code 1 that returns result code 10
      // closes this screen as well.
      if ((requestCode == 1) && (resultCode == 10)) {
         activity.finish();
      }
   }

   @Override
   public boolean onBackPressed() {
      // Reports back presses as handled.
      return true;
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

   /**
    * Resolves resources by name in the host app's package; an unknown name yields 0.
    */
   @Override
   public int getIdentifier(String name, String type) {
      return activity.getResources().getIdentifier(name, type, activity.getPackageName());
   }

   /**
    * Rotates the arrow about its centre for 500 ms and keeps the final angle. Arrow and list are
    * disabled while it runs, and is_clockwise flips only at the end: the first click turns 0 to
    * 180 and sets it false, so the next click hides the list and turns 180 back to 0.
    */
   private void buttonAnimation() {
      animation = new RotateAnimation(fromRotate, toRotate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
      animation.setDuration(500);
      animation.setFillAfter(true);
      animation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation arg0) {
            daldara_defaultlogin_iv_arrow.setEnabled(false);
            daldara_defaultlogin_userlist.setEnabled(false);
         }

         @Override
         public void onAnimationRepeat(Animation arg0) {
         }

         @Override
         public void onAnimationEnd(Animation arg0) {
            if (is_clockwise == true) {
               is_clockwise = false;
            } else {
               is_clockwise = true;
            }
            daldara_defaultlogin_iv_arrow.setEnabled(true);
            daldara_defaultlogin_userlist.setEnabled(true);
         }
      });
      daldara_defaultlogin_iv_arrow.startAnimation(animation);
   }
}
