/*
 * Builds and shows the app's dialogs and handles a few per-activity view chores. Each dialog
 * method configures an AlertDialog.Builder or a ProgressDialog, shows it at once and returns it,
 * so the caller may dismiss it early. Button answers reach the caller only through the listener or
 * callback passed in. The message dialogs share one rule: a non-empty msg wins, otherwise a
 * non-zero string id is resolved. The field helpers fill and hide message fields, and the window
 * helpers deal with the keyboard and the title bar.
 */
package com.sollavel.liban;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

/**
 * Dialogs and small view helpers shared by the screens. Every dialog is an android.app.AlertDialog
 * (or ProgressDialog) shown at once on the given context, which must be an Activity.
 */
public class UtilUI {
	static final String LogTag = UtilUI.class.getSimpleName();

	/**
	 * Answer of the date-time dialog. The date is null only when the dialog allows "不限" and the
	 * user picked it.
	 */
	public interface DateTimeDialogListener {
		void onDateTimeSet(Date date);
	}

	/**
	 * A message with one OK button that only closes the dialog.
	 */
	public static AlertDialog ShowMessageByDialog(Context ctx, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msg);
		// A null listener still closes the dialog when the button is pressed.
		builder.setPositiveButton(R.string.liban_ok, null);
		return builder.show();
	}

	/**
	 * A confirm dialog: msg is shown, or the string msgResId when msg is empty. OK calls
	 * callBack.done(null, null); cancel does nothing.
	 */
	public static AlertDialog ShowMessageByDialogAndDoAfterOk(Context ctx, String msg, int msgResId,
			final UtilStruct.AsyncCallBack callBack) {
		String msgToShow = msg;
		// With msg empty and msgResId 0, the dialog shows msg as given, which may be null or
		// empty.
		if (Tool.isStringEmpty(msgToShow) && msgResId != 0) {
			msgToShow = ctx.getString(msgResId);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msgToShow);
		builder.setPositiveButton(R.string.liban_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					// Both arguments are null; the caller learns only that OK was pressed.
					callBack.done(null, null);
				}
			}
		});
		builder.setNegativeButton(R.string.liban_cancel, null);
		return builder.show();
	}

	/**
	 * Shows msg, or the string messageId when msg is empty. With finishAfter the dialog cannot be
	 * cancelled and its OK button finishes the activity; without it OK only closes the dialog.
	 */
	public static AlertDialog showMessageDialogAndFinish(final Activity activity, String msg, int messageId,
			final boolean finishAfter) {
		String msgToShow = msg;
		if (Tool.isStringEmpty(msgToShow) && messageId != 0) {
			msgToShow = activity.getString(messageId);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msgToShow);
		// With finishAfter, back presses and outside touches cannot close the dialog, so the user
		// can leave it only by OK, which finishes the activity.
		builder.setCancelable(!finishAfter);
		builder.setPositiveButton(R.string.liban_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishAfter) {
					activity.finish();
				}
			}
		});
		return builder.show();
	}

	/**
	 * A list dialog; a tap on an item calls listener with the item's index and closes the dialog.
	 */
	public static AlertDialog showDialog_List(Context ctx, CharSequence[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setItems(items, listener);
		// Cancel only closes the dialog; the item listener is not called for it.
		builder.setNegativeButton(R.string.liban_cancel, null);
		return builder.show();
	}

	/**
	 * Date and time picker starting at dt (now when null). OK answers the picked minute.
	 */
	public static AlertDialog showDateTimeDialog(Context ctx, Date dt, DateTimeDialogListener listener) {
		return showDateTimeDialog(ctx, dt, false, listener);
	}

	/**
	 * Date and time picker starting at dt (now when null). OK answers the picked minute (seconds
	 * and milliseconds zero); with allowNoLimit a "不限" button answers null. Cancel answers
	 * nothing.
	 */
	public static AlertDialog showDateTimeDialog(Context ctx, Date dt, boolean allowNoLimit,
			final DateTimeDialogListener listener) {
		Calendar cal = Calendar.getInstance();
		if (dt != null) {
			cal.setTime(dt);
		}

		final DatePicker datePicker = new DatePicker(ctx);
		// Calendar months are zero-based like DatePicker's, so the month passes through unchanged.
		// No change listener is needed because the picker values are read when OK is pressed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(ctx);
		// The 24-hour view lets HOUR_OF_DAY (0 to 23) map straight onto the picker.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(datePicker);
		ll.addView(timePicker);
		// The stacked pickers are wrapped in a ScrollView so both stay reachable when the screen
		// is too short for them.
		ScrollView sv = new ScrollView(ctx);
		sv.addView(ll);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(sv);
		builder.setPositiveButton(R.string.liban_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Calendar calSet = Calendar.getInstance();
				// clear() zeroes the milliseconds and every field that set does not touch; the
				// time is built in the default time zone.
				calSet.clear();
				calSet.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				if (listener != null) {
					listener.onDateTimeSet(calSet.getTime());
				}
			}
		});
		// The neutral button exists only on request, so without allowNoLimit the listener never
		// receives null.
		if (allowNoLimit) {
			builder.setNeutralButton(R.string.liban_no_limit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onDateTimeSet(null);
					}
				}
			});
		}
		builder.setNegativeButton(R.string.liban_cancel, null);
		return builder.show();
	}

	/**
	 * An indeterminate, not cancellable progress dialog saying "请稍候"; the caller dismisses it.
	 */
	public static ProgressDialog showProgressDialog(Context ctx) {
		return showProgressDialog(ctx, R.string.liban_please_wait);
	}

	/**
	 * Works like the overload above but takes any string resource as the message. It too cannot be
	 * cancelled by back, so the caller must dismiss the returned dialog.
	 */
	public static ProgressDialog showProgressDialog(Context ctx, int msgResId) {
		ProgressDialog dlg = new ProgressDialog(ctx);
		dlg.setMessage(ctx.getString(msgResId));
		dlg.setIndeterminate(true);
		dlg.setCancelable(false);
		dlg.show();
		return dlg;
	}

	/**
	 * Puts the info and the debug text into their fields (either may be null); each field is shown
	 * only while it holds text.
	 */
	public static void setInfoAndDebugMsg(EditText etInfoMsg, EditText etDebugMsg, String msgInfo, String msgDebug) {
		// Always hides an empty field, unlike setDebugMsgToCtrl called with false.
		setDebugMsgToCtrl(etInfoMsg, msgInfo, true);
		setDebugMsgToCtrl(etDebugMsg, msgDebug, true);
	}

	/**
	 * Sets msg (null as empty) into the field; with hideWhenEmpty the field is gone while empty and
	 * visible otherwise. A null field is skipped.
	 */
	public static void setDebugMsgToCtrl(EditText etMsg, String msg, boolean hideWhenEmpty) {
		if (etMsg == null) {
			return;
		}
		String text = (msg == null) ? "" : msg;
		etMsg.setText(text);
		if (hideWhenEmpty) {
			// Without hideWhenEmpty, visibility is left as it was.
			etMsg.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public static void hideKeyboard(Activity activity) {
		// With nothing focused, the decor view still supplies the window's token, so the keyboard
		// can be hidden.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The null check covers a missing input method service.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Drops the title bar so the screen's own layout fills the window. Call before setContentView.
	 */
	public static void setActivityAboutFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
