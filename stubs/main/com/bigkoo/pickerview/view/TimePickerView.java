/*
 * Part of the Android-PickerView replacement (the library is not served from Maven Central): a
 * wheel for each date/time field the builder shows, kept within the date range (1900-01-01 to
 * 2100-12-31 unless set): moving a wheel keeps the day within its month and the whole date within
 * the range, and the other wheels offer only what the range allows. returnData() hands the date to
 * the listener. The caller's layout gets the wheels in its LinearLayout timepicker.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;
import com.ds.voicesprite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private final TimePickerBuilder builder;
    private final WheelView[] wheels = new WheelView[6];
    /** The value of each wheel's first row. */
    private final int[] firstValue = new int[6];
    private final Calendar startDate;
    private final Calendar endDate;
    private final Calendar current;

    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, builder.isDialog, builder.layoutRes);
        this.builder = builder;
        startDate = builder.startDate != null ? (Calendar) builder.startDate.clone() : at(1900, 1, 1, 0, 0, 0);
        endDate = builder.endDate != null ? (Calendar) builder.endDate.clone() : at(2100, 12, 31, 23, 59, 59);
        current = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        ViewGroup row = contentContainer.findViewById(R.id.timepicker);
        for (int i = 0; i < wheels.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final int field = i;
            WheelView wheel = addWheel(row);
            wheel.setTextSize(builder.textSizeContent);
            wheel.setItemsVisibleCount(builder.itemsVisibleCount);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            wheel.setAlphaGradient(builder.isAlphaGradient);
            wheel.setOnItemSelectedListener(index -> {
                set(field, firstValue[field] + index);
                if (builder.timeSelectChangeListener != null) {
                    builder.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
                }
            });
            wheels[i] = wheel;
        }
        View cancel = contentContainer.findViewById(R.id.btnCancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                if (builder.cancelListener != null) {
                    builder.cancelListener.onClick(v);
                }
                dismiss();
            });
        }
        refresh();
        if (builder.customListener != null) {
            builder.customListener.customLayout(contentContainer.getChildAt(0));
        }
    }

    /** Hands the date the wheels show to the listener. */
    public void returnData() {
        builder.timeSelectListener.onTimeSelect(current.getTime(), null);
    }

    private static Calendar at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1, hour, minute, second);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    private static int[] values(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private void set(int field, int value) {
        int[] v = values(current);
        v[field] = value;
        current.setTimeInMillis(at(v[0], v[1], v[2], v[3], v[4], v[5]).getTimeInMillis());
        refresh();
    }

    /** Brings the date into the range and gives each wheel the rows the range allows. */
    private void refresh() {
        if (current.before(startDate)) {
            current.setTimeInMillis(startDate.getTimeInMillis());
        } else if (current.after(endDate)) {
            current.setTimeInMillis(endDate.getTimeInMillis());
        }
        int[] v = values(current);
        int[] start = values(startDate);
        int[] end = values(endDate);
        int[] lowest = {start[0], 1, 1, 0, 0, 0};
        int[] highest = {end[0], 12, current.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < wheels.length; i++) {
            // A field is bounded by the range only while every field before it sits on the range's edge.
            int low = atStart ? start[i] : lowest[i];
            int high = atEnd ? end[i] : highest[i];
            atStart &= v[i] == start[i];
            atEnd &= v[i] == end[i];
            if (wheels[i] == null) {
                continue;
            }
            List<String> rows = new ArrayList<>();
            for (int k = low; k <= high; k++) {
                rows.add(k + builder.labels[i]);
            }
            firstValue[i] = low;
            wheels[i].setItems(rows);
            wheels[i].setCurrentItem(v[i] - low);
        }
    }
}
