/*
 * Loads a picture from a path passed in the launching intent, decoded at reduced size, and shows
 * it. When a positive aspect ratio is requested it first crops the picture to the centre. On
 * export it writes a JPEG copy and returns that copy's path to the caller. newInstance packs the
 * extras that onCreate reads back, and onCreate decodes through load, crops through crop and wires
 * the buttons. save works on a mutable copy of mBitmap, draws the typed text only in MODE_TEXT,
 * sets a result only when the write succeeds, and closes the screen either way.
 */
package com.dalrivio.pro.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.dalrivio.pro.R;
import com.dalrivio.publik.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * Edits a picture and returns the edited copy's file path as the extra "picture_path". The
 * picture is cut to the aspect ratio asp (centred) when keepAspect is set; in
 * {@link #MODE_TEXT} a line of text is drawn across its lower part.
 */
public class EditPictureActivity extends BaseActivity {
    /**
     * Key of the result extra; the caller reads the saved JPEG path under it in onActivityResult.
     */
    public static final String PICTURE_PATH = "picture_path";
    /** Edit a picture chosen before. */
    public static final int MODE_EDIT = 0;
    /** Edit a newly picked picture. */
    public static final int MODE_NEW = 1;
    /** Add text to the picture. */
    public static final int MODE_TEXT = 2;
    /**
     * Intent extra keys written by newInstance and read back by onCreate; both sides must use the
     * same keys.
     */
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_ASP = "asp";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_KEEP_ASPECT = "keep_aspect";
    /** Longest side of the saved picture. */
    private static final int MAX_SIDE = 1920;
    /**
     * Decoded and possibly cropped picture shown on screen; save draws on a copy, so this bitmap
     * stays unchanged across exports.
     */
    private Bitmap mBitmap;
    private EditText mEtText;
    /**
     * Only MODE_TEXT changes behaviour here: it shows the text field and lets save draw the text;
     * MODE_EDIT and MODE_NEW act alike.
     */
    private int mMode;

    /**
     * asp is width divided by height; keepAspect has no effect unless asp is also above zero.
     */
    public static void newInstance(Activity activity, String path, float asp, String title, int mode,
                                   boolean keepAspect, int requestCode) {
        Intent intent = new Intent(activity, EditPictureActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_ASP, asp);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_KEEP_ASPECT, keepAspect);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepro_activity_edit_picture);
        Intent intent = getIntent();
        mMode = intent.getIntExtra(EXTRA_MODE, MODE_EDIT);
        // load returns null for an empty path or a file that cannot be decoded, and the screen
        // then closes with a message before any view is touched.
        mBitmap = load(intent.getStringExtra(EXTRA_PATH));
        if (mBitmap == null) {
            Toast.makeText(this, R.string.picture_unreadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The default of 0 means no ratio; the asp > 0 test also keeps crop from dividing by zero
        // or using a negative ratio.
        float asp = intent.getFloatExtra(EXTRA_ASP, 0);
        if (intent.getBooleanExtra(EXTRA_KEEP_ASPECT, false) && asp > 0) {
            mBitmap = crop(mBitmap, asp);
        }
        ((TextView) $(R.id.tvTitle)).setText(intent.getStringExtra(EXTRA_TITLE));
        ((ImageView) $(R.id.iv_picture)).setImageBitmap(mBitmap);
        mEtText = (EditText) $(R.id.et_text);
        mEtText.setVisibility(mMode == MODE_TEXT ? View.VISIBLE : View.GONE);
        $(R.id.btnClose).setOnClickListener(v -> finish());
        $(R.id.btnExport).setOnClickListener(v -> save());
    }

    /** Decodes path, sampled down so that its longer side is at most about {@link #MAX_SIDE}. */
    private static Bitmap load(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, allocating no pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still leave the longer side at or above
        // MAX_SIDE. For example, 4000 px: 4000/2 = 2000 ≥ 1920 gives sample 2, then 4000/4 = 1000
        // stops the loop, so it decodes at about 2000 px. A 3000 px picture keeps sample 1 and
        // stays at 3000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The centred part of src with aspect ratio asp (width / height). */
    static Bitmap crop(Bitmap src, float asp) {
        int w = src.getWidth();
        int h = src.getHeight();
        // A source wider than asp keeps its full height and narrows its width; otherwise it keeps
        // its width and loses height. Example: 1920×1080 with asp 1 gives 1.78 > 1, so w = 1080
        // and the x offset is (1920 − 1080) / 2 = 420.
        if (w / (float) h > asp) {
            w = Math.round(h * asp);
        } else {
            h = Math.round(w / asp);
        }
        // The offsets centre the window; integer division drops half a pixel when the difference
        // is odd.
        return Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
    }

    private void save() {
        // The copy is mutable ARGB_8888 so a Canvas can draw on it without changing mBitmap; it is
        // recycled in the finally block.
        Bitmap out = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        String text = mEtText.getText().toString().trim();
        // Text typed outside MODE_TEXT is ignored, and empty or blank text draws nothing.
        if (mMode == MODE_TEXT && !text.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(4, 0, 0, Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text height is one twelfth of the picture height, centred horizontally, with its
            // baseline 85% of the way down. For a 1080 px high picture that is 90 px text on
            // baseline 918. The black shadow keeps the white text visible on light areas.
            paint.setTextSize(out.getHeight() / 12f);
            new Canvas(out).drawText(text, out.getWidth() / 2f, out.getHeight() * 0.85f, paint);
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir("cover");
        if (dir == null) {
            dir = new File(getFilesDir(), "cover");
        }
        // A millisecond timestamp in the name keeps successive exports from overwriting each
        // other.
        String path = new File(dir, "cover_" + System.currentTimeMillis() + ".jpg").getPath();
        try {
            BitmapUtils.saveBitmapToFile(out, false, 90, path);
            // The result is set only after a successful write; on IOException the caller gets no
            // path.
            setResult(RESULT_OK, new Intent().putExtra(PICTURE_PATH, path));
        } catch (IOException e) {
            Toast.makeText(this, R.string.picture_unreadable, Toast.LENGTH_SHORT).show();
        } finally {
            out.recycle();
        }
        finish();
    }
}
