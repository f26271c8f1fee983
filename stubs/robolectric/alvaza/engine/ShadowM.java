/*
 * Stand-in for the SDK's native engine behind com.alvaza.internal.editor.modal.M, the base of
 * every media, visual and effect object: the engine keeps each object's data in numbered slots.
 * Here each object has its own slot store, so what is written reads back: scalar slots (ids such
 * as 1 handle id, 2 words, 3 duration, 5/6 clip, 7/8 timeline, 9/10 levels and size, 14-17 rects),
 * byte blobs (paths from id 100, effect and key-frame records from 65537) and arrays of longs
 * (0/1 clip points, 2 references, 3 timed paths, 4 flag words). Nothing is rendered or decoded:
 * asked for an audio's beat times (slot 4096), the store answers that it found none.
 */
package alvaza.engine;

import android.os.Parcel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.alvaza.internal.editor.modal.M", isInAndroidSdk = false)
public class ShadowM {
    private static final AtomicLong handles = new AtomicLong();
    private static final int BEAT_QUERY = 4096;

    @RealObject
    private Object real;
    private final Map<Integer, Long> values = new HashMap<>();
    private final Map<Integer, byte[]> blobs = new HashMap<>();
    private final Map<Integer, List<Long>> arrays = new HashMap<>();

    @Implementation
    protected static void native_init() {
    }

    /** A new store for an object of the given type (slot 0). */
    @Implementation
    protected void native_setup_t(int type) {
        values.put(0, (long) type);
        ReflectionHelpers.setField(real, "m_lNativeHandle", handles.incrementAndGet());
    }

    /** A new store holding a copy of src's slots. */
    @Implementation
    protected void native_setup(@ClassName("com.alvaza.internal.editor.modal.M") Object src) {
        ShadowM from = Shadow.extract(src);
        synchronized (from) {
            values.putAll(from.values);
            for (Map.Entry<Integer, byte[]> blob : from.blobs.entrySet()) {
                blobs.put(blob.getKey(), blob.getValue() == null ? null : blob.getValue().clone());
            }
            for (Map.Entry<Integer, List<Long>> array : from.arrays.entrySet()) {
                arrays.put(array.getKey(), new ArrayList<>(array.getValue()));
            }
        }
        ReflectionHelpers.setField(real, "m_lNativeHandle", handles.incrementAndGet());
    }

    /** Resetting drops what the engine renders from the slots, which is not kept here: the slots stay. */
    @Implementation
    protected int native_reset(int type) {
        return 1;
    }

    @Implementation
    protected synchronized void native_finalize() {
        values.clear();
        blobs.clear();
        arrays.clear();
        ReflectionHelpers.setField(real, "m_lNativeHandle", 0L);
    }

    @Implementation
    protected synchronized void native_setData(int id, long value) {
        values.put(id, value);
    }

    @Implementation
    protected synchronized void native_setData(int id, int value) {
        values.put(id, (long) value);
    }

    @Implementation
    protected synchronized int native_setData(int id, byte[] data) {
        if (id == BEAT_QUERY) {
            Parcel none = Parcel.obtain();
            none.writeInt(0);
            data = none.marshall();
            none.recycle();
        }
        blobs.put(id, data == null ? null : data.clone());
        return 0;
    }

    @Implementation
    protected synchronized long native_getLong(int id) {
        Long value = values.get(id);
        return value == null ? 0 : value;
    }

    @Implementation
    protected synchronized int native_getInteger(int id) {
        return (int) native_getLong(id);
    }

    @Implementation
    protected synchronized byte[] native_getByteArray(int id) {
        byte[] data = blobs.get(id);
        return data == null ? null : data.clone();
    }

    @Implementation
    protected synchronized long native_getArrayData(int id, int offset) {
        List<Long> array = arrays.get(id);
        return array == null || offset < 0 || offset >= array.size() ? 0 : array.get(offset);
    }

    /** Writes at offset, or appends when offset is negative or past the end. */
    @Implementation
    protected synchronized void native_setArrayData(int id, int offset, long value) {
        List<Long> array = arrays.computeIfAbsent(id, key -> new ArrayList<>());
        if (offset < 0 || offset >= array.size()) {
            array.add(value);
        } else {
            array.set(offset, value);
        }
    }

    @Implementation
    protected synchronized int native_removeArrayData(int id) {
        List<Long> array = arrays.remove(id);
        return array == null ? 0 : array.size();
    }

    @Implementation
    protected synchronized int native_getArrayDataSize(int id) {
        List<Long> array = arrays.get(id);
        return array == null ? 0 : array.size();
    }
}
