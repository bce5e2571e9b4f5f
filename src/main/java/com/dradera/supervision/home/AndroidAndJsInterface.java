/*
 * Bridge object that the page's JavaScript calls by name, with each call carrying a JSON string.
 * Every entry method only logs and posts a message with a numeric code. The handler then decodes
 * the JSON and calls the matching JsViewer method, so the viewer runs on the handler's thread
 * rather than the bridge thread. A JSON string missing a required key is logged and dropped
 * without reaching the viewer.
 */
package com.dradera.supervision.home;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAndJsInterface {
    public JsViewer jsViewer;

    public AndroidAndJsInterface(JsViewer jsViewer) {
        this.jsViewer = jsViewer;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object;
     * MainActivity builds it on the UI thread, so viewer calls run there. Codes: 1 close, 2
     * location, 3 file, 4 picture, 5 map point, 6 live map, 7 area, 8 uid and pid.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            switch (msg.what) {
                case 1:
                    jsViewer.onClose();
                    break;
                case 2:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        // The page names a JS function that is to be called back with the
                        // location.
                        String callback = jsonObject.getString("callback");
                        jsViewer.onGetLocation(callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                // Codes 3 and 4 share their parsing; only code 4 marks the download as a picture.
                case 4:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        // The key is spelled dowUrl in the page's JSON.
                        String downUrl = jsonObject.getString("dowUrl");
                        String name = jsonObject.getString("name");
                        jsViewer.onDownLoadFile(downUrl, name, msg.what == 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        String mapPosition = jsonObject.getString("mapPosition");
                        // A value like "30.5,114.3" becomes LatLng(30.5, 114.3), latitude first; a
                        // value without a comma is ignored.
                        if (mapPosition.contains(",")) {
                            String[] split = mapPosition.split(",");
                            jsViewer.onShowMapLoc(new LatLng(Double.valueOf(split[0]), Double.valueOf(split[1])));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        String uid = jsonObject.getString("uid");
                        String pid = jsonObject.getString("pid");
                        jsViewer.onShowMapReal(uid, pid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        String id = jsonObject.getString("id");
                        jsViewer.onShowMapArea(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                        String pid = jsonObject.getString("pid");
                        String uid = jsonObject.getString("uid");
                        // Note the order: pid is passed before uid, matching
                        // JsViewer.onUidPidChange.
                        jsViewer.onUidPidChange(pid, uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * JavascriptInterface methods run off the UI thread, hence the hand-off to the handler instead
     * of calling the viewer directly.
     */
    @JavascriptInterface
    public void close(String json) {
        Log.d("wyblog", "close: " + json);
        // The JSON argument is ignored, since closing needs no data.
        handler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void map(String json) {
        Log.d("wyblog", "map: " + json);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void download(String json) {
        Log.d("wyblog", "download: " + json);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void downImg(String json) {
        Log.d("wyblog", "downImg: " + json);
        Message msg = new Message();
        msg.what = 4;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void mapPosition(String json) {
        Log.d("wyblog", "mapPosition: " + json);
        Message msg = new Message();
        msg.what = 5;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void mapReal(String json) {
        Log.d("wyblog", "mapReal: " + json);
        Message msg = new Message();
        msg.what = 6;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void mapRegion(String json) {
        Log.d("wyblog", "mapRegion : " + json);
        Message msg = new Message();
        msg.what = 7;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    /**
     * Carries the uid and pid that the location service needs before it uploads; it is routed
     * through code 8.
     */
    @JavascriptInterface
    public void timing(String json) {
        Log.d("wyblog", "timing : " + json);
        Message msg = new Message();
        msg.what = 8;
        msg.obj = json;
        handler.sendMessage(msg);
    }

}
