/* Stand-in for previewlibrary's GPreviewBuilder (not served from Maven Central): the indicator kinds. */
package com.previewlibrary;

public class GPreviewBuilder {
    /** How a preview shows its position: Bezier dots or "n/total". */
    public enum IndicatorType {
        Dot, Number
    }
}
