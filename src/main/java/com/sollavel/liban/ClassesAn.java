package com.sollavel.liban;

import android.view.View;

/**
 * Small helper classes for Android screens.
 */
public class ClassesAn {

	/**
	 * Click listener of a view inside a list row. One listener is kept per row view; the adapter
	 * calls initInputData with the row's position each time the view is bound, and onClick reads
	 * m_rowPos.
	 */
	public static abstract class OnClickListenerInListItem implements View.OnClickListener {
		public int m_rowPos;

		public void initInputData(int rowPos) {
			m_rowPos = rowPos;
		}
	}
}
