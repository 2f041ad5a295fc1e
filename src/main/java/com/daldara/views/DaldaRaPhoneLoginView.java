/*
 * Phone login screen with two tabs, each a fragment placed in one container. The constructor
 * inflates the layout, wires both tab labels and opens the code tab first; showTab highlights the
 * chosen label and swaps the fragment. When a child activity started with request code 1 returns
 * result 10, the screen passes 10 on to its own caller and closes.
 */
package com.daldara.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daldara.interfaces.IContainerView;
import com.daldara.views.activitys.ContainerActivity;

/**
 * 手机登录界面（FUNCTION_CODE 4，忘记密码 5 也打开这里的验证码页）：验证码登录和密码登录两个页签
 */
public class DaldaRaPhoneLoginView implements IContainerView {
   private ContainerActivity activity;
   private TextView daldara_phone_login_tv_code;
   private TextView daldara_phone_login_tv_pwd;

   public DaldaRaPhoneLoginView(final ContainerActivity activity, Bundle savedInstanceState) {
      // Must be set before getIdentifier runs, because it reads resources through activity.
      this.activity = activity;
      activity.setContentView(getIdentifier("daldara_phone_login_view", "layout"));

      daldara_phone_login_tv_code = activity.findViewById(getIdentifier("daldara_phone_login_tv_code", "id"));
      daldara_phone_login_tv_code.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Each tap creates a fresh fragment, so switching tabs discards anything typed on the
            // other tab.
            showTab(daldara_phone_login_tv_code, new FragmentPhoneLoginByCode());
         }
      });
      daldara_phone_login_tv_pwd = activity.findViewById(getIdentifier("daldara_phone_login_tv_pwd", "id"));
      daldara_phone_login_tv_pwd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showTab(daldara_phone_login_tv_pwd, new FragmentPhoneLoginByPwd());
         }
      });

      showTab(daldara_phone_login_tv_code, new FragmentPhoneLoginByCode());
   }

   private void showTab(TextView tab, Fragment fragment) {
      // Both labels go grey before the chosen one turns black, so exactly one tab looks selected.
      daldara_phone_login_tv_code.setTextColor(0xff737373);
      daldara_phone_login_tv_pwd.setTextColor(0xff737373);
      tab.setTextColor(Color.BLACK);
      // replace removes whatever fragment the container held before.
      activity.getSupportFragmentManager().beginTransaction()
            .replace(getIdentifier("daldara_phone_login_container", "id"), fragment).commit();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   @Override
   public void onResult(int requestCode, int resultCode, Intent data) {
      // Any other request or result code is ignored and the screen stays open.
      if ((requestCode == 1) && (resultCode == 10)) {
         activity.setResult(10, new Intent());
         activity.finish();
      }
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

   /**
    * Looks up a resource by name in the app's own package; Android returns 0 when no resource
    * matches.
    */
   @Override
   public int getIdentifier(String name, String type) {
      return activity.getResources().getIdentifier(name, type, activity.getPackageName());
   }
}
