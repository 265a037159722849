/*
 * Drives MainActivity under Robolectric to check premium gating. It covers which settings rows are
 * disabled or greyed for a free user, how a paid purchase or a delivered reward unlocks them, and
 * what a sync sends to the watch. It also checks the interstitial request after a free sync and
 * the featured watch face card. Each test sets purchase, sale or reward state through StandIns,
 * taps views, passes the started activities through TestSupport.deliverStartedIntents, and idles
 * the looper before asserting.
 */
package com.peltera.watchface.roboxic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.Request;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WatchStandIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltera.watchface.roboxic.R;
import com.peltera.watchface.roboxic.TestSupport;
import com.peltera.watchface.roboxic.standins.AdsStandIn;
import com.peltera.watchface.roboxic.standins.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Premium, rewarded unlocks, the interstitial ad, the featured watch face and analytics (J15 to J18). */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private MainActivity activity;

    /**
     * Both resets run before any app start, so sale, paid, reward and watch data from an earlier
     * test cannot leak in.
     */
    @Before
    public void setUp() {
        StandIns.reset();
        WatchStandIn.reset();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A label counts as greyed only when its text colour exactly equals R.color.mediumgrey.
     */
    private boolean greyed(int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getCurrentTextColor()
                == ContextCompat.getColor(activity, R.color.mediumgrey);
    }

    /**
     * True only when all three widget controls are disabled and the title is grey. One enabled
     * control makes it false, so an assertFalse on it proves only that something unlocked.
     */
    private boolean widgetRowsLocked() {
        return !activity.findViewById(R.id.widget_button1).isEnabled() && !activity.findViewById(R.id.largeWallpaper_button).isEnabled()
                && !activity.findViewById(R.id.wallpaperTint_switch).isEnabled() && greyed(R.id.wallpaperTitle_textView);
    }

    /**
     * Same all-or-nothing rule as widgetRowsLocked, applied to the two colour buttons and the
     * hours label.
     */
    private boolean colorRowsLocked() {
        return !activity.findViewById(R.id.backgroundColor_imageButton).isEnabled()
                && !activity.findViewById(R.id.hoursColor_imageButton).isEnabled() && greyed(R.id.hoursColor_textView);
    }

    /** Taps sync and returns what the watch got. */
    private DataMap sync() throws Exception {
        click(R.id.sync_button);
        // Hands the MainActivity intent from the tap back to the activity. The short idle then
        // lets posted work write to /watch_face_config before the last item there is read.
        TestSupport.deliverStartedIntents();
        TestSupport.idle(50);
        return WatchStandIn.lastItemAt("/watch_face_config");
    }

    @Test
    public void freeUserSeesLockedRowsAndPurchaseStaysUnpaid() throws Exception {
        activity = TestSupport.startApp();
        assertFalse(activity.findViewById(R.id.interactiveOptions_switch).isEnabled());
        assertTrue(greyed(R.id.interactiveOptions_textView));
        assertFalse(activity.findViewById(R.id.heartRate_switch).isEnabled());
        assertTrue(widgetRowsLocked());
        assertTrue(colorRowsLocked());
        // No sale and no rewarded ad from the stand-ins: neither banner nor reward panels show.
        assertEquals(View.GONE, activity.findViewById(R.id.sale_relativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widgetRewards_relativeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.colorsRewards_relativeLayout).getVisibility());

        // StandIns is not set to paid here, so the purchase ends with the purchase_unavailable
        // toast and every row stays locked.
        click(R.id.unlock_button);
        TestSupport.deliverStartedIntents();
        TestSupport.idle(50);
        assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isPremiumVersion());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlock_button).getVisibility());
        assertFalse(activity.findViewById(R.id.interactiveOptions_switch).isEnabled());

        // A sync sends the settings without colours for a free user, then asks for the interstitial ad.
        int interstitials = AdsStandIn.interstitialRequests();
        // The request count is read just before the sync, so the check needs exactly one new
        // interstitial request whatever came earlier. A free sync carries screenMode but no
        // background1ColorPicker.
        DataMap sent = sync();
        assertEquals(interstitials + 1, AdsStandIn.interstitialRequests());
        assertTrue(sent.containsKey("screenMode"));
        assertFalse(sent.containsKey("background1ColorPicker"));
    }

    @Test
    public void paidPurchaseUnlocksRowsAndEndsSale() throws Exception {
        // The sale flag is set before launch, so the banner shows from startup.
        StandIns.setSale(true);
        activity = TestSupport.startApp();
        View sale = activity.findViewById(R.id.sale_relativeLayout);
        TestSupport.idle(50);
        assertEquals(View.VISIBLE, sale.getVisibility());
        // A height above zero proves the banner was laid out, not only marked visible.
        assertTrue(sale.getHeight() > 0);

        // Paid is set after launch, so the unlock comes from the purchase tap rather than from
        // startup state.
        StandIns.setPaid(true);
        click(R.id.unlock_button);
        TestSupport.deliverStartedIntents();
        TestSupport.idle(50);
        assertTrue(activity.findViewById(R.id.interactiveOptions_switch).isEnabled());
        assertFalse(greyed(R.id.interactiveOptions_textView));
        assertFalse(widgetRowsLocked());
        assertFalse(colorRowsLocked());
        assertEquals(View.GONE, activity.findViewById(R.id.unlock_button).getVisibility());
        assertEquals(View.GONE, sale.getVisibility());
        // The watch receives isPremiumVersion as the string "true".
        assertEquals("true", WatchStandIn.lastItemAt("/watch_face_config").getString("isPremiumVersion"));
    }

    @Test
    public void rewardUnlocksWidgetRows() throws Exception {
        activity = TestSupport.startApp();
        // The rewards flag, once stored, shows both reward panels.
        TestSupport.prefs().edit().putBoolean("displayRewardsVideo", true).commit();
        // Only the preference was written and no other call was made, so the panels appear because
        // the app reacts to the change in Roboxic_Prefs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widgetRewards_relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorsRewards_relativeLayout).getVisibility());

        click(R.id.widgetUnlock_imageButton);
        // Peeking leaves the intent queued, so deliverStartedIntents below still hands it to the
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("displayRewardsAd", started.getAction());
        // rewardsAdAction 0 asks for the widget reward; the colours test expects 1.
        assertEquals(0, started.getIntExtra("rewardsAdAction", -1));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        TestSupport.deliverStartedIntents();
        TestSupport.idle(50);
        // No ad is loaded yet, so the activity shows no_ad_available and the rows stay locked
        // until deliverReward.
        assertEquals(activity.getString(R.string.no_ad_available), ShadowToast.getTextOfLatestToast());
        assertTrue(widgetRowsLocked());

        // Completing the reward changes only the widget rows and the widget panel; the colour rows
        // and their panel stay as they were.
        StandIns.deliverReward();
        assertFalse(widgetRowsLocked());
        assertTrue(colorRowsLocked());
        assertEquals(View.GONE, activity.findViewById(R.id.widgetRewards_relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorsRewards_relativeLayout).getVisibility());
        // The last two events are checked in order: the start event comes first and the reward
        // event last.
        List<String> events = FirebaseAnalytics.loggedEvents();
        assertEquals("rewards_widget_reward", events.get(events.size() - 1));
        assertEquals("rewards_widget_start", events.get(events.size() - 2));
    }

    @Test
    public void rewardUnlocksColoursAndSyncSendsThem() throws Exception {
        activity = TestSupport.startApp();
        TestSupport.prefs().edit().putBoolean("displayRewardsVideo", true).commit();
        click(R.id.colorsUnlock_imageButton);
        // Action 1 asks for the colours reward.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getIntExtra("rewardsAdAction", -1));
        TestSupport.deliverStartedIntents();
        StandIns.deliverReward();
        assertFalse(colorRowsLocked());
        assertTrue(widgetRowsLocked());
        assertEquals(View.GONE, activity.findViewById(R.id.colorsRewards_relativeLayout).getVisibility());
        List<String> events = FirebaseAnalytics.loggedEvents();
        assertEquals("rewards_colors_reward", events.get(events.size() - 1));
        assertEquals("rewards_colors_start", events.get(events.size() - 2));

        // After the colours reward, a sync includes background1ColorPicker, unlike the free sync
        // in the first test.
        assertTrue(sync().containsKey("background1ColorPicker"));
    }

    @Test
    public void featuredCardShowsTitleDownloadPlaceholderAndPopup() throws Exception {
        activity = TestSupport.startApp();
        assertEquals(activity.getString(R.string.featured_watchface_name),
                ((TextView) activity.findViewById(R.id.featureTitle_textView)).getText().toString());
        Button button = activity.findViewById(R.id.featureDownload_button);
        assertEquals(activity.getString(R.string.download_button), button.getText().toString());

        button.performClick();
        List<Intent> started = TestSupport.deliverStartedIntents();
        // started holds only intents not aimed at MainActivity. Its first entry must view the
        // featured_watchface_play_url string.
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals(Uri.parse(activity.getString(R.string.featured_watchface_play_url)), started.get(0).getData());

        // No network here: Glide fails to fetch the GIF and shows the error drawable.
        ImageView gif = activity.findViewById(R.id.featureGif_imageView);
        assertErrorDrawableShown(gif);

        gif.performClick();
        // Tapping the GIF opens a full-screen dialog, and tapping its image dismisses it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ImageView full = popup.findViewById(R.id.screenshot_popup_imageview);
        assertErrorDrawableShown(full);
        full.performClick();
        assertFalse(popup.isShowing());

        // Granting storage reloads the settings screen: the new one shows the featured face too.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Request code 2 with a granted write permission. The idle lets the rebuilt screen finish
        // before the title is read again.
        TestSupport.idle(50);
        assertEquals(activity.getString(R.string.featured_watchface_name),
                ((TextView) activity.findViewById(R.id.featureTitle_textView)).getText().toString());
    }

    private static void assertErrorDrawableShown(ImageView view) throws Exception {
        // The loop waits up to 100 rounds of 50 ms for the Request held in the view's tag to fail.
        Request request = (Request) view.getTag();
        for (int i = 0; i < 100 && !request.isFailed(); i++) TestSupport.idle(50);
        assertTrue(request.isFailed());
        // The failed load must leave the watchface_default drawable in the view.
        assertEquals(R.drawable.watchface_default, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void installedFeaturedFaceShowsOpen() throws Exception {
        // Installing a package named after the id query parameter of featured_watchface_play_url
        // makes the app treat the featured face as installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.featured_watchface_play_url))
                .getQueryParameter("id");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Registering a MAIN/LAUNCHER activity for that package makes it openable. The button then
        // reads Open, and its tap starts that exact component.
        ComponentName launcher = new ComponentName(installed.packageName, installed.packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        activity = TestSupport.startApp();
        Button button = activity.findViewById(R.id.featureDownload_button);
        assertEquals(activity.getString(R.string.open), button.getText().toString());
        button.performClick();
        assertEquals(launcher, TestSupport.deliverStartedIntents().get(0).getComponent());
    }
}
