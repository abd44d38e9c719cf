/*
 * Checks the CFUtils helpers that find mentions in text, validate emails and pull a YouTube id
 * from an embed URL.
 */
package de.melvono.cyreno.core.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CFUtilsTest {

	@Test
	public void mentionsAreFoundInTextOrderWithoutTheAt() {
		// Mentions keep their text order and repeats, punctuation ends a mention, non-ASCII
		// letters count, and an "@" at the end of the text gives no mention.
		assertEquals(Arrays.asList("anna_1", "bö", "anna_1"),
				CFUtils.findUserMentions("@anna_1 und @bö, nochmal @anna_1! a@", null));
	}

	@Test
	public void emailCheckUsesAndroidsPattern() {
		assertTrue(CFUtils.isValidEmail("nutzer@example.org"));
		assertFalse(CFUtils.isValidEmail("nutzer@"));
		// A null email gives false instead of throwing.
		assertFalse(CFUtils.isValidEmail(null));
	}

	@Test
	public void youtubeIdIsTakenFromTheEmbedUrl() {
		assertEquals("abc123", CFUtils.extractYoutubeIDFromURL("http://www.youtube.com/v/abc123?version=3"));
		// A URL that is not a YouTube embed gives an empty string.
		assertEquals("", CFUtils.extractYoutubeIDFromURL("http://vimeo.com/v/abc123?x"));
	}
}
