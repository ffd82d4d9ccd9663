/*
 * Holds printing settings and moves them between JSON, through Gson, and Android
 * SharedPreferences. updatePreference writes each JSON key into SharedPreferences, and
 * getStoredPrefs reads the values back. Every number is stored as a float, and the int fields are
 * truncated on read. The three getDefault factories start from the field defaults and override the
 * dithering and threshold settings for text, graphics or mixed content.
 */
package pl.obrilin.printer.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
	public int maxCompressBytes = 104;
	public boolean dither = false;
	public int treshold = 128;
	public int ditherLevel = 3;
	public String ditherMode = DITHER_ERROR;
	public boolean colorDither = true;
	public boolean serpentineDither = false;
	public Boolean compress = true;
	public int autoLine = 10;
	public float blurRadius = 0;
	public int autoLineEnd = 140;
	public boolean realPreview = true;
	public float halftoneRadius = 1f;
	public float pdfQuality = 2;
	public int maxHeight = 832;
	public int pauseAfterEachLine = 0;
	public static final String DITHER_ERROR = "error";
	public static final String DITHER_HALFTONE = "halftone";
	
	public String getJson() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
	public static Prefs fromJson(String json) {
		Gson gson = new Gson();
		// Gson builds the object through the no-argument constructor, so keys missing from the
		// JSON keep the field defaults above.
		Prefs prefs = gson.fromJson(json, Prefs.class);
		return prefs;
	}
	public static Prefs getDefaultTextPrefs() {
		Prefs prefs = new Prefs();
		prefs.dither = false;
		prefs.ditherMode = DITHER_ERROR;
		prefs.ditherLevel = 3;
		prefs.treshold = 180;
		prefs.blurRadius = 0;
		prefs.compress = true;
		return prefs;
	}
	public static Prefs getDefaultGraphicsPrefs() {
		Prefs prefs = new Prefs();
		prefs.dither = true;
		prefs.halftoneRadius = .6f;
		prefs.ditherMode = DITHER_HALFTONE;
		prefs.treshold = 220;
		prefs.blurRadius = 0;
		prefs.compress = true;
		return prefs;
	}
	public static Prefs getDefaultMixPrefs() {
		Prefs prefs = new Prefs();
		prefs.dither = true;
		prefs.halftoneRadius = .4f;
		prefs.ditherMode = DITHER_HALFTONE;
		prefs.treshold = 250;
		prefs.blurRadius = 0;
		prefs.compress = true;
		return prefs;
	}
	public static Prefs getStoredPrefs(SharedPreferences sharedPrefs) {
		// The fallbacks here differ from some field defaults: compress is false and autoLine is
		// 140 when nothing is stored. colorDither, serpentineDither and maxHeight are not read and
		// keep their field values.
		Boolean dither = sharedPrefs.getBoolean("dither", false);
		// Numbers are read with getFloat because updatePreference stores every number as a float;
		// the cast truncates, so 128.9 becomes 128.
		int maxCompressByte = (int) sharedPrefs.getFloat("maxCompressBytes", 104);
		Boolean compress = sharedPrefs.getBoolean("compress", false);
		int treshold = (int) sharedPrefs.getFloat("treshold", 128);
		int ditherLevel = (int)sharedPrefs.getFloat("ditherLevel", 6);
		int autoLine = (int) sharedPrefs.getFloat("autoLine", 140);
		int pauseLine = (int) sharedPrefs.getFloat("pauseLine", 0);
		int autoLineEnd = (int) sharedPrefs.getFloat("autoLineEnd", 140);
		float blurRadius = sharedPrefs.getFloat("blurRadius", 0);
		float halftoneRadius = sharedPrefs.getFloat("halftoneRadius", 1);
		float pdfQuality = sharedPrefs.getFloat("pdfQuality", 1);
		Boolean realPreview = sharedPrefs.getBoolean("realPreview", false);
		
		Prefs prefs = new Prefs();
		prefs.dither = dither;
		prefs.ditherLevel = ditherLevel;
		prefs.treshold = treshold;
		prefs.ditherMode = sharedPrefs.getString("ditherMode", DITHER_ERROR);
		prefs.maxCompressBytes = maxCompressByte;
		prefs.compress = compress;
		prefs.autoLine = autoLine;
		prefs.autoLineEnd = autoLineEnd;
		prefs.realPreview = realPreview;

		prefs.blurRadius = blurRadius;
		prefs.halftoneRadius = halftoneRadius;
		prefs.pdfQuality = pdfQuality;
		prefs.pauseAfterEachLine = pauseLine;
		return prefs;
	}
	public static void updatePreference(SharedPreferences prefs,
			String json) throws JSONException {
		JSONObject objJson = new JSONObject(json);
		SharedPreferences.Editor editor = prefs.edit();
		Iterator<String> keysIt = objJson.keys();
		while(keysIt.hasNext()) {
			String key = keysIt.next();
			String prefsKey = key;
			// The pause field is stored under the name of its setting.
			if (key.equals("pauseAfterEachLine")) {
				prefsKey = "pauseLine";
			}
			Object value = objJson.get(key);
			// Example: "treshold":128 arrives as an Integer, is stored as 128.0f and is read back
			// as 128; "halftoneRadius":0.6 arrives as a Double and is stored as 0.6f. Values of
			// other types, such as nested objects or JSON null, are not written.
			if(value instanceof Boolean) {
				editor.putBoolean(prefsKey,(Boolean) value);
			}
			if(value instanceof String) {
				editor.putString(prefsKey,(String) value);
			}
			if(value instanceof Float) {
				editor.putFloat(prefsKey,(Float) value);
			}
			if(value instanceof Integer) {
				editor.putFloat(prefsKey,(Integer) value);
			}
			if(value instanceof Double) {
				editor.putFloat(prefsKey,((Double) value).floatValue());
			}
		}
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}
	
	
}
