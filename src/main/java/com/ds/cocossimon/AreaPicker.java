/*
 * Shows a three-level province, city and area picker for Lua and returns the chosen names as JSON.
 * parseData and openAreaPick both read province.json from assets and rebuild three static option
 * lists whose indexes line up: options2Items[i] holds the city names of province i, and
 * options3Items[i][c] holds the areas of its city c. openAreaPick also finds default indexes from
 * the names passed in, then builds and shows the picker on the UI thread, and the selection
 * listener reads back through those lists. init must supply the activity before either method
 * runs.
 */
package com.ds.cocossimon;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ds.cocos.GetJsonDataUtil;
import com.ds.utils.ShengBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AreaPicker {


    private static Cocos2dxActivity mContext;
    /**
     * Replaced on every parse; the selection listener reads these fields when the user confirms a
     * choice.
     */
    private static List<ShengBean> options1Items = new ArrayList<>();
    private static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private static void toCocos(final int luaCallListener, final String str) {
        mContext.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallListener, str);
        });
    }

    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }


    /**
     * Fills the three option lists without showing a picker or setting default indexes.
     */
    public static void parseData(TextView tv) {
        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//读取province.json数据
        List<ShengBean> jsonBean = new Gson().fromJson(JsonData, new TypeToken<List<ShengBean>>() {}.getType());

        options1Items = jsonBean;
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();

        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).city.size(); c++) {
                String CityName = jsonBean.get(i).city.get(c).name;
                CityList.add(CityName);
                ArrayList<String> City_AreaList = new ArrayList<>();
                // A city with no areas gets a single empty string, so the third column always has
                // an entry at index 0.
                if (jsonBean.get(i).city.get(c).area != null && jsonBean.get(i).city.get(c).area.size() != 0) {
                    City_AreaList.addAll(jsonBean.get(i).city.get(c).area);
                } else {
                    City_AreaList.add("");
                }

                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }


    }

    public static void openAreaPick(final int luaCallListener, String provinceName, String cityName, String areaName) {
        String JsonData = new GetJsonDataUtil().getJson(mContext, "province.json");//读取province.json数据
        List<ShengBean> jsonBean = new Gson().fromJson(JsonData, new TypeToken<List<ShengBean>>() {}.getType());

        options1Items = jsonBean;
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();
        // The defaults are reset, so a name that is not found leaves the picker on the first
        // province, city and area.
        def1 = 0;
        def2 = 0;
        def3 = 0;

        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int c = 0; c < jsonBean.get(i).city.size(); c++) {
                String CityName = jsonBean.get(i).city.get(c).name;
                CityList.add(CityName);
                ArrayList<String> City_AreaList = new ArrayList<>();
                if (jsonBean.get(i).city.get(c).area != null && jsonBean.get(i).city.get(c).area.size() != 0) {
                    City_AreaList.addAll(jsonBean.get(i).city.get(c).area);
                    // A match is made by city name alone and only for cities that have areas. If
                    // two provinces hold a city of the same name, the later one sets def1 and
                    // def2. A matched city whose areas do not include areaName keeps def3 at its
                    // current value.
                    if (CityName.equals(cityName)) {
                        def1 = i;
                        def2 = c;

                        for (int j = 0; j < jsonBean.get(i).city.get(c).area.size(); j++) {
                            if (jsonBean.get(i).city.get(c).area.get(j).equals(areaName)) {
                                def3 = j;
                            }
                        }
                    }
                } else {
                    City_AreaList.add("");
                }

                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }

        mContext.runOnUiThread(() -> {
            OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String province = options1Items.get(options1).getPickerViewText();
                    String city = options2Items.get(options1).get(options2);
                    String area = options3Items.get(options1).get(options2).get(options3);
                    // The selected indexes map straight back into the lists: selection (2,0,3)
                    // sends the picker text of options1Items[2], then options2Items[2][0] and
                    // options3Items[2][0][3].
                    Gson gson = new Gson();
                    Map<String, Object> map = new HashMap<>();
                    map.put("province",options1Items.get(options1).getPickerViewText());
                    map.put("city",options2Items.get(options1).get(options2));
                    map.put("area",options3Items.get(options1).get(options2).get(options3));
                    toCocos(luaCallListener, gson.toJson(map));
                }
            })
                    .build();

            pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
            // Preselects the indexes found while the lists were built.
            pvOptions.setSelectOptions(def1, def2, def3);
            pvOptions.show();
        });
    }



    /**
     * Default selection indexes, written by openAreaPick before the picker is shown.
     */
    private static int def1 = 0;
    private static int def2 = 0;
    private static int def3 = 0;

}
