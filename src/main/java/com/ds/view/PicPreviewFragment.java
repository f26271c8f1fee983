/*
 * A preview page that adds save and delete buttons. onCreateView inflates the layout, wires both
 * buttons and hides delete. initData reads this page's ImageGalleryModel from the base class and
 * shows delete only when getcanshow is true.
 */
package com.ds.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ds.cocos.PictureSelector;
import com.ds.utils.glide.ImageGalleryModel;
import com.ds.voicesprite.R;
import com.previewlibrary.view.BasePhotoFragment;

public class PicPreviewFragment extends BasePhotoFragment{

    private ImageGalleryModel galleryModel;
    private View showView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view,savedInstanceState);
       // The click handlers read this field, so they act on whatever model it holds at click time.
       galleryModel = (ImageGalleryModel) getBeanViewInfo();
    }
    @Override
    public void initData() {
        super.initData();
        galleryModel = (ImageGalleryModel) getBeanViewInfo();
        // Relies on showView, which onCreateView has already set.
        ImageView imageView = showView.findViewById(R.id.delete_img);
        imageView.setVisibility(galleryModel!=null && galleryModel.getcanshow() ? View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_preview,container,false);
        ImageView saveImg = view.findViewById(R.id.save_img);
        saveImg.setOnClickListener(view1 -> {
            PictureSelector.saveImage(galleryModel.getUrl());
        });
        showView = view;
        ImageView deleteImage = view.findViewById(R.id.delete_img);
        deleteImage.setOnClickListener(view1 -> {
            PictureSelector.deleteImage(galleryModel.getShowIndex());
        });
        // Stays hidden until initData decides from the model.
        deleteImage.setVisibility(View.INVISIBLE);
        return view;
    }
}
