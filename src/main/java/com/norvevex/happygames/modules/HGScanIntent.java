/*
 * Maps each scan request to an activity request code. fire starts the zxing CaptureActivity for a
 * QR scan with code 77; when the result comes back, intentForCode turns the code into the enum
 * again, and getUrlFromIntentData reads the scanned text.
 */
package com.norvevex.happygames.modules;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

public enum HGScanIntent {
	EScanQRCode(77);
	
	public final int requestCode;
	
	private HGScanIntent(int pRequestCode){
		requestCode = pRequestCode;
	}
	
	/**
	 * Linear search over all values; returns null for a code that no constant uses.
	 */
	public static HGScanIntent intentForCode(int code){
		HGScanIntent rValue = null;
		for(HGScanIntent i : values()){
			if(i.requestCode == code){
				rValue = i;
				break;
			}
		}
		return rValue;
	}
	
	public Intent getIntent(Activity a){
		Intent rValue = null;
		switch (this) {
		case EScanQRCode:
			rValue = new Intent(a, CaptureActivity.class);
			rValue.setAction("com.google.zxing.client.android.SCAN");
			rValue.putExtra("SCAN_MODE","QR_CODE_MODE");
			rValue.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
			break;
		default:
			break;
		}
		return rValue;
	}
	
	public void fire(Activity a){
		a.startActivityForResult(getIntent(a), requestCode);
	}

	public String getUrlFromIntentData(Intent data){
		String rValue = null;
		switch (this) {
		case EScanQRCode:
			rValue = data.getStringExtra("SCAN_RESULT");
			break;
		default:
			break;
		}
		return rValue;
	}
}
