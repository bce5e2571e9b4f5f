/*
 * Acts as one application-wide hub for two jobs. Fixes passed to setMyLocation go to every
 * registered OnLocationChangeListener, and downloads recorded by addDownFile are finished when the
 * system broadcasts their completion. Screens add and remove their own listeners, and all of them
 * share one list.
 */
package com.dradera.supervision;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.dradera.supervision.common.OnLocationChangeListener;
import com.dradera.supervision.home.DownFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands every location fix on to the screens that listen, and finishes the downloads that
 * MainActivity gives DownloadManager.
 */
public class SupApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static SupApplication instance;
    private List<OnLocationChangeListener> locationListeners = new ArrayList<>();
    /**
     * Keyed by DownloadManager id; an entry lives from addDownFile until its completion broadcast
     * removes it.
     */
    private Map<Long, DownFileInfo> downFiles = new HashMap<>();

    public static SupApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // remove both looks up and forgets the entry, so a repeated broadcast for the same
                // id finds null and is ignored. So does a download that was never added here, or a
                // broadcast without the extra, which gives id -1.
                DownFileInfo info = downFiles.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                if (info == null) {
                    return;
                }
                Toast.makeText(context, "已下载到 " + info.file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                // Only pictures go to the media scanner; other files just get the toast with their
                // absolute path.
                if (info.isPicture) {
                    MediaScannerConnection.scanFile(context, new String[]{info.file.getAbsolutePath()}, null, null);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void addOnLocationChangeListener(OnLocationChangeListener listener) {
        locationListeners.add(listener);
    }

    public void removeOnLocationChangeListener(OnLocationChangeListener listener) {
        locationListeners.remove(listener);
    }

    public void setMyLocation(BDLocation location) {
        for (OnLocationChangeListener listener : locationListeners) {
            listener.onLocationChange(location);
        }
    }

    public void addDownFile(DownFileInfo downFileInfo) {
        downFiles.put(downFileInfo.downId, downFileInfo);
    }
}
