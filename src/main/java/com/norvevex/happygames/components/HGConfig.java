/*
 * Reads two build flags from boolean resources once, when the class is first used, so
 * sharedApplication must already be set by then.
 */
package com.norvevex.happygames.components;

import com.norvevex.happygames.R;

public class HGConfig {
	
	public static final boolean IS_DEV_PANEL_ENABLED = HGApplication.sharedApplication.getResources().getBoolean(R.bool.build_dev_panel_enabled);
	public static final boolean IS_LOCAL_DEFAULT_SOURCE = HGApplication.sharedApplication.getResources().getBoolean(R.bool.build_default_source_is_local);
	
}
