/*
 * Stand-in for ZXing's camera scanner activity, which no registry serves as a jar and which needs a
 * camera. It scans nothing: it answers the SCAN intent as a cancelled scan and closes.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every launch here ends cancelled, while ZXing's activity returns RESULT_OK with the
		// decoded text once it reads a code.
		setResult(RESULT_CANCELED);
		finish();
	}

}
