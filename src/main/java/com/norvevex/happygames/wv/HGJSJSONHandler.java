/*
 * Decodes JSON messages sent from page JavaScript and acts on their action field. The actions hide
 * the splash screen, build a sound pool, play named sounds or stop them. js is the only entry
 * point: it parses the text and deliverJS dispatches it. The single HGSoundPool is shared state,
 * so initSound must come before sound or stopSound, and a later initSound releases and replaces
 * it.
 */
package com.norvevex.happygames.wv;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norvevex.happygames.R;
import com.norvevex.happygames.components.HGMainActivity;

import fr.evtetra.android.parsers.DVAllParsers;
import fr.evtetra.android.tools.data.DVLog;
import fr.evtetra.android.view.customviews.DVSplashRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGJSJSONHandler {

    public static final String SF_JSON_KEY_ACTION = "action";
    public static final String SF_JSON_KEY_VALUE = "value";
    public static final String SF_JSON_KEY_SOUND = "sounds";

    private static final SoundFormat DEFAULT_SOUND_FORMAT = SoundFormat.mp3;

    private final HGMainActivity activity;
    private final HGWebView webView;

    private HGSoundPool happySoundPool = null;

    public HGJSJSONHandler (HGMainActivity activity) {
        this. activity = activity;
        this.webView = activity.webView;
    }

    /**
     * Malformed JSON, a missing action key or an exception from a handler is caught here and
     * logged, so no exception reaches the page.
     */
    public void js(String json) {
        DVLog.v(this, "Received json => "+json);
        try {
            JSONObject jsonO = DVAllParsers.parseStringToJSON(json);
            deliverJS(jsonO.getString(SF_JSON_KEY_ACTION), jsonO);

        } catch (Exception e) {
            String text = "Json parsing failed with error => "+e.getMessage();
            DVLog.v(this, text);
            activity.log(text, true);
        }
    }

    /**
     * Matching is exact and case-sensitive, so an unknown action such as "Sound" falls through
     * every branch and is ignored without a log.
     */
    private void deliverJS(String action, JSONObject object) throws Exception {
        if (action.equals("ready")) {
            removeSplash();
        } else if (action.equals("initSound")) {
            initSounds(object);
        } else if (action.equals("sound")) {
            playSound(object);
        } else if (action.equals("stopSound")) {
            stopSound(object);
        }
    }

    private void removeSplash() {
        // The splash view may only be changed on the UI thread, but this code runs on the bridge
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((DVSplashRelativeLayout)activity.findViewById(R.id.relay_main)).removeSplashScreen(false);
            }
        });

    }

    private void initSounds(JSONObject json) throws Exception {
        if (happySoundPool != null) {
            happySoundPool.release();
        }
        // Expects a message like {"action":"initSound","value":["click","win"]}; a missing value
        // array throws before the new pool is built.
        ArrayList<String> soundNames = DVAllParsers.convertPureStringStringJSONArrayToArray(json.getJSONArray(SF_JSON_KEY_VALUE));
        happySoundPool = new HGSoundPool(soundNames, DEFAULT_SOUND_FORMAT);
    }

    private void playSound(JSONObject json) {
        // A null pool means no initSound has succeeded yet, so the request is logged and dropped.
        if (happySoundPool == null) {
            activity.log("Couldn't play sound (init launched ?)", true);
        } else {
            try {
                // Names are read from the sounds array, e.g.
                // {"action":"sound","sounds":["click"]}, and played in order.
                JSONArray soundArray = json.getJSONArray(SF_JSON_KEY_SOUND);
                ArrayList<String> soundNames = DVAllParsers.convertPureStringStringJSONArrayToArray(soundArray);
                for (String str : soundNames) {
                    happySoundPool.play(str);
                }
            } catch (JSONException e) {
                DVLog.v(this, "Failed to parsing json => "+e.getMessage());
            }
        }
    }

    private void stopSound(JSONObject json) {
        if (happySoundPool != null) {
            happySoundPool.stopAll();
        }
    }


    /**
     * Wraps SoundPool with a name-to-id table filled at construction and a list of every started
     * stream, which stopAll uses.
     */
    class HGSoundPool extends SoundPool {

        HashMap<String, Integer> nameToIdMap = new HashMap<>();
        ArrayList<Integer> streamIds = new ArrayList<>();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SoundFormat poolSoundFormat;

        public HGSoundPool(ArrayList<String> soundNames, SoundFormat format) {
            // At most seven streams play at once, on the music stream.
            super(7, AudioManager.STREAM_MUSIC, 0);

            poolSoundFormat = format;

            for (String name : soundNames) {
                loadSound(name);
            }
        }

        private void loadSound(String soundName) {
            try {

                // For the name "click", this opens the asset www/sounds/mp3/click.mp3. On failure,
                // the name is logged and left out of nameToIdMap, so later play calls for it do
                // nothing.
                AssetFileDescriptor afd = getSoundAsset(soundName, DEFAULT_SOUND_FORMAT);
                Integer soundId = load(afd, 0);
                afd.close();
                nameToIdMap.put(soundName, soundId);

            } catch (Exception e) {
                e.printStackTrace();
                activity.log("Couldn't load sound " + soundName + " => " + e.getMessage(), true);
            }
        }

        public void play(String soundName) {

            // Volume follows the device's music volume as a fraction; for example, level 5 of 15
            // gives 0.33 on both channels.
            float curVolume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float leftVolume = curVolume/maxVolume;
            float rightVolume = curVolume/maxVolume;

            Integer soundId = nameToIdMap.get(soundName);
            if (soundId != null) {
                // Plays at priority 1, once, at normal rate. The stream id is kept for stopAll,
                // and the list grows until stopAll clears it.
                streamIds.add(play(soundId, leftVolume, rightVolume, 1, 0, 1f));
            }
        }

        public void stopAll() {
            for (Integer i : streamIds) {
                stop(i);
            }
            streamIds.clear();
        }

        private AssetFileDescriptor getSoundAsset(String soundName, SoundFormat format) throws Exception {
            return activity.getResources().getAssets().openFd(String.format("www/sounds/%s/%s.%s", format.toString(), soundName, format.toString()));
        }

    }

    enum SoundFormat {
        aif,
        caf,
        mp3
    }

}
