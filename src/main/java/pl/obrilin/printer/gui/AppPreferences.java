/*
 * Settings screen for the print app. The activity hosts a PreferenceFragment that builds the
 * settings from an XML resource, sets the slider ranges and manages three named presets: Text,
 * Graphics and Mix. Each preset is stored in SharedPreferences as a JSON string under its own
 * name. Choosing a preset copies its JSON into the individual setting keys, and changing any other
 * setting writes the current settings back into the selected preset's JSON. After a preset is
 * loaded or reset, the activity finishes and restarts itself so the widgets show the new stored
 * values.
 */
package pl.obrilin.printer.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import pl.obrilin.printer.R;
import pl.obrilin.printer.core.Prefs;

public class AppPreferences extends Activity {
    /**
     * These names serve both as the ListPreference values and as the SharedPreferences keys that
     * hold each preset's JSON.
     */
    public final static String TEXT = "Text";
    public final static String GRAPHICS = "Graphics";
    public final static String MIX = "Mix";

    public AppPreferences() {
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        PrefsFragment mPrefsFragment = new PrefsFragment();
        // The fragment replaces the activity's whole content view, so the screen shows nothing but
        // the settings.
        mFragmentTransaction.replace(android.R.id.content, mPrefsFragment);
        mFragmentTransaction.commit();
    }

    public static class PrefsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // In multi-process mode the preferences file is reloaded when another process changes
            // it.
            getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);
            addPreferencesFromResource(R.xml.preference);

            // Each slider key must exist in R.xml.preference as a SliderPreference; if a key is
            // missing or has another type, the line fails with a null dereference or a cast error.
            SliderPreference treshold = (SliderPreference) findPreference("treshold");
            treshold.setMaxValue(255);

            SliderPreference ditherLevel = (SliderPreference) findPreference("ditherLevel");
            ditherLevel.setMaxValue(10);

            SliderPreference maxCompressBytes = (SliderPreference) findPreference("maxCompressBytes");
            // The range 10..104 tops out at the 104-byte row that VLine_112 hands to
            // ByteUtil.compressLine.
            maxCompressBytes.setMinValue(10);
            maxCompressBytes.setMaxValue(104);

            SliderPreference autoLine = (SliderPreference) findPreference("autoLine");
            autoLine.setMaxValue(255);

            SliderPreference pauseLine = (SliderPreference) findPreference("pauseLine");
            pauseLine.setMaxValue(10);

            SliderPreference autoLineEnd = (SliderPreference) findPreference("autoLineEnd");
            autoLineEnd.setMaxValue(255);

            SliderPreference blurRadius = (SliderPreference) findPreference("blurRadius");
            blurRadius.setMaxValue(100);
            blurRadius.mod = 0.1f;

            SliderPreference halftoneRadius = (SliderPreference) findPreference("halftoneRadius");
            halftoneRadius.setMaxValue(50);
            halftoneRadius.mod = 0.1f;

            SliderPreference pdfQuality = (SliderPreference) findPreference("pdfQuality");
            pdfQuality.setMaxValue(8);
            pdfQuality.setMinValue(1);
            pdfQuality.mod = 0.5f;

            final SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
            ListPreference preset = (ListPreference) findPreference("preset");

            // The same array serves as labels and as values, so the stored preset value is exactly
            // the label shown.
            String val[] = {TEXT, GRAPHICS, MIX};
            preset.setEntryValues(val);
            preset.setEntries(val);

            // Presets are set up before setSummary reads all stored values; on first launch this
            // call finishes the activity and starts it again.
            setInitialPresets(sp, preset, val);

            setSummary();
            createConfirmDialog();

            Preference resetButton = findPreference("reset_button");
            resetButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The alert already exists when this fires, because onCreate calls
                    // createConfirmDialog before attaching this listener.
                    alert.show();
                    return true;
                }
            });
        }

        AlertDialog alert;

        /**
         * Builds the reset confirmation once per fragment. YES resets only the selected preset,
         * and NO just closes the dialog.
         */
        public void createConfirmDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Reset");
            builder.setMessage("Do you want reset current preset?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetCurrentPreset();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                    dialog.dismiss();
                }
            });

            alert = builder.create();

        }

        /**
         * Runs only when no preset has been chosen yet. It stores the default JSON of all three
         * presets, selects Text, copies the Text settings into the individual keys and restarts
         * the activity. The change listener is registered only in onResume, so setValue here does
         * not run the preset-loading branch of onSharedPreferenceChanged.
         */
        public void setInitialPresets(SharedPreferences sp, ListPreference preset, String val[]) {
            if (preset.getValue() == null) {
                HashMap<String, String> map = getPresetMap();

                for (int i = 0; i < val.length; i++) {
                    // One edit per preset; apply() writes to disk asynchronously, but the
                    // in-memory values are visible at once.
                    sp.edit().putString(val[i], map.get(val[i])).apply();
                }

                preset.setValue(TEXT);
                try {
                    Prefs.updatePreference(sp, map.get(TEXT));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Finishing and starting the same intent recreates the screen, so every widget
                // rebuilds from the values just stored.
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            }
        }

        /**
         * Only the selected preset is overwritten with its defaults; the other presets keep their
         * saved JSON. Nothing happens when no preset is selected.
         */
        public void resetCurrentPreset() {
            SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
            ListPreference preset = (ListPreference) findPreference("preset");
            String presetKey = preset.getValue();
            if (presetKey != null) {
                HashMap<String, String> map = getPresetMap();
                sp.edit().putString(presetKey, map.get(presetKey)).apply();
                try {
                    Prefs.updatePreference(sp, map.get(presetKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getActivity().finish();
                getActivity().startActivity(getActivity().getIntent());
            }
        }

        /**
         * Builds a new map on every call by serializing the three default Prefs objects to JSON.
         */
        public HashMap<String, String> getPresetMap() {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(TEXT, Prefs.getDefaultTextPrefs().getJson());
            map.put(GRAPHICS, Prefs.getDefaultGraphicsPrefs().getJson());
            map.put(MIX, Prefs.getDefaultMixPrefs().getJson());

            return map;
        }

        /**
         * Sets each visible setting's summary to its stored value. Checkboxes get an empty summary
         * because their state already shows in the box.
         */
        public void setSummary() {
            SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
            Map<String, ?> all = sp.getAll();

            StringBuffer sb = new StringBuffer();
            for (String key : all.keySet()) {
                sb.append("public string " + key + "{get;set};//" + all.get(key).toString() + " " + all.get(key).getClass() + " \n");

                // Stored keys that have no Preference on this screen make findPreference return
                // null and are skipped.
                Preference pref = findPreference(key);

                if (pref != null) {
                    if (pref instanceof CheckBoxPreference) {
                        pref.setSummary("");
                    } else {
                        pref.setSummary(all.get(key).toString());
                    }
                }

            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration here, paired with removal in onPause, means changes are handled only
            // while the fragment is in the foreground.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            Preference pref = findPreference(key);

            if (pref != null) {
                if (pref instanceof CheckBoxPreference) {
                    pref.setSummary("");
                } else {
                    pref.setSummary(sharedPreferences.getAll().get(key).toString());
                }
            }

            if (key.equalsIgnoreCase("preset")) {
                ListPreference preset = (ListPreference) findPreference("preset");
                String presetKey = preset.getValue();
                // The preset's JSON is looked up under the preset's name; if nothing is stored
                // there, choosing the preset changes nothing.
                String presetPrefsString = sharedPreferences.getString(presetKey, null);

                if (presetPrefsString != null) {
                    Prefs.fromJson(presetPrefsString);

                    try {
                        // The activity restarts only if the JSON is applied without error; a
                        // JSONException is printed and the screen stays as it is.
                        Prefs.updatePreference(sharedPreferences, presetPrefsString);
                        getActivity().finish();
                        getActivity().startActivity(getActivity().getIntent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // a setting has changed: store the current settings into the currently selected preset
                Prefs prefs = Prefs.getStoredPrefs(sharedPreferences);
                // Any change other than the preset choice serializes all current settings and
                // saves them under the selected preset, so edits are kept separately for each
                // preset.
                ListPreference preset = (ListPreference) findPreference("preset");
                String presetKey = preset.getValue();
                String json = prefs.getJson();
                sharedPreferences.edit().putString(presetKey, json).apply();
            }

        }

    }
}
