/*
 * Describes one SVGA asset: its path, plus the text and image substitutions to apply to it.
 */
package com.ds.bean;

import java.util.Map;

public class SvgaDicBean {

    /**
     * Text entries: an outer key maps to an inner map of string settings. The map is null until
     * setTextDic is called.
     */
    private Map<String, Map<String, String>> textDic;

    private String path;

    private Map<String, String> imgDic;

    public void setImgDic(Map<String, String> imgDic) {
        this.imgDic = imgDic;
    }

    public Map<String, Map<String, String>> getTextDic() {
        return textDic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getImgDic() {
        return imgDic;
    }

    public void setTextDic(Map<String, Map<String, String>> textDic) {
        this.textDic = textDic;
    }
}
