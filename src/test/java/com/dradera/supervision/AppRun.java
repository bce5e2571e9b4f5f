/*
 * Provides helpers shared by the Robolectric tests: starting a local server process and pointing
 * RequestManager at it, binding MyService and launching MainActivity. They also feed location
 * fixes and pump the main looper until a condition holds. upload and persons talk to the server
 * directly, so tests can seed or check data without a screen. Viewer records whatever MapPresenter
 * reports, so a test can wait on it.
 */
package com.dradera.supervision;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dradera.supervision.bean.PersonInfo;
import com.dradera.supervision.common.MyService;
import com.dradera.supervision.home.AndroidAndJsInterface;
import com.dradera.supervision.home.MainActivity;
import com.dradera.supervision.map.MapAreaViewer;
import com.dradera.supervision.map.MapPresenter;
import com.dradera.supervision.map.MapViewer;
import com.dradera.supervision.net.base.BaseRequest;
import com.dradera.supervision.net.base.BaseResponse;
import com.dradera.supervision.net.base.OnRequestListener;
import com.dradera.supervision.net.base.RequestManager;
import com.dradera.supervision.net.request.UploadLocalRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part, for the tests and the start: the server stand-in, MyService's binder, the
 * launch of MainActivity, location fixes; and a viewer that keeps what MapPresenter reports.
 */
public class AppRun {
    /**
     * Replaced by every launchMain, so it refers to the service of the latest launch.
     */
    public static MyService service;

    /**
     * Starts stubs/server once on a free port and points the server setting at it, unless the
     * setting is given.
     */
    public static void startServer() throws Exception {
        if (System.getProperty("supervision.server") != null) {
            return;
        }
        int port = freePort();
        // Runs the server's single source file with this JVM's java launcher; the path is relative
        // to the working directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/SupervisionServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // The server process ends with the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Blocks until the server prints its first line and echoes it, so the address is published
        // only after the process has written output.
        System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        System.setProperty("supervision.server", "http://127.0.0.1:" + port);
    }

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server process can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyService.class).create().get();
        // Robolectric hands this binder to any bindService call for MyService, so the activity
        // talks to the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static AndroidAndJsInterface page(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.wv_main);
        // The object MainActivity registered under the JavaScript name "Android"; tests call its
        // methods as the page would.
        return (AndroidAndJsInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    /**
     * Arguments are latitude then longitude, unlike the "lng,lat" strings sent to the server.
     */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main-looper work the fix triggered, so listeners have reacted before the call
        // returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for at most 10 s.
     */
    public static void await(BooleanSupplier done) {
        // 400 rounds of 25 ms give the 10 s limit. Each round idles the main looper so results
        // posted by RequestManager's threads get delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Sends a fix "lng,lat" for the person through RequestManager and waits for the server's yes.
     */
    public static void upload(String pid, String uid, String location) {
        final boolean[] done = new boolean[1];
        RequestManager.getInstance().sendRequest(new UploadLocalRequest(pid, uid, location), BaseResponse.class,
                new OnRequestListener() {
                    // Errors are ignored, so a failed upload shows up as a timeout in await.
                    public void onRequestError(BaseRequest request, BaseResponse response) {
                    }

                    public void onRequestSuccessful(BaseRequest request, BaseResponse response) {
                        done[0] = true;
                    }
                });
        await(() -> done[0]);
    }

    public static PersonInfo persons(String uid, String pid, String date, String name) {
        Viewer viewer = new Viewer();
        MapPresenter.getPersons(uid, pid, date, name, viewer);
        // Returns null if the presenter reported an error first.
        return viewer.await().data;
    }

    public static class Viewer implements MapViewer, MapAreaViewer {
        public String error;
        public PersonInfo data;
        public List<String> area;
        public boolean saved;

        public Viewer await() {
            // Returns on the first report of any kind, so callers check which field was set.
            AppRun.await(() -> error != null || data != null || area != null || saved);
            return this;
        }

        @Override
        public void onError(String msg) {
            error = msg;
        }

        @Override
        public void onGetData(PersonInfo data) {
            this.data = data;
        }

        @Override
        public void onSuccessful() {
            saved = true;
        }

        @Override
        public void onGetAreaPoints(List<String> polyArea) {
            area = polyArea;
        }
    }
}
