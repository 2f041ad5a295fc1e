package com.daldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.daldara.interfaces.DaldaRaCallBack;
import com.daldara.utils.DaldaRaImp;
import com.daldara.views.activitys.ContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the game's part and no more, under Robolectric against the account server
 * (start the stand-in first, as the README says). It sets the SDK up, opens the login screen, taps
 * quick login and prints what the game's callback received.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginExample {

	@Test
	public void run() throws Exception {
		final JSONObject[] received = new JSONObject[1];
		Activity game = Robolectric.setupActivity(Activity.class);
		DaldaRaImp.instance().init(game, "1001", "client1", "secret1", "private1", "ch1", "example-imei",
				new DaldaRaCallBack() {
					@Override
					public void onLoginSuccess(JSONObject userInfo) {
						received[0] = userInfo;
					}
				});

		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", 1);
		Intent intent = new Intent(game, ContainerActivity.class).putExtras(bundle);
		ContainerActivity login = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		login.findViewById(login.getResources().getIdentifier("daldara_defaultlogin_bt_fastlogin", "id",
				login.getPackageName())).performClick();

		for (int i = 0; i < 1000 && received[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("The game's callback received: " + received[0]);
	}
}
