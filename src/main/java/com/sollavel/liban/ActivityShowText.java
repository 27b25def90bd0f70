package com.sollavel.liban;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text given in the "text" extra.
 */
public class ActivityShowText extends Activity {
	TextView tvText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_text);
		tvText = (TextView) findViewById(R.id.tvText);
		String text = getIntent().getStringExtra("text");
		tvText.setText(text == null ? "" : text);
	}
}
