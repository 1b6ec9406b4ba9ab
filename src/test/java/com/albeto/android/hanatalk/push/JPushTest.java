/*
 * With the SIM country set to China, logging in sends the JPush registration ID as the user's push
 * target, and a JPush message broadcast to the app produces a note notification.
 */
package com.albeto.android.hanatalk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.albeto.android.hanatalk.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushTest {

	@Test
	public void inChinaTheLoginSendsTheJPushIdAndJPushMessagesNotify() throws Exception {
		AppDriver.install();
		// The SIM country is set before login, as the push target chosen at login depends on it.
		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
		AppDriver.login("kim", "kim1234");
		assertEquals(JPushInterface.getRegistrationID(AppDriver.app()), Backend.pushTarget("kim@examplecorp"));

		// The message carries a pipe-separated push record under "d" inside a mapParam prefix, and
		// the broadcast is limited to the app's own package.
		AppDriver.app().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(AppDriver.app().getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "mapParam:{\"d\":\"2|examplecorp|kim|lee|7|1|이서연|Y|회의 자료\"}"));
		// Idling the main looper lets the receiver handle the broadcast and post the notification.
		shadowOf(Looper.getMainLooper()).idle();
		// The notification text joins the sender's name and the note title after the note label.
		assertEquals("[쪽지]이서연:회의 자료", shadowOf(AppDriver.notification()).getContentText());
	}
}
