package scanner;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.HashMap;

/**
 * What a QR scan request needs: the calling activity, the extras for the scan intent, the scanner
 * activity (zxing-android-embedded's CaptureActivity when left null) and the request code.
 */
public class BarcodeScanBuilder {
	public final Activity activity;
	public final HashMap moreExtras = new HashMap(3);
	public Class captureActivity;
	public int requestCode = IntentIntegrator.REQUEST_CODE;

	public BarcodeScanBuilder(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The scan result for a scan request's onActivityResult, or null for any other request. A
	 * cancelled scan gives a result whose contents are null.
	 */
	public static BarcodeScanResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != IntentIntegrator.REQUEST_CODE) {
			return null;
		}
		BarcodeScanResult result = new BarcodeScanResult();
		if (resultCode == Activity.RESULT_OK && data != null) {
			result.contents = data.getStringExtra(Intents.Scan.RESULT);
		}
		return result;
	}
}
