package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

/** Issue 20, fonts: the contact list (the one font-loading screen no other test opens) draws its header in osbn from assets. */
public class FontsTest extends ServerJobs {
	@Test
	public void contactsHeaderIsInItsFont() {
		Robolectric.buildActivity(Contacts.class).setup();
		ShadowTypeface font = Shadow.extract(Contacts.acceptView.getTypeface());
		assertEquals("fonts/osbn.ttf", font.getFontDescription().getFamilyName());
	}
}
