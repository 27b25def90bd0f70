package com.sollavel.liban;

import android.app.Activity;
import android.os.Bundle;

/**
 * The library's test screen; it only says what it is.
 */
public class ActivityTest1 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test1);
	}
}
