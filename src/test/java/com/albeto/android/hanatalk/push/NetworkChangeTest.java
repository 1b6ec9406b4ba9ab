/*
 * Checks how the app reacts when the network drops and returns, using a second client so a
 * favorites group has one member who can be shown online. network fakes the connectivity change:
 * it sets the active network info and broadcasts CONNECTIVITY_ACTION, then idles the main looper
 * so receivers run before the test checks anything. With the network gone, the favorites count
 * falls to zero online and the backend sees the user leave; with it back, the app logs in again on
 * its own and the count returns.
 */
package com.albeto.android.hanatalk.push;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.constants.TabConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

	private static void network(boolean connected) {
		// The fake WiFi network is marked available and connected only when connected is true.
		shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, connected, connected));
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLostNetworkShowsEveryoneOfflineAndItsReturnLogsInAgain() throws Exception {
		AppDriver.install();
		// A second client logged in as a group member gives the favorites group its one online
		// person; it is closed at the end.
		Peer lee = new Peer("lee");
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		View favorites = AppDriver.tab(tabs, R.id.tab_1_btn, TabConstants.FAVORITE_TAG).findViewById(R.id.favorite_expandable_layout);
		AppDriver.idleUntil(AppDriver.online("kim@examplecorp", true), 10000);
		// "1/1" means one of the group's one member is online.
		AppDriver.waitFor(favorites, "인사팀 1/1");

		network(false);
		// The app marks everyone offline itself as soon as the network drops, before the backend
		// notices.
		AppDriver.waitFor(favorites, "인사팀 0/1");
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return !Backend.online("kim@examplecorp");
			}
		}, 10000);

		network(true);
		// No login call is made here, so being online again shows the app reconnected by itself.
		AppDriver.idleUntil(AppDriver.online("kim@examplecorp", true), 10000);
		AppDriver.waitFor(favorites, "인사팀 1/1");
		lee.close();
	}
}
