/*
 * Robolectric tests for the lookup flow. Product data is downloaded first, then Scan receives a
 * barcode, and the activity Scan starts next is inspected. A known code opens State, which shows
 * name, state, date and picture and may vibrate and play a sound. An unknown code opens Send,
 * which fills its fields from speech results and builds a mail intent.
 */
package com.solsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Product lookup, result and report: the scanner app (a host program) returns a barcode. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

	private static void download() throws Exception {
		// StandIn is closed before any lookup, and the lookups still succeed, so they read the
		// stored data without needing the server.
		try (StandIn standIn = new StandIn()) {
			standIn.downloadData();
		}
	}

	/**
	 * Scan has to request a scan by action at once, accept the SCAN_RESULT extra, finish, and
	 * start the next screen. The intent for that screen is returned.
	 */
	private static Intent scan(String code) {
		Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
		Intent request = shadowOf(scan).getNextStartedActivity();
		assertEquals("com.sapuz.antibadfood", request.getAction());
		shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		assertTrue(scan.isFinishing());
		return shadowOf(scan).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void dangerousProductShowsPictureOneVibratesAndSounds() throws Exception {
		// Every media source reports a 1000 ms duration with no preparation delay, so the player
		// can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		download();
		Intent found = scan("4710000000011");
		// com.solsaria.State is written out in full because the imported ShadowMediaPlayer.State
		// has the same simple name. The bare State below is the player state.
		assertEquals(com.solsaria.State.class.getName(), found.getComponent().getClassName());

		ActivityController<com.solsaria.State> screen = Robolectric.buildActivity(com.solsaria.State.class, found).setup();
		com.solsaria.State state = screen.get();
		assertEquals("運動飲料", text(state, R.id.TV_Name));
		assertEquals("起雲劑含塑化劑", text(state, R.id.TV_State));
		assertEquals("2011-05-31", text(state, R.id.TV_Date));
		ImageView picture = (ImageView) state.findViewById(R.id.IV_State);
		// Picture 1 is drawn from the p1 resource.
		assertEquals(R.drawable.p1, shadowOf(picture.getDrawable()).getCreatedFromResId());
		Vibrator vibrator = (Vibrator) state.getSystemService(Context.VIBRATOR_SERVICE);
		// This product vibrates for 500 ms.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(State.STARTED, shadowOf(state.mp).getState());

		// Tapping IV_Scan starts Scan again and finishes State. Destroying State then takes the
		// player to END.
		state.findViewById(R.id.IV_Scan).performClick();
		assertEquals(Scan.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
		assertTrue(state.isFinishing());
		screen.pause().stop().destroy();
		assertEquals(State.END, shadowOf(state.mp).getState());
	}

	@Test
	public void pictureTwoAndPicModuloFour() throws Exception {
		download();
		com.solsaria.State state = Robolectric.buildActivity(com.solsaria.State.class, scan("4710000000028")).setup().get();
		assertEquals(R.drawable.p2, shadowOf(((ImageView) state.findViewById(R.id.IV_State)).getDrawable()).getCreatedFromResId());
		// This product shows p2 and does not vibrate.
		assertFalse(shadowOf((Vibrator) state.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// pic 5 in the data is picture 1
		Intent found = scan("4710000000042");
		// The extra is already reduced: 5 % 4 = 1.
		assertEquals("1", found.getStringExtra("pic"));
	}

	@Test
	public void unknownProductOpensReportThatMailsWhatTheUserSaid() throws Exception {
		download();
		Intent notFound = scan("4719999999999");
		// An unknown code opens Send, and the code is shown on it.
		assertEquals(Send.class.getName(), notFound.getComponent().getClassName());
		Send send = Robolectric.buildActivity(Send.class, notFound).setup().get();
		assertEquals("4719999999999", text(send, R.id.TV_SendCode));

		// Picks index 1, "豆奶", from two results, and the only result for the state field.
		speak(send, R.id.IB_SearchVoiceBtn1, 1, "豆漿", "豆奶");
		speak(send, R.id.IB_SearchVoiceBtn2, 0, "過期");
		assertEquals("豆奶", text(send, R.id.ET_name));
		assertEquals("過期", text(send, R.id.ET_State));

		send.findViewById(R.id.B_SendBtn).performClick();
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail body has one "label : value" line each for code, name and known state.
		assertEquals("條碼 : 4719999999999\n品名 : 豆奶\n已知狀況 : 過期", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The recogniser (a host program) returns its results; the user picks one in the dialog. */
	private static void speak(Send send, int button, int pick, String... results) {
		// The button starts speech recognition. The dialog it opens is titled search_title and
		// lists the results. Idling the main looper after the pick lets the chosen text reach its
		// field.
		send.findViewById(button).performClick();
		Intent request = shadowOf(send).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		shadowOf(send).receiveResult(request, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(results))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(send.getString(R.string.search_title), shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(pick);
		ShadowLooper.idleMainLooper();
	}
}
