/*
 * Lets the user view, draw and save the outline of a project area on a Baidu map. On creation it
 * zooms in, asks MapPresenter for the saved outline, and waits for location updates from
 * SupApplication so it can center on the user. Points come from map taps while drawing mode is on,
 * or from InputDotDialog. They collect in drawPoints and drawLine redraws them as a marker or a
 * polyline. Save turns them into a "lng,lat|..." string and sends it. The selected state of tvDraw
 * and tvMapType holds the drawing-mode and map-type flags.
 */
package com.dradera.supervision.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dradera.supervision.R;
import com.dradera.supervision.SupApplication;
import com.dradera.supervision.common.OnLocationChangeListener;
import com.dradera.supervision.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MapAreaActivity extends AppCompatActivity implements View.OnClickListener, MapAreaViewer, OnLocationChangeListener, InputDotDialog.OnInputDotConfirmListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvMyLoc;
    private TextView tvMapType;

    private TextView tvDraw;
    private TextView tvPoint;
    private TextView tvReset;
    private TextView tvSave;
    /**
     * Last fix delivered through onLocationChange; null until the first one arrives.
     */
    private BDLocation myLocation;
    /**
     * Set when centering was asked for before any fix; onLocationChange uses it once and resets
     * it.
     */
    private boolean needShowMyLocation;
    /**
     * Points of the outline being built, in tap or entry order; null until the first drawing or
     * typed point. After confirmation it ends with the same object as its first element.
     */
    private List<LatLng> drawPoints;
    /**
     * Marker shown while the outline has exactly one point; drawLine removes it once a second
     * point arrives.
     */
    private Overlay firstDot;
    /**
     * Project id from the "id" extra, sent with both the load request and the save request.
     */
    private String id;

    /**
     * Starts this screen for the given project and also returns the Intent it used, so the caller
     * must not start it again.
     */
    public static Intent comeHere(Context context, String id) {
        Intent intent = new Intent(context, MapAreaActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTextColor(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_area);
        initView();
        tvTitle.setText("项目区域");

        id = getIntent().getStringExtra("id");
        SupApplication.getInstance().addOnLocationChangeListener(this);
        // Zoom level 18 matches the level showMyLocation uses when centering on the user.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18);
        baiduMap.setMapStatus(mapStatusUpdate);
        // Before the first fix this only sets needShowMyLocation, so the first location update
        // centers the map.
        showMyLocation();
        // The saved outline arrives in onGetAreaPoints, or a message arrives in onError.
        MapPresenter.getMapArea(id, this);
    }

    private void initView() {
        mapView = findViewById(R.id.mv_map);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        mapView.showZoomControls(false);
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvMapType = findViewById(R.id.tv_map_type);
        tvMyLoc = findViewById(R.id.tv_my_loc);
        tvDraw = findViewById(R.id.tv_draw);
        tvPoint = findViewById(R.id.tv_point);
        tvReset = findViewById(R.id.tv_reset);
        tvSave = findViewById(R.id.tv_save);

        tvBack.setOnClickListener(this);
        tvMapType.setOnClickListener(this);
        tvMyLoc.setOnClickListener(this);
        tvDraw.setOnClickListener(this);
        tvPoint.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_map_type:
                // The view's selected state is the only record of the current map type, so each
                // tap flips between normal and satellite.
                if (tvMapType.isSelected()) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    tvMapType.setSelected(false);
                } else {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    tvMapType.setSelected(true);
                }
                break;
            case R.id.tv_my_loc:
                showMyLocation();
                break;
            case R.id.tv_draw:
                // Selected means drawing mode is on. A second tap confirms and needs at least
                // three points, so a confirmed outline has four or more entries including the
                // closing point.
                if (tvDraw.isSelected()) {
                    if (drawPoints.size() > 2) {
                        tvDraw.setSelected(false);
                        tvDraw.setText("绘制区域");
                        baiduMap.setOnMapClickListener(null);
                        // close the polygon by returning to the first point
                        drawPoints.add(drawPoints.get(0));
                        drawLine(drawPoints);
                    } else {
                        Toast.makeText(this, "请至少绘制3个坐标", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Entering drawing mode starts from nothing: the point list and every overlay,
                    // including a loaded outline, are cleared before map taps are accepted.
                    if (drawPoints == null) {
                        drawPoints = new ArrayList<>();
                    } else {
                        drawPoints.clear();
                    }
                    baiduMap.clear();
                    baiduMap.setOnMapClickListener(listener);
                    tvDraw.setSelected(true);
                    tvDraw.setText("确认绘制");
                }
                break;
            case R.id.tv_point:
                // Typed points arrive in onConfirm and are added whether or not drawing mode is
                // on.
                new InputDotDialog(this)
                        .setListener(this)
                        .show();
                break;
            case R.id.tv_reset:
                // Reset clears the overlays and the points but leaves drawing mode and the tap
                // listener as they are.
                baiduMap.clear();
                if (drawPoints != null) {
                    drawPoints.clear();
                }
                break;
            case R.id.tv_save:
                // Saving is refused while drawing mode is still on.
                if (tvDraw.isSelected()) {
                    Toast.makeText(this, "请先确认绘制后再保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (drawPoints == null || drawPoints.size() < 3) {
                    Toast.makeText(this, "请绘制正确的区域后再保存", Toast.LENGTH_SHORT).show();
                    return;
                }
                // "lng,lat|lng,lat|..." without the closing point
                StringBuilder builder = new StringBuilder();
                // Example: A, B, C, A (size 4) visits i = 0..2 and gives
                // "lngA,latA|lngB,latB|lngC,latC", as do typed points A, B, C, which have no closing
                // point. The "|" goes only between pairs.
                int count = drawPoints.get(drawPoints.size() - 1) == drawPoints.get(0) ? drawPoints.size() - 1 : drawPoints.size();
                for (int i = 0; i < count; i++) {
                    builder.append(drawPoints.get(i).longitude);
                    builder.append(",");
                    builder.append(drawPoints.get(i).latitude);
                    if (i < count - 1) {
                        builder.append("|");
                    }
                }
                // The answer comes back through onSuccessful, which closes the screen, or through
                // onError.
                MapPresenter.addMapArea(id, builder.toString(), this);
                break;
        }
    }

    /**
     * Centers on the last fix at zoom 18. With no fix yet, it shows a toast and leaves the
     * centering to the next onLocationChange.
     */
    public void showMyLocation() {
        if (myLocation != null) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18);
            baiduMap.setMapStatus(mapStatusUpdate);
        } else {
            needShowMyLocation = true;
            Toast.makeText(this, "定位中...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view gets the activity's resume, pause and destroy calls, as the Baidu map SDK
        // expects.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the application from calling onLocationChange on this finished
        // screen.
        SupApplication.getInstance().removeOnLocationChangeListener(this);
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    @Override
    public void onLocationChange(BDLocation location) {
        myLocation = location;
        if (needShowMyLocation) {
            needShowMyLocation = false;
            showMyLocation();
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getDirection()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccessful() {
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onGetAreaPoints(List<String> polyArea) {
        List<LatLng> area = new ArrayList<>();
        for (int i = 0; i < polyArea.size(); i++) {
            LatLng latLng = stringToLatlng(polyArea.get(i));
            if (latLng != null) {
                area.add(latLng);
            }
        }
        if (area.size() > 2) {
            area.add(area.get(0));
        }
        drawLine(area);
    }

    /**
     * Draws a list of points. A null or empty list draws nothing. One point gets a marker kept in
     * firstDot. Two or more points remove that marker and add a polyline through them. Each call
     * adds a new polyline on top of earlier ones, which stay until baiduMap.clear().
     */
    private void drawLine(List<LatLng> area) {
        if (area == null || area.size() == 0) {
            return;
        }
        if (area.size() > 0 && area.size() < 2) {
            MarkerOptions options = new MarkerOptions()
                    .position(area.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.biao));
            firstDot = baiduMap.addOverlay(options);
            return;
        } else if (firstDot != null) {
            firstDot.remove();
            firstDot = null;
        }
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(5)
                .color(0xaaFF0000)
                .points(area);
        baiduMap.addOverlay(polylineOptions);
    }

    // parses "longitude,latitude"
    private LatLng stringToLatlng(String string) {
        // Example: "116.40,39.91" splits into ["116.40","39.91"] and gives LatLng(39.91, 116.40),
        // latitude first. A part that is not a number makes Double.valueOf throw
        // NumberFormatException.
        if (string.contains(",")) {
            String[] strings = string.split(",");
            if (strings.length == 2) {
                return new LatLng(Double.valueOf(strings[1]), Double.valueOf(strings[0]));
            }
        }
        return null;
    }

    /**
     * Installed only while drawing mode is on. Every map tap appends its point and redraws; POI
     * taps are ignored.
     */
    BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (drawPoints == null) {
                drawPoints = new ArrayList<>();
            }
            drawPoints.add(latLng);
            drawLine(drawPoints);
        }

        @Override
        public void onMapPoiClick(MapPoi mapPoi) {

        }
    };

    @Override
    public void onConfirm(double latitude, double longitude) {
        if (drawPoints == null) {
            drawPoints = new ArrayList<>();
        }
        drawPoints.add(new LatLng(latitude, longitude));
        drawLine(drawPoints);
    }
}
