/*
 * Holds one playback stream description read from JSON and builds lists of them.
 * getInfoArrayFromJson walks a JSON array and turns each object element into a PlayInfo through
 * getInfoFromJson, which copies fixed keys into private fields. Callers read a subset of those
 * fields through the getters. The private constructor leaves these factory methods as the only way
 * to create instances.
 */
package com.alivc.player.request.mtsrequest.bean;

import com.alivc.player.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {

    private PlayInfo() {
    }

    /**
     * 从json中获取播放列表
     * @param jsonArray
     * @return 播放信息列表, jsonArray为null时返回null
     */
    public static List<PlayInfo> getInfoArrayFromJson(JSONArray jsonArray) {

        // Stays null for a null array, while an empty array yields an empty list, so callers see
        // different results for the two.
        List<PlayInfo> playInfos = null;

        if (null != jsonArray) {

        	playInfos = new ArrayList<PlayInfo>();
        	int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                // Errors are caught per element, so a bad element is logged and skipped while the
                // rest are kept: for [object, 5, object] the result has two entries.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlayInfo playInfo = getInfoFromJson(jsonObject);
                    if (null != playInfo) {
                    	playInfos.add(playInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return playInfos;
    }


    /**
     * Each field is filled by a JsonUtil lookup by key. Keys are case-sensitive, and the stream
     * URL is read from "Url" while every other key is lower case.
     */
    private static PlayInfo getInfoFromJson(JSONObject jsonObject) {

        PlayInfo playInfo = null;

        if(null != jsonObject) {
            playInfo = new PlayInfo();
            playInfo.mDuration = JsonUtil.getInt(jsonObject, "duration");
            playInfo.mHeight = JsonUtil.getInt(jsonObject, "height");
            playInfo.mUrl = JsonUtil.getString(jsonObject, "Url");
            playInfo.mFps = JsonUtil.getInt(jsonObject, "fps");
            playInfo.mWidth = JsonUtil.getInt(jsonObject, "width");
            playInfo.mBitrate = JsonUtil.getInt(jsonObject, "bitrate");
            playInfo.mSize = JsonUtil.getInt(jsonObject, "size");
            playInfo.mFormat = JsonUtil.getString(jsonObject, "format");
            playInfo.mDefinition = JsonUtil.getString(jsonObject, "definition");
            playInfo.mEncryption = JsonUtil.getInt(jsonObject, "encryption");
            playInfo.mRand = JsonUtil.getString(jsonObject, "rand");
            playInfo.mPlainText = JsonUtil.getString(jsonObject, "plaintext");
        }

        return playInfo;
    }

    // 时长
    private int mDuration;
    // 高度
    private int mHeight;
    // 视频url
    private String mUrl;
    // fps
    private int mFps;
    // 宽度
    private int mWidth;
    // 比特率
    private int mBitrate;
    // 大小
    private int mSize;
    // 视频格式
    private String mFormat;
    // 清晰度
    private String mDefinition;
    // 是否加密
    private int mEncryption;
    // 加密因子
    private String mRand;
    // 加密文
    private String mPlainText;

    /**
     * 获取清晰度
     */
    public String getDefinition() {
        return mDefinition;
    }

    /**
     * 获取视频时长
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * 获取Url
     */
    public String getURL() {
        // Returns the value read from the "Url" key.
        return mUrl;
    }

    /**
     * 获取格式
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * 获取Rand值
     */
    public String getRand() {
    	return mRand;
    }

    /**
     * 获取加密文
     */
    public String getPlainText() {
    	return mPlainText;
    }

}
