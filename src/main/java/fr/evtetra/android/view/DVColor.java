package fr.evtetra.android.view;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Classe permettant d'implémenter une fonction pour avoir une couleur random
 * tout en maintenant une liste non-replacement
 *
 */
public class DVColor {
	// Couleurs possibles
	public static final ArrayList<Integer> colors = new ArrayList<Integer>();
	static {
		colors.add(Color.BLACK);
		colors.add(Color.BLUE);
		colors.add(Color.CYAN);
		colors.add(Color.DKGRAY);
		colors.add(Color.GRAY);
		colors.add(Color.GREEN);
		colors.add(Color.LTGRAY);
		colors.add(Color.MAGENTA);
		colors.add(Color.RED);
		colors.add(Color.WHITE);
		colors.add(Color.YELLOW);
	};
	
	// La map pour donner automatiquement une couleur différente à un objet
	// donné
	protected static final HashMap<Object, ArrayList<Integer>> objectToColorListMap = new HashMap<Object, ArrayList<Integer>>();
	
	/**
	 * Permet d'avoir une couleur quelconque quand on veut absolument une
	 * couleur, et qu'on n'a pas de notion de similarité / non-similarité
	 * avec une couleur précédente. N'utilise pas la map.
	 * @return argb
	 */
	public static int randomColor() {
		return colors.get((int)(Math.random()*colors.size()));
	}
	
	/**
	 * Comme randomColor() mais utilise la map, donc chaque appel avec le
	 * même obj ressort une couleur différente, jusqu'à épuisement de la liste
	 * (la liste de l'obj est alors réinitialisée)
	 * @param obj L'obj qui donne la même couleur (qu'on doit garder
	 * en référence)
	 * @return argb
	 */
	public static int randomDifferentColorUsingCommonObj(final Object obj) {
		if (!objectToColorListMap.containsKey(obj)) {
			// Each key gets its own copy, so the shared colors list is never emptied.
			objectToColorListMap.put(obj, (ArrayList<Integer>)colors.clone());
		}
		ArrayList<Integer> colorList = objectToColorListMap.get(obj);
		// The int cast selects remove(int index), so the drawn color leaves this object's list.
		// Math.random() is in [0,1), so with 11 colors the index is 0 to 10.
		final int result = colorList.remove((int)(Math.random()*colorList.size()));
		// After 11 draws the list is empty and the entry is dropped, so the 12th call starts again
		// from a full copy of all colors.
		if (colorList.size() == 0) {
			objectToColorListMap.remove(obj);
		}
		return result;
	}
	
	/**
	 * A appeler dès qu'on aura plus besoin de la map utilisé par
	 * randomDifferentColorUsingCommonObj, SURTOUT SI ON N'UTILISE PLUS L'OBJET
	 * COMMUN ! Sinon, si l'objet est GC'd, quelqu'un d'autre peut récupérer une
	 * de ses listes de couleur virtuelle !
	 */
	public static void cleanMapWithCommonObj(final Object obj) {
		objectToColorListMap.remove(obj);
	}
}
