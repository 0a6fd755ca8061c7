package ro.ui.pttdroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aacnet.eu.Broadnet.R;

/** Every layout the code names inflates; the first screen of the build shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (Field f : R.layout.class.getFields())
			assertNotNull(f.getName(), LayoutInflater.from(activity).inflate(f.getInt(null), null));
	}

	@Test
	public void rxonlyScreenShowsItsLayout() {
		RxonlyActivity a = Robolectric.buildActivity(RxonlyActivity.class).setup().get();
		assertTrue(App.screenText(a).contains("RX ONLY AREA"));
	}
}
