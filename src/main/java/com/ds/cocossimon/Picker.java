/*
 * Shows a year/month/day picker over the Cocos activity and returns the chosen date to a Lua
 * callback as JSON. The four public variants only fill in defaults and delegate to
 * `openDatePickerAll`. That method parses "yyyy-MM-dd" strings, falling back to today on empty or
 * unparsable input, then builds a `TimePickerView` with a custom layout on the UI thread. Only one
 * picker exists at a time in the static `pvTime`, and each new call dismisses the previous one.
 * `init` must run first, because every path uses `mContext`.
 */
package com.ds.cocossimon;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ds.voicesprite.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 时间选择器 工具类
 */
public class Picker {
    private static org.cocos2dx.lib.Cocos2dxActivity mContext;

    /**
     * Runs the Lua callback on the Cocos GL thread via `runOnGLThread`.
     */
    private static void toCocos(final int IDLua, final String message) {
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(IDLua, message));
    }

    public static void init(Cocos2dxActivity context) {
        Picker.mContext = context;
    }

    /**
     * 日期选择器
     *
     * @param showDay 是否显示日期
     */
    public static void openDatePicker(int idLua, boolean showDay) {
        // Empty strings make `openDatePickerAll` preselect today and skip the range, and the month
        // column stays visible.
        openDatePickerAll(idLua, "", "", "", showDay, true);
    }
    /**
     * 日期选择器
     *
     * @param showDay 是否显示日期
     */
    public static void openDatePicker2(int idLua, String selectedDate, boolean showDay) {
        // `selectedDate` is preselected when it parses as yyyy-MM-dd; otherwise today is used.
        openDatePickerAll(idLua, selectedDate, "", "", showDay, true);
    }
    /**
     * 日期选择器
     *
     * @param showDay 是否显示日期
     */
    public static void openDatePicker3(int idLua, String selectedDate, String startDate, String endDate, boolean showDay) {
        // The range is applied only when both `startDate` and `endDate` are non-empty; a single
        // bound is parsed but ignored.
        openDatePickerAll(idLua, selectedDate, startDate, endDate, showDay, true);
    }
    /**
     * 日期选择器
     *
     * @param showDay 是否显示日期
     */
    public static void openDatePicker4(int idLua, String selectedDate, String startDate, String endDate, boolean showDay, boolean showMonth) {
        // The only variant that can hide the month column; the year column is always shown.
        openDatePickerAll(idLua, selectedDate, startDate, endDate, showDay, showMonth);
    }

    /**
     * The currently shown picker. The finish and cancel listeners in the custom layout reach it
     * through this field, so it must be assigned before the user can tap them.
     */
    private static TimePickerView pvTime;
    @SuppressWarnings("all")
    private static void openDatePickerAll(int idLua, String defaultDate, String startDate, String endDate, boolean showDay, boolean showMonth) {
        //指定默认选中的时间,如果不设置的话,默认是系统时间
        Calendar selectedDate = Calendar.getInstance();
        try {
            // `SimpleDateFormat` is lenient by default, so an out-of-range value rolls over
            // instead of failing; for example, month 13 becomes January of the next year. Text
            // that does not match the pattern throws `ParseException`, and the catch falls back to
            // today.
            if (defaultDate.isEmpty()) {
                selectedDate.setTime(new Date());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = simpleDateFormat.parse(defaultDate);
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            selectedDate.setTime(new Date());
        }
        // Captured copies are needed because `selectedDate` is reassigned above and the lambda
        // needs an effectively final variable.
        Calendar finalSelectedDate = selectedDate;

        Calendar startDates = Calendar.getInstance();
        try {
            // With an empty start the value defaults to today, but it is only used when both
            // bounds are given.
            if (startDate.isEmpty()) {
                startDates.setTime(new Date());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = simpleDateFormat.parse(startDate);
                startDates = Calendar.getInstance();
                startDates.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            startDates.setTime(new Date());
        }

        Calendar endDates = Calendar.getInstance();
        try {
            if (endDate.isEmpty()) {
                endDates.setTime(new Date());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = simpleDateFormat.parse(endDate);
                endDates = Calendar.getInstance();
                endDates.setTime(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            endDates.setTime(new Date());
        }
        Calendar finalEndDates = endDates;
        Calendar finalStartDates = startDates;
        // Views must be created and shown on the UI thread, while this method can be called from
        // the Cocos thread.
        mContext.runOnUiThread(() -> {
            //时间选择器 ，自定义布局
            TimePickerBuilder pvCustomTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Calendar months are zero-based, so 1 is added; month and day are zero-padded
                    // to two digits. For example, month index 2 and day 5 give "month":"03" and
                    // "day":"05". Key order in the JSON follows the HashMap, not insertion order.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Map<String, String> dateMap = new HashMap<>();
                    dateMap.put("year", calendar.get(Calendar.YEAR) + "");
                    if (calendar.get(Calendar.MONTH) + 1 < 10) {
                        dateMap.put("month", "0" + (calendar.get(Calendar.MONTH) + 1));
                    } else {
                        dateMap.put("month", "" + (calendar.get(Calendar.MONTH) + 1));
                    }
                    if (calendar.get(Calendar.DATE) < 10) {
                        dateMap.put("day", "0" + calendar.get(Calendar.DATE));
                    } else {
                        dateMap.put("day", "" + calendar.get(Calendar.DATE));
                    }
                    Gson gson = new Gson();
                    toCocos(idLua, gson.toJson(dateMap));
                    Log.i("pvTime", "onTimeSelect");
                }
            }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                        @Override
                        public void onTimeSelectChanged(Date date) {
                            Log.i("pvTime", "onTimeSelectChanged");
                        }
                    })
                    .addOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.i("pvTime", "onCancelClickListener");
                        }
                    })
                    .setType(new boolean[]{true, showMonth, showDay, false, false, false})
                    .isDialog(false)//是否显示为对话框样式
                    .setLabel("", "", "", "", "", "")
                    .setContentTextSize(15)
                    .setItemVisibleCount(7)
                    .setLineSpacingMultiplier(2.5f)
                    .isAlphaGradient(true)
                    .setDate(finalSelectedDate)
                    .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                            TextView ivCancel = (TextView) v.findViewById(com.dalrivio.pro.R.id.iv_cancel);
                            tvFinish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // `returnData` fires `onTimeSelect` with the current wheel
                                    // value, then the picker closes.
                                    pvTime.returnData();
                                    pvTime.dismiss();
                                }
                            });
                            ivCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel only closes the picker, so Lua receives no callback
                                    // on cancel.
                                    pvTime.dismiss();
                                }
                            });
                        }
                    });
            if (!startDate.isEmpty() && !endDate.isEmpty()) {
                //时间选择器的范围设置
                pvCustomTime.setRangDate(finalStartDates, finalEndDates);

            }
            // Any previous picker is dismissed before the field is replaced, so repeated calls do
            // not stack pickers.
            if (pvTime != null) {
                pvTime.dismiss();
                pvTime = null;
            }
            pvTime = pvCustomTime.build();
            Dialog mDialog = pvTime.getDialog();
            // This styling applies only when the built picker exposes a dialog: the container is
            // pinned full-width to the bottom with a slide animation and a 0.3 dim.
            if (mDialog != null) {
                FrameLayout.LayoutParams params = new FrameLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                params.leftMargin = 0;
                params.rightMargin = 0;
                pvTime.getDialogContainerLayout().setLayoutParams(params);
                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                    dialogWindow.setDimAmount(0.3f);
                }
            }
            pvTime.show();
        });
    }
}
