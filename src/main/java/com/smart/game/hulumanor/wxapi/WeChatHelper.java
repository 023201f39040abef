/*
 * Wraps the WeChat OpenSDK for login, sharing and subscribe-message requests, and routes WeChat's
 * replies back to the caller. Each request method stores its callback in a per-kind field and runs
 * pre-checks that fail through that callback, then sends the request. The reply arrives later,
 * when the host passes WeChat's intent to handleIntent and the SDK calls onResp. onResp dispatches
 * by command type to a handler that calls one notify method, which invokes the stored callback
 * once and clears it. Only one callback per kind is held, so a new request replaces any that is
 * still pending.
 */
package com.smart.game.hulumanor.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.smart.game.ad.RewardAdWrapper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

public class WeChatHelper implements IWXAPIEventHandler {
    private Context context;
    /**
     * Pending callbacks, one per request kind; each is set at the start of its request and cleared
     * by the matching notify method after it fires.
     */
    ShareCallback shareCallback;
    AuthCallback authCallback;
    SubscribeCallback subscribeCallback;
    /**
     * Created in registerApp during construction; every request method and handleIntent
     * dereference it.
     */
    private IWXAPI api;

    private long lastRequestTime;
    private static WeChatHelper instance;

    public WeChatHelper(Context context) {
        this.context = context;

        if (api == null) {
            registerApp(context);
        }
    }

    /**
     * 获取单例
     */
    public static WeChatHelper getInstance(Context context) {
        // Only the first caller's context is kept, and it is used both for registration and for
        // starting activities in onReq; later calls get the same instance whatever context they
        // pass.
        if (instance == null) {
            synchronized (RewardAdWrapper.class) {
                if (instance == null) {
                    instance = new WeChatHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" yields "img" followed by
     * digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void handleAuthResp(BaseResp baseResp) {
        // default shares the failure branch with the two listed codes, so every code except ERR_OK
        // is reported as an auth failure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                notifyAuthFailed("微信授权失败，请重新授权或者使用游客登陆");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only on ERR_OK is the response cast to SendAuth.Resp, and its code is the value
                // handed to onSuccess.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String code = authResp.code;
                notifyAuthSuccess(code);
                break;
        }
    }

    private void handleSubscribeResp(SubscribeMessage.Resp subscribeResp) {
        if (subscribeResp.errCode != BaseResp.ErrCode.ERR_OK) {
            notifySubscribeFailed("微信订阅失败，请重试");
            return;
        }

        // Success needs both ERR_OK and the action "confirm"; any other action is reported as a
        // failure even when the error code is ERR_OK.
        if (subscribeResp.action.equals("confirm")) {
            notifySubscribe(subscribeResp.openId, subscribeResp.scene);
        } else {
            notifySubscribeFailed("微信取消授权，请重试");
        }
    }

    private void handleShareResp(SendMessageToWX.Resp shareResp) {
        if (shareResp.errCode != BaseResp.ErrCode.ERR_OK) {
            notifyShareFailed("微信分享失败，请重试");
        } else {
            notifyShareSuccess();
        }
    }

    /**
     * Each of the six notify methods copies its field to a local, calls it if present and then
     * clears the field, so a callback fires at most once and a response with nothing pending is
     * dropped.
     */
    private void notifySubscribe(String openId, int scene) {
        SubscribeCallback subscribeCallback = this.subscribeCallback;
        if (subscribeCallback != null) {
            subscribeCallback.onSuccess(openId, scene);
            this.subscribeCallback = null;
        }
    }

    private void notifyShareFailed(String msg) {
        ShareCallback shareCallback = this.shareCallback;
        if (shareCallback != null) {
            shareCallback.onFailure(msg);
            this.shareCallback = null;
        }
    }

    private void recordRequestTime() {
        lastRequestTime = System.currentTimeMillis();
    }

    private void notifySubscribeFailed(String msg) {
        SubscribeCallback subscribeCallback = this.subscribeCallback;
        if (subscribeCallback != null) {
            subscribeCallback.onFailure(msg);
            this.subscribeCallback = null;
        }
    }

    private void notifyShareSuccess() {
        ShareCallback shareCallback = this.shareCallback;
        if (shareCallback != null) {
            shareCallback.onSuccess();
            this.shareCallback = null;
        }
    }

    private void notifyAuthSuccess(String code) {
        AuthCallback authCallback = this.authCallback;
        if (authCallback != null) {
            authCallback.onSuccess(code);
            this.authCallback = null;
        }
    }

    private void notifyAuthFailed(String msg) {
        AuthCallback authCallback = this.authCallback;
        if (authCallback != null) {
            authCallback.onFailure(msg);
            this.authCallback = null;
        }
    }

    public void release() {

    }

    public void reset() {
    }

    /**
     * Called on the host activity's resume and pause; nothing to do here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The host must pass in the intent that WeChat delivers; the SDK parses it and calls onReq or
     * onResp on this object, which is the only way callbacks receive a reply from WeChat.
     */
    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    /**
     * The callback is stored before the checks, so a missing WeChat, an API level that is too low,
     * or a failed send all reach it through notifySubscribeFailed.
     */
    public boolean sendSubscribeRequest(final int scene, final SubscribeCallback callback) {
        subscribeCallback = callback;
        if (!api.isWXAppInstalled()) {
            notifySubscribeFailed("您的设备未安装微信客户端");
            return false;
        }
        final int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion < Build.SUBSCRIBE_MESSAGE_SUPPORTED_SDK_INT) {
            notifySubscribeFailed("您的微信版本不支持该功能，请升级微信app");
            return false;
        }
        SubscribeMessage.Req subscribeMessageReq = new SubscribeMessage.Req();
        subscribeMessageReq.scene = scene;
        subscribeMessageReq.templateID = "YOUR_SUBSCRIBE_TEMPLATE_ID";
        // A true result only means the request was handed to WeChat; the real outcome arrives
        // later through onResp.
        boolean result = this.api.sendReq(subscribeMessageReq);
        if (!result) {
            notifySubscribeFailed("微信客户端异常，请重试");
        }
        recordRequestTime();
        return result;
    }

    public boolean shareImage(Bitmap bmp, final ShareCallback callback) {
        shareCallback = callback;
        if (bmp == null) {
            notifyShareFailed("分享的bitmap为空");
            return false;
        }
        if (!api.isWXAppInstalled()) {
            notifyShareFailed("您的设备未安装微信客户端");
            return false;
        }
        // The full-size bitmap becomes the image object, and only the scaled copy is used as the
        // thumbnail.
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // Recycled only after the thumbnail is scaled, since recycling frees the pixels, and only
        // when scaling made a copy: a 150x150 bmp comes back as the thumbnail itself. Callers
        // must not use bmp after this call, and bitmapToBytes recycles the thumbnail.
        if (thumb != bmp) {
            bmp.recycle();
        }
        msg.thumbData = bitmapToBytes(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        boolean result = this.api.sendReq(req);
        recordRequestTime();
        if (!result) {
            notifyShareFailed("微信客户端异常，请重试");
        }
        return result;
    }

    /**
     * After a send that returns true, the callback stays pending until onResp delivers an auth
     * response.
     */
    public boolean sendAuthRequest(final AuthCallback callback) {
        authCallback = callback;
        if (!api.isWXAppInstalled()) {
            notifyAuthFailed("您的设备未安装微信客户端");
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        boolean result = this.api.sendReq(req);
        recordRequestTime();
        if (!result) {
            notifyAuthFailed("微信客户端异常，请重试");
        }
        return result;
    }

    public boolean shareText(String text, final ShareCallback callback) {
        shareCallback = callback;
        if (!api.isWXAppInstalled()) {
            notifyShareFailed("您的设备未安装微信客户端");
            return false;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is used both as the text object and as the message description.
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        boolean result = this.api.sendReq(req);
        recordRequestTime();
        if (!result) {
            notifyShareFailed("微信客户端异常，请重试");
        }
        return result;
    }

    public boolean shareWebpage(String title, String description, String url, Bitmap bitmap, final ShareCallback callback) {
        shareCallback = callback;
        if (bitmap == null) {
            notifyShareFailed("分享的bitmap为空");
            return false;
        }
        if (!api.isWXAppInstalled()) {
            notifyShareFailed("您的设备未安装微信客户端");
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // bitmapToBytes is told to recycle, so the caller's bitmap is unusable after this call;
        // unlike in shareImage, it is compressed at its own size rather than scaled first.
        msg.thumbData = bitmapToBytes(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        boolean result = this.api.sendReq(req);
        recordRequestTime();
        if (!result) {
            notifyShareFailed("微信客户端异常，请重试");
        }
        return result;
    }

    /**
     * This is the only share method that sets req.scene explicitly; the others leave the request's
     * default scene.
     */
    public boolean shareMiniProgram(String title, String description, String webpageUrl, Bitmap bitmap, String userName, String path, final ShareCallback callback) {
        shareCallback = callback;
        if (bitmap == null) {
            notifyShareFailed("分享的bitmap为空");
            return false;
        }
        if (!api.isWXAppInstalled()) {
            notifyShareFailed("您的设备未安装微信客户端");
            return false;
        }

        WXMiniProgramObject programObject = new WXMiniProgramObject();
        programObject.webpageUrl = webpageUrl;
        // 正式版小程序
        programObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        programObject.userName = userName;
        programObject.path = path;

        WXMediaMessage msg = new WXMediaMessage(programObject);
        msg.title = title;
        msg.description = description;
        // As in shareWebpage, the caller's bitmap is recycled here.
        msg.thumbData = bitmapToBytes(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        //WXSceneSession、WXSceneTimeline
        //下面是会话
        req.scene = SendMessageToWX.Req.WXSceneSession;

        boolean result = this.api.sendReq(req);
        recordRequestTime();
        if (!result) {
            notifyShareFailed("微信客户端异常，请重试");
        }
        return result;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 does not change the output. The
     * bitmap is recycled right after compress, once its pixels are no longer needed, and closing a
     * ByteArrayOutputStream has no effect beyond satisfying its declared exception.
     */
    public byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the API with signature checking turned on and registers the app id. The receiver
     * registers the id again each time the refresh action is broadcast.
     */
    public void registerApp(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Only COMMAND_SHOWMESSAGE_FROM_WX is handled, and only when the request really is a
     * ShowMessageFromWX.Req; everything else is ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            // 微信启动本应用并展示消息
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                if (!(baseReq instanceof ShowMessageFromWX.Req)) {
                    break;
                }
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                //获取微信传回的消息
                WXMediaMessage wxMsg = showReq.message;
                // messageExt is appended to a fixed scheme prefix and the whole string is parsed
                // as an intent URI; a null messageExt becomes the text "null".
                String uri = "smartgame://hulumanor/friend?" + wxMsg.messageExt;
                try {
                    Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                    // 只允许跳转到本应用
                    intent.setComponent(null);
                    // With the component and selector both cleared, the package set next is the
                    // only routing constraint, so any component or selector named in the parsed
                    // URI is dropped.
                    intent.setSelector(null);
                    intent.setPackage(context.getPackageName());
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //启动activity
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The casts rely on the SDK delivering the matching response subclass for each command type;
     * unlisted types are ignored and leave any pending callback in place.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            // 授权
            case ConstantsAPI.COMMAND_SENDAUTH:
                handleAuthResp(baseResp);
                break;
            // 分享
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handleShareResp((SendMessageToWX.Resp) baseResp);
                break;
            // 订阅消息
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                handleSubscribeResp((SubscribeMessage.Resp) baseResp);
                break;
        }
    }

}
