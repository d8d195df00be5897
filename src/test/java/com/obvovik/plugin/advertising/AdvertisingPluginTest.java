/*
 * Robolectric tests drive the advertising plugin through a FlutterView's method channel, acting as
 * Dart would. The call helper sends a method and then runs the main looper so that posted
 * callbacks happen. The events helper drains the calls the plugin sent back to Dart. Each test
 * builds a new MainActivity and checks interstitial, banner, rewarded-video and native ads, and
 * the banner platform views, by the order of events, the view tree or measured sizes. Because
 * events clears what it reads, each assertion sees only events sent since the previous one.
 */
package com.obvovik.plugin.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.view.FlutterView;
import lose.belly.fat.women.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingPluginTest {
    private static final String CHANNEL = "advertising_plugin";
    private MainActivity activity;
    private FlutterView flutter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        flutter = activity.getFlutterView();
    }

    /**
     * Pairs a flat argument list as key, value, key, value. For example, map("adUnitId", "inter")
     * gives {adUnitId=inter}. Keys must be Strings, and an odd count throws on the last key.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private FlutterView.Reply call(String method, Object args) {
        FlutterView.Reply reply = flutter.call(CHANNEL, method, args);
        // Idling the main looper runs the tasks the plugin posted, so the reply and its events are
        // complete before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The events sent to Dart since the last look, as "method adUnitId". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (MethodCall call : flutter.received(CHANNEL)) {
            // Each event is recorded as the method name and its adUnitId, for example "adDidLoad
            // inter"; an event without that argument reads "adDidLoad null".
            events.add(call.method + " " + call.argument("adUnitId"));
        }
        // Clearing the FlutterView's received list makes the next events call return only newer
        // calls.
        flutter.received(CHANNEL).clear();
        return events;
    }

    @Test
    public void interstitialLoadsShowsAndStopsAfterDestroy() {
        // init with an appId answers true.
        assertEquals(true, call("init", map("appId", "app")).result);
        call("loadInterstitialAd", map("adUnitId", "inter"));
        call("showInterstitialAd", map("adUnitId", "inter"));
        assertEquals(Arrays.asList("adDidLoad inter", "adDidShow inter"), events());

        // This load is sent without idling the looper, so it is still pending when destroy runs.
        // The empty event list below shows that nothing for "gone" arrives afterwards.
        flutter.call(CHANNEL, "loadInterstitialAd", map("adUnitId", "gone"));
        call("destroyInterstitialAd", map("adUnitId", "gone"));
        // An empty adUnitId is refused with this error message and sends no event.
        assertEquals("adUnitId is null", call("loadInterstitialAd", map("adUnitId", "")).errorMessage);
        assertEquals(Arrays.asList(), events());
    }

    @Test
    public void bannerShowsInContentWithMarginsAndDestroyRemovesIt() {
        call("loadBannerAd", map("adUnitId", "banner", "width", 320, "height", 50));
        assertEquals(Arrays.asList("adDidLoad banner"), events());
        call("showBannerAd", map("adUnitId", "banner", "gravity", Gravity.BOTTOM,
                "marginLeft", 1, "marginTop", 2, "marginRight", 3, "marginBottom", 4));
        assertEquals(Arrays.asList("adDidShow banner"), events());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's wrapper is expected to be the last child added to the content view, with
        // the AdView as its first child.
        ViewGroup wrapper = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        AdView adView = (AdView) wrapper.getChildAt(0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
        // The margins are compared with the raw numbers passed from Dart, 1, 2, 3 and 4, so they
        // are set without any density scaling.
        assertEquals(Arrays.asList(1, 2, 3, 4),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));

        call("destroyBannerAd", map("adUnitId", "banner"));
        // After destroy, the AdView has no parent, which shows it was taken out of its wrapper.
        assertNull(adView.getParent());
    }

    @Test
    public void rewardedVideoPlaysThroughItsEvents() {
        // Reads the application's private list of lifecycle callbacks so that the end of the test
        // can check the count is back to where it started.
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();
        call("loadRewardVideoAd", map("adUnitId", "video"));
        // show takes no adUnitId and plays the video loaded before it; one show produces the whole
        // run of events from show through reward to dismiss.
        call("showRewardVideoAd", map());
        assertEquals(Arrays.asList("adDidLoad video", "adDidShow video", "adDidPlaying video",
                "adDidCompletePlay video", "adDidReward video", "adDidDismiss video"), events());
        // After dismissal, the same unit can be loaded again and sends a fresh adDidLoad.
        call("loadRewardVideoAd", map("adUnitId", "video"));
        assertEquals(Arrays.asList("adDidLoad video"), events());

        call("destroyRewardVideoAd", map());
        // After destroy, show sends no events, and the lifecycle callback count equals its value
        // before the first load.
        call("showRewardVideoAd", map());
        assertEquals(Arrays.asList(), events());
        assertEquals(registered, callbacks.size());
    }

    @Test
    public void nativeAdViewIsUnfilledBeforeLoadThenBindsEachTag() {
        // A native view created before any load has an empty headline and sends no event.
        View unfilled = flutter.createPlatformView("NativeAdView", 1,
                map("tag", "Home", "adUnitId", "native")).getView();
        assertEquals("", ((TextView) unfilled.findViewById(R.id.ad_headline_small)).getText().toString());
        assertEquals(Arrays.asList(), events());

        call("loadNativeAd", map("adUnitId", "native"));
        assertEquals(Arrays.asList("adDidLoad native"), events());
        // The headline is taken from the plugin's shared native manager so that each tag's view
        // can be compared with the ad that was actually loaded.
        String headline = AdvertisingPlugin.getSharedNativeManager().getNativeAd("native").getHeadline();
        assertNotNull(headline);

        for (String tag : Arrays.asList("Home", "Discover", "TrainRest", "Other")) {
            UnifiedNativeAdView view = (UnifiedNativeAdView) flutter.createPlatformView("NativeAdView", 2,
                    map("tag", tag, "adUnitId", "native", "buttonColor", 0x80336699)).getView();
            assertEquals(tag, headline, ((TextView) view.getHeadlineView()).getText().toString());
            GradientDrawable button = (GradientDrawable) view.getCallToActionView().getBackground();
            assertEquals(tag, 0xFF336699, button.getColor().getDefaultColor());
            assertEquals(Arrays.asList("adDidShow native"), events());
        }
    }

    @Test
    public void bannerPlatformViewsLoadShowAndTakeTheBannerSize() {
        // The expected height is 50 dp in pixels: a density of 1.0 gives 50 and a density of 2.0
        // gives 100.
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        for (String type : Arrays.asList("SmallBannerView", "LargeBannerView")) {
            ViewGroup view = (ViewGroup) flutter.createPlatformView(type, 3, map("adUnitId", type)).getView();
            assertEquals(AdView.class, view.getChildAt(0).getClass());
            // Load and show events only appear after the looper runs, so the AdView child exists
            // before any event does.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("adDidLoad " + type, "adDidShow " + type), events());
            // The view is measured 1080 pixels wide with unbounded height, so its height comes
            // from the banner inside it.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
            assertEquals(type, height, view.getHeight());
        }
    }

    @Test
    public void disposedSmallBannerViewSendsNoMoreEvents() {
        PlatformView banner = flutter.createPlatformView("SmallBannerView", 4, map("adUnitId", "small"));
        AdView adView = (AdView) ((ViewGroup) banner.getView()).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("adDidLoad small", "adDidShow small"), events());

        banner.dispose();
        // Calling loadAd directly mimics the banner's own refresh; after dispose, such a load must
        // send nothing to Dart.
        adView.loadAd(new AdRequest.Builder().build()); // the banner's refresh
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), events());
    }
}
