package com.solsaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.db.MDBConn;
import com.util.DBAction;

/** Starts stubs/standin_server.py on a free port and points the JVM's HTTP proxy at it. */
public class StandIn implements AutoCloseable {
	public final File dbFile;
	private final Process process;

	public StandIn() throws Exception {
		process = new ProcessBuilder("python3", "stubs/standin_server.py", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String port = out.readLine().split(" ")[1];
		dbFile = new File(out.readLine().split(" ", 2)[1]);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		new File(MDBConn.DB_DIR, DBAction.DB_FILE).delete();
	}

	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		process.destroy();
	}

	/** The data update job as Main runs it at start: waits for the download and presses OK. */
	public Main downloadData() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		awaitDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Runs the main looper until a dialog other than a progress dialog and other than {@code previous} shows. */
	public static AlertDialog awaitDialog(Dialog previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest != previous && latest.isShowing()) {
				return (AlertDialog) latest;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}
}
