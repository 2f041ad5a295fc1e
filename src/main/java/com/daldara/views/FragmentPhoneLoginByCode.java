/*
 * Lets a user sign in with a phone number and a one-time SMS code. Focus on the code field, the
 * get-code button and the login button all go through checkPhoneRegister with an action number (0,
 * 1 or 2). It checks the number with the server, then asks about registration, and goes on to
 * getCode or startPhoneLogin only when that second reply lacks "ok". getCode starts a 60-second
 * countdown whose Timer ticks reach the button through handler. The timer field is shared by
 * startTimer, the handler, the login success path and onDestroy, and on success the activity
 * finishes with result code 10.
 */
package com.daldara.views;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPhoneLoginByCode extends Fragment {
    private DaldaRaEditText daldara_phone_login_by_code_et_phone, daldara_phone_login_by_code_et_code;
    private Button daldara_phone_login_by_code_bt_login,daldara_phone_login_by_code_bt_getCode;

    private RelativeLayout daldara_phone_login_by_code_rl2;
    private TextView daldara_phone_login_by_code_tv_forgetpwd,daldara_phone_login_by_code_tv_register;

    /**
     * Non-null only while a countdown runs; each place that stops it also sets it back to null, so
     * the null checks in startPhoneLogin and onDestroy reflect whether a countdown is live.
     */
    private Timer timer;
    /**
     * 倒计时计数
     */
    private int timeCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view and string is looked up by name through getIdentifier rather than generated R
        // constants, so these layout and id names must exist in the host package; inflating with a
        // null parent means the root's XML layout params are not resolved against container.
        View view=inflater.inflate(getIdentifier("daldara_phone_login_by_code_view", "layout"),null);
        daldara_phone_login_by_code_et_phone=view.findViewById(getIdentifier("daldara_phone_login_by_code_et_phone","id"));
        daldara_phone_login_by_code_et_code=view.findViewById(getIdentifier("daldara_phone_login_by_code_et_code","id"));
        // Focus on the code field runs the check with action 0, which only shows or hides rl2 and
        // never requests a code or starts a login.
        daldara_phone_login_by_code_et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    checkPhoneRegister(0);
                }
            }
        });
        daldara_phone_login_by_code_bt_login=view.findViewById(getIdentifier("daldara_phone_login_by_code_bt_login","id"));
        daldara_phone_login_by_code_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code field is tested here; the phone field is tested inside
                // checkPhoneRegister, and action 2 reaches startPhoneLogin only after both server
                // replies.
                if(daldara_phone_login_by_code_et_code.getText().toString().length()==0){
                    Toast.makeText(getActivity(),getIdentifier("daldara_no_code","string"),Toast.LENGTH_SHORT).show();
                }else
                    checkPhoneRegister(2);
            }
        });
        daldara_phone_login_by_code_bt_getCode=view.findViewById(getIdentifier("daldara_phone_login_by_code_bt_getCode","id"));
        daldara_phone_login_by_code_bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneRegister(1);
            }
        });
        daldara_phone_login_by_code_rl2=view.findViewById(getIdentifier("daldara_phone_login_by_code_rl2", "id"));
        // rl2 starts hidden and is changed later only by the replies handled in
        // checkPhoneRegister.
        daldara_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
        daldara_phone_login_by_code_tv_forgetpwd=view.findViewById(getIdentifier("daldara_phone_login_by_code_tv_forgetpwd", "id"));
        daldara_phone_login_by_code_tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // Both links start ContainerActivity for result with request code 1 and differ
                // only in the FUNCTION_CODE extra, 5 here and 2 for the register link below;
                // overridePendingTransition(0, 0) turns off the switch animation.
                bundle.putInt("FUNCTION_CODE",5);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        daldara_phone_login_by_code_tv_register=view.findViewById(getIdentifier("daldara_phone_login_by_code_tv_register","id"));
        daldara_phone_login_by_code_tv_register.setOnClickListener(new View.OnClickListener() {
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
     * Chains two server calls for the typed number: daldaraJudgePhoneNum first, then, only if its
     * JSON reply has an "ok" key, daldaraCheckPhoneNumRegister with the IMEI, app key and channel
     * from DaldaRaImp. When the second reply has no "ok", action 1 calls getCode, action 2 calls
     * startPhoneLogin, and 0 or any other value only hides rl2. An empty phone field stops before
     * any request with a toast, and a reply that is not valid JSON is only logged.
     */
    private void checkPhoneRegister(final int action){
        final String phoneString=daldara_phone_login_by_code_et_phone.getText().toString();
        if(phoneString.length()==0){
            Toast.makeText(getActivity(), getIdentifier("daldara_no_phone", "string"), Toast.LENGTH_SHORT).show();
        }else {
            DaldaRaWebApi.getInstance().daldaraJudgePhoneNum(phoneString, new DaldaRaWebResult() {
                @Override
                public void result(String res) {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (json.has("ok")) {
                            //可以进行下一步
                            DaldaRaWebApi.getInstance().daldaraCheckPhoneNumRegister(phoneString,
                                    DaldaRaImp.instance().getImei(),
                                    DaldaRaImp.instance().getAppKey(),
                                    DaldaRaImp.instance().getAppChannel(),
                                    new DaldaRaWebResult() {
                                        @Override
                                        public void result(String res) {
                                            try {
                                                JSONObject json1 = new JSONObject(res);
                                                if (json1.has("ok")) {
                                                    // An "ok" in the registration reply shows rl2 and
                                                    // ends the flow here, so for every action no code is
                                                    // requested and no login starts.
                                                    daldara_phone_login_by_code_rl2.setVisibility(View.VISIBLE);
                                                } else {
                                                    daldara_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
                                                    if(action==1){
                                                        getCode();
                                                    }else if(action==2){
                                                        startPhoneLogin();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                        } else {
                            // A rejected number hides rl2; the error toast is posted through
                            // runOnUiThread.
                            daldara_phone_login_by_code_rl2.setVisibility(View.INVISIBLE);
                            //手机号校验未通过
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getIdentifier("daldara_error_phone", "string"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * The TimerTask runs on the Timer's own thread, so it sends messages here instead of touching
     * the button; this Handler is bound to the looper of the thread that created the fragment.
     * Only arg1 0 is handled. Starting from 60, the label shows the formatted counts 59, 58 and so
     * on; on the 60th tick, about 60 s after the code request, the timer is cancelled and the
     * button is re-enabled with its original label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    timeCount--;
                    if (timeCount<=0){
                        timer.cancel();
                        timer=null;
                        daldara_phone_login_by_code_bt_getCode.setEnabled(true);
                        daldara_phone_login_by_code_bt_getCode.setText(getActivity()
                                .getResources().getString(getIdentifier("daldara_get_code","string")));
                    }else
                        daldara_phone_login_by_code_bt_getCode.setText(String.format(getActivity()
                                .getResources().getString(getIdentifier("daldara_get_code_second","string")),timeCount));
                    break;
            }
        }
    };
    /**
     * Replaces the timer field with a new Timer and schedules a tick every 1000 ms, the first
     * after a 1000 ms delay; each tick sends handler a message with arg1 0.
     */
    private void startTimer() {
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }
    /**
     * Requests an SMS code for the trimmed phone number. The button is disabled before the request
     * and re-enabled on an "error" reply or on unparsable JSON. On any other reply it stays
     * disabled, and startTimer begins the countdown that later re-enables it. The loading dialog
     * is dismissed on every path.
     */
    private void getCode(){
        final String phoneNumber=daldara_phone_login_by_code_et_phone.getText().toString().trim();
        if (phoneNumber.length()==0){
            Toast.makeText(getActivity(),getIdentifier("daldara_no_phone","string"),Toast.LENGTH_SHORT).show();
            return;
        }
        daldara_phone_login_by_code_bt_getCode.setEnabled(false);
        final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(getActivity(),getActivity()
                .getResources().getString(getIdentifier("daldara_start_to_getcode","string")));
        dialog.show();
        DaldaRaWebApi.getInstance().daldaraRequestPhoneLoginCode(phoneNumber, new DaldaRaWebResult() {
            @Override
            public void result(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.has("error")) {
                        daldara_phone_login_by_code_bt_getCode.setEnabled(true);
                        // The server's "error" value itself is the toast text.
                        Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        startTimer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    daldara_phone_login_by_code_bt_getCode.setEnabled(true);
                }
            }
        });
    }

    /**
     * Logs in with the phone number and code, after reading any locally saved password for that
     * number so it can be written back unchanged once the login succeeds.
     */
    private void startPhoneLogin(){

        //请输入验证码
        if(daldara_phone_login_by_code_et_phone.getText().toString().length()==0){
            Toast.makeText(getActivity(),getIdentifier("daldara_no_code","string"),Toast.LENGTH_SHORT).show();
        }else {

            final DaldaRaLoadingDialog dialog = new DaldaRaLoadingDialog(getActivity(),getActivity()
                    .getResources().getString(getIdentifier("daldara_start_to_getcode","string")));
            dialog.show();
            final String username=daldara_phone_login_by_code_et_phone.getText().toString();
            // A null cursor counts as no local account; otherwise the password column is read at
            // once, so the cursor must already be positioned on the row.
            Cursor cursor = UserDBManager.getInstance().searchUserInfoByUserName(username);
            final boolean accountExists = (cursor != null);
            // With no local row, the literal "0" is what addUserInfo stores as the password,
            // because this screen never collects one.
            String savedPassword="0";
            if (accountExists) {
                savedPassword = cursor.getString(cursor.getColumnIndex("password"));
                cursor.close();
            }
            final String finalSavedPassword = savedPassword;
            DaldaRaUtils.loginByPhoneAndCode(getActivity(), daldara_phone_login_by_code_et_phone.getText().toString().trim(), daldara_phone_login_by_code_et_code.getText().toString().trim(), new DaldaRaCommonResult() {
                @Override
                public void onSuccess(String info) {
                    try {
                        JSONObject obj=new JSONObject(info);
                        // The insert-or-update choice comes from the lookup made before the
                        // request, not a fresh one; the reply's isidentity value is written in
                        // both cases.
                        if(accountExists){
                            UserDBManager.getInstance().updateUserInfo(username, finalSavedPassword, "0", "1", "1",obj.optString("isidentity"));
                        }else
                            UserDBManager.getInstance().addUserInfo(username, finalSavedPassword, "0", "1", "1", obj.optString("isidentity"));
                        Toast toast = Toast.makeText(getActivity(),String.format(getActivity()
                                .getResources().getString(getIdentifier("daldara_welcome_back","string")),username), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//顶部居中显示
                        toast.show();
                        // The heartbeat reply is ignored. A missing "userid" key makes getString
                        // throw after the local row and toast are already done, and the catch then
                        // only dismisses the dialog.
                        DaldaRaWebApi.getInstance().daldaraSendHeartData(obj.getString("userid"), getActivity().getPackageName(), new DaldaRaWebResult() {
                            @Override
                            public void result(String res) {

                            }
                        });
                        dialog.dismiss();
                        // The host callback runs before the countdown is stopped and the button
                        // reset. Finishing the activity with result code 10 comes last because
                        // getActivity is used by each earlier step.
                        DaldaRaImp.instance().getDaldaRaCb().onLoginSuccess(obj);
                        if (timer != null) {
                            timer.cancel();
                            timer=null;
                        }
                        daldara_phone_login_by_code_bt_getCode.setEnabled(true);
                        daldara_phone_login_by_code_bt_getCode.setText(getActivity()
                                .getResources().getString(getIdentifier("daldara_get_code","string")));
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
                    // On failure the message in info is shown, and the fields and any running
                    // countdown are left as they are.
                    dialog.dismiss();
                    Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer=null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resolves a resource id by name and type in the activity's package; Android returns 0 when no
     * such resource exists. The fragment must be attached, since this goes through getActivity().
     */
    private int getIdentifier(String name, String type) {
        return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
    }
}
