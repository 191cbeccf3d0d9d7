/*
 * Exercises the DV view helpers on a Robolectric activity. The tests cover sliding layouts in and
 * out, drawing colours per key until the palette is used up, finding views by type and by ancestor
 * id, WebView setup, and how long a splash screen stays. Timed behaviour is checked by advancing
 * the paused main looper instead of sleeping, so each assertion runs at a fixed simulated time
 * after the call it checks.
 */
package fr.evtetra.android.view;

import static com.norvevex.happygames.HGLaunch.runMainLooperFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvevex.happygames.R;

import fr.evtetra.android.view.customviews.DVSplashRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DVViewTest {

	/**
	 * setup() takes the activity through create, start and resume, so views passed to
	 * setContentView sit in a live window; JUnit builds a new instance, and so a new activity, for
	 * each test.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Records whether the view was attached when each animation ended. */
	private static Animation.AnimationListener endRecorder(final View view, final List<Boolean> attachedAtEnd) {
		// Only the end callback acts; start and repeat are left empty.
		return new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				// The parent is read at the moment the animation ends, so a true recorded for the
				// slide-out means the view is detached only after the listener runs.
				attachedAtEnd.add(view.getParent() != null);
			}
		};
	}

	@Test
	public void animationsSlideALayoutInAndOut() {
		DVSplashRelativeLayout root = new DVSplashRelativeLayout(activity);
		RelativeLayout plain = new RelativeLayout(activity);
		root.addView(plain);
		activity.setContentView(root);
		List<Boolean> attachedAtEnd = new ArrayList<Boolean>();
		View child = new View(activity);

		DVAnimations.slideLayoutIn(root, child, 300, endRecorder(child, attachedAtEnd));
		assertSame(root, child.getParent());
		// One simulated second is well past the 300 ms animation, so its end callback has fired
		// before the assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(true), attachedAtEnd);
		DVAnimations.slideLayoutOut(activity, root, child, 300, endRecorder(child, attachedAtEnd));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of(true, true), attachedAtEnd);
		assertNull(child.getParent());

		// The layout is inflated from its resource id, and the result ends up inside plain rather
		// than directly in root.
		View console = DVAnimations.slideLayoutIn(activity, R.layout.incl_console, 300, null);
		assertTrue(console instanceof ScrollView);
		assertSame(plain, console.getParent());
		DVAnimations.slideLayoutOut(activity, console, 300, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(console.getParent());
	}

	@Test
	public void colorsDifferPerObjectUntilExhausted() {
		assertTrue(DVColor.colors.contains(DVColor.randomColor()));
		Object key = new Object();
		HashSet<Integer> drawn = new HashSet<Integer>();
		for (int i = 0; i < DVColor.colors.size(); i++) {
			// All draws use the same key, and the set comparison shows that none repeats before
			// all 11 colours are used.
			drawn.add(DVColor.randomDifferentColorUsingCommonObj(key));
		}
		assertEquals(new HashSet<Integer>(DVColor.colors), drawn);
		// Once the palette is exhausted the key's entry is dropped, so the next draw starts from
		// the full list again.
		assertFalse(DVColor.objectToColorListMap.containsKey(key));
		assertTrue(DVColor.colors.contains(DVColor.randomDifferentColorUsingCommonObj(key)));
		assertEquals(11, DVColor.colors.size());
		// Cleaning a key that has no entry is allowed.
		DVColor.cleanMapWithCommonObj(key);
		assertFalse(DVColor.objectToColorListMap.containsKey(key));
	}

	@Test
	public void viewHelperFindsViewsByExactTypeAndParentId() {
		LinearLayout outer = new LinearLayout(activity);
		outer.setId(1);
		LinearLayout inner = new LinearLayout(activity);
		DVSplashRelativeLayout splash = new DVSplashRelativeLayout(activity);
		RelativeLayout plain = new RelativeLayout(activity);
		TextView text = new TextView(activity);
		List<Integer> focusRequests = new ArrayList<Integer>();
		// The override records each focus direction and returns false, so no real focus change is
		// needed.
		WebView web = new WebView(activity) {
			@Override
			public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
				focusRequests.add(direction);
				return false;
			}
		};
		outer.addView(inner);
		inner.addView(splash);
		inner.addView(text);
		outer.addView(plain);
		activity.setContentView(outer);

		// Depth-first order reaches splash, a RelativeLayout subclass, before plain, yet plain is
		// returned: matching is by exact class.
		assertSame(plain, DVViewHelper.getFirstViewOfTypeDepthFirst(RelativeLayout.class, activity));
		assertNull(DVViewHelper.getFirstViewOfTypeDepthFirst(ImageView.class, outer));
		// The list comes back in pre-order, parent before child.
		assertEquals(List.of(outer, inner), DVViewHelper.getAllViewsOfType(LinearLayout.class, activity));
		assertTrue(DVViewHelper.isChildSonOfId(text, 1));
		// A view whose own id matches counts as a son of that id.
		assertTrue(DVViewHelper.isChildSonOfId(outer, 1));
		assertFalse(DVViewHelper.isChildSonOfId(text, 99));

		DVViewHelper.clearWebview(web);
		assertTrue(shadowOf(web).wasClearViewCalled() && shadowOf(web).wasClearHistoryCalled());
		DVViewHelper.fixSoftKeyboardInWebviewWithForms(web);
		// The touch listener returns false, so the WebView still handles the event; DOWN and MOVE
		// each request FOCUS_DOWN.
		assertFalse(shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		assertFalse(shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
		assertEquals(List.of(View.FOCUS_DOWN, View.FOCUS_DOWN), focusRequests);
	}

	@Test
	public void splashStaysItsMinimumTimeUnlessForced() {
		DVSplashRelativeLayout layout = new DVSplashRelativeLayout(activity);
		activity.setContentView(layout);
		assertSame(layout, DVSplashRelativeLayout.getSplashLayout(activity));
		// A one-element array gives the lambda a mutable counter while the variable stays
		// effectively final.
		int[] removed = {0};
		layout.delegate = () -> removed[0]++;

		View splash = new View(activity);
		layout.showSplashScreen(splash, 60_000, false);
		// A non-forced removal inside the 60 s minimum leaves the splash in place; 100 ms later it
		// is still attached.
		layout.removeSplashScreen(false);
		runMainLooperFor(100);
		assertSame(layout, splash.getParent());
		layout.removeSplashScreen(true);
		runMainLooperFor(0);
		assertNull(splash.getParent());
		assertEquals(1, removed[0]);

		layout.showSplashScreenDrawable(R.drawable.splash, 200, false);
		ImageView image = (ImageView) layout.getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		layout.removeSplashScreen(false);
		// 600 ms exceeds the 200 ms minimum, so the pending non-forced removal takes effect.
		runMainLooperFor(600);
		assertNull(image.getParent());

		layout.showSplashScreen(new View(activity), 60_000, false);
		layout.showSplashScreen(R.layout.incl_console, 100, true);
		runMainLooperFor(500);
		// Neither the 60 s splash nor the one shown over it remains after 500 ms.
		assertEquals(0, layout.getChildCount());

		layout.showSplashScreen(splash, 60_000, false);
		// Lowering the stay to 100 ms lets a 60 s splash go within 500 ms.
		layout.setCustomAutoremoveTime(100);
		runMainLooperFor(500);
		assertNull(splash.getParent());
		// The delegate counted once per block, so the two splashes of the third block add a single
		// count.
		assertEquals(4, removed[0]);
	}
}
