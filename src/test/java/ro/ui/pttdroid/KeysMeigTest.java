package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Keys: on a Hytera PDC550 the first start asks the key-accessibility service to start. */
public class KeysMeigTest extends ServerJobs {
	static {
		System.setProperty("no.standins", "true");
	}

	@Test
	public void firstStartStartsTheKeyService() throws Exception {
		ShadowBuild.setManufacturer("Hytera");
		ShadowBuild.setModel("Hytera PDC550");
		App.start();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.start_poc_service".equals(i.getAction())));
	}
}
