/*
 * Exposes native features to JavaScript in a WebView: each @JavascriptInterface method takes the
 * page's string, int or boolean arguments and forwards them to a native singleton or static helper
 * such as WebViewCocos, Pay, AliOss, PictureSelector, RongImH5, VoiceRecordH5, VideoEdit or
 * MobileData. None of the methods returns a value; where there is an answer, it travels back
 * asynchronously as JSON through WebViewCocos.callH5Back, or onward to Cocos through the toCocos
 * variants. The WebView invokes these methods on its own background thread. Calls that show
 * dialogs, send chat messages, record audio or change window and audio settings are posted with
 * webActivity.runOnUiThread, while the rest run on the calling thread.
 */
package com.ds.cocos;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ds.utils.LocationUtils;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxChatDialogH5;

/**
 * js调用cocos接口
 */
public class JsToAndroidInterface {

    /**
     * Static, so it is created when the class is initialized and bound to that thread's Looper;
     * postMessage's delayed runnable runs on that thread. Class initialization must therefore
     * happen on a thread with a Looper, normally the main thread, or new Handler() throws.
     */
    private static Handler handler = new Handler();
    /**
     * Host activity from the constructor; it supplies runOnUiThread, the permission request in
     * openCamera and the context for the location lookup.
     */
    private Cocos2dxActivity webActivity;

    public JsToAndroidInterface(Cocos2dxActivity webActivity) {
        this.webActivity = webActivity;
    }

    /**
     * Null or empty input is dropped. Otherwise the message is logged and handed to the static
     * WebViewCocos.toCocos1 500 ms later on the handler's thread, so the JavaScript call returns
     * at once.
     */
    @JavascriptInterface
    public void postMessage(String jsonstr) {
        if (!TextUtils.isEmpty(jsonstr)) {
            Log.e("js 回调 android => cocos", jsonstr);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewCocos.toCocos1(jsonstr);
                }
            }, 500);
        }
    }

    @JavascriptInterface
    public void openView(String jsonstr, String sendCallToCocos) {
        WebViewCocos.getInstance().openView(jsonstr, sendCallToCocos);
    }

    /**
     * The two payment entries hand the raw JSON string to Pay.zhiP or Pay.wxP without parsing or
     * checking it here.
     */
    @JavascriptInterface
    public void zhiP(String jsonstr) {
        Pay.zhiP(jsonstr);
    }

    @JavascriptInterface
    public void wxP(String jsonstr) {
        Pay.wxP(jsonstr);
    }

    /**
     * JavaScript picks between the two uploadFile overloads by argument count; this three-argument
     * form passes an empty type, so both reach the same AliOss.uploadFileNativeH5 call.
     */
    @JavascriptInterface
    public void uploadFile(String path, String prefix, String sendCallToCocos) {
        AliOss.getInstance().uploadFileNativeH5(path, prefix, sendCallToCocos, "");
    }

    @JavascriptInterface
    public void uploadFile(String path, String prefix, String sendCallToCocos, String type) {
        AliOss.getInstance().uploadFileNativeH5(path, prefix, sendCallToCocos, type);
    }

    /**
     * The type argument is not read; the video chooser is opened with the fixed value 600 whatever
     * the page passes.
     */
    @JavascriptInterface
    public void openVideo(int type) {
        PictureSelector.getInstance().chooseVideoH5(600);
    }

    /**
     * type is not read either; the call only triggers the host activity's getPermissions.
     */
    @JavascriptInterface
    public void openCamera(int type) {
        webActivity.getPermissions();
    }

    @JavascriptInterface
    public void openPicture(int num) {
        PictureSelector.getInstance().multiplePictureH5(num);
    }

    /**
     * Answers synchronously through callH5Back with tid 19098 in both branches. With a fix the
     * coordinates are JSON numbers, for example latitude 31.2, longitude 121.5, tid 19098. When
     * LocationUtils returns null, both coordinates become empty strings, so the page must accept
     * either a number or "" in those fields. Key order follows the HashMap, not insertion.
     */
    @JavascriptInterface
    public void getLocation() {
        Location location = LocationUtils.getInstance(webActivity).showLocation();
        if (location != null) {
            Gson gson = new Gson();
            Map map = new HashMap<>();
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
            map.put("tid", 19098);
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        } else {
            Gson gson = new Gson();
            Map map = new HashMap<>();
            map.put("latitude", "");
            map.put("longitude", "");
            map.put("tid", 19098);
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        }
    }

    @JavascriptInterface
    public void closeView() {
        WebViewCocos.getInstance().closeView();
    }

    /**
     * Forwards the JSON through toCocos1 first and closes the view afterwards, so the message is
     * sent before the page is torn down.
     */
    @JavascriptInterface
    public void closeView(String jsonstr) {
        WebViewCocos.getInstance().toCocos1(jsonstr);
        WebViewCocos.getInstance().closeView();
    }

    /**
     * Message sends to RongImH5 are posted to the UI thread; the conversation queries and edits
     * further down call RongImH5 directly on the bridge thread.
     */
    @JavascriptInterface
    public void sendTextMsg(String targetId, String conversationType, String content, String mentionMsg) {
        webActivity.runOnUiThread(() -> {
            RongImH5.getInstance().sendTextMsg(targetId, conversationType, content, mentionMsg);
        });
    }

    @JavascriptInterface
    public void sendVideoMsg(String targetId, String conversationType, String videoUrl, String videoImgUrl, String payload
            , String videoLength, String videoSize) {
        webActivity.runOnUiThread(() -> {
            RongImH5.getInstance().sendVideoMsg(targetId, conversationType, videoUrl, videoImgUrl, payload, videoLength, videoSize);
        });
    }

    @JavascriptInterface
    public void sendImgMsg(String targetId, String conversationType, String url, String thumbUrl, String extra) {
        webActivity.runOnUiThread(() -> {
            RongImH5.getInstance().sendImgMsg(targetId, conversationType, url, thumbUrl, extra);
        });
    }

    @JavascriptInterface
    public void sendVoiceMsg(String targetId, String conversationType, String voiceUrl, int time, String pushContent, String pushData) {
        webActivity.runOnUiThread(() -> {
            RongImH5.getInstance().sendVoiceMsg(targetId, conversationType, voiceUrl, time, pushContent, pushData);
        });
    }

    /**
     * Like the other conversation calls below, this returns nothing to JavaScript, so any result
     * has to come from RongImH5 itself.
     */
    @JavascriptInterface
    public void getConversationSystem(String targetId) {
        RongImH5.getInstance().getConversationSystem(targetId);
    }

    @JavascriptInterface
    public void getConversationListByPage(int number, int startTime) {
        RongImH5.getInstance().getConversationListByPage(number, startTime);
    }

    @JavascriptInterface
    public void getHistoryMessagesFirst(int count, String targetId, String conversationType) {
        RongImH5.getInstance().getHistoryMessagesFirst(count, targetId, conversationType);
    }

    @JavascriptInterface
    public void setConversationToTop(String targetId, String conversationType, boolean isTop) {
        RongImH5.getInstance().setConversationToTop(targetId, conversationType, isTop);
    }

    @JavascriptInterface
    public void getHistoryMessages(int count, String targetId, String conversationType, int messageId) {
        RongImH5.getInstance().getHistoryMessages(count, targetId, conversationType, messageId);
    }

    @JavascriptInterface
    public void setConversationNotificationStatus(String targetId, String conversationType, boolean isBlock) {
        RongImH5.getInstance().setConversationNotificationStatus(targetId, conversationType, isBlock);
    }

    @JavascriptInterface
    public void getUnReadNumAll() {
        RongImH5.getInstance().getUnReadNumAll();
    }

    @JavascriptInterface
    public void cleanUnReadMsgNum(String targetId, String conversationType) {
        RongImH5.getInstance().cleanUnReadMsgNum(targetId, conversationType);
    }

    @JavascriptInterface
    public void sendReadReceiptMessage(String targetId, String conversationType) {
        webActivity.runOnUiThread(() -> {
            RongImH5.getInstance().sendReadReceiptMessage(targetId, conversationType);
        });
    }

    /**
     * messageIds arrives as one string and is passed through unsplit; its format is whatever
     * RongImH5.deleteMessages parses.
     */
    @JavascriptInterface
    public void deleteMessages(String messageIds, String targetId) {
        RongImH5.getInstance().deleteMessages(messageIds, targetId);
    }

    @JavascriptInterface
    public void deleteMsg(int messageId) {
        RongImH5.getInstance().deleteMsg(messageId);
    }

    @JavascriptInterface
    public void removeMessages(String targetId, String conversationType) {
        RongImH5.getInstance().removeMessages(targetId, conversationType);
    }

    @JavascriptInterface
    public void addBlackList(String targetId) {
        RongImH5.getInstance().addBlackList(targetId);
    }

    @JavascriptInterface
    public void removeBlackList(String targetId) {
        RongImH5.getInstance().removeBlackList(targetId);
    }

    /**
     * messageId is a string here while deleteMsg takes an int; both go to RongImH5 unchanged.
     */
    @JavascriptInterface
    public void recallMessage(String messageId, String pushContent, int type) {
        RongImH5.getInstance().recallMessage(messageId, pushContent, type);
    }

    /**
     * The three recorder controls post to the UI thread and take no arguments, so start, stop and
     * cancel all act on the VoiceRecordH5 instance from getInstance.
     */
    @JavascriptInterface
    public void startRecord() {
        webActivity.runOnUiThread(() -> {
            VoiceRecordH5.getInstance().start();
        });
    }

    @JavascriptInterface
    public void stopRecord() {
        webActivity.runOnUiThread(() -> {
            VoiceRecordH5.getInstance().stop();
        });
    }

    @JavascriptInterface
    public void cancelRecord() {
        webActivity.runOnUiThread(() -> {
            VoiceRecordH5.getInstance().cancel();
        });
    }

    /**
     * Uses WebViewCocos.toCocos, a different entry from the toCocos1 used by postMessage and
     * closeView(String), and sends without any delay.
     */
    @JavascriptInterface
    public void callCocosMethod(String jsonstr) {
        WebViewCocos.getInstance().toCocos(jsonstr);
    }

    @JavascriptInterface
    public void concatAudio(String jsonstr) {
        VideoEdit.getInstance().concatAudio(jsonstr);
    }

    /**
     * The JavaScript-visible names cancelConcatAduio, palyAudio and palyAudioPreview are the names
     * the page calls, so renaming them here breaks the page, even though palyAudio maps to
     * VideoEdit.playAudio.
     */
    @JavascriptInterface
    public void cancelConcatAduio() {
        VideoEdit.getInstance().cancelConcatAduio();
    }

    @JavascriptInterface
    public void palyAudio(String url) {
        VideoEdit.getInstance().playAudio(url);
    }

    @JavascriptInterface
    public void stopAudio() {
        VideoEdit.getInstance().stopAudio();
    }

    @JavascriptInterface
    public void pauseAudio() {
        VideoEdit.getInstance().pauseAudio();
    }

    @JavascriptInterface
    public void setAudioFilter(int tag) {
        VideoEdit.getInstance().setAudioFilter(tag);
    }

    @JavascriptInterface
    public void palyAudioPreview(String uri) {
        VideoEdit.getInstance().palyAudioPreview(uri);
    }

    @JavascriptInterface
    public void exportVideo(String jsonstr) {
        VideoEdit.getInstance().exportH5Video(jsonstr);
    }

    @JavascriptInterface
    public void chooseVideoCover(String uri, int limitNums) {

        PictureSelector.getInstance().chooseVideoCover(uri, limitNums);
    }

    /**
     * Static call on WebViewCocos, not on its instance, with the page's id and type.
     */
    @JavascriptInterface
    public void clickWebView(int id, int type) {
        WebViewCocos.clickWebView(id, type);
    }

    /**
     * Sharing runs on the UI thread through SecVerifyLogin with all five strings unchanged.
     */
    @JavascriptInterface
    public void shareH5(String shareType, String content, String url, String pageurl, String title) {
        webActivity.runOnUiThread(() -> {
            SecVerifyLogin.getInstance().shareH5(shareType, content, url, pageurl, title);
        });
    }

    @JavascriptInterface
    public void copyContent(String content) {
        webActivity.runOnUiThread(() -> {
            MobileData.getInstance().copyContent(content);
        });
    }

    @JavascriptInterface
    public void PasteContentH5() {
        webActivity.runOnUiThread(() -> {
            MobileData.getInstance().PasteContentH5();
        });
    }

    @JavascriptInterface
    public void getSoftKeyBoardHeight() {
        webActivity.runOnUiThread(() -> {
            MobileData.getInstance().getSoftKeyBoardHeightH5();
        });
    }

    /**
     * percent is forwarded as is, but MobileData.setAppScreenBrightness divides it by 255, so the
     * scale is 0 to 255: 128 gives a window brightness of about 0.502.
     */
    @JavascriptInterface
    public void setAppScreenBrightness(int percent) {
        webActivity.runOnUiThread(() -> {
            MobileData.getInstance().setAppScreenBrightness(percent);
        });
    }

    /**
     * Here percent is used on a 0 to 100 scale: MobileData multiplies the stream maximum by it and
     * divides by 100.
     */
    @JavascriptInterface
    public void setMediaVolume(int percent) {
        webActivity.runOnUiThread(() -> {
            MobileData.getInstance().setMediaVolume(percent);
        });
    }

    /**
     * The two getters run on the bridge thread and reply through callH5Back from MobileData rather
     * than by returning a value.
     */
    @JavascriptInterface
    public void getAppScreenBrightness() {
        MobileData.getInstance().getAppScreenBrightness();
    }

    @JavascriptInterface
    public void getMediaVolume() {
        MobileData.getInstance().getMediaVolume();
    }

    @JavascriptInterface
    public void setMinView() {
        WebViewCocos.setMinView();
    }

    @JavascriptInterface
    public void setAdjustPlan(boolean type) {
        WebViewCocos.getInstance().setAdjustPlan(type);
    }

    /**
     * The static helpers from here on are called straight from the bridge thread, without
     * runOnUiThread.
     */
    @JavascriptInterface
    public void playVideo(String url) {
        TransparentVideo.playVideo(url);
    }


    @JavascriptInterface
    public void saveH5Image(String base64Str) {
        PictureSelector.saveH5Image(base64Str);
    }

    @JavascriptInterface
    public void showMiniTip(String message) {
        ToastUtils.show(message);
    }

    @JavascriptInterface
    public void downLoadVideo(String url) {

        PictureSelectorVideoUtils.downLoadVideo(url);
    }

    @JavascriptInterface
    public void openImageGalleryH5(String baseStr) {
        PictureSelector.openImageGalleryH5(baseStr);
    }

    /**
     * The dialog is built and shown on the UI thread; the constructor takes content, isPrivate,
     * maxLimit, which is the reverse of this method's parameter order.
     */
    @JavascriptInterface
    public void openH5Input(int maxLimit, boolean isPrivate, String content) {
        webActivity.runOnUiThread(() -> {
            Cocos2dxEditBoxChatDialogH5 cocos2dxEditBoxChatDialog = new Cocos2dxEditBoxChatDialogH5(content, isPrivate, maxLimit);
            cocos2dxEditBoxChatDialog.show();
        });
    }

    /**
     * Closes through the static Cocos2dxEditBoxChatDialogH5.close on the bridge thread, unlike
     * openH5Input, which posts to the UI thread.
     */
    @JavascriptInterface
    public void inputKeyBoardClose() {
        Cocos2dxEditBoxChatDialogH5.close();
    }

    /**
     * The id goes to WebViewCocos.setNumberView unchanged.
     */
    @JavascriptInterface
    public void inputClickMore(int id) {
        WebViewCocos.getInstance().setNumberView(id);
    }
}
