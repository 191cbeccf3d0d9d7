/*
 * Resets the stored web source choices to the build defaults whenever the app reports an update,
 * after the base class has handled it.
 */
package com.norvevex.happygames.components;

import com.norvevex.happygames.tests.HGSourceDialog;

import fr.evtetra.android.DVApplication;

public class HGApplication extends DVApplication{
	@Override
	public void onAppUpdated(String newVersionString, int newVersionCode, String prevVersionString, int prevVersionCode) {
		super.onAppUpdated(newVersionString, newVersionCode, prevVersionString,prevVersionCode);
		HGSourceDialog.resetToDefault();
	}
}
