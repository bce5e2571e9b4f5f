/*
 * Main screen: a WebView loads the server's base URL, exposes the bridge to its JavaScript as
 * Android, and this activity serves the bridge's JsViewer requests. On create, it asks for
 * permissions, builds the WebView, starts and binds the location service with a foreground
 * notification, and registers for location changes from the application. A location request from
 * the page is answered at once if a fix exists; otherwise it is held until the next fix. A file
 * input in the page opens a menu popup; chooseFile, takePhoto and takeVideo start the matching
 * activity, and onActivityResult hands the result to the WebView callback. Downloads go through
 * the system DownloadManager and are recorded in the application.
 */
package com.dradera.supervision.home;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.dradera.supervision.R;
import com.dradera.supervision.SupApplication;
import com.dradera.supervision.common.MyService;
import com.dradera.supervision.common.OnLocationChangeListener;
import com.dradera.supervision.map.MapActivity;
import com.dradera.supervision.map.MapAreaActivity;
import com.dradera.supervision.net.base.BaseRequest;
import com.dradera.supervision.net.base.BaseResponse;
import com.dradera.supervision.net.base.OnRequestListener;
import com.dradera.supervision.net.base.RequestManager;
import com.dradera.supervision.utils.StatusBarUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements JsViewer , OnRequestListener, OnLocationChangeListener {

    private static final String BASE_URL = RequestManager.getServer();//基础地址
    /**
     * All of these are requested together, but only when read access to external storage is
     * missing.
     */
    private static final String[] NEED_PERMISSION = new String[]{//需要的权限
            Manifest.permission.READ_PHONE_STATE,//手机信息
            Manifest.permission.CAMERA,//拍照
            Manifest.permission.ACCESS_COARSE_LOCATION,//网络定位
            Manifest.permission.ACCESS_FINE_LOCATION,//GPS定位
            Manifest.permission.READ_EXTERNAL_STORAGE,//sd卡读取
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//sd卡写入
    };
    private WebView wvMain;
    private Uri photoURI;
    /**
     * Time of the last back press not consumed by web history; it is 0 at start, so the first
     * press always shows the toast.
     */
    private long lastBackTime;
    private PowerManager.WakeLock wakeLock;
    private Notification notification = null;
    private MyService.MyIBinder myIBinder;
    private ServiceConnection conn;
    /**
     * Held from onShowFileChooser until a result or a cancel answers it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebChromeClient.FileChooserParams fileChooserParams;

    /**
     * Name of a JS function waiting for a location; it is non-empty only while no fix has arrived.
     */
    private String callback;//js回调函数名
    /**
     * Latest fix from the application; null until the first change.
     */
    private BDLocation location;
    private static int LOCAL_UPLOAD_INTERVAL_TIME = 60 * 1000;//上传本地信息的间隔时间

    private String pid;
    private String uid;
    private long lastUploadLocalTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTextColor(MainActivity.this, true);
        setContentView(R.layout.activity_main);
        requestNeedPermissions();
        initView();
        startForeground();
        // Paired with the removal in onDestroy.
        SupApplication.getInstance().addOnLocationChangeListener(this);
    }

    private void initView() {
        wvMain = findViewById(R.id.wv_main);
        // The bridge is added before loadUrl so the page sees window.Android from its first load.
        wvMain.addJavascriptInterface(new AndroidAndJsInterface(this), "Android");
        WebSettings webSettings = wvMain.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Every load goes to the network and ignores cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvMain.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                MainActivity.this.filePathCallback = filePathCallback;
                MainActivity.this.fileChooserParams = fileChooserParams;
                fileChooser();
                // Returning true claims the request; filePathCallback must then be answered, with
                // null meaning cancel.
                return true;
            }

        });
        wvMain.setWebViewClient(new WebViewClient() {

        });

        wvMain.loadUrl(BASE_URL);
    }

    public void fileChooser() {
        // Cleared so that a URI from an earlier capture is never returned for this request.
        photoURI = null;
        boolean takeVideo = false;
        if (fileChooserParams.getAcceptTypes().length > 0 && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
            takeVideo = true;
        }
        SelectedFileMenuPop selectedFileMenuPop = new SelectedFileMenuPop(this, takeVideo);
        selectedFileMenuPop.show();
    }

    public void cancelFileChooser() {
        // Null tells the WebView that the chooser was cancelled.
        filePathCallback.onReceiveValue(null);
    }

    /**
     * 选择文件
     */
    public void chooseFile() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Request code 100 routes the picked item through the first branch of
            // onActivityResult.
            startActivityForResult(fileChooserParams.createIntent(), 100);
        }
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoDir = new File(getCacheDir(), "photo");
            if (!photoDir.exists()) {
                photoDir.mkdir();
            }
            // The millisecond timestamp keeps names unique across captures, giving
            // zihui<millis>.jpg.
            String imageFileName = "zihui" + System.currentTimeMillis() + ".jpg";
            File photoFile = new File(photoDir, imageFileName);
            // The authority must match the FileProvider declared for the app, or this call fails.
            photoURI = FileProvider.getUriForFile(this,
                    "com.dradera.supervision.fileprovider",
                    photoFile);
            // The camera writes to photoURI, and onActivityResult returns that URI rather than the
            // intent data.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 101);
        }
    }

    /**
     * 拍摄视频
     */
    public void takeVideo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            File photoDir = new File(getCacheDir(), "photo");
            if (!photoDir.exists()) {
                photoDir.mkdir();
            }
            String videoFileName = "zihui" + System.currentTimeMillis() + ".mp4";
            File videoFile = new File(photoDir, videoFileName);
            photoURI = FileProvider.getUriForFile(this,
                    "com.dradera.supervision.fileprovider",
                    videoFile);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Shares code 101 with takePhoto, since both hand back photoURI.
            startActivityForResult(takeVideoIntent, 101);
        }
    }

    /**
     * 请求需要的权限
     */
    private void requestNeedPermissions() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, NEED_PERMISSION, 101);
        }
    }

    private void startForeground() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        // Tapping the notification reopens MainActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this.getApplicationContext(), MainActivity.class), 0))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("正在提供定位服务")
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        notification = builder.build();
        // Started as well as bound, so the service outlives the unbind in onDestroy.
        startService(new Intent(this, MyService.class));
        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binding is within the same process, so the IBinder is the service's own
                // MyIBinder.
                myIBinder = (MyService.MyIBinder) service;
                // Moves the service to the foreground with the notification built above.
                if (notification != null) {
                    myIBinder.startFore(notification);
                }
            }
        };
        Intent intent = new Intent(this, MyService.class);
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (filePathCallback != null) {
                    // A cancelled picker, or one with no URI, answers null, which is the cancel
                    // signal.
                    if (data == null || data.getData() == null) {
                        filePathCallback.onReceiveValue(null);
                    } else {
                        filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    }
                }
                break;
            // Succeeds only with RESULT_OK and a prepared URI; anything else cancels.
            case 101:
                if (photoURI != null && resultCode == RESULT_OK) {
                    filePathCallback.onReceiveValue(new Uri[]{photoURI});
                } else {
                    filePathCallback.onReceiveValue(null);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the first permission in NEED_PERMISSION is granted, a running location client is
        // restarted so it can use the new permissions.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (myIBinder != null) {
                myIBinder.startLocation();
            }
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onGetLocation(String callback) {
        // Without a fix, the request is parked in callback and answered by onLocationChange.
        if (location == null) {
            this.callback = callback;
        } else {
            callbackLocation(callback);
        }
    }

    @Override
    public void onDownLoadFile(String downUrl, String fileName, boolean isPicture) {
        addDownloadFile(downUrl, fileName, isPicture);
    }

    @Override
    public void onShowMapLoc(LatLng latLng) {
        MapActivity.showLocal(this, latLng);
    }

    @Override
    public void onShowMapReal(String uid, String pid) {
        MapActivity.showReal(this, uid, pid);
    }

    @Override
    public void onShowMapArea(String id) {
        MapAreaActivity.comeHere(this, id);
    }

    @Override
    public void onUidPidChange(String pid, String uid) {
        this.pid = pid;
        this.uid = uid;
        // Forwarded to the service only if it is already bound; the service uploads only once both
        // values are set.
        if(myIBinder != null){
            myIBinder.setUidPid(uid,pid);
        }
    }

    public void callbackLocation(String callback) {
        this.callback = callback;
        // For callback cb, the URL becomes javascript:cb("{\"latitude\":...}"), so the page
        // receives the JSON as a string that it must parse.
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("address", location.getAddrStr());
            // 以转义后的 JS 字符串传递，避免地址中的引号破坏脚本
            String param = "javascript:" + callback + "(" + JSONObject.quote(json.toString()) + ")";
            wvMain.loadUrl(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared after every attempt so that a later fix does not call the page again.
        this.callback = null;
    }

    @Override
    public void onRequestError(BaseRequest request, BaseResponse response) {
        LOCAL_UPLOAD_INTERVAL_TIME = 1000 * 60;
    }

    @Override
    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
        LOCAL_UPLOAD_INTERVAL_TIME = 1000 * 60 * 2;
    }

    @Override
    public void onLocationChange(BDLocation location) {
        this.location = location;
        // Only a parked request is answered; ordinary fixes just update location.
        if (!TextUtils.isEmpty(callback)) {
            callbackLocation(callback);
        }
    }

    /**
     * 添加下载任务
     */
    public void addDownloadFile(String downUrl, String fileName, boolean isPicture) {
        Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        // Saved in a folder named after the app at the root of external storage, which is created
        // on first use.
        File fileDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // getName strips any path from fileName, so "docs/a.pdf" is saved as a.pdf in that folder.
        File file = new File(fileDir, new File(fileName).getName());
        request.setDestinationUri(Uri.fromFile(file));
        long downloadId = downloadManager.enqueue(request);
        DownFileInfo downFileInfo = new DownFileInfo(downloadId, downUrl, fileName, file, isPicture);
        // Recorded with the id returned by enqueue.
        SupApplication.getInstance().addDownFile(downFileInfo);
    }

    @Override
    public void onBackPressed() {
        if (wvMain.canGoBack()) {
            wvMain.goBack();
            return;
        } else {
            // Exiting needs two presses within 2000 ms: a press at 0 shows the toast, one at 1500
            // exits, and one at 2500 would show the toast again.
            if ((System.currentTimeMillis() - lastBackTime) < 2000) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached only when the web view had no history to go back through.
        lastBackTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SupApplication.getInstance().removeOnLocationChangeListener(this);
        // Unbinding leaves the started service running; stopForeground happens only when the
        // service is destroyed.
        unbindService(conn);
    }
}
