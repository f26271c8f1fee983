/*
 * Stand-in for MobTech SecVerify's CustomUIRegister (not served from Maven Central): keeps the
 * views the app adds to the login page and their click listener, for the page SecVerify shows.
 */
package com.mob.secverify;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomUIRegister {
    static final List<View> views = new ArrayList<>();

    public static void addCustomizedUi(List<View> customViews, CustomViewClickListener listener) {
        views.clear();
        if (customViews != null) {
            for (View view : customViews) {
                views.add(view);
                view.setOnClickListener(listener == null ? null : listener::onClick);
            }
        }
    }
}
