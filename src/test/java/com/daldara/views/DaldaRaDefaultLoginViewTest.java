package com.daldara.views;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.daldara.SdkTestBase;
import com.daldara.tools.UserDBManager;
import com.daldara.views.activitys.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 6: the default login screen (FUNCTION_CODE 1). */
@RunWith(RobolectricTestRunner.class)
public class DaldaRaDefaultLoginViewTest extends SdkTestBase {

	@Test
	public void opensWithSavedAccountsNewestFirst() {
		UserDBManager.getInstance().addUserInfo("older", "pw1", "100", "0", "1", "0", "0");
		UserDBManager.getInstance().addUserInfo("newer", "pw2", "200", "0", "1", "0", "1");
		ContainerActivity activity = open(1);
		assertEquals("V3.8.0", text(activity, "daldara_defaultlogin_tv_version"));
		assertEquals("newer", text(activity, "daldara_defaultlogin_et_user"));
		assertEquals("pw2", text(activity, "daldara_defaultlogin_et_pwd"));
		ListView list = view(activity, "daldara_defaultlogin_userlist");
		assertEquals(2, list.getAdapter().getCount());
		for (String id : new String[] { "daldara_defaultlogin_tv_forgetpwd", "daldara_defaultlogin_tv_register",
				"daldara_defaultlogin_bt_login", "daldara_defaultlogin_bt_fastlogin",
				"daldara_defaultlogin_bt_phonelogin", "daldara_defaultlogin_iv_arrow", "daldara_defaultlogin_iv_eye" }) {
			view(activity, id);
		}
	}
}
