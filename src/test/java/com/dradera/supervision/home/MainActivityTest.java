/*
 * Tests MainActivity with Robolectric as the page sees it. Each test launches the activity through
 * AppRun against the local server and acts through the "Android" interface, the WebView's chrome
 * client or the back key. It then checks what the WebView loaded and what was started, broadcast
 * or shown. The server is started once for the class, before any test.
 */
package com.dradera.supervision.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dradera.supervision.AppRun;
import com.dradera.supervision.R;
import com.dradera.supervision.net.base.RequestManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * startServer returns early when the address is already set, so test classes sharing a JVM
     * share one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    private ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wv_main));
    }

    @Test
    public void launchLoadsTheServerPageWithBridgeAndForegroundService() {
        MainActivity activity = AppRun.launchMain();
        // The page loaded is the server's root address itself, the same value RequestManager posts
        // to.
        assertEquals(RequestManager.getServer(), web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getJavascriptInterface("Android") instanceof AndroidAndJsInterface);
        Notification notification = shadowOf(AppRun.service).getLastForegroundNotification();
        // The bound service has gone to the foreground with its notification.
        assertEquals("正在提供定位服务", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void fileChooserTakesPhotoThroughFileProviderOrCancels() {
        // Granted before launch, so the photo path runs with the camera permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = AppRun.launchMain();
        WebView webView = activity.findViewById(R.id.wv_main);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        List<Uri[]> results = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT);
            }
        };

        // results::add serves as the page's ValueCallback; each chooser round below adds one
        // entry, an array of Uris or null.
        chrome.onShowFileChooser(webView, results::add, params);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tv_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content Uri under the app's FileProvider authority.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dradera.supervision.fileprovider", photo.getAuthority());
        // The camera returns no data intent; the activity still answers with the Uri it passed as
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, results.get(0));

        chrome.onShowFileChooser(webView, results::add, params);
        // Cancelling the menu still answers the callback, with null.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancel).performClick();
        assertEquals(2, results.size());
        assertNull(results.get(1));

        chrome.onShowFileChooser(webView, results::add, params);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        // A cancelled camera result likewise gives null rather than a Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(results.get(2));
    }

    @Test
    public void pageCloseFinishesBackExitsOnSecondPressAndAClosedScreenTakesNoFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppRun.launchMain();
        // With history in the WebView, back goes one page back instead of leaving the screen.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        web(activity).setCanGoBack(false);
        // Without history, the first back only shows the hint toast; the second finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity closed = AppRun.launchMain();
        // The page's close call finishes the activity once the main looper has run.
        AppRun.page(closed).close("{}");
        AppRun.idle();
        assertTrue(closed.isFinishing());

        // This screen asks for a fix and is then destroyed. The later fix must not load the
        // callback into its WebView, which still shows the server page.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.page(left.get()).map("{\"callback\":\"onLoc\"}");
        AppRun.idle();
        left.destroy();
        AppRun.fix(23.5, 113.5);
        assertEquals(RequestManager.getServer(), web(left.get()).getLastLoadedUrl());
    }

    @Test
    public void pageMapCallbackGetsTheFixOnceLocationIsGrantedAlsoWhenAskedBeforeIt() {
        // Launched without location permission, which is granted only afterwards and reported
        // through onRequestPermissionsResult with request code 101.
        MainActivity activity = AppRun.launchMain();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.page(activity).map("{\"callback\":\"onLoc\"}");
        AppRun.idle();
        AppRun.fix(23.5, 113.25);
        // The callback gets the fix as a JSON string literal with latitude and longitude fields
        // and escaped inner quotes, inside javascript:onLoc(...).
        String expected = "javascript:onLoc(\"{\\\"latitude\\\":23.5,\\\"longitude\\\":113.25}\")";
        assertEquals(expected, web(activity).getLastLoadedUrl());

        // No new fix arrives before this second call, so it is answered at once from the last fix,
        // under the new callback name.
        AppRun.page(activity).map("{\"callback\":\"again\"}");
        AppRun.idle();
        assertEquals(expected.replace("onLoc", "again"), web(activity).getLastLoadedUrl());
    }

    @Test
    public void timingUploadsTheNextFixToTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppRun.launchMain();
        // timing takes the project and person ids; the next fix is uploaded for them.
        AppRun.page(activity).timing("{\"pid\":\"2\",\"uid\":\"201\"}");
        AppRun.idle();
        AppRun.fix(22.75, 114.5);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The server keeps the fix longitude first. persons is polled until today's entry for
        // person 201 in project 2 shows it, because the upload runs on its own thread.
        AppRun.await(() -> "114.5,22.75".equals(AppRun.persons("201", "2", today, "").content.get(0).point));
    }

    @Test
    public void downloadsGoToTheAppFolderAndPicturesToTheMediaScanner() {
        MainActivity activity = AppRun.launchMain();
        AppRun.page(activity).download("{\"dowUrl\":\"http://127.0.0.1/plan.pdf\",\"name\":\"plan.pdf\"}");
        AppRun.page(activity).downImg("{\"dowUrl\":\"http://127.0.0.1/site.jpg\",\"name\":\"site.jpg\"}");
        // A name with parent-directory steps still lands directly in the app folder, as the loop
        // below checks for all three.
        AppRun.page(activity).download("{\"dowUrl\":\"http://127.0.0.1/up.pdf\",\"name\":\"../../up.pdf\"}");
        AppRun.idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        assertEquals(3, downloads.getRequestCount());
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // The loop relies on ids 0 to 2 for the three enqueued requests; each completion broadcast
        // reaches SupApplication's receiver.
        for (long id = 0; id < 3; id++) {
            Uri destination = shadowOf(downloads.getRequest(id)).getDestination();
            assertEquals(folder.getPath(), new File(destination.getPath()).getParent());
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        AppRun.idle();
        // Only the downImg file reaches the media scanner; the two documents just get the toast.
        assertEquals("[" + new File(folder, "site.jpg").getPath() + "]", ShadowMediaScannerConnection.getSavedPaths().toString());
    }
}
