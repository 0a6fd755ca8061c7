package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import aacnet.eu.Broadnet.R;

/** Issue 15: the diag long press (channel label) gathers diag data and opens the news page with the stand-in's news. */
public class NewsTest extends ServerJobs {
	@Test
	public void diagLongPressShowsNews() throws Exception {
		App.start();
		Main.channelLabel.performLongClick();
		NewsActivity n = Robolectric.buildActivity(NewsActivity.class, next(60000, NewsActivity.class.getName())).setup().get();
		String page = shadowOf((WebView) n.findViewById(R.id.webView1)).getLastLoadData().data;
		assertTrue(page, page.contains("Network maintenance on Sunday 02:00-03:00") && page.contains("Google data"));
	}
}
