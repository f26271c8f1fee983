/*
 * One top-level picker entry whose row text is name; each nested Shi holds its own name and list
 * of area strings.
 */
package com.ds.utils;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class ShengBean implements IPickerViewData {
    public String name;

    public List<Shi> city;


    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class Shi {
        public String name;
        public List<String > area;
    }


}
