package com.albeto.android.hanatalk.chat.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.albeto.android.hanatalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A setting that shows in the chat rooms: the #code connection page. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPageTest {

	/** A #code in chat text links to the chosen connection page. */
	@Test
	public void theConnectionPageMakesTheCodeLinks() throws Exception {
		// kim (level 1) may choose among three pages
		TextView message = MessageSizeTest.message("상품 #jpa1ct240515 와 #jpa1ct240601 확인 부탁드려요", R.id.hash_rl, 1, "하나투어 매니저", R.id.hash_code_connection_page_tv);
		assertEquals("상품 #JPA1CT240515 와 #JPA1CT240601 확인 부탁드려요", message.getText().toString());
		// each code links to its own page
		assertEquals(2, message.getUrls().length);
		assertEquals("https://manager.messenger.example/package/detail?code=JPA1CT240515", message.getUrls()[0].getURL());
		assertEquals("https://manager.messenger.example/package/detail?code=JPA1CT240601", message.getUrls()[1].getURL());
	}
}
