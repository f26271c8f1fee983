/*
 * Loads a province, city and area tree from the asset "province.json" with Gson and flattens it
 * into three nested lists that a three-column options picker reads by index. init must run first,
 * because every other method uses the stored activity for asset access and threading. openAreaPick
 * rebuilds the lists and works out starting indices from the given city and area. It then builds
 * and shows the picker on the UI thread and sends the chosen names to a Lua callback as JSON on
 * the GL thread. parseData fills the same lists but appends to whatever they already hold.
 */
package com.ds.cocos;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ds.utils.ShengBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AreaPicker{
    /**
     * def1 to def3 are the start indices for the province, city and area columns; openAreaPick
     * sets them and passes them to setSelectOptions.
     */
    private static int def1;
    private static int def2;
    private static int def3;
    private static Cocos2dxActivity mContext;
    /**
     * The three lists stay aligned: options1Items[i] is a province, options2Items[i][j] is that
     * province's city j, and options3Items[i][j][k] is that city's area k.
     */
    private static List<ShengBean> options1Items = new ArrayList<>();
    private static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();


    /**
     * Lua functions are invoked on the GL thread, where the Cocos2d-x Lua engine runs, so results
     * from UI or SDK callbacks are posted there.
     */
    private static void toCocos(int listener,String data){
        mContext.runOnGLThread(()->{
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data);
        });
    }

    public static void init(Cocos2dxActivity activity){
        mContext = activity;

    }
    /**
     * Unlike openAreaPick, this does not reset options2Items or options3Items, so a second call
     * adds a second copy of every province's rows after the first.
     */
    public static void parseData(TextView tvOptions){
        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");
        Gson gson = new Gson();
        List<ShengBean> shengBeanList = gson.fromJson(JsonData, new TypeToken<List<ShengBean>>(){}.getType());
        options1Items = shengBeanList;

        for (int i = 0; i < options1Items.size(); i++) {

            ArrayList<String> options2Items_tmp = new ArrayList<>();
            ArrayList<ArrayList<String>> area_tmp = new ArrayList<>();

            for (int j = 0; j < options1Items.get(i).city.size(); j++) {
                String CityName = options1Items.get(i).city.get(j).name;
                options2Items_tmp.add(CityName);
                ArrayList<String> area = new ArrayList<>();
                // A city with no areas gets a single empty string, so the third column always has
                // at least one entry. Selecting that city then reports area "".
                if (options1Items.get(i).city.get(j).area == null || options1Items.get(i).city.get(j).area.size() == 0) {
                    area.add("");
                } else {
                    area.addAll(options1Items.get(i).city.get(j).area);
                }
                area_tmp.add(area);
            }
            options2Items.add(options2Items_tmp);

            options3Items.add(area_tmp);
        }
    }


    public static void openAreaPick(int listener,String province, String city, String area) {

        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");
        Gson gson = new Gson();
        List<ShengBean> shengBeanList = gson.fromJson(JsonData, new TypeToken<List<ShengBean>>(){}.getType());
        options1Items = shengBeanList;
        // Fresh lists on each call keep repeated opens from stacking duplicate rows onto the lists
        // left by an earlier call.
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();
        // Resetting to 0 makes the picker start at the first province, city and area when no city
        // name matches.
        def1 = 0;
        def2 = 0;
        def3 = 0;

        for (int i = 0; i < options1Items.size(); i++) {

            ArrayList<String> options2Items_tmp = new ArrayList<>();
            ArrayList<ArrayList<String>> area_tmp = new ArrayList<>();

            for (int j = 0; j < options1Items.get(i).city.size(); j++) {
                String CityName = options1Items.get(i).city.get(j).name;
                options2Items_tmp.add(CityName);
                ArrayList<String> area_item = new ArrayList<>();
                if (options1Items.get(i).city.get(j).area == null || options1Items.get(i).city.get(j).area.size() == 0) {
                    area_item.add("");
                } else {
                    area_item.addAll(options1Items.get(i).city.get(j).area);
                    // Defaults match on the city name alone, and only for cities that have areas.
                    // The last match in file order wins, as does the last matching area. With no
                    // city match, def1–def3 stay 0; a matching city with no matching area starts
                    // at its first area.
                    if (CityName.equals(city)) {
                        def1 = i;
                        def2 = j;
                        def3 = 0;
                        for (int k = 0; k < options1Items.get(i).city.get(j).area.size(); k++) {
                            if (options1Items.get(i).city.get(j).area.get(k).equals(area)) {
                                def3 = k;
                            }
                        }
                    }
                }
                area_tmp.add(area_item);
            }
            options2Items.add(options2Items_tmp);
            options3Items.add(area_tmp);
        }

        // The picker is a view, so it is built and shown on the Android UI thread.
        mContext.runOnUiThread(() -> {

            OptionsPickerView pickerView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String tx = options1Items.get(options1).getPickerViewText()
                            + options2Items.get(options1).get(options2)
                            + options3Items.get(options1).get(options2).get(options3);

                    Gson gson = new Gson();
                    Map<String,String> map = new HashMap<>();
                    // The picker's indices map straight back through the same lists; for example,
                    // a selection of (2, 0, 1) reports province 2's text, options2Items[2][0] and
                    // options3Items[2][0][1].
                    String province = options1Items.get(options1).getPickerViewText();
                    String city = options2Items.get(options1).get(options2);
                    String area = options3Items.get(options1).get(options2).get(options3);
                    map.put("province",province);
                    map.put("city",city);
                    map.put("area",area);

                    toCocos(listener,gson.toJson(map));


                }
            }).build();

            pickerView.setPicker(options1Items, options2Items, options3Items);
            // The defaults index into the lists just passed to setPicker, which are the ones the
            // loop above built.
            pickerView.setSelectOptions(def1, def2, def3);
            pickerView.show();
        });

    }
}
