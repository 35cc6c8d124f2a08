/*
 * Requests media playback information from a cloud media service and delivers the result on the
 * main thread. The constructor stores the credentials, the media id and the caller's listener.
 * get() then starts a new thread that builds a parameterised GET URL, performs the request and
 * parses the reply into a MediaListInfo. The worker thread never calls the listener directly: it
 * sends a success or failure Message to a Handler bound to the main looper. The Handler passes
 * that message to innerListener, which forwards it to the caller's listener if one was given.
 */
package com.alivc.player.request.mtsrequest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alivc.player.HttpClientUtil;
import com.alivc.player.request.ParamsUtil;
import com.alivc.player.request.PublicParams;
import com.alivc.player.request.mtsrequest.bean.MediaListInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaInfoRequest {
    private static final int WHAT_SUCCESS = 1;
    private static final int WHAT_FAIL = 0;
    private static final String TAG = GetMediaInfoRequest.class.
            getSimpleName();

    /**
     * The Handler calls this object in both branches, and it forwards to outerListener only when
     * the caller supplied one, so a null listener simply drops results.
     */
    private OnMediaInfoRequestListener innerListener =
            new OnMediaInfoRequestListener() {

                @Override
                public void onSuccess(MediaListInfo mediaListInfo) {
                    if (null != outerListener) {
                        outerListener.onSuccess(mediaListInfo);
                    }
                }

                @Override
                public void onFail() {
                    if (null != outerListener) {
                        outerListener.onFail();
                    }
                }
            };


    private OnMediaInfoRequestListener outerListener = null;
    /**
     * 构造函数
     * @param mediaId 视频id
     * @param authInfo 播放凭证
     * @param accessKey accessKey
     * @param accessSecret accessSecret
     * @param token token
     * @param playDomain 播放域名
     * @param clientRand 客户端播放鉴权
     */
    public GetMediaInfoRequest(String mediaId,
                               String authInfo,
                               String accessKey,
                               String accessSecret,
                               String token,
                               String playDomain,
                               String clientRand,
                               OnMediaInfoRequestListener listener) {

    	outerListener = listener;
        mMediaId = mediaId;
        mAuthInfo = authInfo;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        securityToken = token;
        this.playDomain = playDomain;
        this.clientRand = clientRand;
    }

    /**
     * 向服务器请求播放信息
     *
     */
    public void get() {
        // The request runs on a separate thread because Android does not allow network I/O on the
        // main thread; each call to get() starts its own thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                PublicParams publicParams = new PublicParams(accessKey, accessSecret);
                GetMediaInfoParams getVideoPlayInfoParams = new GetMediaInfoParams(
                        mMediaId,
                        mAuthInfo,
                        securityToken,
                        clientRand);

                // The same key pair feeds both the public parameters and ParamsUtil, which merges
                // the public and request-specific maps into the final URL for a GET call.
                ParamsUtil paramsUtil = new ParamsUtil(accessKey, accessSecret);
                // playDomain is inserted between the fixed "mts." prefix and the fixed service
                // suffix to form the host name.
                String url = paramsUtil.getFinalUrl("https://mts." + playDomain + ".aliyuncs.com/",
                        "GET", publicParams.getParams(), getVideoPlayInfoParams.getParams());

                try {

                    String responseStr = HttpClientUtil.doHttpGet(url);
                    Log.d(TAG, responseStr);

                    // 获取失败
                    if (TextUtils.isEmpty(responseStr)) {
                        Message msg = handler.obtainMessage();
                        msg.what = WHAT_FAIL;
                        handler.sendMessage(msg);
                    } else {
                        JSONObject responseJson = new JSONObject(responseStr);

                        // Any reply with a top-level Code key is treated as an error, whatever its
                        // value; a reply without it is taken as media data.
                        if (responseJson.has("Code")) {
                            Message msg = handler.obtainMessage();
                            msg.what = WHAT_FAIL;
                            handler.sendMessage(msg);
                        } else {///获取成功
                            MediaListInfo mediaListInfo = MediaListInfo.getInfoFromJson(responseJson);

                            Message msg = handler.obtainMessage();
                            msg.what = WHAT_SUCCESS;
                            // The parsed object crosses to the main thread in msg.obj and is cast
                            // back in handleMessage.
                            msg.obj = mediaListInfo;
                            handler.sendMessage(msg);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Message msg = handler.obtainMessage();
                    msg.what = WHAT_FAIL;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg = handler.obtainMessage();
                    msg.what = WHAT_FAIL;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }



    private String mMediaId;
    private String mAuthInfo;
    private String accessKey;
    private String accessSecret;
    private String securityToken;
    private String playDomain;
    private String clientRand;

    /**
     * Built on the main looper rather than the current thread's, so listener callbacks run on the
     * UI thread even though messages come from the worker; a what value other than 0 or 1 is
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SUCCESS) {///获取成功
                MediaListInfo playInfoList = (MediaListInfo) msg.obj;
                innerListener.onSuccess(playInfoList);
            } else if (msg.what == WHAT_FAIL) { ///获取失败
                innerListener.onFail();
            }
        }
    };

    ///事件监听
    public interface OnMediaInfoRequestListener {
        /**
         * Implemented by callers of this request; both methods are invoked on the main thread.
         */
        public void onSuccess(MediaListInfo playInfoList);
        public void onFail();
    }
}
