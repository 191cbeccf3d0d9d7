/*
 * Click listeners that close a Dialog and then optionally finish an Activity or start another one,
 * each holding its targets in final fields set at construction. The static factory methods only
 * construct the matching listener and return it typed as View.OnClickListener.
 * onClickFinishActivity has no factory and is built directly.
 */
package fr.evtetra.android.tools.droidsphere;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class DVListeners {

	
	public static View.OnClickListener onClickDismissDialogListener(Dialog dialog) {
		return new OnClickDismissDialog(dialog);
	}
	
	public static View.OnClickListener onClickDismissDialogFinishActivityListener(Dialog dialog, Activity context) {
		return new OnClickDismissFinishActivity(dialog, context);
	}
	
	
	public static View.OnClickListener onClickDismissDialogLaunchActivityListener(Dialog dialog, Context context, Intent intent) {
		return new OnClickDismissDialogLaunchActivity(dialog, context, intent);
	}
	
	public static class onClickFinishActivity implements View.OnClickListener {
		
		private final Activity activity;
		
		public onClickFinishActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
		
	}
	
	public static class OnClickDismissDialog implements View.OnClickListener {
		public final Dialog d;
		public OnClickDismissDialog(Dialog dialog) {
			d = dialog;
		}
		@Override
		public void onClick(View v) {
			d.dismiss();
		}
	}

	public static class OnClickDismissFinishActivity implements View.OnClickListener {
		
		public final Dialog d;
		public final Activity a;
		
		public OnClickDismissFinishActivity(Dialog d, Activity a) {
			this.d = d;
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// On each click the dialog is dismissed first, then the activity is finished.
			d.dismiss();
			a.finish();
		}
	}
	
	public static class OnClickDismissDialogLaunchActivity implements View.OnClickListener {
		public final Dialog d;
		public final Intent activityIntent;
		public final Context context;
		public OnClickDismissDialogLaunchActivity(Dialog dialog, Context context, Intent intent) {
			this.d = dialog;
			this.activityIntent = intent;
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			d.dismiss();
			// startActivity runs after dismiss; when context is not an Activity, Android requires
			// activityIntent to carry FLAG_ACTIVITY_NEW_TASK.
			context.startActivity(activityIntent);
		}
	}

}
