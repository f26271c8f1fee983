/*
 * Lists image and/or video files from MediaStore, newest first, and returns the picked paths to
 * the caller. appendMedia puts the media type and count in the intent. onCreate reads them, sets
 * up the list, and either loads at once or asks for read permission, in which case
 * onRequestPermissionsResult does the loading. mPaths holds full paths in the same order as the
 * adapter's file names, so a tapped row position indexes mPaths. pick collects distinct paths and
 * finishes as soon as maxCount of them are picked.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks media from the device's MediaStore, newest first. A tap picks an item; once maxCount
 * items are picked, their file paths go back as the extra "album_result" (ArrayList of String).
 */
public class SelectMediaActivity extends BaseActivity {
    public static final String ALBUM_RESULT = "album_result";
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    private static final String EXTRA_TYPE = "media_type";
    private static final String EXTRA_MAX = "max_count";
    /**
     * Request code that lets onRequestPermissionsResult recognise its own permission request.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Index i of mPaths is the file shown in row i of mAdapter; load refills both together, and
     * the click listener relies on this match.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Picked paths in tap order, without duplicates; load does not clear this list.
     */
    private final ArrayList<String> mPicked = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private int mType;
    private int mMaxCount;

    /**
     * Opens the picker for a result.
     *
     * @param append    whether the media are for an edit in progress (the result is the same)
     * @param mediaType {@link #TYPE_ALL}, {@link #TYPE_VIDEO} or {@link #TYPE_PHOTO}
     * @param maxCount  how many items to pick
     */
    public static void appendMedia(Activity activity, boolean append, int mediaType, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, SelectMediaActivity.class);
        intent.putExtra(EXTRA_TYPE, mediaType);
        // A count below 1 is raised to 1, so a single tap can always finish the picker.
        intent.putExtra(EXTRA_MAX, Math.max(1, maxCount));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepublik_activity_select_media);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ALL);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX, 1);
        ListView list = (ListView) $(R.id.lv_media);
        list.setEmptyView($(R.id.tv_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(mPaths.get(position)));
        $(R.id.btn_close).setOnClickListener(v -> finish());
        // From API 33, media read access is split into images and video; earlier versions need
        // READ_EXTERNAL_STORAGE. If any listed permission is missing, all of them are requested.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Returning here leaves loading to onRequestPermissionsResult.
                requestPermissions(permissions, REQUEST_PERMISSION);
                return;
            }
        }
        load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // One granted permission is enough to load; when all are denied nothing loads and the
            // list shows its empty view.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    load();
                    return;
                }
            }
        }
    }

    private void load() {
        mPaths.clear();
        // TYPE_ALL runs both queries, images first, so every image comes before every video rather
        // than both being mixed by date.
        if (mType != TYPE_VIDEO) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (mType != TYPE_PHOTO) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        mAdapter.clear();
        for (String path : mPaths) {
            mAdapter.add(new File(path).getName());
        }
    }

    private void query(Uri uri) {
        // The DATA column holds the file path; rows with no path, or whose file no longer exists,
        // are left out.
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor is also allowed, and the loop
        // condition then skips it.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    mPaths.add(path);
                }
            }
        }
    }

    private void pick(String path) {
        // Tapping an item already picked does not count it twice toward mMaxCount.
        if (!mPicked.contains(path)) {
            mPicked.add(path);
        }
        // With maxCount 3, the third distinct tap returns all three paths and closes the screen.
        if (mPicked.size() >= mMaxCount) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ALBUM_RESULT, mPicked));
            finish();
        }
    }
}
