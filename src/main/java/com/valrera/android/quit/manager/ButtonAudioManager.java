/*
 * Plays a short button sound from R.raw.button through one lazily created MediaPlayer held by a
 * singleton, and frees that player in destory.
 */
package com.valrera.android.quit.manager;

import android.media.MediaPlayer;

import com.magiclab.quiz.R;
import com.valrera.android.sdk.ValreRaApplication;

public class ButtonAudioManager {

    private MediaPlayer mMediaPlayer;

    public static ButtonAudioManager getInstance() {
        return AudioManagerHolder.audioManager;
    }


    /**
     * A press while the sound is still playing is ignored rather than restarted; after destory,
     * the next play creates a fresh player.
     */
    public void play() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(ValreRaApplication.mApplication, R.raw.button);
        }
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void destory() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private static class AudioManagerHolder {
        private static ButtonAudioManager audioManager = new ButtonAudioManager();
    }
}
