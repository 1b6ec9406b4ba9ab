/*
 * Logs in, then sends a second login for the same account over a raw socket to the configured
 * server. The app must show the multi-connect popup and return to the login screen once the popup
 * is confirmed.
 */
package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.config.Config;
import com.albeto.android.hanatalk.login.data.LoginRequestPacket;
import com.albeto.android.hanatalk.login.ui.LoginActivity;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

	@Test
	public void theSameUserLoggingInElsewhereForcesThisOneOut() throws Exception {
		AppDriver.install();
		AppDriver.login("kim", "kim1234");
		// Waits up to 10000 ms for the session socket, so the second login arrives while this
		// session is connected.
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return SessionManager.isSocketConnected();
			}
		}, 10000);

		LoginRequestPacket elsewhere = new LoginRequestPacket();
		elsewhere.setUserId("examplecorp\\kim");
		elsewhere.setUserPwd("kim1234", "examplecorp\\kim");
		elsewhere.setOsVersion("NtalkAndroid,2.2.0.0|pc|pc|examplecorp");
		Socket other = new Socket(Config.getServerIp(), Config.getServerPort());
		// Only the packet bytes are written to this socket; no reply is read from it.
		other.getOutputStream().write(elsewhere.getBytes());

		assertEquals(AppDriver.app().getString(R.string.popup_msg_multi_connect), AppDriver.dialogMessage(10000));
		AppDriver.press(AlertDialog.BUTTON_POSITIVE);
		AppDriver.follow(LoginActivity.class);
		// The extra socket stays open until the app has already returned to the login screen.
		other.close();
	}
}
