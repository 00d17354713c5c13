package com.util;

import android.app.Activity;

/**
 * 所有頁面共用的基底 Activity
 */
public class BaseActivity extends Activity {
}
