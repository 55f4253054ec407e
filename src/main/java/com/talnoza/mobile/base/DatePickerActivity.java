/*
 * Lets the user pick dates on a calendar that spans one year back to one year ahead of now.
 * onCreate sets up single-date selection with today selected. onPostCreate switches to range mode
 * unless the caller passes KEY_IS_RANGE as false. accept returns the selected dates under
 * PICK_UP_DATE_RESULT with RESULT_OK and finishes.
 */
package com.talnoza.mobile.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.talnoza.mobile.UMengActionBarActivity;
import com.squareup.timessquare.CalendarPickerView;
import com.talrovik.shiyi.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerActivity extends UMengActionBarActivity {

	public static final String PICK_UP_DATE_RANGE_ACTION = "com.talnoza.mobile.DATE_RANGE_ACTION";
	public static final String PICK_UP_DATE_RESULT = "com.talnoza.mobile.DATE_RANGE_RESULT";
	public static final String KEY_IS_RANGE = "com.talnoza.mobile.DATE_IS_RANGE";

	private CalendarPickerView calendar;
	private Calendar nextYear = null;
	private Calendar lastYear = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// These bounds are computed once here and reused by both the init call in init() and the
		// one in onPostCreate.
		nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		setContentView(R.layout.date_picker_pager);
		init();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // The action bar's up button is handled the same way as the back button.
        case android.R.id.home: {
            onBackPressed();
            break;
        }

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

	public void accept(View v) {
		List<Date> selectedDates = calendar.getSelectedDates();
		setResult(RESULT_OK);
		Intent intent = new Intent();
		// The selected dates travel as a Serializable extra.
		intent.putExtra(PICK_UP_DATE_RESULT, (ArrayList<Date>) selectedDates);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void init() {
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);

		calendar.init(lastYear.getTime(), nextYear.getTime()).inMode(
				CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ArrayList<Date> dates = (ArrayList<Date>) getIntent()
				.getSerializableExtra(PICK_UP_DATE_RANGE_ACTION);
		// Range mode is the default when the caller leaves out KEY_IS_RANGE.
		boolean isRange = getIntent().getBooleanExtra(KEY_IS_RANGE, true);

		if (isRange) {

			// With no dates supplied, the default window ends today. If today is the 10th,
			// subtracting 6 gives the 4th, and adding 6 back gives the 10th, a seven-day inclusive
			// range.
			if (dates == null || dates.isEmpty()) {
				Calendar today = Calendar.getInstance();
				dates = new ArrayList<Date>();
				today.add(Calendar.DAY_OF_MONTH, -6);
				dates.add(today.getTime());
				today.add(Calendar.DAY_OF_MONTH, 6);
				dates.add(today.getTime());
			}

			// Calling init again replaces the single-selection setup made in init().
			calendar.init(lastYear.getTime(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(dates);
		}
	}
}
