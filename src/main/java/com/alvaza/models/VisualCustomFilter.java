package com.alvaza.models;

import com.alvaza.internal.editor.modal.ShaderParams;

import java.io.Serializable;

/**
 * A custom shader filter to register with the editor; it travels as a broadcast extra.
 */
public class VisualCustomFilter implements Serializable {
    private final ShaderParams filter;

    public VisualCustomFilter(ShaderParams filter) {
        this.filter = filter;
    }

    public ShaderParams getFilterInternl() {
        return filter;
    }
}
