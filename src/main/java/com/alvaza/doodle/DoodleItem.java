/*
 * Records one doodle stroke as a list of touch points plus a drawing config, and turns them into a
 * DoodleObject.Stroke sized for a given image. A stroke starts with startPaint, which clears
 * earlier points, and grows through painting calls. getDoodleOp then converts every point and
 * applies the config. The item crosses a Parcel as the config followed by the typed point list,
 * and readFromParcel reads them back in that same order.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.util.ArrayList;
import java.util.List;

public class DoodleItem implements Parcelable {

    private DoodleConfig mConfig;
    private final ArrayList<PointInfo> mPointList = new ArrayList();

    /**
     * Stores config.copy() rather than the given object. A null config leaves mConfig null, and
     * getDoodleOp then returns an empty stroke.
     */
    public DoodleItem(DoodleConfig config) {
        if (config != null)
            mConfig = config.copy();
    }

    /**
     * 获取该涂鸦的配置
     *
     * @return 配置
     */
    public DoodleConfig getConfig() {
        return mConfig;
    }

    /**
     * 获取该涂鸦
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @return 涂鸦
     */
    public DoodleObject.Stroke getDoodleOp(float width, float height) {
        DoodleObject.Stroke ret = new DoodleObject.Stroke();
        if (null != mConfig) {
            ArrayList<DoodleObject.StrokePoint> sp = new ArrayList<>();
            for (PointInfo pi : mPointList)
                sp.add(pi.getEventInfo(width, height));
            ret.setPoints(sp);
            // The config gets a size hint of one sixth of the shorter image side; for example,
            // 1200x900 gives 150.
            mConfig.initConfig(ret, Math.min(width, height) / 6);
        }
        return ret;

    }

    /**
     * 获取涂鸦点列表
     *
     * @return 点坐标列表
     */
    public ArrayList<PointInfo> getPointList() {
        // Returns the live list, so changes made by the caller alter this item's stroke.
        return mPointList;
    }

    public void painting(float x, float y, float pressure, long delta) {
        mPointList.add(new PointInfo(x, y, pressure, delta));
    }

    public void readFromParcel(Parcel in) {
        mConfig = in.readParcelable(DoodleConfig.class.getClassLoader());
        ArrayList<PointInfo> temp = in.createTypedArrayList(PointInfo.CREATOR);
        mPointList.addAll(temp);

    }

    public void setConfig(DoodleConfig config) {
        mConfig = config;
    }

    public void setPointList(List<PointInfo> list) {
        mPointList.clear();
        if (list != null)
            mPointList.addAll(list);
    }

    public void startPaint(float x, float y, float pressure, long delta) {
        mPointList.clear();
        mPointList.add(new PointInfo(x, y, pressure, delta));
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mConfig, flags);
        dest.writeTypedList(mPointList);
    }

    public static final Creator<DoodleItem> CREATOR = new Creator<DoodleItem>() {
        @Override
        public DoodleItem createFromParcel(Parcel source) {
            return new DoodleItem(source);
        }

        @Override
        public DoodleItem[] newArray(int size) {
            return new DoodleItem[size];
        }
    };

    protected DoodleItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
