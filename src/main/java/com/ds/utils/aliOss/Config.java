package com.ds.utils.aliOss;

/**
 * OSS settings shared by the upload bridges.
 */
public class Config {
    /** The bucket uploads go to; set by AliOss.initOss from the game. */
    public static String BUCKET_NAME = "";
    /** The OSS service the upload client talks to. */
    public static String ENDPOINT = "https://oss-cn-shanghai.aliyuncs.com";
}
