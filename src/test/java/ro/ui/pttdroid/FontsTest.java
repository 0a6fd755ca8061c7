package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 20, fonts: every screen that loads a font from assets opens (Main loads audiowide, osbn and lcd). */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {
	@Test
	public void everyScreenLoadingAFontOpens() throws Exception {
		App.start();
		for (Class<? extends Activity> c : java.util.List.of(menuActivity.class, ChatActivity.class, infoActivity.class, Contacts.class,
				SOSActivity.class, ServerActivity.class)) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			assertTrue(c.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
