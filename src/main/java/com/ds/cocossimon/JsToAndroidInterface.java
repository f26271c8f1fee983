/*
 * Exposes a bridge object whose @JavascriptInterface methods page JavaScript in a WebView can
 * call, each forwarding its arguments to a native helper such as WebViewCocos, RongImH5,
 * VideoEdit, PictureSelector or MobileData. Bridge calls arrive on a WebView background thread, so
 * methods that create dialogs or drive UI-bound helpers hop to the activity's UI thread with
 * runOnUiThread, while the rest call straight through on the bridge thread. Results reach the page
 * asynchronously, for example as a JSON object with a tid field passed to WebViewCocos.callH5Back,
 * never as return values. The Java method names are the names page scripts call, so renaming one,
 * even palyAudio, breaks the matching page call.
 */
package com.ds.cocossimon;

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

public class JsToAndroidInterface {

    /**
     * Held for the bridge's lifetime and used for permissions, runOnUiThread and as the context
     * for LocationUtils.
     */
    private Cocos2dxActivity webActivity;
    /**
     * Static and built with the no-argument constructor, so it binds to the Looper of the thread
     * that first initializes this class and is shared by every bridge instance; that thread must
     * have a Looper or class initialization fails.
     */
    private static Handler handler = new Handler();


    public JsToAndroidInterface(Cocos2dxActivity webActivity) {
        this.webActivity = webActivity;
    }

    /**
     * js通过postMessage方法分发数据到cocos
     *
     * @param jsonstr data部分
     */
    @JavascriptInterface
    public void postMessage(final String jsonstr) {
        // TextUtils.isEmpty treats both null and "" as empty, so such calls are dropped without
        // logging or posting anything.
        if (!TextUtils.isEmpty(jsonstr)) {
            Log.e("js 回调 android => cocos", jsonstr);

            // Delivery to Cocos is deferred by 500 ms on the shared handler's thread instead of
            // running on the bridge thread; jsonstr is final so the anonymous Runnable can capture
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewCocos.toCocos1(jsonstr);
                }
            }, 500);
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxP(String data) {
        Pay.wxP(data);
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void zhiP(String data) {
        Pay.zhiP(data);
    }

    /**
     * 唤起h5页面
     */
    @JavascriptInterface
    public void openView(String url, String data) {
        WebViewCocos.getInstance().openView(url, data);
    }

    /**
     * Both overloads exist so scripts may omit the callback name; the three-argument form passes
     * "" as callBackMethod, and the bridge picks the overload by the number of arguments the
     * script passes.
     */
    @JavascriptInterface
    public void uploadFile(String path, String tmpName, String extspace) {
        AliOss.getInstance().uploadFileNativeH5(path, tmpName, extspace, "");
    }

    @JavascriptInterface
    public void uploadFile(String path, String tmpName, String extspace, String callBackMethod) {
        AliOss.getInstance().uploadFileNativeH5(path, tmpName, extspace, callBackMethod);
    }

    @JavascriptInterface
    public void openCamera(int data) {
        webActivity.getPermissions();
    }

    @JavascriptInterface
    public void openPicture(int count) {
        PictureSelector.getInstance().multiplePictureH5(count);
    }

    @JavascriptInterface
    public void openVideo(int count) {
        PictureSelector.getInstance().chooseVideoH5(600);
    }


    @JavascriptInterface
    public void getLocation() {
        // The lookup is synchronous on the bridge thread; a null Location means no fix is
        // available and leads to the empty-coordinate reply below.
        final Location location = LocationUtils.getInstance(webActivity).showLocation();
        int tid = 19098;
        // Both branches send the same three keys, so the page sees one shape either way: without a
        // fix latitude and longitude are empty strings, with a fix they are numbers, and tid is
        // 19098 in both. Key order in the JSON follows HashMap iteration and is not fixed.
        if (location == null) {
            final Gson gson = new Gson();
            final Map data = new HashMap();
            data.put("latitude", "");
            data.put("longitude", "");
            data.put("tid", tid);
            WebViewCocos.getInstance().callH5Back(gson.toJson(data));

        } else {

            final Gson gson = new Gson();
            final Map data = new HashMap();
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
            data.put("tid", tid);
            WebViewCocos.getInstance().callH5Back(gson.toJson(data));
        }
    }

    /**
     * 关闭h5页面
     */
    @JavascriptInterface
    public void closeView() {
        WebViewCocos.getInstance().closeView();
    }

    /**
     * Order matters: the data is forwarded to Cocos through toCocos1 before the H5 view is closed,
     * while the no-argument overload only closes.
     */
    @JavascriptInterface
    public void closeView(String data) {
        WebViewCocos.getInstance().toCocos1(data);
        WebViewCocos.getInstance().closeView();
    }

    /**
     * The message-sending calls here and below are marshalled to the UI thread; callbackID is
     * passed through so RongImH5 can tag its reply.
     */
    @JavascriptInterface
    public void sendTextMsg(String targetId, String conversationType, String extra, String callbackID) {
        webActivity.runOnUiThread(() -> RongImH5.getInstance().sendTextMsg(targetId,conversationType,extra,callbackID));
    }

    @JavascriptInterface
    public void sendImgMsg(String targetId, String conversationType, String extra, String localPath, String callbackID) {
        webActivity.runOnUiThread(() -> RongImH5.getInstance().sendImgMsg(targetId,conversationType,extra,localPath,callbackID));
    }

    @JavascriptInterface
    public void sendVoiceMsg(String targetId, String conversationType, String localPath, int duration, String extra, String callbackID) {
        webActivity.runOnUiThread(() -> RongImH5.getInstance().sendVoiceMsg(targetId,conversationType,localPath,duration,extra,callbackID));
    }

    @JavascriptInterface
    public void sendVideoMsg(String targetId, String conversationType, String coverLocalPath, String localPath, String videoDuration, String extra, String callbackID) {
        webActivity.runOnUiThread(() -> RongImH5.getInstance().sendVideoMsg(targetId,conversationType,coverLocalPath,localPath,videoDuration, extra, callbackID));
    }

    /**
     * These conversation queries and edits call RongImH5 directly on the bridge thread, unlike the
     * send methods above and sendReadReceiptMessage below.
     */
    @JavascriptInterface
    public void getConversationSystem(String callbackID) {
        RongImH5.getInstance().getConversationSystem(callbackID);
    }

    @JavascriptInterface
    public void getConversationListByPage(int pagesize, int pagenum) {
        RongImH5.getInstance().getConversationListByPage(pagesize, pagenum);
    }

    @JavascriptInterface
    public void getHistoryMessages(int conversationType, String targetId, String callbackID, int pageSize) {
        RongImH5.getInstance().getHistoryMessages(conversationType, targetId, callbackID, pageSize);
    }

    @JavascriptInterface
    public void getHistoryMessagesFirst(int conversationType, String targetId, String callbackID) {
        RongImH5.getInstance().getHistoryMessagesFirst(conversationType, targetId, callbackID);
    }

    @JavascriptInterface
    public void setConversationToTop(String conversationType, String targetId, boolean isTop) {
        RongImH5.getInstance().setConversationToTop(conversationType,targetId,isTop);
    }

    @JavascriptInterface
    public void setConversationNotificationStatus(String conversationType, String targetId, boolean status) {
        RongImH5.getInstance().setConversationNotificationStatus(conversationType,targetId,status);
    }

    @JavascriptInterface
    public void getUnReadNumAll() {
        RongImH5.getInstance().getUnReadNumAll();
    }

    @JavascriptInterface
    public void cleanUnReadMsgNum(String conversationType, String targetId) {
        RongImH5.getInstance().cleanUnReadMsgNum(conversationType,targetId);
    }

    @JavascriptInterface
    public void sendReadReceiptMessage(String conversationType, String targetId) {
        webActivity.runOnUiThread(() -> RongImH5.getInstance().sendReadReceiptMessage(conversationType,targetId));
    }

    @JavascriptInterface
    public void deleteMessages(String conversationType, String msgIDs) {
        RongImH5.getInstance().deleteMessages(conversationType,msgIDs);
    }

    @JavascriptInterface
    public void deleteMsg(int msgID) {
        RongImH5.getInstance().deleteMsg(msgID);
    }

    @JavascriptInterface
    public void removeMessages(String conversationType, String targetId) {
        RongImH5.getInstance().removeMessages(conversationType,targetId);
    }

    @JavascriptInterface
    public void addBlackList(String txid) {
        RongImH5.getInstance().addBlackList(txid);
    }

    @JavascriptInterface
    public void removeBlackList(String txid) {
        RongImH5.getInstance().removeBlackList(txid);
    }

    @JavascriptInterface
    public void recallMessage(String msgUid, String msgContent, int msgID) {
        RongImH5.getInstance().recallMessage(msgUid,msgContent,msgID);
    }

    /**
     * Start, stop and cancel all reach VoiceRecordH5 on the UI thread, so their relative order is
     * preserved by the UI thread's queue.
     */
    @JavascriptInterface
    public void startRecord() {
        webActivity.runOnUiThread(() -> VoiceRecordH5.getInstance().start());
    }

    @JavascriptInterface
    public void stopRecord() {
        webActivity.runOnUiThread(() -> VoiceRecordH5.getInstance().stop());
    }

    @JavascriptInterface
    public void cancelRecord() {
        webActivity.runOnUiThread(() -> VoiceRecordH5.getInstance().cancel());
    }

    /**
     * Unlike postMessage, this goes through toCocos rather than toCocos1 and is not delayed.
     */
    @JavascriptInterface
    public void callCocosMethod(String data) {
        WebViewCocos.getInstance().toCocos(data);
    }

    @JavascriptInterface
    public void concatAudio(String data) {
        VideoEdit.getInstance().concatAudio(data);
    }

    @JavascriptInterface
    public void cancelConcatAduio() {
        VideoEdit.getInstance().cancelConcatAduio();
    }

    /**
     * Scripts call palyAudio, which forwards to VideoEdit.playAudio; the preview method below
     * keeps the palyAudioPreview spelling on both sides.
     */
    @JavascriptInterface
    public void palyAudio(String data) {
        VideoEdit.getInstance().playAudio(data);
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
    public void setAudioFilter(int filter) {
        VideoEdit.getInstance().setAudioFilter(filter);
    }

    @JavascriptInterface
    public void palyAudioPreview(String data) {
        VideoEdit.getInstance().palyAudioPreview(data);
    }


    @JavascriptInterface
    public void exportVideo(String data) {
        VideoEdit.getInstance().exportH5Video(data);
    }

    @JavascriptInterface
    public void chooseVideoCover(String videoPath, int count) {
        PictureSelector.getInstance().chooseVideoCover(videoPath, count);
    }

    /**
     * The x and y values are passed unchanged to the static WebViewCocos.clickWebView.
     */
    @JavascriptInterface
    public void clickWebView(int x, int y) {
        WebViewCocos.clickWebView(x, y);
    }

    @JavascriptInterface
    public void setMinView() {

    }

    @JavascriptInterface
    public void shareH5(String title,String content,String path,String img,String platformType){
        webActivity.runOnUiThread(() -> SecVerifyLogin.getInstance().shareH5(title,content,path,img,platformType));
    }

    @JavascriptInterface
    public void copyContent(String content){
        webActivity.runOnUiThread(() -> MobileData.getInstance().copyContent(content));
    }

    /**
     * The clipboard text does not come back as a return value; MobileData.PasteContentH5 sends it
     * to the page through callH5Back.
     */
    @JavascriptInterface
    public void PasteContentH5(){
        webActivity.runOnUiThread(() -> MobileData.getInstance().PasteContentH5());
    }

    @JavascriptInterface
    public void getSoftKeyBoardHeight() {
        webActivity.runOnUiThread(()-> MobileData.getInstance().getSoftKeyBoardHeightH5());
    }

    /**
     * MobileData divides value by 255 to get a window brightness fraction, so scripts pass 0 to
     * 255; for example 128 becomes about 0.502.
     */
    @JavascriptInterface
    public void setAppScreenBrightness(int value) {
        webActivity.runOnUiThread(()-> MobileData.getInstance().setAppScreenBrightness(value));
    }

    /**
     * MobileData treats value as a percentage of the music stream's maximum volume, so scripts
     * pass 0 to 100.
     */
    @JavascriptInterface
    public void setMediaVolume(int value) {
        webActivity.runOnUiThread(()-> MobileData.getInstance().setMediaVolume(value));
    }

    /**
     * Both getters run on the bridge thread and answer through callH5Back with their own tid
     * values, not through a return value.
     */
    @JavascriptInterface
    public void getAppScreenBrightness() { MobileData.getInstance().getAppScreenBrightness();
    }

    @JavascriptInterface
    public void getMediaVolume() { MobileData.getInstance().getMediaVolume(); }

    @JavascriptInterface
    public void setAdjustPlan(boolean bool) { WebViewCocos.getInstance().setAdjustPlan(bool); }

    @JavascriptInterface
    public void playVideo(String path) { TransparentVideo.playVideo(path);}

    @JavascriptInterface
    public void saveH5Image(String base64Data){
        PictureSelector.saveH5Image(base64Data);
    }

    @JavascriptInterface
    public void showMiniTip(String msg){
        ToastUtils.show(msg);
    }

    @JavascriptInterface
    public void downLoadVideo(String path){ PictureSelectorVideoUtils.downLoadVideo(path); }

    @JavascriptInterface
    public void openImageGalleryH5(String data){
        PictureSelector.openImageGalleryH5(data);
    }

    /**
     * The dialog is created and shown on the UI thread; note the constructor takes the arguments
     * in a different order: tipsMsg, isMultiLine, maxLimit.
     */
    @JavascriptInterface
    public void openH5Input( int maxLimit, boolean isMultiLine, String tipsMsg){
        webActivity.runOnUiThread(() ->
                new Cocos2dxEditBoxChatDialogH5(tipsMsg,isMultiLine,maxLimit).show());
    }

    /**
     * Closes the dialog through the static close method without switching to the UI thread.
     */
    @JavascriptInterface
    public void inputKeyBoardClose() {
        Cocos2dxEditBoxChatDialogH5.close();
    }

    @JavascriptInterface
    public void inputClickMore(int index) { WebViewCocos.getInstance().setNumberView(index); }

}
