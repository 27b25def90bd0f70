package com.sollavel.liban;

import android.app.Activity;
import android.os.Bundle;

/**
 * The library's admin screen, opened from the app's admin screen; it only says what it is.
 */
public class ActivityAdmin1 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin1);
	}
}
