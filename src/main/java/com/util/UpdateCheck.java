/*
 * Checks for and installs a newer database when constructed: it sends the saved timestamp and app
 * version to a check URL, stores the reply's fields in preferences, and downloads the file on a
 * worker thread behind a progress dialog. The thread reports through a Handler, whose result
 * dialog either retries the download or calls Setter.done().
 */
package com.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.data.ConfigData;
import com.db.MDBConn;
import com.solsaria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateCheck {

	/**
	 * Static and overwritten by the check reply, so it is shared by all instances and keeps the
	 * last link the server sent.
	 */
	public static String DB_Link = "http://tw.devstudio.example/DangerFood/DangerFood_crypt.db"; // 資料介面

	public static final String checkVerLink = "http://tw.devstudio.example/DangerFood/check_b.php?time=";
	/**
	 * Expected byte count, from preferences or the reply; used as the progress bar maximum.
	 */
	int dbsize; // 下載檔案的資料大小
	ProgressDialog mProgressDialog; // 下載進度條

	Context mContext;
	Setter mSetter;

	public UpdateCheck(Context context, Setter setter) {
		mContext = context;
		mSetter = setter;
		SharedPreferences pref = mContext.getSharedPreferences(ConfigData.PREFERENCES,
				Context.MODE_PRIVATE);
		String time = pref.getString("time", "0");

		dbsize = pref.getInt("dbsize", 0);

		// The request runs synchronously; a reply of "false" means no update is available.
		String check = HttpConn.get(checkVerLink + time + "&ver=" + ConfigData.ver);
		if (!"false".equals(check)) {
			String check_data[] = check.split(" ");

			// Fields in order are timestamp, size, download link, then four document URLs; a reply
			// with another field count ends with done() and no toast, and a non-numeric size
			// throws out of the constructor.
			if (check_data.length == 7) {
				dbsize = Integer.parseInt(check_data[1]);
				DB_Link = check_data[2];

				SharedPreferences.Editor prefEdit = pref.edit();
				prefEdit.putString("time", check_data[0]);
				prefEdit.putInt("dbsize", dbsize);
				prefEdit.putString("doc_url1", check_data[3]);
				prefEdit.putString("doc_url2", check_data[4]);
				prefEdit.putString("doc_url3", check_data[5]);
				prefEdit.putString("doc_url4", check_data[6]);
				prefEdit.commit();

				// Returning skips done(); the handler calls it once the download result is
				// acknowledged.
				downloadDB();
				return;
			}
		} else {
			Toast.makeText(mContext, "目前資料已是最新", Toast.LENGTH_SHORT).show();
		}
		mSetter.done();
	}

	private void downloadDB() {
		mProgressDialog = new ProgressDialog(mContext); // 建立進度Dialog物件
		mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
		mProgressDialog.setTitle(R.string.app_name);
		mProgressDialog.setMax(dbsize);
		mProgressDialog.setProgress(0);
		mProgressDialog.setCancelable(false);

		mProgressDialog.setMessage(mContext.getString(R.string.download_start));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();

		new DownloadThread().start();
	}

	/**
	 * 資料下載
	 * 
	 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			String link = DB_Link;
			try {
				// An empty link skips the transfer yet still reports success.
				if (!"".equals(link)) {
					URL url = new URL(link); // 設定url
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection(); // 開啟Connection
					// 設定要求的方式：POST,GET
					urlConnection.setRequestMethod("GET");
					// 啟用輸出
					urlConnection.setDoOutput(true);
					// 建立連線
					urlConnection.connect();

					File dir = Tools.checkDir(MDBConn.DB_DIR);
					File configFile = new File(dir, DBAction.DB_FILE);

					if (configFile.exists()) {
						configFile.delete();
						configFile = new File(dir, DBAction.DB_FILE);
					}

					FileOutputStream fileOutput = new FileOutputStream(
							configFile); // 建立檔案寫入物件
					InputStream inputStream = urlConnection.getInputStream(); // Get
																				// Inputstream

					byte[] buffer = new byte[1024];
					int bufferLength = 0; // 每次讀取到的資料大小

					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength); // 將檔案寫入

						// Progress advances by bytes read, against the dbsize maximum set in
						// downloadDB.
						mProgressDialog.incrementProgressBy(bufferLength); // 更新進度條
					}

					fileOutput.close();
					inputStream.close();
				}
			} catch (Exception e) {
				mProgressDialog.cancel();
				DownloadHandler.sendEmptyMessage(1);
				return;
			}
			mProgressDialog.cancel();
			DownloadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 下載結束通知
	 */
	private Handler DownloadHandler = new Handler() {
		// Built as a field initializer, so it exists before the constructor calls downloadDB, and
		// it is bound to the Looper of the thread creating UpdateCheck, where these messages run.
		@Override
		public void handleMessage(final Message msg) {
			final int what = msg.what; // Message 會在處理後被回收，先保留結果
			int showDialog = 0;
			if (msg.what == 1) {
				showDialog = R.string.download_error1;
			} else {
				showDialog = R.string.download_ok;
			}

			if (showDialog != 0) {
				new AlertDialog.Builder(mContext)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.app_name)
						.setMessage(showDialog)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// what 1 (failure) retries the download with the same link
										// and size; anything else finishes the flow.
										if (what == 1) {
											downloadDB();
										} else {
											mSetter.done();
										}
									}

								}).show();
			} else {
				mSetter.done();
			}
		}
	};

}
