/*
 * Tests the Google Mobile Ads interstitial and rewarded calls over the bridge. Each call's answers
 * are reduced to a short string of event:result pairs, so one assertion can compare both the order
 * and the content of the callbacks. Configure with an app id comes first; without it an init
 * reports appidmissing. A show before a completed load answers false, and a retried load reports
 * on the init call's callback.
 */
package com.evdero.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each Bridge brings a new application, so the ads SDK starts with no app id.
@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest {
    private static final String APP = "ca-app-pub-3940256099942544~3347511713";

    /**
     * Joins the results in order, separated by spaces: each gives its event, or "-" when it has
     * none, followed by ":" and the result value when present. For example, {result:true} gives
     * "-:true", {event:adclosed} gives "adclosed", and no results give "".
     */
    private static String events(List<JSONObject> results) throws Exception {
        StringBuilder events = new StringBuilder();
        for (JSONObject r : results) {
            events.append(r.optString("event", "-")).append(r.has("result") ? ":" + r.get("result") : "").append(" ");
        }
        return events.toString().trim();
    }

    @Test
    public void configureThenInterstitialInitShowAndRelease() throws Exception {
        Bridge bridge = new Bridge();
        // Configure answers true with an app id and false with an empty one.
        assertEquals("-:true", events(bridge.send("googlemobileadsinterstitial.configure", "appid", APP)));
        assertEquals("-:false", events(bridge.send("googlemobileadsreward.configure", "appid", "")));

        String[] unit = {"adunitid", "ca-app-pub-3940256099942544/1033173712"};
        // Init answers at once, then the load reports adloaded within the same send.
        assertEquals("interstitialinit:true adloaded:true",
                events(bridge.send("googlemobileadsinterstitial.interstitialinit", (Object[]) unit)));
        assertEquals("interstitialShow:true adclosed",
                events(bridge.send("googlemobileadsinterstitial.interstitialshow", (Object[]) unit)));
        // Release answers nothing, and a later show on the released unit gets an error event with
        // result false.
        assertEquals("", events(bridge.send("googlemobileadsinterstitial.interstitialrelease", (Object[]) unit)));
        assertEquals("error:false", events(bridge.send("googlemobileadsinterstitial.interstitialshow", (Object[]) unit)));

        // A show while the first ad still loads answers false at once.
        bridge.postMessage("json1:{\"_method\":\"googlemobileadsinterstitial.interstitialinit\",\"adunitid\":\"loading\"}");
        // The init went out with no _callback, so only the show's own answer comes back.
        assertEquals("interstitialShow:false", events(bridge.send("googlemobileadsinterstitial.interstitialshow", "adunitid", "loading")));
    }

    @Test
    public void withoutConfigureTheAdIsMissingItsAppIdAndCannotShow() throws Exception {
        Bridge bridge = new Bridge();
        String[] unit = {"adunitid", "ca-app-pub-3940256099942544/unconfigured"};
        List<JSONObject> init = bridge.send("googlemobileadsinterstitial.interstitialinit", (Object[]) unit);
        // Init still answers true, then the load fails with appidmissing:false because no
        // configure ran in this application.
        assertEquals("interstitialinit:true appidmissing:false", events(init));
        // Not loaded: show answers false and loads again, which fails again on the init call.
        List<JSONObject> show = bridge.send("googlemobileadsinterstitial.interstitialshow", (Object[]) unit);
        assertEquals("interstitialShow:false appidmissing:false", events(show));
        // The second result of show is the retried load's failure, reported on the init call's
        // callback rather than the show's.
        assertEquals(init.get(0).get("_callback"), show.get(1).get("_callback"));
    }

    @Test
    public void getidfaAnswersTheSameIdTwice() throws Exception {
        Bridge bridge = new Bridge();
        String id = bridge.send("googlemobileadsinterstitial.getidfa").get(0).getString("result");
        // The id is 36 characters of lower-case hex and hyphens, the UUID text form, and is the
        // same on both calls.
        assertTrue(id, id.matches("[0-9a-f-]{36}"));
        assertEquals(id, bridge.send("googlemobileadsinterstitial.getidfa").get(0).getString("result"));
    }

    @Test
    public void rewardShowBeforeALoadThenInitAndShowWithTheReward() throws Exception {
        Bridge bridge = new Bridge();
        bridge.send("googlemobileadsreward.configure", "appid", APP);
        // A rewardshow with nothing loaded answers false.
        assertEquals("-:false", events(bridge.send("googlemobileadsreward.rewardshow")));

        String unit = "ca-app-pub-3940256099942544/5224354917";
        assertEquals("adloaded:true", events(bridge.send("googlemobileadsreward.rewardinit", "adunitid", unit)));
        List<JSONObject> show = bridge.send("googlemobileadsreward.rewardshow");
        // A show answers true, then sends a rewarded event whose type is the ad unit id and whose
        // amount is 1, then adclosed; the next show answers false because the ad was used.
        assertEquals("-:true rewarded adclosed", events(show));
        assertEquals(unit, show.get(1).get("type"));
        assertEquals(1, show.get(1).get("amount"));
        assertEquals("-:false", events(bridge.send("googlemobileadsreward.rewardshow")));
    }
}
