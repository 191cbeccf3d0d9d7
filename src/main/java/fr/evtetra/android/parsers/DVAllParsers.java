/*
 * Static helpers that turn JSON text into a JSONObject and copy a JSONArray into an ArrayList of
 * strings; each call stands alone and keeps no state.
 */
package fr.evtetra.android.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DVAllParsers {

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public static JSONObject parseStringToJSON(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * Every element is read as a string: ["a", 1] gives "a" and "1".
	 */
	public static ArrayList<String> convertPureStringStringJSONArrayToArray(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		// Runs up to array.length(), so an empty array gives an empty list.
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

}
