package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;

/**
 * Tells the receivers of a label (caption) visual that the editor updated its status.
 */
public class LabelStatusUpdatedIntent extends Intent {

    public void setMedia(M label) {
        setAction("label_status_" + System.identityHashCode(label));
    }
}
