package com.sollavel.liban;

import android.app.Activity;
import android.os.Bundle;

/**
 * Offline map packages belong to the map SDK; this screen only says so.
 */
public class ActivityOfflineMapBd extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map_bd);
	}
}
