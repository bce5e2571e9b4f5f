/*
 * Tests the map screens that MainActivity opens for the page, using Robolectric. Each test seeds
 * the local server through MapPresenter or AppRun.upload and calls the "Android" interface on a
 * launched MainActivity. It builds the started screen from the intent MainActivity sent. It then
 * inspects the map's overlays, info window and listeners, and drives the screen's buttons and
 * dialogs as a user would.
 */
package com.dradera.supervision.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dradera.supervision.AppRun;
import com.dradera.supervision.R;
import com.dradera.supervision.bean.PersonInfo;
import com.dradera.supervision.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page opens each map screen through the "Android" interface; the test then acts as the
 * map's user.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * idle first lets the interface call start the screen. The intent taken is the oldest one not
     * yet consumed, so screens must be opened in the order the page asked for them.
     */
    private static <T extends Activity> T opened(MainActivity main, Class<T> screen) {
        AppRun.idle();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static BaiduMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.mv_map)).getMap();
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * Returns the points of the last polyline on the map, or null when none is drawn.
     */
    private static List<LatLng> outline(BaiduMap map) {
        List<LatLng> points = null;
        for (Overlay overlay : map.overlays) {
            if (overlay.options instanceof PolylineOptions) {
                points = ((PolylineOptions) overlay.options).points;
            }
        }
        return points;
    }

    /**
     * The name shown in the map's current info window.
     */
    private static String shown(BaiduMap map) {
        return ((TextView) map.infoWindow.view.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void mapPositionShowsOneMarkerAtThePoint() {
        MainActivity main = AppRun.launchMain();
        // Here the point string is latitude first: 23.125 comes back as the marker's latitude.
        AppRun.page(main).mapPosition("{\"mapPosition\":\"23.125,113.25\"}");
        BaiduMap map = map(opened(main, MapActivity.class));
        assertEquals(1, map.overlays.size());
        LatLng position = ((Marker) map.overlays.get(0)).getPosition();
        assertEquals(23.125, position.latitude, 0);
        assertEquals(113.25, position.longitude, 0);
    }

    @Test
    public void mapRealShowsPersonsWithAreaInfoWindowsAndFilters() {
        AppRun.Viewer area = new AppRun.Viewer();
        // A triangle of three longitude,latitude corners for project 1; both persons below are
        // uploaded inside it.
        MapPresenter.addMapArea("1", "113.0,23.0|113.1,23.0|113.1,23.1", area);
        AppRun.upload("1", "101", "113.05,23.05");
        AppRun.upload("1", "102", "113.05,23.05");
        // The area save runs alongside the uploads; waiting on it here makes sure it is stored
        // before the screen loads.
        area.await();
        MainActivity main = AppRun.launchMain();
        AppRun.page(main).mapReal("{\"uid\":\"101\",\"pid\":\"1\"}");
        MapActivity screen = opened(main, MapActivity.class);
        BaiduMap map = map(screen);
        // Persons load asynchronously from the server, so the test waits for both markers.
        AppRun.await(() -> markers(map).size() == 2);
        // Four points for three corners: the outline is closed by repeating the first corner.
        assertEquals(4, outline(map).size());

        // A marker click is consumed and opens an info window with that person's name.
        assertTrue(map.markerClickListener.onMarkerClick(markers(map).get(1)));
        assertEquals("李工", shown(map));
        screen.findViewById(R.id.tv_list).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // Picking a list row moves the info window to that person.
        list.performItemClick(null, 0, 0);
        assertEquals("张工", shown(map));
        // Position 2 is past the two persons, so the window stays on the person picked before.
        list.performItemClick(null, 2, 2);
        assertEquals("张工", shown(map));

        screen.findViewById(R.id.tv_filtrate).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.sp_name)).setSelection(2);
        // Confirming with the third spinner entry reloads the map with one person, whose record
        // sits in the marker's "project" extra.
        filter.findViewById(R.id.tv_confirm).performClick();
        AppRun.await(() -> markers(map).size() == 1);
        PersonInfo.Person person = (PersonInfo.Person) markers(map).get(0).getExtraInfo().getSerializable("project");
        assertEquals("李工", person.nickname);
    }

    @Test
    public void mapRegionLoadsDrawsAndSavesTheArea() {
        AppRun.Viewer area = new AppRun.Viewer();
        MapPresenter.addMapArea("2", "120.0,30.0|120.2,30.0|120.2,30.2", area);
        area.await();
        MainActivity main = AppRun.launchMain();
        AppRun.page(main).mapRegion("{\"id\":\"2\"}");
        MapAreaActivity screen = opened(main, MapAreaActivity.class);
        BaiduMap map = map(screen);
        // The stored area arrives asynchronously and is drawn as one closed outline.
        AppRun.await(() -> map.overlays.size() == 1);
        assertEquals(4, outline(map).size());

        TextView draw = screen.findViewById(R.id.tv_draw);
        // Turning drawing on clears the stored outline, so map clicks start a new shape.
        draw.performClick();
        assertTrue(map.overlays.isEmpty());
        map.mapClickListener.onMapClick(new LatLng(30.0, 120.0));
        map.mapClickListener.onMapClick(new LatLng(30.0, 120.1));
        // With only two clicked points drawing cannot end: the button stays selected and a toast
        // asks for at least three.
        draw.performClick();
        assertTrue(draw.isSelected());
        assertEquals("请至少绘制3个坐标", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_point).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_lng)).setText("东经120");
        ((EditText) input.findViewById(R.id.et_lat)).setText("30.1");
        // A longitude that is not a plain number keeps the dialog open and adds no point.
        input.findViewById(R.id.tv_confirm).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.et_lng)).setText("120.1");
        input.findViewById(R.id.tv_confirm).performClick();
        assertFalse(input.isShowing());
        draw.performClick();
        // With the third point added, drawing ends and the closed outline has four points.
        assertFalse(draw.isSelected());
        assertEquals(4, outline(map).size());

        screen.findViewById(R.id.tv_save).performClick();
        // Saving finishes the screen; the stored area then reads back as the three points in the
        // order they were set.
        AppRun.await(screen::isFinishing);
        AppRun.Viewer saved = new AppRun.Viewer();
        MapPresenter.getMapArea("2", saved);
        // LatLng(30.0, 120.1) is stored as "120.1,30.0", longitude before latitude.
        assertEquals(Arrays.asList("120.0,30.0", "120.1,30.0", "120.1,30.1"), saved.await().area);

        AppRun.page(main).mapRegion("{\"id\":\"2\"}");
        MapAreaActivity typed = opened(main, MapAreaActivity.class);
        // Points are only typed here, without the draw button, and the save replaces the earlier
        // area rather than adding to it.
        for (String[] dot : new String[][]{{"121.0", "31.0"}, {"121.2", "31.0"}, {"121.2", "31.2"}}) {
            typed.findViewById(R.id.tv_point).performClick();
            input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_lng)).setText(dot[0]);
            ((EditText) input.findViewById(R.id.et_lat)).setText(dot[1]);
            input.findViewById(R.id.tv_confirm).performClick();
        }
        typed.findViewById(R.id.tv_save).performClick();
        AppRun.await(typed::isFinishing);
        AppRun.Viewer again = new AppRun.Viewer();
        MapPresenter.getMapArea("2", again);
        assertEquals(Arrays.asList("121.0,31.0", "121.2,31.0", "121.2,31.2"), again.await().area);
    }

    @Test
    public void closedMapScreensTakeNoMoreFixes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = AppRun.launchMain();
        AppRun.page(main).mapPosition("{\"mapPosition\":\"23.125,113.25\"}");
        AppRun.page(main).mapRegion("{\"id\":\"3\"}");
        AppRun.idle();
        // Intents are taken in start order: the position screen first, then the region screen.
        ActivityController<MapActivity> position = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ActivityController<MapAreaActivity> region = Robolectric.buildActivity(MapAreaActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        position.destroy();
        region.destroy();
        AppRun.fix(23.5, 113.5);
        // After both screens are destroyed the fix reaches neither map, so no location data was
        // ever set.
        assertNull(map(position.get()).myLocationData);
        assertNull(map(region.get()).myLocationData);
    }
}
