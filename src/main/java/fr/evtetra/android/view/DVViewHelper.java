package fr.evtetra.android.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

public class DVViewHelper {
    /**
     * On va chercher la premiere vue d'un type donne dans les enfants
     */
    @SuppressWarnings("unchecked")
	public static final <T extends View> T getFirstViewOfTypeDepthFirst(Class<T> type, final Activity a) {
    	final View rootView = a.getWindow().getDecorView().getRootView();
    	return getFirstViewOfTypeDepthFirst(type, rootView);
    }

    /**
     * On va chercher la premiere vue d'un type donne dans les enfants
     */
	public static final <T extends View> T getFirstViewOfTypeDepthFirst(Class<T> type, final View rootView) {
        return findViewOfType(rootView, type);
    }
    
    /**
     * Explore l'enfant direct puis ses enfants en profondeur
     * jusqu'a reperer un objet du type demande
     */
    @SuppressWarnings("unchecked")
	private static final <T extends View> T findViewOfType(
    		final View startView,
			final Class<T> type
	) {
		T result = null;
		if (startView == null) {
			result = null;
		} else if (type.equals(startView.getClass())) {
			result = (T)startView;
		} else if (ViewGroup.class.isInstance(startView)) {
			final ViewGroup vg = (ViewGroup) startView;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				final T viewFoundDown = findViewOfType(vg.getChildAt(i), type);
				if (viewFoundDown != null) {
					result = viewFoundDown;
					break;
				}
			}
    	}
    	return result;
    }

    /**
     * On va chercher la liste des vues d'un type donne dans les enfants
     */    
    @SuppressWarnings("unchecked")
	public static final <T extends View> ArrayList<T> getAllViewsOfType(Class<T> type, final Activity a) {
    	final View rootView = a.getWindow().getDecorView().getRootView();
    	return getAllViewsOfType(type, rootView);
    }

    /**
     * On va chercher la liste des vues d'un type donne dans les enfants
     * On stocke dans une liste tous les elements trouves via un parcours en
     * profondeur
     */    
    @SuppressWarnings("unchecked")
	public static final <T extends View> ArrayList<T> getAllViewsOfType(Class<T> type, final View rootView) {
    	ArrayList<T> list = new ArrayList<T>();
    	fillArrayStartingFromView(rootView, list, type);
    	return list;
    }
    
    /**
     * Explore l'enfant direct puis ses enfants en profondeur
     * et ajoute a la liste tous les objets du type demande
     */
	@SuppressWarnings("unchecked")
	private static final <T extends View> void fillArrayStartingFromView(
    		final View startView,
    		ArrayList<T> array,
			final Class<T> type
	)
	{
		if (startView != null) {
			// A matching ViewGroup is still searched below, so nested matches are all listed, each
			// parent before its children.
			if (type.equals(startView.getClass())) {
				array.add((T)startView);
			}
			if (ViewGroup.class.isInstance(startView)) {
				final ViewGroup vg = (ViewGroup) startView;
				for (int i = 0; i < vg.getChildCount(); ++i) {
					fillArrayStartingFromView(vg.getChildAt(i), array, type);
				}
			}
    	}
    }
    
    /**
     * Methode pour vider l'affichage, l'historique et arreter
     * tout chargement en cours pour un webview
     */
    public static final void clearWebview(final WebView wv) {
        // Loading is stopped first, so a load in progress does not redraw or add history after the
        // clearing.
        wv.stopLoading();
        wv.clearView();
        wv.clearHistory();
    }
    
    /**
     * Determine si childView est fille de
     * parentId
     */
    public static final boolean isChildSonOfId(final View childView, final int parentIdToFind) {
    	boolean toRet = false;
    	View currentView = childView;
    	while (currentView != null) {
    		try {
        		// The starting view itself is tested, so a view whose own id matches counts.
        		if (currentView.getId() == parentIdToFind) {
        			toRet = true;
        			break;
        		} else {
        			// At the top of the hierarchy getParent() can return a ViewParent that is not
        			// a View. The cast then throws, and the catch ends the search with false.
        			currentView = (View) currentView.getParent();
        		}
    		} catch (Exception e) {
    			break;
    		}
    	}
    	return toRet;
    }
    
    public static final void fixSoftKeyboardInWebviewWithForms(WebView webview) {
        // Probleme de clavier qui ne s'affiche pas -> faut que le webview ait le focus
        webview.requestFocus(View.FOCUS_DOWN);
        webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				// Returning false leaves the touch to the WebView. This listener only ensures the
				// WebView gains focus, so the soft keyboard can open for form fields.
				return false;
			}
        });
    }
}
