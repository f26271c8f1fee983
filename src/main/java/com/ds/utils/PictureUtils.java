/*
 * Declares fixed codes as public static constants, with no methods or state, so callers compare
 * incoming values against them directly. Every value is different and falls between 19091 and
 * 19127, so a switch over these codes never has two labels for one value. Most are int, but five
 * are String forms of codes, so callers must match the type they compare with: an int 19115 never
 * equals H5_LUYIN.
 */
package com.ds.utils;

public class PictureUtils {

    /**
     * Adding an int literal to the empty string is a constant expression, so this is the
     * compile-time String "19126" and can serve as a case label in a switch on strings.
     */
    public static final String H5_DOWNLOAD_IMG = "" + 19126;
    public static final int H5_CHEXIAOXIAOXI = 19113;        //撤销
    public static final int H5_SHARE = 19121;        //发言分享
    public static final int H5_MIANDARAOXIAOXI = 19105;        //勿打扰
    public static final int H5_KEYBORADHEIGHT = 19122;        //键盘的高度
    public static final int H5_VIDEO_COVER = 19120;        //视频的封面
    public static final int H5_VIDEO_BATCH_COVER = 19127;        //批量视频的封面
    public static final int H5_WENBENXIAOXI = 19099;        //文本消息
    public static final int H5_HEIMINGDANXIAOXI = 19111;        //黑名单消息
    public static final int H5_HUIZHIXIAOXI = 19108;        //回执消息
    public static final int H5_QINGCHUWEIDUXIAOXI = 19107;        //清除未读
    public static final int H5_SHANCHUXIAOXI = 19109;        //删除消息
    public static final int H5_SHANCHUZHIDXIAOXI = 19110;        //删除置顶消息
    public static final int H5_YICHUXIAOXI = 19112;        //移除消息
    public static final int H5_WEIDUSHUXIAOXI = 19106;        //未读数
    public static final int H5_SHILIAOID = 19094;       //视聊Id
    public static final int H5_JINWEIDU = 19098;        //经纬度
    public static final int H5_TUPIANXIAOXI = 19100;        //图片消息
    public static final int H5_YUYINXIAOXI = 19101;        //语音消息
    public static final int H5_SHIPINXIAOXI = 19116;        //视频消息
    public static final String H5_LUYIN = "19115";        //录音
    public static final int H5_ZHIDINGXIAOXI = 19104;        //置顶消息
    public static final int H5_MINLINGXIAOXI = 19102;        //命令消息
    public static final int H5_XIANGCE = 19091;        //相册
    public static final int H5_XIANGCEBIANJI = 19092;        //相册编辑
    public static final int H5_SHIPING = 19093;        //视频
    public static final int H5_PAISHE = 19097;        //拍摄
    public static final int H5_SHOUCIHUOQUXIAOXI = 19114;   //第一次获取消息
    public static final int H5_XITONGXIAOXI = 19103;        //系统消息
    public static final int H5_UPLOAD_FAIL = 19096;        //上传失败
    public static final int H5_UPLOAD_SUCC = 19095;        //上传成功
    public static final int H5_UPLOAD_PROGRESS = 19119;        //视频上传进度
    /**
     * Has no label, but its value is still unique among these codes.
     */
    public static final int H5_SHANCHYITIAOXIAOXI = 19118;

    //点击复制的字符串
    public static final String H5_PASTECONTENT = "19125";

    //系统亮度值
    public static final String H5_SYSTELIANGDU = "19123";

    //系统音量值
    public static final String H5_SYSTEYINLIANG = "19124";


}
