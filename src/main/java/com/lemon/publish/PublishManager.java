/*
 * Keeps the game's options, read from the default shared preferences, and plays sounds and looping
 * music while voice is on. prepare loads the options. refresh reloads them and then either lets
 * startMusic resume the music or leaves it paused. initResources must run before playSound has
 * anything to play. The ad checks look up SDK classes on the classpath by name.
 */
package com.lemon.publish;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.lemon.play.supertractor.MainUI;
import com.lemon.play.supertractor.uc.R;

/**
 * Settings, sounds and music of the game, for the activity in MainUI.instance.
 */
public class PublishManager {
    /**
     * 1 plays sounds and music; 0 mutes both.
     */
    public int voiceSetting = 1;
    public int depthFrequency;
    public boolean showHints;
    public int backgroundIndex;
    int stage;
    public SoundPool soundPool;
    final int[] sounds = new int[7];
    MediaPlayer music;

    public boolean isAdEnabled() {
        return hasClass("cn.sirius.nga.NGASDK");
    }

    public boolean isMobwinAvailable(android.content.Context context) {
        return hasClass("com.tencent.mobwin.AdView");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MainUI.instance);
    }

    public void prepare() {
        SharedPreferences p = preferences();
        voiceSetting = p.getBoolean("key_options_voice", true) ? 1 : 0;
        // The preference screen stores these as strings, so a value that is not a number throws
        // here.
        depthFrequency = Integer.parseInt(p.getString("key_options_depth_frequency", "0"));
        showHints = p.getBoolean("chupaitishi", false);
        backgroundIndex = Integer.parseInt(p.getString("iBgIndex", "0"));
    }

    /** Reads the settings again; the music follows the voice setting. */
    public void refresh() {
        prepare();
        if (voiceSetting == 0 && music != null && music.isPlaying()) {
            music.pause();
        }
        // startMusic acts only when voice is on, so turning voice off leaves the music paused.
        startMusic();
    }

    public void initResources() {
        // Loads only once, and only slots 1, 5 and 6 get a sound.
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            sounds[1] = soundPool.load(MainUI.instance, R.raw.click, 1);
            sounds[5] = soundPool.load(MainUI.instance, R.raw.gain, 1);
            sounds[6] = soundPool.load(MainUI.instance, R.raw.loss, 1);
        }
    }

    public void startMusic() {
        if (voiceSetting == 1) {
            if (music == null) {
                // Created once and then reused; create can return null, which the next check
                // allows for.
                music = MediaPlayer.create(MainUI.instance, R.raw.music);
            }
            if (music != null) {
                music.setLooping(true);
                music.start();
            }
        }
    }

    /** 1 click, 5 gain, 6 loss; silent when voice is off. */
    public void playSound(int sound) {
        if (voiceSetting == 1 && soundPool != null) {
            soundPool.play(sounds[sound], 1, 1, 0, 0, 1);
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getDate() {
        return preferences().getString("UpdateDate", "");
    }

    public void saveDate(String date) {
        // commit writes synchronously before it returns.
        preferences().edit().putString("UpdateDate", date).commit();
    }
}
