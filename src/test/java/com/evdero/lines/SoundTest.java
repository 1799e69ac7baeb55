/*
 * Robolectric tests of the sound messages sent through Bridge, each a method name followed by key
 * and value pairs, checking the MediaPlayer objects the app makes. setUp must run before any
 * message. Its info provider lets every data source load with a 1000 ms length and no preparation
 * delay. Its create listener appends each new player to players, so a test finds its sounds by the
 * order they were first loaded. tearDown takes the activity through pause, stop and destroy after
 * each test.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private static final String FILE = "sounds/placeholder.wav";
    /**
     * Filled in creation order by the create listener: index 0 is the first sound loaded in a
     * test, index 1 the second.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private Bridge bridge;

    @Before
    public void setUp() {
        // Stands for the device's decoder.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        bridge = new Bridge();
    }

    @After
    public void tearDown() {
        bridge.controller.pause().stop().destroy();
    }

    private float volume(int i) {
        // Only the left channel is read, and the tests take it as the sound's volume.
        return shadowOf(players.get(i)).getLeftVolume();
    }

    @Test
    public void preloadsAndPlaysTwoSounds() throws Exception {
        // Each send returns a list of result objects; a preload answers with one whose result is
        // true when the file loads.
        assertEquals(true, bridge.send("sound.preload", "id", "a", "file", FILE).get(0).get("result"));
        assertEquals(true, bridge.send("sound.preload", "id", "b", "file", FILE).get(0).get("result"));
        bridge.send("sound.play", "id", "a", "loop", true, "volume", 0.5);
        bridge.send("sound.play", "id", "b");

        // The preloads made both players, so index 0 is a and index 1 is b. Playing them must
        // reuse those players. b was played without loop or volume, so it does not loop.
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertEquals(0.5f, volume(0), 0);
        assertTrue(players.get(1).isPlaying());
        assertFalse(players.get(1).isLooping());

        // A path with no asset answers false instead of failing the message.
        assertEquals(false, bridge.send("sound.preload", "id", "c", "file", "sounds/missing.wav").get(0).get("result"));
    }

    @Test
    public void pauseThenPlayResumesAndStopStops() throws Exception {
        // Giving file with play loads the sound without a separate preload.
        bridge.send("sound.play", "id", "a", "file", FILE);
        MediaPlayer player = players.get(0);
        // Pretends 400 ms of the sound have played before the pause, so the resume position can be
        // checked.
        shadowOf(player).setCurrentPosition(400);
        bridge.send("sound.pause", "id", "a");
        assertFalse(player.isPlaying());

        bridge.send("sound.play", "id", "a");
        assertTrue(player.isPlaying());
        assertEquals(400, player.getCurrentPosition());

        // Play after pause resumes from 400, but play after stop starts again at 0.
        bridge.send("sound.stop", "id", "a");
        assertFalse(player.isPlaying());
        bridge.send("sound.play", "id", "a");
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void setsVolumeAndMutesUntilUnmute() throws Exception {
        bridge.send("sound.play", "id", "a", "file", FILE);
        bridge.send("sound.setvolume", "id", "a", "volume", 0.3);
        assertEquals(0.3f, volume(0), 0);

        // While muted, each sound reports volume 0 and keeps playing. That includes b, which
        // starts after muteall with 0.8. unmuteall brings back 0.3 and 0.8, the volume each sound
        // was last given.
        bridge.send("sound.muteall");
        bridge.send("sound.play", "id", "b", "file", FILE, "volume", 0.8);
        assertTrue(players.get(1).isPlaying());
        assertEquals(0, volume(0), 0);
        assertEquals(0, volume(1), 0);

        bridge.send("sound.unmuteall");
        assertEquals(0.3f, volume(0), 0);
        assertEquals(0.8f, volume(1), 0);
    }

    @Test
    public void pausesAll() throws Exception {
        bridge.send("sound.play", "id", "a", "file", FILE);
        bridge.send("sound.play", "id", "b", "file", FILE);
        bridge.send("sound.pauseall");

        assertFalse(players.get(0).isPlaying());
        assertFalse(players.get(1).isPlaying());
    }

    @Test
    public void leavingTheAppPausesAndComingBackResumesWhatWasPlaying() throws Exception {
        bridge.send("sound.play", "id", "a", "file", FILE);
        bridge.send("sound.play", "id", "b", "file", FILE);
        bridge.send("sound.pause", "id", "b");

        // b was paused by a message before the app left, so on resume only a, which was playing
        // then, starts again.
        bridge.controller.pause();
        assertFalse(players.get(0).isPlaying());
        bridge.controller.resume();
        assertTrue(players.get(0).isPlaying());
        assertFalse(players.get(1).isPlaying());
    }
}
