package com.albeto.android.hanatalk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albeto.android.hanatalk.AppDriver;
import com.albeto.android.hanatalk.constants.UserConstants;
import com.albeto.android.hanatalk.tab.ui.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void install() throws Exception {
		AppDriver.install();
	}

	@Test
	public void loginWithIdAndPasswordOpensTheMainTabs() {
		MainTabActivity tabs = AppDriver.login("kim", "kim1234");
		assertEquals("kim@examplecorp", UserConstants.getId());
		assertTrue(SessionManager.isTicketValid);
	}
}
