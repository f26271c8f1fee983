/*
 * Shows a year/month/day wheel picker for the Cocos Lua layer and returns the chosen date as JSON
 * to a Lua callback. The four public entry points differ only in which arguments they fix, and all
 * of them go through openDatePickerAll. That method parses the current date and the range bounds
 * as yyyy-MM-dd on the calling thread, then builds the picker on the UI thread. A single static
 * pvTime holds the picker on screen: building a new one dismisses the old one, and the custom
 * confirm and cancel buttons act on whatever pvTime holds when they are clicked. init must run
 * first because every path uses the stored activity.
 */
package com.ds.cocos;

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

public class Picker {

    private static Cocos2dxActivity mContext;
    /**
     * The only picker kept alive; it is replaced on every open and read by the layout's buttons at
     * click time, so they act on the newest picker.
     */
    private static TimePickerView pvTime;

    private static void toCocos(int cocosListener,String result)
    {
        // Posted to the GL thread because Lua callbacks must run where the Cocos Lua engine lives.
        mContext.runOnGLThread(()->{
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cocosListener,result);
        });
    }
    public static void init(Cocos2dxActivity context){
        mContext = context;

    }
    public static void openDatePicker(int cocosListener, boolean bDay) {
        // Empty strings mean today as the initial date and no range limit; the month wheel is
        // always shown and the day wheel follows bDay.
        openDatePickerAll(cocosListener, "", "", "", bDay, true);
    }

    /**
     * 选择日期 特定日
     */
    public static void openDatePicker2(int cocosListener, String curDate, boolean bDay) {
        openDatePickerAll(cocosListener, curDate, "", "", bDay, true);
    }

    /**
     * 选择日期 特定日startDate-endDate
     */
    public static void openDatePicker3(int cocosListener, String curDate, String startDate, String endDate, boolean bDay) {
        openDatePickerAll(cocosListener, curDate, startDate, endDate, bDay, true);
    }

    /**
     * 选择日期 特定日startDate-endDate
     */
    public static void openDatePicker4(int cocosListener, String curDate, String startDate, String endDate, boolean bDay, boolean bMonth) {
        openDatePickerAll(cocosListener, curDate, startDate, endDate, bDay, bMonth);
    }

    /**
     * Every date string must be non-null; empty or unparsable text falls back to the current time,
     * so a malformed startDate still gives a range that starts today.
     */
    private static void openDatePickerAll(final int cocosListener, String curDate, String startDate, String endDate, boolean bDay, boolean bMonth) {

        Calendar selectedDate = Calendar.getInstance();
        try {
            if(curDate.isEmpty()){
                selectedDate.setTime(new Date());
            }else{
                String date = curDate;
                // SimpleDateFormat is lenient by default, so out-of-range text such as month 13
                // rolls into the next year instead of throwing.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = formatter.parse(date);
                // A fresh Calendar replaces the one created above, and the catch sets the time on
                // whichever instance is current at that point.
                selectedDate = Calendar.getInstance();
                selectedDate.setTime(date1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            selectedDate.setTime(new Date());
        }

        Calendar startDate1 = Calendar.getInstance();
        try {
            if(startDate.isEmpty()){
                startDate1.setTime(new Date());
            }else{
                String date = startDate;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = formatter.parse(date);
                startDate1 = Calendar.getInstance();
                startDate1.setTime(date1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            startDate1.setTime(new Date());
        }

        Calendar endDate1 = Calendar.getInstance();
        try {
            if(endDate.isEmpty()){
                endDate1.setTime(new Date());
            }else{
                String date = endDate;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = formatter.parse(date);
                endDate1 = Calendar.getInstance();
                endDate1.setTime(date1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            endDate1.setTime(new Date());
        }

        // Copies are needed because the lambda may only capture effectively final locals, and the
        // three variables are reassigned inside the try blocks.
        Calendar finalSelectedDate = selectedDate;
        Calendar finalStartDate = startDate1;
        Calendar finalEndDate = endDate1;
        mContext.runOnUiThread(()->{
            // The setType flags run year, month, day, hour, minute, second: year is always shown,
            // month and day follow bMonth and bDay, and the time wheels stay hidden; all labels
            // are blank.
            TimePickerBuilder builder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {//选中事件回调
                            // Runs only when returnData is called from the confirm button;
                            // cancelling sends nothing to Lua, so the script gets no callback when
                            // the picker closes without a choice.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            Map<String,String>map = new HashMap<String, String>();
                            map.put("year",calendar.get(Calendar.YEAR)+"");

                            // Calendar months are zero-based, so index 2 becomes "03"; values
                            // below 10 get a leading zero, so month and day always have two
                            // digits, e.g. {"year":"…","month":"03","day":"05"}.
                            if(calendar.get(Calendar.MONTH)+1<10)
                            {
                                map.put("month","0"+(calendar.get(Calendar.MONTH)+1));
                            }
                            else
                            {
                                map.put("month",""+(calendar.get(Calendar.MONTH)+1));
                            }

                            if(calendar.get(Calendar.DATE)<10)
                            {
                                map.put("day","0"+(calendar.get(Calendar.DATE)));
                            }
                            else
                            {
                                map.put("day",""+(calendar.get(Calendar.DATE)));
                            }


                            Gson gson = new Gson();
                            toCocos(cocosListener,gson.toJson(map));
                            Log.i("pvTime", "onTimeSelect");
                        }
                    })
                    .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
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
                    .setType(new boolean[]{true, bMonth, bDay, false, false, false})// 年、月、日
                    .isDialog(false)// 是否显示为对话框样式
                    .setLabel("", "", "", "", "", "")
                    .setContentTextSize(15)
                    .setItemVisibleCount(7)
                    .setLineSpacingMultiplier(2.5f)
                    .isAlphaGradient(true) //透明渐变
                    .setDate(finalSelectedDate)
                    .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                        @Override
                        public void customLayout(View v) {
                            // tv_finish confirms: returnData fires onTimeSelect with the wheel's
                            // date, then the picker closes; iv_cancel only closes it.
                            final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                            TextView ivCancel = v.findViewById(com.dalrivio.pro.R.id.iv_cancel);
                            tvSubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvTime.returnData();
                                    pvTime.dismiss();
                                }
                            });
                            ivCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pvTime.dismiss();
                                }
                            });
                        }
                    });

            // The range is set only when both bounds are given; with just one bound the picker has
            // no limit at all.
            if(!startDate.isEmpty() && !endDate.isEmpty())
            {
                builder.setRangDate(finalStartDate, finalEndDate);
            }
            // Dismissing any picker still open keeps only one on screen and makes pvTime point at
            // the one shown.
            if (pvTime != null) {
                pvTime.dismiss();
                pvTime = null;
            }
            pvTime = builder.build();

            // The styling below runs only when getDialog returns a dialog, which depends on the
            // isDialog setting above.
            Dialog mDialog = pvTime.getDialog();
            if (mDialog != null) {
                // Full width, wrapped height and pinned to the bottom, so the dialog sits as a
                // bottom sheet.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                pvTime.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                    // A dim amount of 0.3 on a scale from 0 (none) to 1 (black) lightly darkens
                    // the screen behind the picker.
                    dialogWindow.setDimAmount(0.3f);
                }
            }
            pvTime.show();
        });

    }


}
