/*
 * Drives the default login screen of ContainerActivity (function code 1) through the SdkTestBase
 * helpers: open, type, click, view and waitFor look up controls by resource-id name and wait for
 * asynchronous results. Accounts are either written straight into UserDBManager, so the screen
 * prefills them, or registered on the account server the tests run against. A successful login is
 * checked by loggedIn, which waits on the logins list, the server's heartbeats and the saved row.
 * A refusal is checked through the latest toast.
 */
package com.daldara.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.SdkTestBase;
import com.daldara.tools.UserDBManager;
import com.daldara.views.activitys.ContainerActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The default login screen (FUNCTION_CODE 1). */
@RunWith(RobolectricTestRunner.class)
public class DaldaRaDefaultLoginViewTest extends SdkTestBase {

	/**
	 * The same singleton the SDK writes to. Tests seed rows here before opening the screen and
	 * read them back afterwards.
	 */
	private final UserDBManager db = UserDBManager.getInstance();

	/**
	 * Opens a fresh screen on each call, types the name and then the password, and clicks login.
	 * It returns without waiting, because the server's answer arrives asynchronously.
	 */
	private static ContainerActivity loginWith(String user, String password) {
		ContainerActivity activity = open(1);
		type(activity, "daldara_defaultlogin_et_user", user);
		type(activity, "daldara_defaultlogin_et_pwd", password);
		click(activity, "daldara_defaultlogin_bt_login");
		return activity;
	}

	/** The game's callback got the user, the account is saved, a heartbeat went out, the screen closed. */
	private JSONObject loggedIn(ContainerActivity activity, int count, String username) throws Exception {
		// count is 1-based. The second login in a test waits for two entries and reads index 1.
		waitFor(() -> logins.size() == count);
		JSONObject user = logins.get(count - 1);
		assertEquals(username, user.getString("username"));
		// Accounts on DaldaRaServer start unverified, so code() reports isidentity as "0".
		assertEquals("0", user.getString("isidentity"));
		assertFalse(user.getString("access_token").isEmpty());
		String userid = user.getString("userid");
		// The heartbeat is keyed by the userid from the callback, so this wait also ties the
		// heartbeat to this login.
		waitFor(() -> server.heartbeats.containsKey(userid));
		assertNotNull(db.searchUserInfoByUserName(username));
		assertTrue(activity.isFinishing());
		return user;
	}

	@Test
	public void opensWithSavedAccountsNewestFirst() {
		// loginTime 200 against 100 makes newer the account that is prefilled in the fields.
		db.addUserInfo("older", "pw1", "100", "0", "1", "0", "0");
		db.addUserInfo("newer", "pw2", "200", "0", "1", "0", "1");
		ContainerActivity activity = open(1);
		assertEquals("V3.8.0", text(activity, "daldara_defaultlogin_tv_version"));
		assertEquals("newer", text(activity, "daldara_defaultlogin_et_user"));
		assertEquals("pw2", text(activity, "daldara_defaultlogin_et_pwd"));
		ListView list = view(activity, "daldara_defaultlogin_userlist");
		assertEquals(2, list.getAdapter().getCount());
		// Only looks up each named control. Nothing is asserted on the results.
		for (String id : new String[] { "daldara_defaultlogin_tv_forgetpwd", "daldara_defaultlogin_tv_register",
				"daldara_defaultlogin_bt_login", "daldara_defaultlogin_bt_fastlogin",
				"daldara_defaultlogin_bt_phonelogin", "daldara_defaultlogin_iv_arrow", "daldara_defaultlogin_iv_eye" }) {
			view(activity, id);
		}
	}

	@Test
	public void logsInWithNewAndSavedAccount() throws Exception {
		// The account exists only on the server, so this first login is what saves it locally.
		register("player", "pw1");
		loggedIn(loginWith("player", "pw1"), 1, "player");
		assertEquals("欢迎回来，player", ShadowToast.getTextOfLatestToast());
		Cursor saved = db.searchUserInfoByUserName("player");
		assertEquals("pw1", saved.getString(saved.getColumnIndex("password")));

		// The reopened screen prefills the saved name and password, so one click logs in again.
		// The table still holds one row, so the repeat login does not add a duplicate.
		ContainerActivity again = open(1);
		assertEquals("player", text(again, "daldara_defaultlogin_et_user"));
		click(again, "daldara_defaultlogin_bt_login");
		loggedIn(again, 2, "player");
		assertEquals(1, db.getAllUserInfo().size());
	}

	@Test
	public void emptyFieldsAndWrongPasswordSaySo() throws Exception {
		// An empty field is refused before any request, so the toast is already there and no wait
		// is needed. The wrong-password case needs waitFor, because its toast comes from the
		// server's answer.
		loginWith("", "pw");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		loginWith("player", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		register("player", "pw1");
		ContainerActivity activity = loginWith("player", "wrong");
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logins.isEmpty());
		assertFalse(activity.isFinishing());
		// A refused login saves nothing, so the table stays empty and the call gives null.
		assertNull(db.getAllUserInfo());
	}

	@Test
	public void phoneNumberLogsInThePhoneWay() throws Exception {
		// The phone number is typed into the normal name field. The saved row is expected to carry
		// isPhone 1.
		registerPhone("13912345678", "pw");
		loggedIn(loginWith("13912345678", "pw"), 1, "13912345678");
		Cursor saved = db.searchUserInfoByUserName("13912345678");
		assertEquals("1", saved.getString(saved.getColumnIndex("isPhone")));
	}

	@Test
	public void quickLoginBindsANewTouristThenLogsItInStraightAway() throws Exception {
		ContainerActivity activity = open(1);
		click(activity, "daldara_defaultlogin_bt_fastlogin");
		// The quick-login name is made by the server and is not known beforehand, so the test
		// takes it from the first callback before checking the rest.
		waitFor(() -> logins.size() == 1);
		String name = logins.get(0).getString("username");
		loggedIn(activity, 1, name);
		Cursor saved = db.searchUserInfoByUserName(name);
		assertEquals("1", saved.getString(saved.getColumnIndex("isBind")));
		// Besides logging in, quick login is expected to write one picture named sjhy_… at the
		// external-storage root, send a media-scanner broadcast as the latest broadcast, and
		// insert into the external images MediaStore.
		File[] pictures = Environment.getExternalStorageDirectory().listFiles((dir, file) -> file.startsWith("sjhy_"));
		assertEquals(1, pictures.length);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver())
				.getInsertStatements().get(0).getUri());

		// DaldaRaServer keeps tourists by imei and answers a bound tourist with the bound
		// account's name. So the second quick login gives the same name, and the toast welcomes it
		// back.
		ContainerActivity again = open(1);
		click(again, "daldara_defaultlogin_bt_fastlogin");
		loggedIn(again, 2, name);
		assertEquals("欢迎回来，" + name, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountsListOpensPicksAndDeletes() throws Exception {
		// After the seeding, the list order is newer (loginTime 200) at position 0 and older (100)
		// at position 1.
		db.addUserInfo("older", "pw1", "100", "0", "1", "0", "0");
		db.addUserInfo("newer", "pw2", "200", "0", "1", "0", "1");
		ContainerActivity activity = open(1);
		ListView list = view(activity, "daldara_defaultlogin_userlist");
		// The arrow toggles the list between shown and hidden. The main looper is advanced a
		// second after each toggle, so work the toggle posted has run before the next step.
		click(activity, "daldara_defaultlogin_iv_arrow");
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(activity, "daldara_defaultlogin_iv_arrow");
		assertEquals(View.GONE, list.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Position 1 is older, so picking it fills in older's name and password.
		list.performItemClick(null, 1, 0);
		assertEquals("older", text(activity, "daldara_defaultlogin_et_user"));
		assertEquals("pw1", text(activity, "daldara_defaultlogin_et_pwd"));
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("账号：older", text(item, "daldara_default_login_list_user_name"));
		// Deleting older from its row removes it from both the adapter and the table. The fields
		// then fall back to the remaining account, newer.
		item.findViewById(activity.getResources().getIdentifier("daldara_default_login_list_delete_user", "id",
				activity.getPackageName())).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertNull(db.searchUserInfoByUserName("older"));
		assertEquals("newer", text(activity, "daldara_defaultlogin_et_user"));
	}

	/**
	 * Overload for any View, such as a list row built by getView. It resolves the id name through
	 * that view's resources and package.
	 */
	private static String text(View item, String id) {
		return ((TextView) item.findViewById(item.getResources().getIdentifier(id, "id",
				item.getContext().getPackageName()))).getText().toString();
	}

	@Test
	public void eyeShowsAndHidesThePassword() {
		ContainerActivity activity = open(1);
		TextView password = view(activity, "daldara_defaultlogin_et_pwd");
		click(activity, "daldara_defaultlogin_iv_eye");
		assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
		click(activity, "daldara_defaultlogin_iv_eye");
		assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
	}
}
