package com.ds.utils.aliOss;

/**
 * OSS settings shared by the upload bridges.
 */
public class Config {
    /** The bucket uploads go to; set by AliOss.initOss from the game. */
    public static String BUCKET_NAME = "";
}
