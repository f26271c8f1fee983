/*
 * Holds five distinct int request codes, so a result handler can tell the camera, album, edit,
 * selection and storage requests apart.
 */
package com.ds.utils;

public class VideoUtils {

    public static final int CAMERA_REQUEST_CODE = 59001;    //调用系统相机请求码
    public static final int ALBUM_REQUEST_CODE = 59002;     //调用相册请求码
    public static final int EDIT_REQUEST_CODE = 59003;      //视频编辑请求码
    public static final int CAMERA_ALBUM_REQUEST_CODE = 59016;      //视频选择请求码

    public static final int ALBUM_REQUEST_EXPORT_CODE = 59014;     //存储空间

}
