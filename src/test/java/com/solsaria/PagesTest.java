/*
 * Drives the home screen and its three sub-pages through Robolectric. Each click is checked by
 * reading the intent it starts, not by launching the target. The helpers click and open pair every
 * click with one read of the next started activity, so each assertion consumes one recorded intent
 * in click order. The open helper also checks the target class before building the page from that
 * same intent. The tests cover back navigation, the volume keys, the dial and web rows, the
 * document links read from shared preferences, and the share, feedback and options-menu intents.
 */
package com.solsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home screen links, the phone, web and info pages, share, feedback and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Returns the intent the shadow recorded after the click, or null if the click started
	 * nothing. Each call consumes one entry from the shadow's queue of started activities.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fails on a class mismatch, or with a NullPointerException if nothing was started. It then
	 * builds the page from the very intent Main produced, so any extras it carries reach the page.
	 */
	private static <T extends Activity> T open(Main main, int button, Class<T> page) {
		Intent intent = click(main, button);
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	@Test
	public void pagesOpenFromMainAndCloseByBackButtonOrKey() {
		// One Main serves the whole loop, because each open consumes exactly the intent its own
		// click started.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (Class<? extends Activity> page : new Class[] { PagePhone.class, PageWeb.class, PageInfo.class }) {
			// Maps each page class to its home-screen button; any class other than the first two
			// falls through to the third button.
			int button = page == PagePhone.class ? R.id.IV_main2_1 : page == PageWeb.class ? R.id.IV_main2_2 : R.id.IV_main2_3;
			Activity byButton = open(main, button, page);
			// Each back path gets a fresh page instance, so isFinishing on the second instance can
			// only come from the key press.
			byButton.findViewById(R.id.IV_Back).performClick();
			assertTrue(byButton.isFinishing());
			Activity byKey = open(main, button, page);
			// onKeyDown is called directly rather than through dispatchKeyEvent, so only the
			// page's own key handling is exercised.
			byKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(byKey.isFinishing());
		}
	}

	@Test
	public void aVolumeKeyPressMovesTheVolumeOneStep() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starting from a known level of 5 with no flags makes the result exact: one step per
		// press gives 6.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Both the down and the up event must report handled, yet the volume may move only once
		// across the pair.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void eachPhoneRowDialsItsNumberAndWebRowsOpenTheirSites() {
		PagePhone phones = Robolectric.buildActivity(PagePhone.class).setup().get();
		// The rows are listed in dialling order. The first row has its own number; the rest share
		// a prefix with the digit i - 1 appended.
		int[] rows = { R.id.LL_Phone1, R.id.LL_Phone2, R.id.LL_Phone3, R.id.LL_Phone4, R.id.LL_Phone5,
				R.id.LL_Phone6, R.id.LL_Phone7, R.id.LL_Phone8, R.id.LL_Phone9, R.id.LL_Phone10 };
		for (int i = 0; i < rows.length; i++) {
			Intent dial = click(phones, rows[i]);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// Example: i = 0 expects the standalone number, and i = 3 expects the shared prefix
			// followed by 2.
			assertEquals(i == 0 ? "tel:0800285000" : "tel:022787820" + (i - 1), dial.getDataString());
		}
		PageWeb webs = Robolectric.buildActivity(PageWeb.class).setup().get();
		assertEquals("http://www.fda.gov.tw/", click(webs, R.id.LL_Web1).getDataString());
		assertEquals("http://consumer.fda.gov.tw/", click(webs, R.id.LL_Web2).getDataString());
	}

	@Test
	public void documentButtonsOpenTheUrlsSavedByTheUpdateCheck() {
		// The URLs are written before Main exists, so they are present whenever Main reads the
		// DangerFoodPref store. commit writes them synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("DangerFoodPref", 0).edit()
				.putString("doc_url1", "http://d/1").putString("doc_url2", "http://d/2")
				.putString("doc_url3", "http://d/3").putString("doc_url4", "http://d/4").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		int[] docs = { R.id.IV_main1_1, R.id.IV_main1_2, R.id.IV_main1_3, R.id.IV_main1_4 };
		for (int i = 0; i < docs.length; i++) {
			Intent view = click(main, docs[i]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://d/" + (i + 1), view.getDataString());
		}
		// The last two buttons open fixed addresses, not values taken from preferences.
		assertEquals("http://www.facebook.com/ExampleStudio", click(main, R.id.IV_main1_5).getDataString());
		assertEquals("http://food.vendor.example/scan.php", click(main, R.id.IV_main1_6).getDataString());
	}

	@Test
	public void shareFeedbackAndTheOptionsMenu() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The started intent is a wrapper, and the actual send intent is unwrapped from its
		// EXTRA_INTENT extra.
		Intent share = click(main, R.id.IV_Share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// Passing text as the assertion message makes a failure print the whole share text.
		assertTrue(text, text.contains(main.getString(R.string.app_name))
				&& text.contains("http://market.android.com/search?q=com.solsaria"));

		Intent mail = click(main, R.id.IV_Feedback).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:feedback@devstudio.example", mail.getDataString());
		// The subject is matched exactly, including the double space and the trailing space.
		assertEquals("com.solsaria [1001]  Android Feedback ", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// clickMenuItem reports whether the menu handled the item. Each menu click is followed by
		// exactly one read of the next started activity.
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_applist));
		assertEquals("http://market.android.com/search?q=devstudio", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_share));
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_feedback));
		assertEquals(Intent.ACTION_SENDTO, ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
