package fr.evtetra.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Class contenant quelques animations simples
 * Utilisation:
 * - remplir un RelativeLayout pour qu'il soit l'<b>unique parent</b> de votre layout.
 * Ce layout ne doit <b>jamais</b> etre masque (tout enfant seras qunad
 * m^me visible a 100%): c'est vous qui vous occupez de son visibility
 */
public class DVAnimations {
	public static Animation inFromBottomAnimation(long durationMs) {
		// Y runs from 1.0 to 0.0 of the parent's height. In an 800 px parent the child starts 800
		// px lower, just below the bottom edge, and ends in place. X stays at 0.
		Animation inFromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f
				, Animation.RELATIVE_TO_PARENT, 0.0f
				, Animation.RELATIVE_TO_PARENT, 1.0f
				, Animation.RELATIVE_TO_PARENT, 0.0f
		);
		inFromBottom.setDuration(durationMs);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}
	
	public static Animation outToBottomAnimation(long durationMs) {
		// This mirrors the slide-in: Y goes from 0 to one parent height, so the child leaves
		// through the bottom edge.
		Animation outToBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f
				, Animation.RELATIVE_TO_PARENT, 0.0f
				, Animation.RELATIVE_TO_PARENT, 0.0f
				, Animation.RELATIVE_TO_PARENT, 1.0f
		);
		outToBottom.setDuration(durationMs);
		outToBottom.setInterpolator(new AccelerateInterpolator());
		return outToBottom;
	}
	
	/**
	 * Cherche dans l'activite le premier RelativeLayout* et y ajoute l'enfant,
	 * en lui mettant une animation de slide-in
	 *
	 * * On parcourt l'arborescence des vues en profondeur et on ne retient
	 * que les vues dont la classe est exactement RelativeLayout.
	 *
	 * Eventuellement, vous pouvez tjr le lancer a la main avec la methode
	 * slideLayoutIn(RelativeLayout, childLayout...)
	 */
	public static View slideLayoutIn(final Activity activity, int newChildLayout, long durationMs, AnimationListener animListener) {
		// Only a view whose class is exactly RelativeLayout is found, so subclasses such as
		// DVSplashRelativeLayout are skipped. When none exists the result is null.
		RelativeLayout parentRelativeLayout = DVViewHelper.getFirstViewOfTypeDepthFirst(RelativeLayout.class, activity);
		return slideLayoutIn(parentRelativeLayout, newChildLayout, durationMs, animListener);
	}
	
	/**
	 * ds l'activite, fait entrer l'enfant dans le RelativeLayout de parent
	 */
	public static View slideLayoutIn(final Activity activity, int parentId, int newChildLayout, long durationMs, AnimationListener animListener) {
		// parentId must name a RelativeLayout, or this throws ClassCastException.
		RelativeLayout parentRelativeLayout = activity.findViewById(parentId);
		return slideLayoutIn(parentRelativeLayout, newChildLayout, durationMs, animListener);
	}
	
	/**
	 * ds l'activite, fait entrer l'enfant dans le RelativeLayout de parent
	 */
	public static View slideLayoutIn(final Activity activity, int parentId, View newChild, long durationMs, AnimationListener animListener) {
		RelativeLayout parentRelativeLayout = activity.findViewById(parentId);
		return slideLayoutIn(parentRelativeLayout, newChild, durationMs, animListener);
	}
	
	/**
	 * On veut ajouter un layout xml de vues
	 * Le layout appele peut faire hauteur et largeur du layout de parent,
	 * mais la position de depart est calculee de facon a ce qu'il soit juste
	 * en-dessou du layout de parent
	 */
	public static View slideLayoutIn(final RelativeLayout parent, int newChildLayout, long durationMs, AnimationListener animListener) {
		// The parent's context must be an Activity, or this cast throws.
		final Activity activity = (Activity)parent.getContext();
		// Inflated with no root, so layout params from the XML root are dropped. Full-size params
		// are given when the view is added.
		View newChild = activity.getLayoutInflater().inflate(newChildLayout, null);
		return slideLayoutIn(parent, newChild, durationMs, animListener);
	}
	
	/**
	 * On veut ajouter pour le coup le layout direct
	 */
	public static View slideLayoutIn(final RelativeLayout parent, View newChild, long durationMs, AnimationListener animListener) {
		Animation inFromBottom = inFromBottomAnimation(durationMs);
		inFromBottom.setAnimationListener(animListener);
		// The child must be attached before the animation starts. Because it fills the parent, it
		// starts fully out of view.
		parent.addView(newChild, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		newChild.startAnimation(inFromBottom);
		return newChild;
	}
	
	/**
	 * On veut enlever le layout
	 */
	public static void slideLayoutOut(final Activity activity, View child, long durationMs, AnimationListener animListener) {
		slideLayoutOut(activity, DVViewHelper.getFirstViewOfTypeDepthFirst(RelativeLayout.class, activity), child, durationMs, animListener);
	}
	
	/**
	 * On veut enlever le layout
	 */
	public static void slideLayoutOut(final Activity activity, int parentId, View child, long durationMs, AnimationListener animListener) {
		final RelativeLayout parent = activity.findViewById(parentId);
		slideLayoutOut(activity, parent, child, durationMs, animListener);
	}
	
	/**
	 * On veut enlever le layout
	 */
	public static void slideLayoutOut(final Activity activity, View parentView, final View child, long durationMs, final AnimationListener animListener) {
		final RelativeLayout parent = (RelativeLayout)parentView;
		Animation outToBottom = outToBottomAnimation(durationMs);
		outToBottom.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The caller's listener is optional. Null is checked in every callback.
				if (animListener != null) {
					animListener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (animListener != null) {
					animListener.onAnimationRepeat(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
	            if (animListener != null) {
	                animListener.onAnimationEnd(animation);
	            }
				// Without this removal the child would jump back into place when the animation
				// ends, because the final translation is not kept. The caller's onAnimationEnd
				// runs first, while the child is still attached.
				parent.removeView(child);
			}
			
		});
		child.startAnimation(outToBottom);
	}
}
