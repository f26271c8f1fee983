/*
 * Shared base for shader-driven transitions between two groups. The constructor binds both groups,
 * encodes the shader params into native data under one key, and records the shader type, whose
 * first entry pushFirstParam sends under another key. canAdjust lays out both visuals with MOVE
 * animation at the current easing and sends that type again. refreshEnhance resets the region to
 * the full frame, and the type list is written to and read from a Parcel after the base state.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 转场效果，继承此类，自定义转场
 */
public abstract class TCustomShaderBase extends TransitionVisual {
    /**
     * Shader types, newest first; pushFirstParam sends only entry 0.
     */
    private List<Integer> params = new ArrayList<>();
    protected TCustomShaderBase() {
    }

    protected TCustomShaderBase(MGroup first, MGroup second, int shaderType, int transitionDuration) {
        this(first, second, shaderType, null, transitionDuration);
    }

    /**
     * @param first             第一组的分组内容
     * @param second            第二组的分组内容
     * @param shaderType        转场样式的编号
     * @param shaderParams      用于调节转场效果的配置
     * @param transitionDuration 转场的时长
     */
    protected TCustomShaderBase(MGroup first, MGroup second, int shaderType, VisualM.EffectParams shaderParams,
                                int transitionDuration) {
        super(first, second);
        // The duration is set before addParam, whose encoding copies the transitionDuration field
        // into the params index.
        setTransitionDuration(transitionDuration);
        setVisuals(first, second);
        bindVisuals(first, second);
        addParam(shaderType, shaderParams);
        setFlagEnabled(true);
        // Default easing for canAdjust; subclass constructors may overwrite it after super
        // returns, as the direction transitions do.
        easing = VisualM.Interpolation.LINER;
    }

    /**
     * Writes one entry to writer: the type (negatives become 0) only when not resetting, then the
     * params with their index set to transitionDuration. A null params is replaced by a default
     * instance. Returns the type unclamped, so -1 is stored as -1.
     */
    private int encodeParam(int type, VisualM.EffectParams params, ParcelWriter writer, boolean reset) {
        if (!reset) {
            writer.writeInt(type < 0 ? 0 : type);
        }
        if (params == null) {
            params = new VisualM.EffectParams();
        }
        params.setIndex(transitionDuration);
        params.writeTo(writer);
        return type;
    }

    /**
     * Builds the buffer for native key 65537. On reset it clears that key and encodes into an
     * empty writer; otherwise it loads the existing bytes first, so the new entry is appended. The
     * finally block writes the buffer back and recycles the writer even if encoding throws.
     */
    private int syncNative(int type, VisualM.EffectParams params, boolean reset) {
        final ParcelWriter writer = ParcelWriter.obtain();
        try {
            if (reset) {
                native_setData(65537, null);
            } else {
                final byte[] data = native_getByteArray(65537);
                if (data != null && data.length > 0) {
                    writer.unmarshall(data, 0, data.length);
                }
            }
            return encodeParam(type, params, writer, reset);
        } finally {
            native_setData(65537, writer.marshall());
            writer.recycle();
        }
    }

    /**
     * 更新范围，并把区域重置为整个画面
     */
    @Override
    public synchronized void refreshEnhance(int width, int height, EnhanceVideoEditor videoEditor) {
        super.refreshEnhance(width, height, videoEditor);
        // A new frame size resets the region to the full frame.
        setRects(new Rect(0, 0, getHighWord(), getLowWord()), null);
    }

    protected void addParam(int type, VisualM.EffectParams params) {
        // Always resets, so the native buffer holds only this call's params, and type becomes the
        // first list entry before it is pushed.
        storeParam(type, params, true);
        pushFirstParam();
    }

    protected void storeParam(int type, VisualM.EffectParams params, boolean reset) {
        final int paramType = syncNative(type, params, reset);
        // Only a reset records the type; an appending call changes native data alone.
        if (reset) {
            this.params.add(0, paramType);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The stored types follow the base state, as writeToParcel writes them, so pushFirstParam
        // sends the same type again.
        super.readFromParcel(in);
        // readList appends, so an instance freshly made by CREATOR ends up with the same list it
        // wrote.
        in.readList(params, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(params);
    }

    @Override
    protected boolean canAdjust(EnhanceVideoEditor editor) {
        getFirstVisual().setAnimation(VisualM.AnimationType.MOVE, easing);

        Rect contentRect = getFirst(true).getFrameRect();
        if (contentRect.isEmpty())
            contentRect = getFirst(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getFirstVisual().setOffset(0, 0);
        getFirstVisual().setRects(contentRect, null);

        getSecondVisual().setAnimation(VisualM.AnimationType.MOVE, easing);

        contentRect = getSecond(true).getContentRect();
        if (contentRect.isEmpty())
            contentRect.set(0, 0, getHighWord(), getLowWord());

        getSecondVisual().setRects(contentRect, null);
        getSecondVisual().setOffset(0, 0);
        // Sends the first type again after the layout, for example 3 for a direction transition,
        // or 0 if the list is empty.
        pushFirstParam();
        return true;
    }

    @Override
    public void setAutoAdjust(boolean reset) {
        super.setAutoAdjust(reset);
    }

    protected void setFlagEnabled(boolean enabled) {
        if (enabled) {
            addFlags(512L);
        } else {
            removeFlags(512L);
        }
    }

    protected void pushFirstParam() {
        native_setData(4, params.size() > 0 ? params.get(0) : 0L);
    }
}
