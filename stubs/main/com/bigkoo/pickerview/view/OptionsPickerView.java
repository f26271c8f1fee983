/*
 * Part of the Android-PickerView replacement (the library is not served from Maven Central): up to
 * three linked wheels. The second column shows the list that belongs to the first column's row, the
 * third the list that belongs to the first two; moving a wheel starts the columns after it at their
 * first row. The confirm button hands the three row indexes to the listener and closes the picker;
 * cancel only closes it. Its layout is the app's pickerview_options (the library's own resources
 * are not here).
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;
import com.ds.voicesprite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private final WheelView wheel3;
    private List<T> options1 = Collections.emptyList();
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context, false, R.layout.pickerview_options);
        this.listener = listener;
        ViewGroup row = contentContainer.findViewById(R.id.optionspicker);
        wheel1 = addWheel(row);
        wheel2 = addWheel(row);
        wheel3 = addWheel(row);
        wheel1.setOnItemSelectedListener(index -> {
            wheel2.setCurrentItem(0);
            wheel3.setCurrentItem(0);
            fill();
        });
        wheel2.setOnItemSelectedListener(index -> {
            wheel3.setCurrentItem(0);
            fill();
        });
        View submit = contentContainer.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
        contentContainer.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
    }

    /** The lists of the second and third column are indexed like the columns before them; either may be null. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        fill();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheel1.setCurrentItem(option1);
        fill();
        wheel2.setCurrentItem(option2);
        fill();
        wheel3.setCurrentItem(option3);
    }

    private void fill() {
        wheel1.setItems(texts(options1));
        int i1 = wheel1.getCurrentItem();
        List<T> second = options2 == null || i1 >= options2.size() ? null : options2.get(i1);
        wheel2.setItems(texts(second));
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        int i2 = wheel2.getCurrentItem();
        List<List<T>> thirds = options3 == null || i1 >= options3.size() ? null : options3.get(i1);
        wheel3.setItems(texts(thirds == null || i2 >= thirds.size() ? null : thirds.get(i2)));
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
    }

    private static List<String> texts(List<?> rows) {
        List<String> texts = new ArrayList<>();
        if (rows != null) {
            for (Object row : rows) {
                texts.add(row instanceof IPickerViewData ? ((IPickerViewData) row).getPickerViewText() : String.valueOf(row));
            }
        }
        return texts;
    }

    private void returnData(View clicked) {
        listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), clicked);
    }
}
