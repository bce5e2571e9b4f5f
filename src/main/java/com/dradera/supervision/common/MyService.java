/*
 * Keeps a location client running and, on each fix, stores the location in the application and may
 * upload it to the server. The bound activity drives it through the binder: it hands over the
 * foreground notification, supplies uid and pid, and asks for a restart after permissions. Uploads
 * wait until both uid and pid are set, and each upload result rewrites the interval that spaces
 * them.
 */
package com.dradera.supervision.common;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dradera.supervision.SupApplication;
import com.dradera.supervision.net.base.BaseRequest;
import com.dradera.supervision.net.base.BaseResponse;
import com.dradera.supervision.net.base.OnRequestListener;
import com.dradera.supervision.net.base.RequestManager;
import com.dradera.supervision.net.request.UploadLocalRequest;

public class MyService extends Service implements OnRequestListener {

    public LocationClient locationClient = null;
    private MyIBinder myIBinder = new MyIBinder();
    /**
     * Static, so every instance shares it; it starts at one minute and is rewritten by each upload
     * result.
     */
    private static int LOCAL_UPLOAD_INTERVAL_TIME = 60 * 1000;//上传本地信息的间隔时间

    /**
     * A value of -1 makes the first fix pass the interval check as soon as uid and pid are known.
     */
    private long lastUploadLocalTime = -1;//上次上传本地信息的时间，用于判断是否需要上传
    private String uid;
    private String pid;

    @Override
    public void onRequestError(BaseRequest request, BaseResponse response) {
        // After a failed upload, the next try comes one minute after the last send.
        LOCAL_UPLOAD_INTERVAL_TIME = 1000 * 60;
    }

    @Override
    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
        // After a success, uploads back off to one every 20 minutes.
        LOCAL_UPLOAD_INTERVAL_TIME = 1000 * 60 * 20;
    }

    private MyLocationListener myListener = new MyLocationListener();

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(this.getApplicationContext());
        locationClient.registerLocationListener(myListener);
        configLoc();
    }

    private void configLoc() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.setIsNeedAltitude(false);
        option.SetIgnoreCacheException(false);
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification handed over through startFore.
        stopForeground(true);
        locationClient.unRegisterLocationListener(myListener);
        locationClient.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myIBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public class MyIBinder extends Binder {

        public void startLocation() {
            // Only a client that is already running is restarted; a stopped one is left stopped.
            if (locationClient.isStarted()) {
                locationClient.restart();
            }
        }

        public void startFore(Notification notification) {
            startForeground(1, notification);
        }

        public void setUidPid(String uid, String pid) {
            MyService.this.uid = uid;
            MyService.this.pid = pid;
        }
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix whose latitude equals Double.MIN_VALUE is dropped: it is neither uploaded nor
            // stored.
            if (location.getLatitude() == Double.MIN_VALUE) return;
            if (System.currentTimeMillis() - lastUploadLocalTime > LOCAL_UPLOAD_INTERVAL_TIME && pid != null && uid != null) {
                // Sent with longitude first, e.g. "114.3,30.5".
                String myLocation = location.getLongitude() + "," + location.getLatitude();
                RequestManager.getInstance().sendRequest(new UploadLocalRequest(pid, uid, myLocation), BaseResponse.class, MyService.this);
                // The clock is read at send time, so a slow or failing request still blocks a
                // resend until the interval has passed.
                lastUploadLocalTime = System.currentTimeMillis();
            }
            SupApplication.getInstance().setMyLocation(location);
        }

    }
}
