/*
 * Plays one numbered audio clip per question through a ring of three MediaPlayer objects, where
 * clip n uses slot n % 3, and prepares the next two clips ahead of time. play and pause run in
 * call order on one worker thread. When a clip finishes it plays again after three seconds, unless
 * the manager is paused or the player is no longer current. Clips up to 10 come from raw resources
 * and later ones from a URL chosen by country code. Random mode turns off preloading and the reuse
 * of prepared slots.
 */
package com.valrera.android.quit.manager;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrera.android.quit.Contans;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.IDT;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.database.DataCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnswerAudioManager {


    /**
     * Slots map as clip 1 to slot 1, clip 2 to slot 2, clip 3 to slot 0, and clip 4 reuses clip
     * 1's slot.
     */
    List<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>() {
        {
            add(new MediaPlayer());
            add(new MediaPlayer());
            add(new MediaPlayer());
        }
    };

    /**
     * 0 ==都没有  cache； 1 === cache中       2=== cache完成
     */
    private int[] cacheStatus = new int[]{0, 0, 0};


    /**
     * Main-looper handler that runs the delayed replay after a clip completes.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Number of the clip last passed to play; starting at 1 means a first play(1) does not reset
     * any earlier slot.
     */
    int mIndex = 1;
    private static final int CACHE_COUNT = 3;

    /**
     * Set by pause and cleared by play; while true, neither the delayed replay nor the prepared
     * callback starts playback.
     */
    boolean isPaused;

    // play and pause run one after another, in call order, on this worker.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();


    /**
     * The holder class is loaded on the first call, so the JVM creates exactly one instance
     * lazily.
     */
    public static AnswerAudioManager getInstance() {
        return AudioManagerHolder.audioManager;
    }


    public void play(int index) {
        if (!hasAudio()) {
            return;
        }
        worker.execute(() -> {
            try {
                // Moving in order to a different clip resets the previous clip's slot and marks it
                // uncached; for example play(5) after play(4) resets slot (5-1)%3 = 1.
                if (mIndex != index && !isRadom) {
                    cacheStatus[(index - 1) % CACHE_COUNT] = 0;
                    MediaPlayer player = mMediaPlayers.get((index - 1) % CACHE_COUNT);
                    if (player != null) {
                        player.reset();
                    }
                }
                mIndex = index;
                MediaPlayer player = mMediaPlayers.get(index % CACHE_COUNT);

                // A prepared slot (status 2) starts at once; otherwise cache prepares it and
                // starts it from the prepared callback. Random mode always prepares again, since
                // the slot may hold another clip.
                if (2 == cacheStatus[index % CACHE_COUNT] && !isRadom) {
                    player.start();
                } else {
                    cache(player, true, index);
                }
                // On completion, a replay is posted for 3000 ms later.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPaused) {
                                    return;
                                }
                                // The replay happens only if this player still sits in the slot of
                                // the current mIndex, so a clip the user has moved past stays
                                // silent.
                                if (mMediaPlayers.get(mIndex % CACHE_COUNT) == mediaPlayer) {
                                    player.start();
                                }
                            }
                        }, 3000);
                    }
                });
                // This must be false by the time the asynchronous prepare callback runs, or the
                // new clip will not start by itself.
                isPaused = false;

                // Outside random mode, the two following clips are prepared without playing if
                // their slot is idle and the number is within Contans.TOTAL_COUNT; play(4)
                // preloads clip 5 into slot 2 and clip 6 into slot 0.
                if (!isRadom) {
                    if (cacheStatus[(mIndex + 1) % CACHE_COUNT] == 0 && mIndex + 1 <= Contans.TOTAL_COUNT) {
                        MediaPlayer playerNext = mMediaPlayers.get((index + 1) % CACHE_COUNT);
                        cache(playerNext, false, index + 1);
                    }
                    if (cacheStatus[(mIndex + 2) % CACHE_COUNT] == 0 && mIndex + 2 <= Contans.TOTAL_COUNT) {
                        MediaPlayer playerNext = mMediaPlayers.get((index + 2) % CACHE_COUNT);
                        cache(playerNext, false, index + 2);
                    }
                }
            } catch (Exception e) {
                // Errors are only printed, so a failing step leaves the slots as far as the code
                // had got.
                e.printStackTrace();
            }

        });

    }

    /**
     * Resets the player, picks its source, marks the slot as preparing, then prepares
     * asynchronously. The prepared listener marks the slot done and starts playback only when
     * isPlay is set and the manager is not paused.
     */
    private void cache(MediaPlayer currentPlayer, boolean isPlay, int index) {
        try {
            String url = getPath(index);
            currentPlayer.reset();
            // Clips above 10 stream from getPath's URL. Clips 1 to 10 use a raw resource named "a"
            // plus getLocalStart()+index; with the default country, clip 3 gives "a10003".
            if (index > 10) {
                currentPlayer.setDataSource(url);
            } else {
                int id = ValreRaApplication.mApplication.getResources().getIdentifier("a" + (getLocalStart() + index), "raw", ValreRaApplication.mApplication.getPackageName());
                Uri u = Uri.parse("android.resource://" + ValreRaApplication.mApplication.getPackageName() + "/" + id);
                currentPlayer.setDataSource(ValreRaApplication.mApplication, u);
            }
            currentPlayer.setOnPreparedListener(mediaPlayer -> {
                cacheStatus[index % CACHE_COUNT] = 2;
                if (!isPaused && isPlay) {
                    mediaPlayer.start();
                }
            });
            // Status 1 is set before prepareAsync, so the preload checks in play see the slot as
            // busy and do not queue it again.
            cacheStatus[index % CACHE_COUNT] = 1;
            currentPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the remote file name as a per-country offset plus the clip number. Code "2" with clip
     * 12 gives VIDEO_URL_MG + "40012.mp3". Codes "2" and "19" use VIDEO_URL_MG, and unlisted codes
     * fall back to VIDEO_URL_XJP with offset 10000.
     */
    private String getPath(int index) {
        String country = IDT.getCountry();
        if ("24".equals(country)) {
            return Contans.VIDEO_URL_XJP + (30000 + index) + ".mp3";
        }
        if ("2".equals(country)) {
            return Contans.VIDEO_URL_MG + (40000 + index) + ".mp3";

        }
        if ("13".equals(country)) {
            return Contans.VIDEO_URL_XJP + (60000 + index) + ".mp3";

        }
        if ("22".equals(country)) {
            return Contans.VIDEO_URL_XJP + (20000 + index) + ".mp3";

        }
        if ("10".equals(country)) {
            return Contans.VIDEO_URL_XJP + (50000 + index) + ".mp3";

        }
        if ("11".equals(country)) {
            return Contans.VIDEO_URL_XJP + (70000 + index) + ".mp3";

        }
        if ("12".equals(country)) {
            return Contans.VIDEO_URL_XJP + (80000 + index) + ".mp3";

        }
        if ("16".equals(country)) {
            return Contans.VIDEO_URL_XJP + (90000 + index) + ".mp3";

        }
        if ("17".equals(country)) {
            return Contans.VIDEO_URL_XJP + (100000 + index) + ".mp3";

        }
        if ("19".equals(country)) {
            return Contans.VIDEO_URL_MG + (110000 + index) + ".mp3";
        }
        return Contans.VIDEO_URL_XJP + (10000 + index) + ".mp3";
    }

    /**
     * Uses the same per-country offsets as getPath to name local raw resources, so the two lists
     * must stay matched.
     */
    private int getLocalStart() {
        String country = IDT.getCountry();
        if ("10".equals(country)) {
            return 50000;
        }
        if ("22".equals(country)) {
            return 20000;
        }
        if ("13".equals(country)) {
            return 60000;
        }
        if ("2".equals(country)) {
            return 40000;
        }
        if ("24".equals(country)) {
            return 30000;
        }
        if ("11".equals(country)) {
            return 70000;
        }
        if ("19".equals(country)) {
            return 110000;
        }
        if ("16".equals(country)) {
            return 90000;
        }
        if ("17".equals(country)) {
            return 100000;
        }
        if ("12".equals(country)) {
            return 80000;
        }
        return 10000;
    }

    /**
     * Queued on the worker, so it takes effect after any play already queued. It rewinds the
     * current player and sets isPaused even when nothing was playing, which also blocks a pending
     * replay or auto-start.
     */
    public void pause() {
        if (!hasAudio()) {
            return;
        }
        worker.execute(() -> {
            MediaPlayer player = mMediaPlayers.get(mIndex % CACHE_COUNT);
            if (player != null && player.isPlaying()) {
                player.pause();
                player.seekTo(0);
                Log.e("xxxx", "暂停第" + mIndex % CACHE_COUNT + "个mediaplayer");
            }
            isPaused = true;
        });
    }

    /**
     * Runs directly on the calling thread rather than the worker, resetting and then releasing all
     * three players.
     */
    public void release() {
        if (!hasAudio()) {
            return;
        }
        for (MediaPlayer mediaPlayer :
                mMediaPlayers) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        }

    }

    /**
     * Random-order mode: play then skips resetting the previous slot, skips reusing a prepared
     * slot, and skips preloading.
     */
    private boolean isRadom = false;

    public void setRadom(boolean isRadom) {
        if (!hasAudio()) {
            return;
        }
        this.isRadom = isRadom;
    }

    private static class AudioManagerHolder {
        private static AnswerAudioManager audioManager = new AnswerAudioManager();
    }

    /**
     * XSBusiSdk.isAudio decides only when the stored AUDIO_EX_VERSION_FIRST flag is "1" and the
     * country code is "1"; in every other case audio is on.
     */
    private boolean hasAudio() {
        if ("1".equals(DataCenter.getString("AUDIO_EX_VERSION_FIRST", "")) && "1".equals(IDT.getCountry())) {
            return XSBusiSdk.isAudio();
        }
        return true;
    }

}
