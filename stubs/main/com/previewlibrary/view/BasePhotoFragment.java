/*
 * Stand-in for previewlibrary's BasePhotoFragment (not served from Maven Central), with the app's
 * static onCancelClick: one preview page. It keeps its picture bean in its arguments and, once its
 * view exists, draws the picture through ZoomMediaLoader's loader into the ImageView with id
 * "photoView" of the subclass's layout; a click on the picture calls onCancelClick.
 */
package com.previewlibrary.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class BasePhotoFragment extends Fragment {
    private static final String KEY_BEAN = "key_item";
    private static final String KEY_CURRENT = "is_trans_photo";
    private static final String KEY_SING_FLING = "isSingleFling";
    private static final String KEY_DRAG = "isDrag";
    private static final String KEY_SENSITIVITY = "sensitivity";

    /** What a click on the picture does (the app hides the preview); set by the app. */
    public static View.OnClickListener onCancelClick;

    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> fragmentClass, IThumbViewInfo item,
                                                boolean currentIndex, boolean isSingleFling, boolean isDrag, float sensitivity) {
        BasePhotoFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (ReflectiveOperationException e) {
            fragment = new BasePhotoFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BEAN, item);
        bundle.putBoolean(KEY_CURRENT, currentIndex);
        bundle.putBoolean(KEY_SING_FLING, isSingleFling);
        bundle.putBoolean(KEY_DRAG, isDrag);
        bundle.putFloat(KEY_SENSITIVITY, sensitivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IThumbViewInfo getBeanViewInfo() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_BEAN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /** Draws the bean's picture into the page's photoView. */
    public void initData() {
        View root = getView();
        IThumbViewInfo bean = getBeanViewInfo();
        int id = getResources().getIdentifier("photoView", "id", requireContext().getPackageName());
        ImageView photo = root == null || id == 0 ? null : root.findViewById(id);
        if (photo == null || bean == null) {
            return;
        }
        photo.setOnClickListener(v -> {
            if (onCancelClick != null) {
                onCancelClick.onClick(v);
            }
        });
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.displayImage(this, bean.getUrl(), photo, null, new MySimpleTarget() {
                @Override
                public void onResourceReady() {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    photo.setImageDrawable(errorDrawable);
                }
            });
        }
    }
}
