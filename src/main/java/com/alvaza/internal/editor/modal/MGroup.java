/*
 * Groups VisualM children into one composite visual item. An ordered list and a handle-id index
 * are kept in step. refreshTimeline lays the children out on the group's timeline and mirrors
 * their native handles into native array 7, with detached children in array 8. Removed children
 * build up in removedChildren until setEnabledFlag clears them. Grouping behaviour such as
 * collapse, mute, lock and auto-release is set through bits in the flag word inherited from M.
 * Parcelling writes M's state, then a Bundle of children, then the fixed aspect ratio.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {
    public static final Creator<MGroup> CREATOR = new Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel source) {
            return new MGroup(source);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };

    /**
     * The list gives display and timeline order, and childrenById answers lookups by handle id.
     * Every insert and removal updates both.
     */
    private ArrayList<VisualM> children = new ArrayList<>();

    private SparseArray<VisualM> childrenById = new SparseArray<>();

    /**
     * Detached children are kept here so that refreshTimeline can publish their handles to native
     * array 8.
     */
    private ArrayList<VisualM> removedChildren = new ArrayList<>();

    /**
     * This is set by setRects or setRectsF, and nothing in this class clears it. Once set,
     * refreshEnhance stops resetting the region to the full screen.
     */
    private boolean hasExplicitRect;

    private float fixedAspectRatio = 0f;// 自定义宽高比


    private List<KeyFrame> keyFrames;

    private MGroup(Parcel source) {
        readFromParcel(source);
    }

    private MGroup(MGroup other) {
        super(other);
        // Each clone is inserted without a timeline refresh, and one refresh runs after the loop.
        for (int i = 0; i < other.children.size(); ++i) {
            VisualM child = (VisualM) other.children.get(i).clone_2();
            insertChild(child, children.size(), false, false);
        }

        refreshTimeline();
    }

    /**
     * 构造
     *
     * @param children 素材
     */
    public MGroup(final List<VisualM> children) {
        addChildren(children);
    }

    /**
     * 构造
     */
    public MGroup(VisualM... children) {
        List<VisualM> sub = new ArrayList<>(children.length);
        Collections.addAll(sub, children);
        addChildren(sub);
        // Unlike the List constructor, this one also resets the angle to 0.
        setAngle(0);
    }

    private void refreshTimeline() {
        // Both native arrays are rebuilt from scratch on every call.
        native_removeArrayData(7);
        int fullDuration = 0;
        for (VisualM child : children) {
            // && binds tighter than ||. A child that is already touched, or has no range (start
            // and end both ≤ 0), is placed end to end and stays touched afterwards. Others keep
            // their range and only extend the total. For example, an unset A of 3000 gives 0–3000,
            // a fixed B at 5000–8000 raises the total to 8000, and an unset C of 2000 then gets
            // 8000–10000.
            if (child.touched || child.getTimelineStart() <= 0 && child.getTimelineEnd() <= 0) {
                child.setTimelineRange(fullDuration, fullDuration + child.getDuration());
                child.touched = true;
                fullDuration += child.getDuration();
            } else {
                fullDuration = Math.max(fullDuration, child.getTimelineEnd());
                if (child.getTimelineEnd() <= 0) {
                    fullDuration = Math.max(fullDuration, child.getTimelineStart() + child.getDuration());
                }
            }

            native_setArrayData(7, -1, child.m_lNativeHandle);
        }
        setFullDuration(fullDuration);
        native_removeArrayData(8);
        for (M item : removedChildren) {
            native_setArrayData(8, -1, item.m_lNativeHandle);
        }

    }

    private synchronized boolean insertChild(VisualM child, int index, boolean refreshTimeline, boolean disableChild) {
        // A child is rejected if it is null, has a handle id already present, belongs to another
        // group, or is this group.
        if (child == null // don't insert null items
                || childrenById.get(child.getHandleId()) != null // don't insert duplicates
                || child.getGroup() != null // don't insert items that already in another group
                || child == this) { // don't insert self;
            return false;
        }
        // The index is clamped, so -3 becomes 0 and 99 with two children becomes 2.
        index = Math.min(Math.max(0, index), children.size());
        children.add(index, child);
        childrenById.put(child.getHandleId(), child);
        if (child instanceof MGroup) {
            // A group nested inside a collapsed group is marked expanded.
            if (isCollapsed()) ((MGroup) child).setExpanded(true);
        }
        child.setGroup(this);
        if (refreshTimeline)
            refreshTimeline();
        // When a child is disabled, it is recorded as a child change (4) against this group.
        // Otherwise the whole child is marked dirty.
        if (disableChild) {
            child.setEnabledFlag(false);
            changeTracker.markChildChanged(4L, child.getHandleId());
        } else {
            child.markDirty();
        }
        return true;
    }

    private void addChildren(List<VisualM> list) {
        if (list != null)
            for (int i = 0; i < list.size(); i++) {
                VisualM item = list.get(i);
                // The timeline is refreshed only after the last item. A collapsed nested group
                // collapses this group.
                insertChild(item, children.size(), i == list.size() - 1, false);
                if (item instanceof MGroup && ((MGroup) item).isCollapsed()) {
                    setCollapsed(true);
                }
            }
        // The group is locked even when the list is null or empty.
        setLocked2(true);
        super.setLocked(true, false);
    }

    private synchronized void removeAllChildren(boolean recordChange) {
        for (VisualM child : children) {
            child.setGroup(null);
        }
        // Every detached child goes to removedChildren. Native array 8 is only updated at the next
        // refreshTimeline.
        for (int i = 0; i < childrenById.size(); ++i) {
            VisualM child = childrenById.valueAt(i);
            removedChildren.add(child);
            child.setGroup(null);
        }
        if (recordChange) {
            changeTracker.markChanged(5L);
        }
        children.clear();
        childrenById.clear();
        setFullDuration(0);
        native_removeArrayData(7);
    }

    public void refreshPlacement() {
        // All children are detached and recorded as change 5.
        removeAllChildren(true);
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isCollapsed() {
        return hasFlag(1024L);
    }

    public void resetNativeState() {
        resetNative(2);
    }

    public VisualM findChildById(int id, boolean deep) {
        VisualM m = childrenById.get(id);
        // The deep search runs only when a direct lookup misses. It recurses depth first into
        // nested groups and returns the first match.
        if (m == null && deep) {
            for (VisualM item : children) {
                if (item instanceof MGroup) {
                    VisualM child = ((MGroup) item).findChildById(id, deep);
                    if (child != null) {
                        return child;
                    }
                }
            }
        } else {
            return m;
        }
        return null;
    }


    @Override
    public  void refreshEnhance(int screenWidth, int screenHeight, EnhanceVideoEditor editor) {
        // Children are refreshed first. The group's size falls back to the screen size while
        // either raw dimension is 0, with width in the high word and height in the low word.
        for (VisualM child : children) {
            child.refreshEnhance(screenWidth, screenHeight, editor);
        }
        if (getRawHeight() == 0 || getRawWidth() == 0) {
            //first value is width, second value is height
            setHighWord(screenWidth);
            setLowWord(screenHeight);
        }
        if (!hasExplicitRect) {
            setRegion(new Rect(0, 0, screenWidth, screenHeight));
        }
        super.refreshEnhance(screenWidth, screenHeight, editor);

    }

    @Override
    public void setRects(Rect dest, Rect src) {
        super.setRects(dest, src);
        hasExplicitRect = true;
    }

    @Override
    public void setRectsF(RectF dest, RectF src) {
        super.setRectsF(dest, src);
        hasExplicitRect = true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The class loader lets the Bundle recreate VisualM subclasses. The read order must match
        // writeToParcel: M's state, then the Bundle, then the float.
        Bundle bundle = new Bundle(MGroup.class.getClassLoader());
        bundle.readFromParcel(in);
        List<VisualM> vms = bundle.getParcelableArrayList("child");
        removeAllChildren(false);
        if (vms != null)
            for (int i = 0; i < vms.size(); ++i) {
                VisualM child = vms.get(i);
                int size = vms.size();
                // Children go through addChild, so each one is disabled on insert, and only the
                // last insert refreshes the timeline.
                addChild(child, (i == size - 1));
            }
        bundle.clear();
        fixedAspectRatio = in.readFloat();
    }

    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    public boolean addChildBefore(VisualM child, VisualM before) {
        return addChildBefore(child, before, true);
    }

    public boolean addChildBefore(VisualM child, VisualM before, boolean refreshTimeline) {
        int idx = children.size();
        // If before is null or not in this group, the child is appended. Children inserted this
        // way are always disabled.
        if (before != null) {
            VisualM temp = childrenById.get(before.getHandleId());
            if (temp != null) {
                int index = children.indexOf(temp);
                if (index >= 0) idx = index;
            }
        }
        return insertChild(child, idx, refreshTimeline, true);
    }

    public boolean addChild(VisualM child, boolean refreshTimeline) {
        return addChildBefore(child, null, refreshTimeline);
    }

    /**
     * 设置关键帧
     */
    public MGroup setKeyFrames(List<KeyFrame> newKeyFrames) {
        if (null == keyFrames) {
            keyFrames = new ArrayList<>();
        } else {
            keyFrames.clear();
        }
        if (null != newKeyFrames) {
            keyFrames.addAll(newKeyFrames);
        }

        // The key frames are serialised as a count followed by each frame and stored as one byte
        // blob. An empty or null list stores null.
        if (keyFrames.size() > 0) {
            ParcelWriter writer = ParcelWriter.obtain();
            writer.writeInt(keyFrames.size());
            for (int i = 0; i < keyFrames.size(); i++) {
                KeyFrame keyFrame = keyFrames.get(i);
                keyFrame.writeTo(writer);
            }
            native_setData(65542, writer.marshall());
            writer.recycle();
        } else {
            native_setData(65542, null);
        }
        changeTracker.markChanged(1L);
        return this;
    }


    @Override
    public synchronized MGroup setEnabledFlag(final boolean enabled) {
        // Every child is disabled whatever the argument is. After the group's own flag is set, the
        // pending removals in array 8 and removedChildren are cleared.
        for (VisualM child : children) {
            child.setEnabledFlag(false);
        }
        super.setEnabledFlag(enabled);
        native_removeArrayData(8);
        removedChildren.clear();
        return this;
    }

    public void setFixedAspectRatio(float w_h) {
        this.fixedAspectRatio = w_h;
    }

    @Override
    public void setCropRect(Rect src, Rect dest) {
        super.setCropRect(src, dest);
    }

    public synchronized boolean removeChild(VisualM child) {
        if (child == null) return false;
        // The instance stored in this group is what gets removed, found by handle id. That child
        // is fully marked dirty and detached. refreshTimeline then publishes it in array 8, and
        // the removal is recorded as change 5.
        VisualM findChild = childrenById.get(child.getHandleId());
        if (findChild != null) {
            childrenById.remove(child.getHandleId());
            children.remove(findChild);
            removedChildren.add(findChild);
            findChild.changeTracker.markAllChanged();
            findChild.setGroup(null);
            refreshTimeline();
            changeTracker.markChildChanged(5L, child.getHandleId());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean setTimelineRange(int timelineStart, int timelineEnd) {
        // Children are re-laid out first, so the group's own range is set against the current
        // total.
        refreshTimeline();
        return super.setTimelineRange(timelineStart, timelineEnd);
    }

    @Override
    public M clone_2() {
        return new MGroup(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return clone_2();
    }

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    public float getDisAspectRatio(float defaultRatio) {
        float aspectRatio = super.getDisAspectRatio(defaultRatio);
        // Float.compare with NaN returns 0 only when the value is NaN, so this accepts any stored
        // ratio that is non-zero and not NaN.
        if (aspectRatio != 0 && Float.compare(aspectRatio, Float.NaN) != 0) { // 之前有设置过宽高比
            return aspectRatio;
        } else {
            // The fallbacks, in order, are: the only child's ratio, then fixedAspectRatio if
            // positive, then a ratio computed over all children.
            if (children.size() == 1) {
                return children.get(0).getDisAspectRatio(defaultRatio);
            } else if (fixedAspectRatio > 0) {
                return fixedAspectRatio;
            } else {
                ArrayList<Sized> vlist = new ArrayList<>(children);
                return EnhanceVideoEditor.computeAspectRatio(vlist, null, defaultRatio, 640, false, false);
            }
        }
    }

    /**
     * Flag 0x8000000: every child shows the same source file.
     */
    public void setSameSource(boolean enabled) {
        if (enabled) {
            addFlags(0x8000000L);
        } else {
            removeFlags(0x8000000L);
        }
    }

    /**
     * Flag 0x10000000: the native side releases the children with the group.
     */
    public MGroup setAutoRelease(boolean enabled) {
        if (enabled) {
            addFlags(0x10000000L);
        } else {
            removeFlags(0x10000000L);
        }
        return this;
    }

    public void setExpanded(boolean expanded) {
        if (expanded) addFlags(8192L);
        else removeFlags(8192L);
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed) addFlags(1024L);
        else removeFlags(1024L);
    }

    public VisualM findChild(int handleID) {
        // Unlike findChildById, this always searches nested groups, testing each child before
        // descending into it.
        for (VisualM m : children) {
            if (m.getHandleId() == handleID) {
                return m;
            } else if (m instanceof MGroup) {
                VisualM found = ((MGroup) m).findChild(handleID);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 静音
     */
    public void setMuted(final boolean mute) {
        if (mute) addFlags(4096L);
        else removeFlags(4096L);
    }

    /**
     * 锁定
     */
    public MGroup setLocked2(boolean value) {
        if (value) addFlags(8L);
        else removeFlags(8L);
        return this;
    }

    public VisualM getChild(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid child index "
                    + index + ", size is " + getChildCount());
        }
        return (VisualM) children.get(index);
    }

    @Override
    public void release() {
        // The children are detached without recording a change before the native record is
        // released.
        removeAllChildren(false);
        super.release();
    }

    @Override
    public void markDirty() {
        super.markDirty();
        for (VisualM child : children) {
            child.markDirty();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(), getMediaPath(), getChildCount());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        // Each child is written by its own writeToParcel under the key "child", which
        // readFromParcel reads back.
        bundle.putParcelableArrayList("child", children);
        bundle.writeToParcel(dest, flags);
        bundle.clear();
        dest.writeFloat(fixedAspectRatio);
    }
}
