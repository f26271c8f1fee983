/*
 * Adapts an MGroup to VisualCallback so that caption visuals become children of the group. Adding
 * and removing also set the group's enabled flag from the last boolean argument, refresh sets it
 * to true, and a null group makes every call a no-op.
 */
package com.alvaza.utils.internal.preview;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class GroupVisualCallback implements VisualCallback {

    private MGroup group;

    public GroupVisualCallback(MGroup group) {
        this.group = group;
    }

    @Override
    public boolean addVisual(VisualM visual, VisualM parent, boolean touch, boolean removedFromCEO) {
        if (null != visual && null != group) {
            group.addChild(visual);
            group.setEnabledFlag(removedFromCEO);
        }
        // addVisual always reports false and removeVisual always reports true.
        return false;
    }

    @Override
    public boolean removeVisual(VisualM visual, boolean removeFromCEO) {
        if (null != visual && null != group) {
            group.removeChild(visual);
            group.setEnabledFlag(removeFromCEO);
        }
        return true;
    }

    @Override
    public void refresh() {
        if (null != group) {
            group.setEnabledFlag(true);
        }
    }
}
