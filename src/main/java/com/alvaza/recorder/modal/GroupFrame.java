/*
 * Combines several preview frames into one. createGroup gathers their internal visuals into an
 * MGroup, wraps it, and makes itself each child's parent so getGroup reaches it. refreshLayout
 * marks the group dirty on the preview handler's thread.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupFrame extends PreviewFrame {

    protected GroupFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
        super(internalFrame, previewUtil);
        setMirror(false);
    }

    /**
     * Children are grouped in argument order. With no frames the group is built from an empty
     * list.
     */
    public static GroupFrame createGroup(RecorderPreviewUtil previewUtil, PreviewFrame... frames) {
        List<VisualM> frameList = new ArrayList<>();
        for (PreviewFrame frame : frames) {
            frameList.add(frame.getInternalFrame());
        }

        VisualM internalFrame = new MGroup(frameList);

        GroupFrame result = new GroupFrame(internalFrame, previewUtil);

        for (PreviewFrame frame : frames) {
            frame.setParent(result);
        }

        return result;
    }


    public GroupFrame refreshLayout() {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (internalFrame instanceof MGroup) {
                    ((MGroup) internalFrame).markDirty();
                }
            }
        });
        return this;
    }


}
