package ro.ui.pttdroid;

import org.junit.Test;

/** Issue 13, navigation: {D1}/{D} from the server set the scene; a fix 100 m from it runs the arrival. */
public class LocationSceneTest extends ServerJobs {
	@Test
	public void arrivalUnder180m() throws Exception {
		LocationReportTest.grant();
		App.start();
		try (VoiceClient bob = bob()) {
			long t = System.currentTimeMillis();
			LocationReportTest.fix(51.52, -0.10, t);
			bob.send("PvTmAlice {D1}Station 4");
			bob.send("PvTmAlice {D}51.5000@-0.1000@07700900123");
			await("scene set", () -> "Station 4".equals(Main.destinationName) && Main.sceneLat == 51.5);
			LocationReportTest.fix(51.5009, -0.1000, t + 61000);	// 100 m north of the scene
			await("arrived", () -> toast("ARRIVED!:\r\nYou have arrived at the destination.\r\n"));
			await("nearly_arrived", () -> log("web", "/nearly_arrived q=lat=51.5&lng=-0.1&message=Station+4&number=07700900123"));
		}
	}
}
