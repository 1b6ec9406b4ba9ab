/*
 * Changes kim's nickname on the profile screen reached from settings. It then checks that the new
 * name appears in the settings label and at a second connected user, lee, who receives
 * state-change pushes. The profile closing itself is the signal that the change was sent.
 */
package com.albeto.android.hanatalk.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.Peer;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.data.StateAndNicknameReceivePacket;
import com.albeto.android.hanatalk.packet.PacketConstants;
import com.albeto.android.hanatalk.settings.ui.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest {

	@Test
	public void aNewNicknameShowsHereAndReachesAnotherUser() throws Exception {
		AppDriver.install();
		// lee connects before the change so that the push about it can reach him.
		Peer lee = new Peer("lee");
		final Activity settings = PushSwitchTest.settings();
		AppDriver.tap(settings, R.id.settings_nickname_layout);
		ProfileActivity profile = AppDriver.follow(ProfileActivity.class);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.editname_ll).getVisibility());
		// Typing waits until the field shows the current nickname, so the loaded text is in place
		// before it is replaced.
		AppDriver.waitFor(profile.findViewById(R.id.nick_name_editText), "민준");
		AppDriver.type(profile, R.id.nick_name_editText, "인사 민준");
		AppDriver.tap(profile, R.id.nick_submit_button);

		// the profile closes once the change went out; the settings show it
		AppDriver.idleUntil(new AppDriver.Condition() {
			@Override
			public boolean holds() {
				return AppDriver.top() == settings;
			}
		}, 10000);
		AppDriver.back();
		AppDriver.waitFor(settings.findViewById(R.id.settings_user_nick_name), "인사 민준");

		// lee hears of kim's nickname (flag 2)
		StateAndNicknameReceivePacket state;
		// Pushes about other users, or without bit 2 in the flag, are skipped. The loop ends on
		// the first one for kim with that bit set: flag 3 passes, flag 1 does not.
		do {
			state = new StateAndNicknameReceivePacket(lee.await(PacketConstants.CMD_PUSH_NOTIFY_STATE_CHANGED));
		} while (!"kim@examplecorp".equals(state.getBuddyId()) || (state.getFlag() & 2) == 0);
		assertEquals("인사 민준", state.getNickname());
		// Closes lee's connection once his push has been checked.
		lee.close();
	}
}
