package com.ds.utils.glide;

import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture of the preview gallery: its address, whether it may be deleted there, and its
 * number in the list the game sent.
 */
public class ImageGalleryModel implements IThumbViewInfo {
    private final String url;
    private final boolean canShow;
    private final int showIndex;

    public ImageGalleryModel(String url, boolean canShow, int showIndex) {
        this.url = url;
        this.canShow = canShow;
        this.showIndex = showIndex;
    }

    protected ImageGalleryModel(Parcel in) {
        url = in.readString();
        canShow = in.readByte() != 0;
        showIndex = in.readInt();
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** Whether the delete button shows for this picture. */
    public boolean getcanshow() {
        return canShow;
    }

    public int getShowIndex() {
        return showIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (canShow ? 1 : 0));
        dest.writeInt(showIndex);
    }

    public static final Creator<ImageGalleryModel> CREATOR = new Creator<ImageGalleryModel>() {
        @Override
        public ImageGalleryModel createFromParcel(Parcel in) {
            return new ImageGalleryModel(in);
        }

        @Override
        public ImageGalleryModel[] newArray(int size) {
            return new ImageGalleryModel[size];
        }
    };
}
