/*
 * Seeds a Calendar from initDateTime or the current time and shows a date picker, with a 24-hour
 * time picker below it when showTime is on. Pressing the positive button copies the picked values
 * back into that Calendar and formats them into the field. setDispalyhourMonths must be called
 * before dateTimePicKDialog, because the layout is built when the dialog is made.
 */
package com.belroren.spacepar.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date (and optionally time) picker dialog that writes the choice into an EditText:
 * "yyyy年MM月dd日", or "yyyy年MM月dd日 HH:mm" after setDispalyhourMonths(true).
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;
	private boolean showTime;

	/** initDateTime: the picker's start value, "yyyy年M月d日" with an optional " HH:mm"; today if empty. */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void setDispalyhourMonths(boolean showTime) {
		this.showTime = showTime;
	}

	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		final Calendar calendar = Calendar.getInstance();
		// The date pattern is parsed first, which sets the time to 00:00; only a string that
		// contains a colon is parsed again with the time pattern. A failed parse is printed and
		// leaves the calendar as it was, either now or midnight of the parsed day.
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy年M月d日").parse(initDateTime));
				if (initDateTime.contains(":")) {
					calendar.setTime(new SimpleDateFormat("yyyy年M月d日 HH:mm").parse(initDateTime));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// DatePicker.init takes a zero-based month, which Calendar.MONTH already is.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);
		// The TimePicker is always created so the click handler can refer to it, but it is added
		// and read only when showTime is set.
		final TimePicker timePicker = new TimePicker(activity);
		if (showTime) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		return new AlertDialog.Builder(activity).setTitle(showTime ? "选择日期和时间" : "选择日期").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						// The two-digit output still parses with the single-letter M and d
						// pattern, so the written text can be passed back later as initDateTime.
						String pattern = "yyyy年MM月dd日";
						if (showTime) {
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
							pattern += " HH:mm";
						}
						inputDate.setText(new SimpleDateFormat(pattern).format(calendar.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
