/*
 * Builds a timed list of AnimationEffects over a window given in seconds, alternating fixed
 * segment entries that carry 0 with gap entries that carry a random value. The random values are
 * generated once per EffectResourceStore and written back to it. Later calls with the same store
 * read that array and reuse the same sequence instead of drawing new values.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SegmentEffectBuilder implements EffectAnimations.EffectAnimator {

    private int segmentLength;
    private int gapLength;
    /**
     * Static but reassigned by every constructor, so all instances share whichever Random was
     * created last.
     */
    private static Random random;

    public SegmentEffectBuilder() {
        this.segmentLength = 100;//ms
        this.gapLength = 200;
        random = new Random();
    }

    @Override
    public List<AnimationEffects> animate(float beginSecond, float endSecond, EffectResourceStore store) {
        List<AnimationEffects> segment = new ArrayList<>();
        // Seconds are truncated to whole milliseconds, e.g. 1.2345 s becomes 1234 ms.
        int endMs = (int) (endSecond * 1000);
        int startMs = (int) (beginSecond * 1000);
        int total = endMs - startMs;
        short[] randomEvenCount = null;
        try {
            Object cache = null;
            if (store != null) {
                cache = store.getData();
            }
            if (cache != null) {
                randomEvenCount = (short[]) cache;
            }
        } catch (Exception e) {
            // unusable cached data, generate new values below
        }
        if (randomEvenCount == null) {//生成新的
            // One value per 300 ms segment-plus-gap period: a 1000 ms window gives 3 values, and a
            // window under 300 ms returns an empty list.
            int n = total / (segmentLength + gapLength);
            if (n <= 0)
                return segment;
            randomEvenCount = new short[n];
            for (int ii = 0; ii < randomEvenCount.length; ++ii) {
                randomEvenCount[ii] = nextSegmentValue();
            }
            if (store != null) {//设置缓存
                store.setData(randomEvenCount);
            }
        }

        int cur = startMs;
        // A cached array may not fit this window, so the loop stops at the array's end or at
        // endMs, and every entry is clipped to endMs.
        for (int ii = 0; ii < randomEvenCount.length && cur < endMs; ++ii) {

            AnimationEffects ae = new AnimationEffects(65552, 0
                    , cur, Math.min(cur + segmentLength, endMs));
            segment.add(ae);
            cur += segmentLength;
            if (cur >= endMs) {
                break;
            }
            ae = new AnimationEffects(65552, randomEvenCount[ii]
                    , cur, Math.min(cur + gapLength, endMs));
            ae.setSize(gapLength / 2, gapLength / 2);
            segment.add(ae);
            cur += gapLength;
        }
        // Closes the sequence with a final segment; for 0–1000 ms with 3 values the entries run
        // 0–100, 100–300, 300–400, 400–600, 600–700, 700–900, then 900–1000.
        if (randomEvenCount.length > 0 && cur < endMs) {
            AnimationEffects ae = new AnimationEffects(65552, 0
                    , cur, Math.min(cur + segmentLength, endMs));
            segment.add(ae);
        }
        return segment;
    }

    /**
     * Redraws on 0, so values fall in 1..31 and never equal the 0 of segment entries.
     */
    private short nextSegmentValue() {
        short v;
        do {
            v = (short) random.nextInt(32);
        } while (v == 0);
        return v;
    }
}
