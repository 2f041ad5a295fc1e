/*
 * Covers the phone login screen (function code 4) with its code tab and password tab, plus the
 * forgot-password entry (code 5), register (code 2), and how result code 10 closes the screens
 * that opened them. Screens are started from an Intent through started, or from open for the
 * default screen. The phone must be registered on the server before it can log in. The SMS code is
 * read back from the server instead of being typed from a message. loggedIn here expects exactly
 * one login, result 10 and a finishing screen.
 */
package com.daldara.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.daldara.SdkTestBase;
import com.daldara.tools.UserDBManager;
import com.daldara.views.activitys.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Phone login (FUNCTION_CODE 4), forgot password (5) and register (2). */
@RunWith(RobolectricTestRunner.class)
public class DaldaRaPhoneLoginViewTest extends SdkTestBase {

	/**
	 * PHONE is registered in the tests that log in. NEW_PHONE has a valid format but is never
	 * registered.
	 */
	private static final String PHONE = "13912345678";
	private static final String NEW_PHONE = "13900000001";

	/**
	 * setup takes the activity through create, start and resume. Idling the main looper afterwards
	 * runs anything posted during start-up before the test looks up views.
	 */
	private static ContainerActivity started(Intent intent) {
		ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Logged in: the game's callback, the account saved, result 10 and the screen closed. */
	private void loggedIn(ContainerActivity activity, String username) throws Exception {
		waitFor(() -> logins.size() == 1);
		assertEquals(username, logins.get(0).getString("username"));
		assertNotNull(UserDBManager.getInstance().searchUserInfoByUserName(username));
		// Result 10 is what makes the screens below this one close, as
		// resultTenClosesTheScreensBelow shows.
		assertEquals(10, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void codeTabChecksThePhoneThenLogsInByCode() throws Exception {
		ContainerActivity activity = started(new Intent().putExtra("FUNCTION_CODE", 4));
		View links = view(activity, "daldara_phone_login_by_code_rl2");
		// For an unregistered number, the code request shows the links row and the server stores
		// no code for it, because the server refuses to send to unregistered phones.
		type(activity, "daldara_phone_login_by_code_et_phone", NEW_PHONE);
		click(activity, "daldara_phone_login_by_code_bt_getCode");
		waitFor(() -> links.getVisibility() == View.VISIBLE);
		assertNull(server.smsCode(NEW_PHONE));

		registerPhone(PHONE, "pw");
		type(activity, "daldara_phone_login_by_code_et_phone", PHONE);
		click(activity, "daldara_phone_login_by_code_bt_getCode");
		Button getCode = view(activity, "daldara_phone_login_by_code_bt_getCode");
		// Once the phone is registered, the request starts a countdown. The button shows 59
		// seconds and is disabled, and the links row is hidden again.
		waitFor(() -> "59秒后重新获取".equals(getCode.getText().toString()));
		assertFalse(getCode.isEnabled());
		assertEquals(View.INVISIBLE, links.getVisibility());

		// DaldaRaServer drops the code once it is used. After the login, the button is back to its
		// first text and enabled.
		type(activity, "daldara_phone_login_by_code_et_code", server.smsCode(PHONE));
		click(activity, "daldara_phone_login_by_code_bt_login");
		loggedIn(activity, PHONE);
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void leavingDuringTheCountdownStopsIt() throws Exception {
		registerPhone(PHONE, "pw");
		ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
				new Intent().putExtra("FUNCTION_CODE", 4)).setup();
		type(screen.get(), "daldara_phone_login_by_code_et_phone", PHONE);
		click(screen.get(), "daldara_phone_login_by_code_bt_getCode");
		Button getCode = view(screen.get(), "daldara_phone_login_by_code_bt_getCode");
		waitFor(() -> "59秒后重新获取".equals(getCode.getText().toString()));
		// The activity is destroyed while the countdown is running. After 1.5 seconds of real
		// time, longer than one 1-second tick, the text still reads 59 rather than 58, so the
		// countdown did not tick after destroy.
		screen.pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("59秒后重新获取", getCode.getText().toString());
	}

	@Test
	public void passwordTabChecksThePhoneOnFocusThenLogsIn() throws Exception {
		registerPhone(PHONE, "pw");
		ContainerActivity activity = started(new Intent().putExtra("FUNCTION_CODE", 4));
		// Switches to the password tab. The idle lets the tab's views appear before they are
		// looked up.
		click(activity, "daldara_phone_login_tv_pwd");
		shadowOf(Looper.getMainLooper()).idle();
		View links = view(activity, "daldara_phone_login_by_pwd_rl2");
		type(activity, "daldara_phone_login_by_pwd_et_phone", NEW_PHONE);
		// Moving focus to the password field is what triggers the check of the typed number. For
		// the unregistered NEW_PHONE, that check shows the links row.
		view(activity, "daldara_phone_login_by_pwd_et_pwd").requestFocus();
		waitFor(() -> links.getVisibility() == View.VISIBLE);

		type(activity, "daldara_phone_login_by_pwd_et_phone", PHONE);
		type(activity, "daldara_phone_login_by_pwd_et_pwd", "pw");
		click(activity, "daldara_phone_login_by_pwd_bt_login");
		loggedIn(activity, PHONE);
	}

	@Test
	public void forgotPasswordOpensTheCodeTab() {
		ContainerActivity login = open(1);
		click(login, "daldara_defaultlogin_tv_forgetpwd");
		// The forgot-password link opens a screen for result with function code 5, and that screen
		// shows the code tab's get-code button.
		IntentForResult forgot = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(5, forgot.intent.getIntExtra("FUNCTION_CODE", 0));
		view(started(forgot.intent), "daldara_phone_login_by_code_bt_getCode");
	}

	@Test
	public void resultTenClosesTheScreensBelow() {
		ContainerActivity login = open(1);
		click(login, "daldara_defaultlogin_bt_phonelogin");
		IntentForResult phoneLogin = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(4, phoneLogin.intent.getIntExtra("FUNCTION_CODE", 0));
		// Builds the stack by hand: login opens phone login (4), and phone login opens register
		// (2).
		ContainerActivity phone = started(phoneLogin.intent);
		click(phone, "daldara_phone_login_by_code_tv_register");
		IntentForResult register = shadowOf(phone).getNextStartedActivityForResult();
		assertEquals(2, register.intent.getIntExtra("FUNCTION_CODE", 0));

		// Feeding result 10 to the phone screen makes it finish with 10 itself. Passing that on to
		// the login screen closes it too.
		shadowOf(phone).receiveResult(register.intent, 10, new Intent());
		assertTrue(phone.isFinishing());
		assertEquals(10, shadowOf(phone).getResultCode());
		shadowOf(login).receiveResult(phoneLogin.intent, 10, new Intent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerSaysWhatIsMissingOrTakenThenLogsIn() throws Exception {
		register("taken", "pw");
		ContainerActivity activity = open(2);
		// Missing fields are refused locally and in order, name first and then password. A taken
		// name needs the server, so that case uses waitFor.
		click(activity, "daldara_register_bt_register");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(activity, "daldara_register_et_user", "taken");
		click(activity, "daldara_register_bt_register");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(activity, "daldara_register_et_pwd", "pw1");
		click(activity, "daldara_register_bt_register");
		waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));

		// Only the name changes; the password pw1 typed earlier stays. The new registration ends
		// in the same login flow as a login.
		type(activity, "daldara_register_et_user", "newbie");
		click(activity, "daldara_register_bt_register");
		loggedIn(activity, "newbie");
	}
}
