/*
 * Models a visual item that mixes a media path or a group with a main picture, keyed by a mix mode
 * that shares one array long with a sub mode. One constructor takes a raw value. Another attaches
 * a group by native handle next to a placeholder "Main_Picture" image. The path constructors apply
 * checks that depend on the mode. The copy constructor shares mainPicture and mixGroup rather than
 * duplicating them; both are parceled behind presence bytes and detached from native slots on
 * release.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.BlendParameters;

public class BlendVisualM extends VisualM {
    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {
        public BlendVisualM createFromParcel(Parcel parcel) {
            BlendVisualM object = new BlendVisualM();
            object.readFromParcel(parcel);
            return object;
        }

        public BlendVisualM[] newArray(int n2) {
            return new BlendVisualM[n2];
        }
    };
    private ImageObject mainPicture;
    private MGroup mixGroup;

    private BlendVisualM() {
    }

    public BlendVisualM(int val, int mode) {
        this.setRawData(val, (byte[])null);
        this.setMixMode(mode);
        this.setMixSubMode(0);
    }

    /**
     * The group must be top-level. Its timeline is reset to 0..0 and any SEO children lose
     * auto-fit before both handles are attached at slot 2, indexes 1 and 2.
     */
    public BlendVisualM(int mixMode, MGroup mixGroup) {
        if (mixGroup == null) {
            throw new NullPointerException("Blend mix group  is null");
        }
        if (mixGroup.getGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }
        this.setFullDuration(0);
        this.setHighWord(0);
        this.setLowWord(0);
        this.setMixMode(mixMode);
        this.setMixSubMode(0);
        this.addPath((String)null);
        this.mainPicture = new ImageObject();
        this.mainPicture.addPath("Main_Picture");
        this.mixGroup = mixGroup;
        mixGroup.setTimelineRange(0, 0);
        for (int i = 0; i < mixGroup.getChildCount(); ++i) {
            VisualM visualM = mixGroup.getChild(i);
            if (!(visualM instanceof SEO)) continue;
            SEO sEO = (SEO)visualM;
            sEO.setAutoFit(false);
        }
        this.native_setArrayData(2, 1, this.mainPicture == null ? 0L : this.mainPicture.m_lNativeHandle);
        this.native_setArrayData(2, 2, this.mixGroup != null ? this.mixGroup.m_lNativeHandle : 0L);
    }

    public BlendVisualM(BlendVisualM blendVisualM) {
        super(blendVisualM);
        this.mainPicture = blendVisualM.mainPicture;
        this.mixGroup = blendVisualM.mixGroup;
    }

    public BlendVisualM(String string, int n, int n2, int n3) {
        this(string, n, n2, n3, 2, null);
    }

    public BlendVisualM(String string, int n, int n2, int n3, int n4) {
        this(string, n, n2, n3, n4, null);
    }

    /**
     * Modes 4 and 5 need a second timed path: string2 if given, otherwise the main path with sub
     * mode 1, and with neither it throws. Other modes need at least one of the two paths. A null
     * main path gets the placeholder image.
     */
    public BlendVisualM(String string, int n, int n2, int n3, int n4, String string2) {
        this.setFullDuration(n);
        this.setHighWord(n2);
        this.setLowWord(n3);
        this.setMixMode(n4);
        this.setMixSubMode(0);
        this.addPath(string);
        if (string == null) {
            this.mainPicture = new ImageObject();
            this.mainPicture.addPath("Main_Picture");
        }
        if (n4 == 4 || n4 == 5) {
            if (string2 != null) {
                this.addTimedPath(1, 0L, string2);
            } else if (string != null) {
                this.addTimedPath(1, 0L, string);
                // Has an effect only in mode 4, because setMixSubMode ignores other modes.
                this.setMixSubMode(1);
            } else {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        } else if (string == null && string2 == null) {
            throw new IllegalArgumentException("Mix media path invalid.");
        }
    }

    // mix mode lives in the low 32 bits of slot 3
    private void setMixMode(int n) {
        // For example, a slot value of 0x0000000100000002 with mode 5 becomes 0x0000000100000005,
        // keeping the sub mode.
        this.setArrayLong(3, this.getArrayLong(3) & ~0xFFFFFFFFL | (long)n);
    }

    public int getMixMode() {
        // The cast keeps the low 32 bits and drops the sub mode.
        return (int)this.getArrayLong(3);
    }

    @Deprecated
    public VisualM setBlendParameters(BlendParameters blendParameters) {
        return this;
    }

    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Presence bytes are read in writeToParcel's order: picture first, then group.
        if (parcel.readByte() == 1) {
            this.mainPicture = parcel.readParcelable(ImageObject.class.getClassLoader());
        }
        if (parcel.readByte() == 1) {
            this.mixGroup = parcel.readParcelable(MGroup.class.getClassLoader());
        }
    }

    @Override
    public boolean setClipRange(int n, int n2) {
        // Mode 0x10000 does not allow a clip range.
        if (this.getMixMode() == 0x10000) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setClipRange(n, n2);
    }

    public boolean setTimelineRange(int n, int n2) {
        // Throws only when both ends are positive and the end comes before the start. For example,
        // (5000, 3000) throws but (0, 3000) passes.
        if (n2 > 0 && n > 0 && n2 - n < 0) {
            throw new IllegalArgumentException("Timeline range invalid!");
        }
        return super.setTimelineRange(n, n2);
    }

    public boolean setMainEffect(int n, EffectParams effectParams) {
        // Only items that hold a placeholder picture accept a main effect; multi-pass is turned
        // off first.
        if (this.mainPicture != null) {
            this.mainPicture.setMultiPass(false);
            this.mainPicture.setEffectType(n, effectParams);
            return true;
        }
        return false;
    }

    @Override
    public M clone_2() {
        return new BlendVisualM(this);
    }

    @Override
    protected int getType() {
        return 6;
    }

    public void setFullDuration(int n) {
        super.setFullDuration(n);
    }

    public void setFlag16(boolean bl) {
        if (bl) {
            this.addFlags(16L);
        } else {
            this.removeFlags(16L);
        }
    }

    // sub mode lives in the high 32 bits of slot 3
    public void setMixSubMode(int n) {
        if (this.getMixMode() == 4) {
            // Keeps the low 32-bit mode and replaces the high half, so sub mode 1 gives
            // 0x0000000100000004. Calls made before the mode is 4 are ignored, which is why the
            // constructors set the mode first.
            this.setArrayLong(3, this.getArrayLong(3) & 0xFFFFFFFFL | (long)n << 32);
        }
    }

    public void release() {
        this.mainPicture = null;
        this.mixGroup = null;
        // Clears the same two native entries that the group constructor set.
        this.native_setArrayData(2, 1, 0L);
        this.native_setArrayData(2, 2, 0L);
        super.release();
    }

    public void setColorKey(int n) {
        // Only mode 8 takes the key, as effect type 0, with n also passed to the EffectParams
        // constructor.
        if (this.getMixMode() == 8) {
            this.setEffectType(0, new EffectParams(n).setInt("colorKey", n));
        }
    }

    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        if (this.mainPicture != null) {
            parcel.writeByte((byte)1);
            parcel.writeParcelable(this.mainPicture, n);
        } else {
            parcel.writeByte((byte)0);
        }
        if (this.mixGroup != null) {
            parcel.writeByte((byte)1);
            parcel.writeParcelable(this.mixGroup, n);
        } else {
            parcel.writeByte((byte)0);
        }
    }
}
