package com.dalrivio.api.manager;

/**
 * Which of the editor's features the UI offers.
 */
public class UIConfiguration {
    /**
     * Whether titling (captions) and special effects are enabled; when false, an export leaves
     * the draft's captions and effects out.
     */
    public boolean enableTitlingAndSpecialEffectOuter = true;
}
