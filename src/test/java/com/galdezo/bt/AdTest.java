/*
 * Robolectric tests for the ad banner, MultipleAdPlayer, WeightedRandomizer and PopupAd, each
 * network test running while StandIn is open. The helper loops alternate idling the main looper
 * with short sleeps, so work arriving from other threads gets posted and run. Two tests also check
 * that after the activity is destroyed, no new ad appears.
 */
package com.galdezo.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.galdezo.bt.utility.MultipleAdPlayer;
import com.galdezo.bt.utility.WeightedRandomizer;
import com.galdezo.bt.worker.AdPusher;
import com.galdezo.bt.worker.PopupAd;
import com.solsaria.Main;
import com.solsaria.R;
import com.solsaria.StandIn;

/** The ad banner on the app's screens, MultipleAdPlayer, WeightedRandomizer and PopupAd, against stubs/standin_server.py. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	/** Runs the main looper until the banner shows an ad layout other than {@code previous}. */
	private static AbsoluteLayout awaitAd(GaldeZoAd banner, AbsoluteLayout previous) throws InterruptedException {
		// Tries up to 200 times, 50 ms apart, which is about 10 seconds, then fails. Each pusher
		// run builds a new layout, so comparing by identity with previous detects the next run.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (banner.m_oAdPusher != null && banner.m_oAdPusher.getAdLayout() != null
					&& banner.m_oAdPusher.getAdLayout() != previous) {
				return banner.m_oAdPusher.getAdLayout();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no ad");
	}

	/** Runs the main looper for {@code millis}. */
	private static void idle(long millis) throws InterruptedException {
		// The sleep sits in the update clause, so the looper is idled once before the first wait.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void bannerOnMainShowsTheScheduledContentsInTurnAndOpensTheirLinks() throws Exception {
		try (StandIn standIn = new StandIn()) {
			ActivityController<Main> screen = Robolectric.buildActivity(Main.class).setup();
			Main main = screen.get();
			// The banner is the first child of LL_AD.
			GaldeZoAd banner = (GaldeZoAd) ((LinearLayout) main.findViewById(R.id.LL_AD)).getChildAt(0);

			AbsoluteLayout image = awaitAd(banner, null);
			// The pusher's layout is the banner's only content.
			assertEquals(image, banner.getChildAt(0));
			// An image-only ad places its image under id 10001.
			assertNotNull(((ImageView) image.findViewById(10001)).getDrawable());
			// A click with an http URL starts ACTION_VIEW with that URL.
			image.performClick();
			Intent link = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("http://www.example.com/food-safety", link.getDataString());

			// The second content is a type-2 ad: its image sits under id 10003 and its HTML under
			// 10004.
			AbsoluteLayout text = awaitAd(banner, image);
			assertNotNull(((ImageView) text.findViewById(10003)).getDrawable());
			WebView web = (WebView) text.findViewById(10004);
			assertEquals("食品安全，從查詢開始", shadowOf(web).getLastLoadDataWithBaseURL().data);

			// the third content is not in the schedule: the banner turns back to the first
			awaitAd(banner, text);
			assertEquals("c1", banner.m_oAdPusher.getContent().m_szId);

			// closing the screen ends the rotation
			screen.pause().stop().destroy();
			// The first idle lets any push already in flight land. After that, the pusher must
			// stay the same object for 2.5 s.
			idle(200);
			AdPusher last = banner.m_oAdPusher;
			idle(2500);
			assertSame(last, banner.m_oAdPusher);
		}
	}

	@Test
	public void multipleAdPlayerShowsOneAdThenClearsItForTheNext() throws Exception {
		try (StandIn standIn = new StandIn()) {
			ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
			Activity activity = screen.get();
			Hashtable<GaldeZoAdInterface, Integer> ads = new Hashtable<GaldeZoAdInterface, Integer>();
			GaldeZoAd first = new GaldeZoAd(activity, "m", "1", new Hashtable<String, String>());
			GaldeZoAd second = new GaldeZoAd(activity, "m", "2", new Hashtable<String, String>());
			ads.put(first, 1);
			ads.put(second, 1);
			final List<String> events = new ArrayList<String>();
			// Both ads have weight 1, so one round plays each ad once.
			MultipleAdPlayer player = new MultipleAdPlayer(activity, ads, 1);
			activity.setContentView(player);
			// The listener logs each added child as "show" plus its zone id and each removal as
			// "clear", which turns the event list into the play order.
			player.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				public void onChildViewAdded(View parent, View child) { events.add("show " + ((GaldeZoAd) child).m_szZoneId); }
				public void onChildViewRemoved(View parent, View child) { events.add("clear"); }
			});
			// Waits for show, clear, show, polling up to 100 times at 50 ms.
			for (int i = 0; i < 100 && events.size() < 3; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			assertEquals(3, events.size());
			assertTrue(events.get(0).startsWith("show "));
			assertEquals("clear", events.get(1));
			// with equal weights each ad plays once in a round
			assertFalse(events.get(0).equals(events.get(2)));

			// closing the screen ends the rotation
			screen.pause().stop().destroy();
			idle(200);
			int seen = events.size();
			idle(2500);
			// After destroy, removals may still be logged, but any new show fails the test.
			assertFalse(events.subList(seen, events.size()).toString().contains("show"));
		}
	}

	@Test
	public void weightedRandomizerGivesEachIdAsOftenAsItsWeightInARound() {
		// With weights 3 and 1, one round is 4 draws. Running two rounds shows the exact 3:1 split
		// repeats every round, so draws within a round are not independent.
		Hashtable<String, Integer> weights = new Hashtable<String, Integer>();
		weights.put("google", 3);
		weights.put("galdezo", 1);
		WeightedRandomizer randomizer = new WeightedRandomizer(weights);
		for (int round = 0; round < 2; round++) {
			Map<String, Integer> counts = new HashMap<String, Integer>();
			for (int i = 0; i < 4; i++) {
				// merge starts each id at 1 and adds 1 on each repeat.
				counts.merge(randomizer.randomAdNetwork(), 1, Integer::sum);
			}
			assertEquals(Integer.valueOf(3), counts.get("google"));
			assertEquals(Integer.valueOf(1), counts.get("galdezo"));
		}
	}

	@Test
	public void popupAdShowsItsControlsThatCallBrowseAndClose() throws Exception {
		try (StandIn standIn = new StandIn()) {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			PopupAd popup = new PopupAd(activity, "http://www.admaker.example");
			// true means the window opened. Its TableLayout holds the close button in row 0, the
			// ad image in row 1 and three controls in row 2.
			assertTrue(popup.launchPopupWindow());
			PopupWindow window = popup.getPopupWindow();
			assertTrue(window.isShowing());
			TableLayout table = (TableLayout) window.getContentView();
			ImageView close = (ImageView) ((TableRow) table.getChildAt(0)).getChildAt(0);
			ImageView ad = (ImageView) ((TableRow) table.getChildAt(1)).getChildAt(0);
			TableRow controls = (TableRow) table.getChildAt(2);
			assertNotNull(close.getDrawable());
			assertNotNull(ad.getDrawable());

			// Control 0 dials through a tel: URI, control 1 opens the page URL passed to the
			// constructor, and control 2 opens a video URL.
			controls.getChildAt(0).performClick();
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, call.getAction());
			assertEquals("tel:0255501234", call.getDataString());
			controls.getChildAt(1).performClick();
			assertEquals("http://www.admaker.example", shadowOf(activity).getNextStartedActivity().getDataString());
			controls.getChildAt(2).performClick();
			assertEquals("http://video.admaker.example/c/mobile/0907_promo.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

			close.performClick();
			assertFalse(window.isShowing());
			// Closing starts no activity, and every earlier intent has already been taken from the
			// queue, so the queue is empty.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
