package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.BroadcastManager;

import java.util.ArrayList;

/**
 * One text of a CaptionExtObject. Its show rect is a fraction of the caption's box; its font size
 * is in preview pixels at scale 1. It builds the LabelObject that draws it.
 */
public class CaptionItem implements Parcelable {

    public static final Creator<CaptionItem> CREATOR = new Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel in) {
            return new CaptionItem(in);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };

    private String textContent;
    private String hintContent;
    private float fontSize = 60;
    private int vertical;
    private int angle;
    private boolean mask;
    private RectF showRect = new RectF(0, 0, 1, 1);
    private transient LabelObject labelObject;
    private transient RectF labelRect;

    public CaptionItem() {
    }

    protected CaptionItem(Parcel in) {
        textContent = in.readString();
        hintContent = in.readString();
        fontSize = in.readFloat();
        vertical = in.readInt();
        angle = in.readInt();
        mask = in.readByte() == 1;
        showRect = in.readParcelable(RectF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textContent);
        dest.writeString(hintContent);
        dest.writeFloat(fontSize);
        dest.writeInt(vertical);
        dest.writeInt(angle);
        dest.writeByte((byte) (mask ? 1 : 0));
        dest.writeParcelable(showRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A copy of the values, without the built label.
     */
    public CaptionItem copy() {
        CaptionItem copy = new CaptionItem();
        copy.textContent = textContent;
        copy.hintContent = hintContent;
        copy.fontSize = fontSize;
        copy.vertical = vertical;
        copy.angle = angle;
        copy.mask = mask;
        copy.showRect = new RectF(showRect);
        return copy;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * Shown while the text is empty.
     */
    public String getHintContent() {
        return hintContent;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * 0 for horizontal text; otherwise each line is a column.
     */
    public int getVertical() {
        return vertical;
    }

    public boolean isMask() {
        return mask;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    /**
     * A new list each call, for the caller to add the caption's animations to; an item has no
     * effects of its own.
     */
    public ArrayList<VisualM.EffectParams> getFilterList() {
        return new ArrayList<>();
    }

    private String shownText() {
        return TextUtils.isEmpty(textContent) ? hintContent : textContent;
    }

    /**
     * The label for this item in rect (preview pixels) from start to end (seconds). With needAsync
     * a new label is made, otherwise the last one is updated. With autoSize the text wraps at the
     * rect's width and takes the height it needs; otherwise it is fitted into the rect.
     */
    public LabelObject getLabelObject(float start, float end, RectF rect, boolean autoSize, boolean needAsync) {
        if (needAsync || labelObject == null) {
            labelObject = new LabelObject();
        }
        labelRect = new RectF(rect);
        labelObject.setText(shownText());
        labelObject.setFontSize(fontSize);
        labelObject.setBounds(Math.round(rect.width()), autoSize ? 0 : Math.round(rect.height()));
        labelObject.setTimelineRange(MiscUtils.s2ms(start), MiscUtils.s2ms(end));
        return labelObject;
    }

    /**
     * The text's size at scale, as fractions of the parent's width and height; null without text
     * or parent size.
     */
    public float[] getSize(float scale, int parentWidth, int parentHeight) {
        String text = shownText();
        if (TextUtils.isEmpty(text) || parentWidth <= 0 || parentHeight <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize * scale);
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float longest = 0;
        int mostChars = 0;
        for (String line : lines) {
            longest = Math.max(longest, paint.measureText(line));
            mostChars = Math.max(mostChars, line.length());
        }
        float width = vertical == 0 ? longest : lineHeight * lines.length;
        float height = vertical == 0 ? lineHeight * lines.length : lineHeight * mostChars;
        return new float[]{width / parentWidth, height / parentHeight};
    }

    /**
     * Sizes the caption box to the text at scale, keeping its top-left corner; the item then takes
     * the whole box. Without text the box comes back unchanged.
     *
     * @return the new box (fractions of the parent)
     */
    public RectF refreshSize(RectF box, float scale, int parentWidth, int parentHeight) {
        float[] size = getSize(scale, parentWidth, parentHeight);
        if (size == null) {
            return box;
        }
        showRect = new RectF(0, 0, 1, 1);
        return new RectF(box.left, box.top, box.left + size[0], box.top + size[1]);
    }

    /**
     * Fits the font size so that the text fills the last label's rect.
     *
     * @return false when no label was made yet or there is no text
     */
    public boolean refreshFontSize() {
        if (labelRect == null || labelRect.isEmpty()) {
            return false;
        }
        float[] size = getSize(1, Math.round(labelRect.width()), Math.round(labelRect.height()));
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return false;
        }
        fontSize /= Math.max(size[0], size[1]);
        if (labelObject != null) {
            labelObject.setFontSize(fontSize);
        }
        return true;
    }

    /**
     * Registers receiver for the status updates of the last label made.
     *
     * @return the broadcast action it is registered for; null when no label was made yet
     */
    public String registered(BroadcastReceiver receiver) {
        if (labelObject == null) {
            return null;
        }
        LabelStatusUpdatedIntent intent = new LabelStatusUpdatedIntent();
        intent.setMedia(labelObject);
        BroadcastManager.getInstance().registerReceiver(receiver, new IntentFilter(intent.getAction()));
        return intent.getAction();
    }
}
