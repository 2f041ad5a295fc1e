/*
 * Lets a user sign in with a phone number and password. Focus on the password field runs
 * checkPhoneRegister, which checks the number with the server and then asks about registration,
 * using the answer only to show or hide rl2. The login button checks that both fields are filled
 * and calls startPhoneLogin. On success that saves the typed password in the local user table,
 * notifies the host through DaldaRaImp and finishes the activity with result code 10. The two
 * links open ContainerActivity for other screens.
 */
package com.daldara.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldara.interfaces.DaldaRaCommonResult;
import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.tools.DaldaRaWebApi;
import com.daldara.tools.UserDBManager;
import com.daldara.utils.DaldaRaImp;
import com.daldara.utils.DaldaRaUtils;
import com.daldara.views.activitys.ContainerActivity;
import com.daldara.views.zdy.DaldaRaEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhoneLoginByPwd extends Fragment {
    private DaldaRaEditText daldara_phone_login_by_pwd_et_phone, daldara_phone_login_by_pwd_et_pwd;
    private Button daldara_phone_login_by_pwd_bt_login;

    private RelativeLayout daldara_phone_login_by_pwd_rl2;
    private TextView daldara_phone_login_by_pwd_tv_forgetpwd,daldara_phone_login_by_pwd_tv_register;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and strings are found by name through getIdentifier, so these layout and id names
        // must exist in the host package.
        View view=inflater.inflate(getIdentifier("daldara_phone_login_by_pwd_view", "layout"),null);
        daldara_phone_login_by_pwd_et_phone=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_et_phone","id"));
        daldara_phone_login_by_pwd_et_pwd=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_et_pwd","id"));
        // Focus on the password field sends whatever phone text is present at that moment, since
        // checkPhoneRegister has no empty check of its own.
        daldara_phone_login_by_pwd_et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    checkPhoneRegister();
                }
            }
        });
        daldara_phone_login_by_pwd_bt_login=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_bt_login","id"));
        daldara_phone_login_by_pwd_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is tested before password, so with both fields empty only the no-phone
                // toast appears.
                if(daldara_phone_login_by_pwd_et_phone.getText().toString().length()==0){
                    Toast.makeText(getActivity(),getIdentifier("daldara_no_phone","string"),Toast.LENGTH_SHORT).show();
                }else if (daldara_phone_login_by_pwd_et_pwd.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("daldara_no_password", "string"), Toast.LENGTH_SHORT).show();
                }else
                    startPhoneLogin();
            }
        });
        daldara_phone_login_by_pwd_rl2=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_rl2", "id"));
        // rl2 starts hidden, and only checkPhoneRegister's replies change it later.
        daldara_phone_login_by_pwd_rl2.setVisibility(View.INVISIBLE);
        daldara_phone_login_by_pwd_tv_forgetpwd=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_tv_forgetpwd", "id"));
        daldara_phone_login_by_pwd_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Both links start ContainerActivity for result with request code 1; the
                // FUNCTION_CODE extra is 5 here and 2 for the register link, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                bundle.putInt("FUNCTION_CODE",5);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        daldara_phone_login_by_pwd_tv_register=view.findViewById(getIdentifier("daldara_phone_login_by_pwd_tv_register","id"));
        daldara_phone_login_by_pwd_tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putInt("FUNCTION_CODE",2);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        return view;
    }
    /**
     * Chains daldaraJudgePhoneNum and, when its reply has an "ok" key,
     * daldaraCheckPhoneNumRegister with IMEI, app key and channel; rl2 becomes visible only when
     * both replies contain "ok". A rejected number hides rl2 and shows a toast on the UI thread.
     * An unparsable reply is only logged and leaves rl2 as it was.
     */
    private void checkPhoneRegister(){
        final String phoneString=daldara_phone_login_by_pwd_et_phone.getText().toString();
        DaldaRaWebApi.getInstance().daldaraJudgePhoneNum(phoneString, new DaldaRaWebResult() {
            @Override
            public void result(String res) {
                try{
                    JSONObject json=new JSONObject(res);
                    if(json.has("ok")){
                        //可以进行下一步
                        DaldaRaWebApi.getInstance().daldaraCheckPhoneNumRegister(phoneString, DaldaRaImp.instance().getImei(), DaldaRaImp.instance().getAppKey(), DaldaRaImp.instance().getAppChannel(), new DaldaRaWebResult() {
                            @Override
                            public void result(String res) {
                                try {
                                    JSONObject json1=new JSONObject(res);
                                    if(json1.has("ok")){
                                        daldara_phone_login_by_pwd_rl2.setVisibility(View.VISIBLE);
                                    }else {
                                        daldara_phone_login_by_pwd_rl2.setVisibility(View.INVISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else {
                        daldara_phone_login_by_pwd_rl2.setVisibility(View.INVISIBLE);
                        //手机号校验未通过
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),getIdentifier("daldara_error_phone","string"),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Shows a loading dialog and logs in with the phone and password text as typed, without
     * trimming.
     */
    private void startPhoneLogin(){
        final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(getActivity(),getActivity()
                .getResources().getString(getIdentifier("daldara_start_to_login","string")));
        dialog.show();
        final String username=daldara_phone_login_by_pwd_et_phone.getText().toString();
        final String pwd=daldara_phone_login_by_pwd_et_pwd.getText().toString();
        DaldaRaUtils.loginByPhoneAndPwd(getActivity(), username, pwd, new DaldaRaCommonResult() {
            @Override
            public void onSuccess(String info) {
                try {
                    JSONObject obj=new JSONObject(info);
                    // The local row is keyed by the "username" the server returns, while the
                    // welcome toast below formats the typed number. If that key is missing,
                    // getString throws and the catch only dismisses the dialog.
                    Cursor cursor = UserDBManager.getInstance().searchUserInfoByUserName(obj.getString("username"));
                    boolean accountExists = (cursor != null);
                    if (accountExists) {
                        cursor.close();
                        // The typed password is stored on both the update and insert paths, so
                        // after this step the row holds the password that just succeeded.
                        UserDBManager.getInstance().updateUserInfo(obj.getString("username"),pwd, "0", "1", "1", obj.optString("isidentity"));
                    }else
                        UserDBManager.getInstance().addUserInfo(obj.getString("username"), pwd, "0", "1", "1", obj.optString("isidentity"));
                    Toast toast = Toast.makeText(getActivity(),String.format(getActivity()
                            .getResources().getString(getIdentifier("daldara_welcome_back","string")),username), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//顶部居中显示
                    toast.show();
                    DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), getActivity().getPackageName(), new DaldaRaWebResult() {
                        @Override
                        public void result(String res) {

                        }
                    });
                    // The host callback runs before the dialog is dismissed and before the
                    // activity finishes with result code 10.
                    DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
                    dialog.dismiss();
                    Intent intent=new Intent();
                    getActivity().setResult(10, intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailed(String info) {
                // On failure the message in info is shown, and both fields keep their text for
                // another try.
                dialog.dismiss();
                Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resolves a resource id by name and type in the activity's package, returning 0 when no such
     * resource exists; it needs the fragment attached, since it reads through getActivity().
     */
    private int getIdentifier(String name, String type) {
        return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
    }
}
