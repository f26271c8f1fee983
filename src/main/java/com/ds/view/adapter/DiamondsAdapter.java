/*
 * Binds each map in the list to an item_diamonds row: "num" supplies the text, "select" toggles
 * the border, and "index" picks one of seven backgrounds.
 */
package com.ds.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ds.voicesprite.R;

import java.util.List;
import java.util.Map;

public class DiamondsAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    private final Context context;

    //DiamondsAdapter 是我们自定义的子类adapter 他会传入一个list泛型数据
    public DiamondsAdapter(Context context, List<Map<String, Object>> data) {
        super(R.layout.item_diamonds,data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, Object> item) {

        /*根据View的id 设置数据内容等*/
        TextView diamondsNum = holder.getView(R.id.diamonds_num);
        LinearLayout diamondsBg = holder.getView(R.id.diamonds_bg); //背景
        LinearLayout selectBorder = holder.getView(R.id.selected_border);//选中的边框
        // "select" must hold a Boolean; it is unboxed in the test below.
        Boolean select = (Boolean) item.get("select");
        // "num" must hold a String; the cast throws for other types.
        diamondsNum.setText((String) item.get("num"));
        //选中边框的切换
        if (select) {
            selectBorder.setVisibility(View.VISIBLE);
        } else {
            selectBorder.setVisibility(View.GONE);
        }
        //索引对应背景图片切换
        int index = (int) item.get("index");
        // Values from 0 to 6 map to tanmu0 through tanmu6; any other index sets no background, so
        // a recycled row keeps the background from its previous item.
        if (index == 0) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu0);
        } else if (index == 1) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu1);
        } else if (index == 2) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu2);
        } else if (index == 3) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu3);
        } else if (index == 4) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu4);
        } else if (index == 5) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu5);
        } else if (index == 6) {
            diamondsBg.setBackgroundResource(R.drawable.tanmu6);
        }

    }


}
