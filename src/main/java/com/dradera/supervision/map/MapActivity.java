/*
 * Hosts a map in one of two modes chosen by the launching intent. With a latlng extra, it centres
 * on that point and shows one marker. Without one, it is a live map: it asks MapPresenter for the
 * people of a uid/pid pair for today's date, then draws their area outline and a marker per
 * person, and lets the user list, filter and inspect them. Results come back through onGetData or
 * onError, filter choices through onConfirm, list taps through onPersonClick, and device fixes
 * through onLocationChange. Location updates are registered in onCreate and removed in onDestroy.
 */
package com.dradera.supervision.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dradera.supervision.R;
import com.dradera.supervision.SupApplication;
import com.dradera.supervision.bean.PersonInfo;
import com.dradera.supervision.common.OnLocationChangeListener;
import com.dradera.supervision.utils.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapActivity extends AppCompatActivity implements View.OnClickListener, MapViewer,
        BaiduMap.OnMarkerClickListener, PersonnelListDialog.OnPersonClickListener, FiltrateDialog.OnFiltrateConfirmListener,
        OnLocationChangeListener {
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvMapType;
    private TextView tvMyLoc;
    private TextView tvList;
    private TextView tvFiltrate;

    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Non-null only in single-point mode; its absence from the intent is what selects the live
     * map.
     */
    private LatLng latLng;
    private String uid;
    private String pid;

    /**
     * People currently drawn as markers. It is rebuilt from projectInfo.content on each load and
     * handed to the list dialog.
     */
    private List<PersonInfo.Person> showPersons;
    private List<Overlay> markers;

    /**
     * Latest fix from onLocationChange; null until the first one arrives.
     */
    private BDLocation myLocation;
    /**
     * Set when the user asked for their position before any fix existed, so the next
     * onLocationChange centres the map once and clears it.
     */
    private boolean needShowMyLocation;

    /**
     * Only 1 makes marker taps open an info window; set once in onCreate.
     */
    private int viewType = 0;//0为地图定位，1为实时地图
    /**
     * Last presenter result. It stays null until the first onGetData, and the filter button checks
     * for that before opening.
     */
    private PersonInfo projectInfo;

    /**
     * Format of the time value sent to the presenter; the first live request uses today's date in
     * this form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private String filtrateTime = "";
    private String filtrateName = "";
    /**
     * Turns true on the first filter confirmation and never resets. After that, showData no longer
     * jumps to the user's position, and showPersons centres on the first person instead.
     */
    private boolean isFiltrate = false;


    /**
     * Starts the activity itself and also returns the intent it used, so callers must not start it
     * again.
     */
    public static Intent showLocal(Context context, LatLng latLng) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("latlng", latLng);
        context.startActivity(intent);
        return intent;
    }

    /**
     * Same pattern for live mode; uid and pid go unchanged to every MapPresenter request.
     */
    public static Intent showReal(Context context, String uid, String pid) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarTextColor(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Must run before the branches below, because it assigns baiduMap, which both of them use.
        initView();
        // Kept until onDestroy; fixes may arrive before any presenter data.
        SupApplication.getInstance().addOnLocationChangeListener(this);

        latLng = getIntent().getParcelableExtra("latlng");

        if (latLng == null) {//实时地图
            tvTitle.setText("实时地图");
            viewType = 1;
            tvList.setVisibility(View.VISIBLE);
            tvFiltrate.setVisibility(View.VISIBLE);
            uid = getIntent().getStringExtra("uid");
            pid = getIntent().getStringExtra("pid");
            // The first live request filters on today's date and an empty name.
            filtrateTime = simpleDateFormat.format(new Date());
            MapPresenter.getPersons(uid, pid, filtrateTime,filtrateName,this);
            // zoomTo keeps the current centre. The unfiltered first load recentres later through
            // showMyLocation in showData.
            MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(18);
            baiduMap.setMapStatus(update);
        } else {
            tvTitle.setText("地图定位");
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
            baiduMap.setMapStatus(update);
            // This marker carries no extra bundle, which is fine because viewType stays 0 and
            // marker taps are ignored.
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.mort);
            OverlayOptions overlayOptions = new MarkerOptions()
                    .position(latLng).icon(descriptor);
            baiduMap.addOverlay(overlayOptions);

        }
    }

    private void initView() {
        mapView = findViewById(R.id.mv_map);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setMyLocationEnabled(true);
        mapView.showZoomControls(false);
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvMapType = findViewById(R.id.tv_map_type);
        tvMyLoc = findViewById(R.id.tv_my_loc);
        tvList = findViewById(R.id.tv_list);
        tvFiltrate = findViewById(R.id.tv_filtrate);
        tvBack.setOnClickListener(this);
        tvMapType.setOnClickListener(this);
        tvMyLoc.setOnClickListener(this);
        tvList.setOnClickListener(this);
        tvFiltrate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_map_type:
                // The button's selected state doubles as the current map type: selected means
                // satellite.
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
            case R.id.tv_list:
                // Opens only after a load produced at least one person; before the first onGetData
                // showPersons is null.
                if (showPersons != null && showPersons.size() != 0) {
                    new PersonnelListDialog(this, showPersons)
                            .setOnItemClick(this)
                            .show();
                } else {
                    Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_filtrate:
                // Needs the time and name option lists that arrive with a presenter result, so the
                // button does nothing before the first load.
                if (projectInfo != null) {
                    new FiltrateDialog(this, projectInfo.time, projectInfo.name)
                            .setListener(this)
                            .show();
                }
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the tap consumed; returning false in single-point mode leaves the
        // tap to the map's default handling.
        if (viewType == 1) {
            showProjectPop(marker);
            return true;
        }
        return false;
    }

    /**
     * Centres at zoom 18 on the last fix. With no fix yet, it sets the flag so onLocationChange
     * calls it again once.
     */
    public void showMyLocation() {
        if (myLocation != null) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18);
            baiduMap.setMapStatus(update);
        } else {
            needShowMyLocation = true;
            Toast.makeText(this, "定位中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one marker per person whose point contains a comma. The marker is labelled with the
     * nickname's first character and carries the Person in its extra bundle for showProjectPop.
     * All markers are added in a single addOverlays call.
     */
    public void showPersons() {
        List<OverlayOptions> overlayOptions = new ArrayList<>();
        for (int i = 0; i < showPersons.size(); i++) {
            TextView iconView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_project_with_id, null);
            iconView.setText(showPersons.get(i).nickname.substring(0, 1));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(iconView);
            // People without a usable point get no marker but remain in showPersons, so they still
            // appear in the list dialog.
            if (showPersons.get(i).point != null && showPersons.get(i).point.contains(",")) {
                String[] split = showPersons.get(i).point.split(",");
                Bundle bundle = new Bundle();
                bundle.putSerializable("project", showPersons.get(i));
                // Points are stored longitude first: "113.12,23.45" gives latitude 23.45 and
                // longitude 113.12.
                LatLng latLng = new LatLng(Double.valueOf(split[1]), Double.valueOf(split[0]));
                overlayOptions.add(new MarkerOptions()
                        .position(latLng)
                        .icon(descriptor)
                        .extraInfo(bundle));
                // After a filter, the map centres only if the person at index 0 has a point;
                // otherwise the view stays where it was.
                if (isFiltrate && i == 0) {
                    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
                    baiduMap.setMapStatus(update);
                }
            }
        }
        markers = baiduMap.addOverlays(overlayOptions);
    }


    /**
     * Fills an info-window layout from a Person. It is an inner class so the close button can
     * reach baiduMap, and constructing it is enough because no reference is kept.
     */
    public class ViewHolder {
        public View rootView;
        public TextView tvName;
        public TextView tvPosition;
        public TextView tvPhone;
        public TextView tvTime;
        public TextView tvStatus;
        public TextView tvJob;
        public TextView tvClose;

        public ViewHolder(View rootView, PersonInfo.Person person) {
            this.rootView = rootView;
            tvName = rootView.findViewById(R.id.tv_name);
            tvPosition = rootView.findViewById(R.id.tv_position);
            tvPhone = rootView.findViewById(R.id.tv_phone);
            tvTime = rootView.findViewById(R.id.tv_time);
            tvStatus = rootView.findViewById(R.id.tv_status);
            tvJob = rootView.findViewById(R.id.tv_job);
            tvClose = rootView.findViewById(R.id.tv_close);

            tvName.setText(person.nickname);
            tvPosition.setText(person.duties_name);
            tvPhone.setText(person.phone);
            tvTime.setText(person.time1);
            tvJob.setText(person.sign_name);

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baiduMap.hideInfoWindow();
                }
            });
        }
    }

    public void showProjectPop(Marker marker) {
        // The Person comes from the Serializable that showPersons stored in the marker's bundle;
        // only live-mode markers reach here.
        PersonInfo.Person person = (PersonInfo.Person) marker.getExtraInfo().getSerializable("project");
        View view = LayoutInflater.from(this).inflate(R.layout.mappop_project, null);
        new ViewHolder(view, person);
        // -100 is passed as the window's y offset from the marker position.
        InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), -100);
        baiduMap.showInfoWindow(infoWindow);
    }

    /**
     * Converts projectInfo.map strings to points, skipping those stringToLatlng rejects. With
     * three or more points it closes the ring by repeating the first: three corners become four
     * points. Two points stay two, and drawLine then draws nothing.
     */
    public void showArea() {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < projectInfo.map.size(); i++) {
            LatLng latLng = stringToLatlng(projectInfo.map.get(i));
            if (latLng != null) {
                points.add(latLng);
            }
        }
        if (points.size() > 2) {
            points.add(points.get(0));
        }
        drawLine(points);
    }

    /**
     * Refills showPersons from the latest result, centres on the user only for unfiltered loads,
     * then draws the markers.
     */
    public void showData() {
        if (showPersons == null) {
            showPersons = new ArrayList<>();
        } else {
            showPersons.clear();
        }
        showPersons.addAll(projectInfo.content);
        if(!isFiltrate) {
            showMyLocation();
        }
        showPersons();
    }

    @Override
    public void onPersonClick(PersonInfo.Person person) {
        // A person without a usable point has nowhere to be shown.
        LatLng latLng = person.point == null ? null : stringToLatlng(person.point);
        if (latLng == null) {
            return;
        }
        // newLatLng keeps the current zoom, unlike the zoom-18 moves elsewhere.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(update);
        View view = LayoutInflater.from(this).inflate(R.layout.mappop_project, null);
        new ViewHolder(view, person);
        InfoWindow infoWindow = new InfoWindow(view, latLng, -100);
        baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void onConfirm(String time, String name) {
        // The reply comes back through onGetData, which redraws everything; uid and pid stay as
        // given by the intent.
        isFiltrate = true;
        filtrateName = name;
        filtrateTime = time;
        MapPresenter.getPersons(uid, pid, filtrateTime,filtrateName,this);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetData(PersonInfo data) {
        projectInfo = data;
        // Inserts an empty first choice into the name options, matching the empty name used by the
        // initial request.
        projectInfo.name.add(0, "");
        // Clears every overlay before redrawing, so nothing from the previous load survives,
        // including the single point or the old area.
        baiduMap.clear();
        showArea();
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        SupApplication.getInstance().removeOnLocationChangeListener(this);
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    /**
     * Updates the map's my-location layer on every fix, and moves the camera only when a request
     * was pending.
     */
    @Override
    public void onLocationChange(BDLocation location) {
        myLocation = location;
        if (needShowMyLocation) {
            needShowMyLocation = false;
            showMyLocation();
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
    }

    /**
     * 画线
     */
    private void drawLine(List<LatLng> points) {
        // Fewer than three points are never drawn, so a single segment between two points does not
        // appear.
        if (points == null || points.size() < 3) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().width(5)
                .color(0xAAFF0000).points(points);
        baiduMap.addOverlay(polylineOptions);
    }

    /**
     * 把字符串变成latlng
     *
     * @param loca 格式113.122222,23.45555
     */
    private LatLng stringToLatlng(String loca) {
        // Accepts only strings with exactly one comma: "113.1,23.4" gives latitude 23.4, while
        // "1,2,3" or text without a comma gives null. A non-numeric part makes Double.valueOf
        // throw NumberFormatException.
        if (loca.contains(",")) {
            String[] split = loca.split(",");
            if (split.length == 2) {
                return new LatLng(Double.valueOf(split[1]), Double.valueOf(split[0]));
            }
        }
        return null;
    }
}
