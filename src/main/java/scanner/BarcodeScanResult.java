package scanner;

/** A QR scan's text; null when the scan was cancelled. */
public class BarcodeScanResult {
	public String contents;
}
