package com.dalrivio.publik.listener;

public interface PreviewPositionListener {
    /** Called with the preview position in ms. */
    void onGetPosition(int position);
}
