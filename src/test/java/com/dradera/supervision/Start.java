package com.dradera.supervision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.webkit.WebView;

import com.dradera.supervision.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app in Robolectric, its host here, as Android does, and prints what it
 * shows. Run: mvn -B test -Dtest=Start [-Dsupervision.server=http://127.0.0.1:8080]; without the
 * setting it starts the server stand-in itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppRun.startServer();
        MainActivity activity = AppRun.launchMain();
        WebView webView = activity.findViewById(R.id.wv_main);
        Notification notification = shadowOf(AppRun.service).getLastForegroundNotification();
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("JavaScript interface \"Android\": " + AppRun.page(activity).getClass().getName());
        System.out.println("Foreground notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
