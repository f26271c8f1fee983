package com.dalrivio.publik;

import android.app.Activity;
import android.view.View;

/**
 * Base of the SDK's screens.
 */
public class BaseActivity extends Activity {
    protected String TAG = getClass().getSimpleName();

    /** The view with id in this screen's layout. */
    public View $(int id) {
        return findViewById(id);
    }
}
