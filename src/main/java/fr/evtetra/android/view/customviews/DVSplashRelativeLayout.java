package fr.evtetra.android.view.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.evtetra.android.view.DVViewHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classe permettant de faire apparaitre un layout pendant une duree donnee,
 * ou jusqu'a ce qu'il soit retire via un appel a removeSplashScreen(force)
 * [si !force, attends la fin du chrono]
 */
public class DVSplashRelativeLayout extends RelativeLayout {
	
	/** Timer unique si on choisit d'entrer dans ce mode pour l'application */
	private static Timer splashTimer = new Timer("splashTimer");
	
	/** Le splashscreen qui apparait */
	private View splashScreen = null;
	
	/** L'objet-thread principal qui gere la suppression */
	private SplashDelayer splashDelayer = null;
	
	public SplashDelegate delegate = null;
	
	public DVSplashRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DVSplashRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DVSplashRelativeLayout(Context context) {
		super(context);
	}

	@Override
    protected void onFinishInflate () {
		super.onFinishInflate();
	}
	
	/**
	 * On va chercher le splashscreen
	 */
	public static final DVSplashRelativeLayout getSplashLayout(Activity from) {
		return DVViewHelper.getFirstViewOfTypeDepthFirst(DVSplashRelativeLayout.class, from);
	}
	
	@SuppressLint("InflateParams")
	public void showSplashScreen(int resFileWith1Layout, long minTimeBeforeRemove, boolean autoremove) {
		// The context must be an Activity for this cast.
		View v = ((Activity)getContext()).getLayoutInflater().inflate(resFileWith1Layout, null);
		showSplashScreen(v, minTimeBeforeRemove, autoremove);
	}
	
	/**
	 * Wrapper pour utiliser des drawables (centrages etc. gerees automatiquement)
	 */
	public void showSplashScreenDrawable(int drawableResId, long minTimeBeforeRemove, boolean autoremove) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(drawableResId);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		showSplashScreen(iv, minTimeBeforeRemove, autoremove);
	}

	/**
	 * Affiche le fameux layout de splash, qui resistera a s'effacer (si si, meme
	 * tous les onclicklistener ne peuvent y changer quoi que ce soit -tant qu'on
	 * a pas appele la fonction del'interface en tout cas)
	 *
	 * @param v Le splash screen, ce qui apparaitra VRMT sur l'ecran (franchement, il vaut
	 * mieux que ce soit vu a condition que ce soit succinct)
	 *
	 * @param minTimeBeforeRemove Temps jusqu'auquel on *peut* effacer le splash
	 * Si le splash est retire avant son delai, alors on attends que le delai
	 * soit passe avant de le retirer
	 *
	 * @param autoremove Si oui, retire automatiquement le splash a la fin
	 * du delai
	 */
	public void showSplashScreen(View v, long minTimeBeforeRemove, boolean autoremove) {
		// Pour bloquer tous les clics
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps events from reaching the views beneath the splash.
				return true; // On n'a pas envie que les evenements
				// passent
			}
		});
		
		// A splash still shown gives way to the new one.
		if (splashScreen != null) {
			removeView(splashScreen);
		}
		splashScreen = v;
		splashScreen.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT
				, LayoutParams.MATCH_PARENT
		));
		addView(splashScreen);
		// This keeps the splash drawn above children added earlier.
		bringChildToFront(splashScreen);
		// Only the newest delayer may act, so the previous one is cancelled.
		if (splashDelayer != null) {
			splashDelayer.cancel();
		}
	    splashDelayer = new SplashDelayer(autoremove);
	    // minTimeBeforeRemove must not be negative, or Timer.schedule throws
	    // IllegalArgumentException.
	    splashTimer.schedule(splashDelayer, minTimeBeforeRemove);
		return;
	}
	
	/**
	 * Permet de s'assurer qu'on ne laissera *jamais* le splash plus de xx
	 * ms
	 */
	public void setCustomAutoremoveTime(long durationMs) {
		TimerTask closer = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread. With force set, the splash goes whether or not
				// the minimum delay has passed.
				removeSplashScreen(true);
			}
		};
		splashTimer.schedule(closer, durationMs);
	}
	
	/**
	 * Essaie de retirer le splashscreen -sauf si force=false et le splash est
	 * en cours de chargement
	 * @param force true pour forcer la supression du splashscreen
	 */
	public void removeSplashScreen(boolean force) {
		// This does nothing before showSplashScreen, or after removal, because splashScreen is
		// then null.
		if (splashDelayer != null && splashScreen != null) {
			if (force) {
				// Cancelling keeps the pending delayer from also acting later.
				splashDelayer.cancel(); // au cas ou on recupere via un autre autre moyen que le timer
				removeSplashScreen();  // si on n'est pas encore sur le T=0 !
			} else {
				// On delegue a la methode du delayer la tache de gerer
				splashDelayer.removeSplashIfFinishedOrWhenFinished();
			}
		}
	}
	
	public class SplashDelayer extends TimerTask {
		private boolean timerExpired = false;
		private boolean removeSplashAtTheEnd = false;
		public SplashDelayer(boolean removeSplashWhenExecuting) {
			removeSplashAtTheEnd = removeSplashWhenExecuting;
		}

		@Override
		public synchronized void run() {
			if (removeSplashAtTheEnd) {
				// run() executes on the Timer thread, so removal is posted to the UI thread.
				removeOnUIThread();
			}
			timerExpired = true;
		}

		public synchronized void removeSplashIfFinishedOrWhenFinished() {
			// If autoremove is already set, the timer will remove the splash. Otherwise the splash
			// is removed now if the delay has passed, or the flag is set so run() removes it.
			if (!removeSplashAtTheEnd) {
				if (timerExpired) {
					removeSplashScreen();
				} else {
					removeSplashAtTheEnd = true;
				}
			}
		}
		
		private void removeOnUIThread() {
			post(new Runnable() {
				@Override
				public void run() {
					removeSplashScreen();
				}
			});
		}
	}
	
	private void removeSplashScreen() {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					removeView(splashScreen);
					postInvalidate();
					splashScreen = null;
					if (delegate != null) {
						delegate.onSplashRemoved();
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	public interface SplashDelegate {
		void onSplashRemoved();
	}
}
