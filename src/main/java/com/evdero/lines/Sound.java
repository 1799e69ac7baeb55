/*
 * Plays asset sounds with one MediaPlayer per script id, kept in a shared map that every public
 * method reaches under the class lock. Sounds are loaded from assets by preload, or lazily by
 * play. A global muted flag is applied as zero volume, while muteAudio and unmuteAudio pause and
 * resume only what was playing. release frees every player and clears the mute flag.
 */
package com.evdero.lines;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class Sound {
    private final static HashMap<String, Player> players = new HashMap<String, Player>();
    /**
     * While set, applyVolume outputs silence but keeps each player's own volume, so unmuting
     * restores it.
     */
    private static boolean muted = false;

    private static class Player {
        final MediaPlayer player = new MediaPlayer();
        float volume = 1;
        /**
         * Set only by muteAudio, so unmuteAudio restarts just the players it paused.
         */
        boolean pausedByApp = false;

        void applyVolume() {
            // A volume of 0.5 plays at 0.5 while unmuted and at 0 while muted.
            float v = muted ? 0 : volume;
            player.setVolume(v, v);
        }
    }

    private static Player load(JSCall c, Context context) {
        String file = c.getString("file", "");
        Player p = new Player();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(file);
            // Start offset and length select this asset's region within the descriptor; openFd
            // fails with an IOException for compressed assets.
            p.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            // prepare is synchronous, so the player is ready to start as soon as load returns.
            p.player.prepare();
        } catch (IOException e) {
            Log.e("Wrapper", "Could not load sound: " + file + " " + e);
            p.player.release();
            // On failure, any earlier player stored under this id stays in place.
            return null;
        }
        // The map is updated only after a successful prepare, and an older player under the same
        // id is released.
        Player old = players.put(c.getString("id", ""), p);
        if (old != null) {
            old.player.release();
        }
        // The new player picks up the current global mute state.
        p.applyVolume();
        return p;
    }

    private static Player get(JSCall c) {
        String id = c.getString("id", "");
        Player p = players.get(id);
        if (p == null) {
            Log.e("Wrapper", "Unknown sound. id: " + id);
        }
        return p;
    }

    public static synchronized void pauseAll(JSCall c) {
        for (Player p : players.values()) {
            if (p.player.isPlaying()) {
                p.player.pause();
            }
        }
    }

    public static synchronized void muteAll() {
        muted = true;
        for (Player p : players.values()) {
            p.applyVolume();
        }
    }

    public static synchronized void unmuteAll() {
        muted = false;
        for (Player p : players.values()) {
            p.applyVolume();
        }
    }

    public static synchronized void preload(JSCall c, Context context) {
        c.done("result", load(c, context) != null);
    }

    public static synchronized void play(JSCall c, Context context) {
        Player p = players.get(c.getString("id", ""));
        if (p == null) {
            // Lazily loads on first play using this call's "file"; if loading fails, play does
            // nothing.
            p = load(c, context);
            if (p == null) return;
        }
        p.player.setLooping(c.getBoolean("loop", false));
        // A missing volume keeps the player's previous one.
        p.volume = c.getFloat("volume", p.volume);
        p.applyVolume();
        // start resumes from the current position, which is 0 after stop.
        p.player.start();
    }

    public static synchronized void pause(JSCall c) {
        Player p = get(c);
        if (p != null && p.player.isPlaying()) {
            p.player.pause();
        }
    }

    public static synchronized void stop(JSCall c) {
        Player p = get(c);
        if (p != null) {
            if (p.player.isPlaying()) {
                p.player.pause();
            }
            // Stop means pause plus rewind, so the player stays prepared and play can start it
            // again.
            p.player.seekTo(0);
        }
    }

    public static synchronized void setVolume(JSCall c) {
        Player p = get(c);
        if (p != null) {
            p.volume = c.getFloat("volume", p.volume);
            p.applyVolume();
        }
    }

    public static synchronized void muteAudio() {
        for (Player p : players.values()) {
            // A sound that script paused itself gets false here, so unmuteAudio won't resume it.
            p.pausedByApp = p.player.isPlaying();
            if (p.pausedByApp) {
                p.player.pause();
            }
        }
    }

    public static synchronized void unmuteAudio() {
        for (Player p : players.values()) {
            if (p.pausedByApp) {
                p.player.start();
            }
            // Reset every time, so a second unmuteAudio does nothing.
            p.pausedByApp = false;
        }
    }

    public static synchronized void release() {
        for (Player p : players.values()) {
            p.player.release();
        }
        players.clear();
        // Clears the mute flag so sounds loaded afterwards start audible.
        muted = false;
    }
}
