package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class Sound {
    public static void pauseAll(JSCall c) {}
    public static void muteAll() {}
    public static void unmuteAll() {}
    public static void preload(JSCall c, Context context) {}
    public static void play(JSCall c, Context context) {}
    public static void pause(JSCall c) {}
    public static void stop(JSCall c) {}
    public static void setVolume(JSCall c) {}
    public static void muteAudio() {}
    public static void unmuteAudio() {}
    public static void release() {}
}
