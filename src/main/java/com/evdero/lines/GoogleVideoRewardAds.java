package com.evdero.lines;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Declaration only: filled by its own issue.
public class GoogleVideoRewardAds {
    public static void rewardVideoInit(JSCall c, Activity activity) {}
    public static void rewardVideoShow(JSCall c, Activity activity) {}
}
