/*
 * Base class for the SDK tests. Before each test it starts the DaldaRaServer stub on the port from
 * SERVER_URL_USE and calls init as a game would, recording each login callback in logins; after
 * each test it stops the stub. call turns one asynchronous request into a blocking one. The view
 * helpers find widgets by resource name and fail the test when one is missing.
 */
package com.daldara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldara.interfaces.DaldaRaCallBack;
import com.daldara.interfaces.DaldaRaWebResult;
import com.daldara.tools.DaldaRaMD5;
import com.daldara.tools.DaldaRaWebApi;
import com.daldara.utils.DaldaRaConstants;
import com.daldara.utils.DaldaRaImp;
import com.daldara.views.activitys.ContainerActivity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.DaldaRaServer;

/** The game's side, as a game sets the SDK up, and what the screen tests share. */
public abstract class SdkTestBase {

	/**
	 * JUnit creates a new instance for each test, so this list starts empty every time.
	 */
	protected final List<JSONObject> logins = new ArrayList<>();
	protected DaldaRaServer server;

	@Before
	public void setUpGame() throws Exception {
		// Taking the port from the same URL the client uses keeps both sides on one address.
		server = DaldaRaServer.start(URI.create(DaldaRaConstants.SERVER_URL_USE).getPort());
		DaldaRaImp.instance().init(RuntimeEnvironment.getApplication(), "1001", "client1", "secret1", "private1",
				"ch1", "imei-1", new DaldaRaCallBack() {
					@Override
					public void onLoginSuccess(JSONObject userInfo) {
						logins.add(userInfo);
					}
				});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends one request and waits for its answer. */
	protected static JSONObject call(Consumer<DaldaRaWebResult> request) throws Exception {
		// One-slot array so the anonymous callback can write the answer.
		final String[] answer = new String[1];
		request.accept(new DaldaRaWebResult() {
			@Override
			public void result(String res) {
				answer[0] = res;
			}
		});
		waitFor(() -> answer[0] != null);
		// The answer must be JSON; a non-JSON answer throws here and fails the test.
		return new JSONObject(answer[0]);
	}

	/** An account on the server, made as a game would with the web client. */
	protected static void register(String name, String password) throws Exception {
		// The password is hashed the same way the register screen hashes it, and the register
		// answer is not checked.
		call(res -> DaldaRaWebApi.getInstance().daldaraRegister(name, DaldaRaMD5.upperCaseMd5(password), "imei-1",
				"ch1", "client1", "V3.8.0", "sign", res));
	}

	protected void registerPhone(String phone, String password) throws Exception {
		call(res -> DaldaRaWebApi.getInstance().daldaraGetPhoneRegisterCode(phone, "imei-1", "client1", res));
		// server.smsCode supplies the code for this phone once the first request has run.
		call(res -> DaldaRaWebApi.getInstance().daldaraDoPhoneRegister(phone, DaldaRaMD5.upperCaseMd5(password),
				server.smsCode(phone), "imei-1", "client1", "1001", "ch1", "game", "sign", res));
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	/**
	 * setup drives the activity through create, start and resume, so the view is built before the
	 * test touches it.
	 */
	protected static ContainerActivity open(int functionCode) {
		return Robolectric.buildActivity(ContainerActivity.class,
				new Intent().putExtra("FUNCTION_CODE", functionCode)).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity activity, String id) {
		T v = (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		// The id serves as the failure message, so a missing view names itself.
		assertTrue(id, v != null);
		return v;
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (AsyncTask results arrive there). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds with 10 ms sleeps, about 10 seconds plus looper time, before the
		// assertion fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
