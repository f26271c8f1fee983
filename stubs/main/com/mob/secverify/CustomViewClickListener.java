/* Stand-in for MobTech SecVerify's custom-view click listener (not served from Maven Central). */
package com.mob.secverify;

import android.view.View;

public interface CustomViewClickListener {
    void onClick(View view);
}
