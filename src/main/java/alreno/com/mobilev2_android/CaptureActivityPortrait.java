package alreno.com.mobilev2_android;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * zxing's scanner, held in portrait by the manifest.
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
