/*
 * Lets the user pick a date range that runs from six months ago up to today, and returns it to the
 * caller. The calendar's range listener stores the latest start cell, end cell and day count.
 * Tapping submit packs them into a Bundle under the "bundle" extra and returns RESULT_OK, or shows
 * a toast if no full range has been picked. Back returns result code 102 with no data.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.ui.view.TimeView.CalendarPickerView;
import com.pelritra.shangfutong.ui.view.TimeView.CalendarCell;
import com.pelritra.shangfutong.ui.view.TimeView.OnRangeSelectedListener;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class TimeSelectActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Both stay null until the listener reports a range, and the submit button checks for that.
     */
    private CalendarCell startDay, endDay;
    /**
     * The day count reported by the picker for the current range. It is returned under the
     * "length" key.
     */
    private int rangeLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_time_select);
        initCalendar();
    }

    private void initCalendar() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        Calendar sixMonthsAgo = Calendar.getInstance();
        // The selectable window starts six months before now.
        sixMonthsAgo.add(Calendar.MONTH, -6);

        CalendarPickerView calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        // An empty decorator list means no cell gets extra decoration.
        calendarView.setDecorators(Collections.emptyList());
        // The selectable window runs from six months ago up to the moment the screen opens, and
        // RANGE mode makes the picker report start and end dates.
        calendarView.init(sixMonthsAgo.getTime(), new Date())
                .mode(CalendarPickerView.SelectionMode.RANGE);
        calendarView.setOnRangeSelectedListener(
                new OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(@NonNull CalendarCell startDate, @NonNull CalendarCell endDate, @NonNull int dayCount) {
                        startDay = startDate;
                        endDay = endDate;
                        rangeLength = dayCount;
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok_submit:
                // A range with both ends picked is required. Otherwise the toast asks for a valid
                // time and the screen stays open.
                if (startDay != null && endDay != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The two cells are stored with putSerializable, so the caller reads them back
                    // from the "bundle" extra as Serializable values.
                    bundle.putSerializable("startDate", startDay);
                    bundle.putSerializable("endDate", endDay);
                    bundle.putInt("length", rangeLength);
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                    AppManager.getInstance().finishActivity(this);
                } else {

                    ToastUtil.show(this, "请选择正确的时间！");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 102 is different from RESULT_OK (-1), which lets the caller tell a cancelled screen
        // apart from a confirmed range.
        setResult(102);
        AppManager.getInstance().finishActivity(this);
    }
}
