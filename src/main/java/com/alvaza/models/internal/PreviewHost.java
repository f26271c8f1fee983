package com.alvaza.models.internal;

/**
 * What shows the preview and redraws it on refresh().
 */
public interface PreviewHost {
    void refresh();
}
