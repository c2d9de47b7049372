/*
 * Shows the pickup orders passed in the intent's "list" extra as map markers, plus a red pin at
 * the device's location once the location callback fires. mList and mMarkerList are parallel
 * lists: index i of one matches index i of the other, which is how a tapped marker finds its
 * order. Tapping an order marker opens a popup with the order's time, address and a status button.
 * Tapping that popup either confirms a grab through requestRobOrder (status 0) or opens the detail
 * screen (status 1). A successful grab removes the marker and its order at the same index, and
 * onDestroy releases the map view and the marker icons.
 */
package com.belroren.spacepar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ReceiveGetListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.BaiDuLocation;
import com.belroren.spacepar.interfaces.LocationInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *  接件地图界面
 */
public class ManagerReceiveMapActivity extends BaseActivity {

    MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TextView mTitleTextView;
    /**
     * Orders from the intent; entry i belongs to the marker at mMarkerList index i.
     */
    private List<ReceiveGetListModel> mList;
    private List<Marker> mMarkerList;
    /**
     * Order of the most recently tapped marker; the popup and dialog listeners read this field
     * when they are clicked, not when they are created.
     */
    private ReceiveGetListModel model;
    /**
     * Location pin; null until the first location callback, and compared by reference in the
     * marker click handler.
     */
    private Marker mMarkerNO;
    private static final BitmapDescriptor bd = null;
    private Token token;
    private int position = 0;
    /**
     * Icon created for each order marker, at the same index; recycled in onDestroy.
     */
    private static List<BitmapDescriptor> mListBitmap;
    /**
     * Filled from the location callback; getAddRess is the text shown on the location pin's popup.
     */
    private String getAddRess;
    private String getLatitude;
	private String getLongitude;

    @Override
    public void setView() {

    }

    @Override
    public void initView() {
        // The map SDK must be initialized before setContentView inflates the layout containing the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_receive_map);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText("接件");
        mList = new ArrayList<ReceiveGetListModel>();
        mMarkerList = new ArrayList<Marker>();
        mListBitmap = new ArrayList<BitmapDescriptor>();
        Intent intent = getIntent();
        if (intent != null) {
            // Replaces the empty list with the caller's list; its order fixes each order's marker
            // index.
            mList = (List<ReceiveGetListModel>) getIntent().getSerializableExtra("list");
        }
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes any open popup.
                mBaiduMap.hideInfoWindow();
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Reference check splits the location pin from order markers; until location
                // arrives mMarkerNO is null, so every tap takes the else branch.
                if(mMarkerNO == marker){
                    Button button = new Button(getApplicationContext());
                    button.setBackgroundResource(R.drawable.popup);
                    if(marker == mMarkerNO) {
                        button.setText(getAddRess);
                    }
                    button.setTextColor(Color.RED);
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            if(marker == mMarkerNO){
                                Toast.makeText(getApplicationContext(), getAddRess, Toast.LENGTH_SHORT).show();
                            }
                            mBaiduMap.hideInfoWindow();
                        }
                    };
                    LatLng ll = marker.getPosition();
                    // Renders the button to a bitmap and anchors it at the marker with the given
                    // vertical offset.
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll,-47, listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }else{
                    new ImageView(getApplicationContext()).setImageResource(R.drawable.popup);
                    View view = getLayoutInflater().inflate(R.layout.popview_map, null, false);
                    TextView mOrderContent = (TextView)view.findViewById(R.id.order_content_text);
                    final Button mOrderButton = (Button)view.findViewById(R.id.order_click_button);
                    // Linear search by reference; tapping the third marker gives i = 2, so model
                    // becomes mList.get(2).
                    for (int i = 0; i < mMarkerList.size(); i++) {
                        if(mMarkerList.get(i) == marker){
                            position = i;
                            System.out.println("mMark ="+mMarkerList.get(i).getPosition());
                            model = mList.get(i);
                            String timeStr = SpaceparUtils.getStrTime(String.valueOf(model.getCreatetime()), "MM:dd");
                            String address = model.getFrom_addr();
                            mOrderContent.setText(timeStr + "\n" + address);
                            // Status 0 shows an orange "抢" button, status 1 a blue "详" button; any
                            // other status leaves the button text and background unchanged.
                            if(model.getStatus() == 0){
                                mOrderButton.setText("抢");
                                mOrderButton.setBackgroundResource(R.drawable.btn_orange_background);
                            }else if(model.getStatus() == 1){
                                mOrderButton.setText("详");
                                mOrderButton.setBackgroundResource(R.drawable.btn_blue_background);
                            }
                        }
                    }
                    mOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SpaceparUtils.showToast(ManagerReceiveMapActivity.this, "抢单");
                            mBaiduMap.hideInfoWindow();
                        }
                    });
                    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        public void onInfoWindowClick() {
                            // The loop only checks that the marker is still listed; the action
                            // itself uses the shared model field.
                            for (int i = 0; i < mMarkerList.size(); i++) {
                                if(mMarkerList.get(i) == marker){
                                    mBaiduMap.hideInfoWindow();
                                    if(model.getStatus() == 0){
                                        // The listener passed here sends the grab request for this
                                        // order's id together with its marker, so a success can
                                        // remove that marker.
                                        SpaceparUtils.showDialog(ManagerReceiveMapActivity.this, "发件位置:"+model.getFrom_addr()+"\n你确定要抢该订单么？", "订单信息", "取消", "确定", null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int position) {
                                                requestRobOrder(model.getId()+"", marker);
                                            }
                                        });
                                    }else if(model.getStatus() == 1){
                                        // Status 1 opens the detail screen, passing the id as a
                                        // string under "OrderID".
                                        Intent intent = new Intent();
                                        intent.putExtra("OrderID", model.getId()+"");
                                        intent.setClass(ManagerReceiveMapActivity.this, ManagerOrderDetailAty.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    };
                    LatLng ll = marker.getPosition();
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll,-47, listener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                return true;
            }
        });
        // Inserting at index i keeps markers and icons aligned with mList.
        for (int i = 0; i < mList.size(); i++) {
            ReceiveGetListModel model = mList.get(i);
            System.out.println("坐标点：lat="+model.getLat() + "lng===" + model.getLng());
            LatLng lltemp = new LatLng(model.getLat(), model.getLng());
            // A separate descriptor is created for each marker so that each can be recycled later.
            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            OverlayOptions ooA = new MarkerOptions().position(lltemp).icon(bdA);
            Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
            mMarkerList.add(i, mMarkerA);
            mListBitmap.add(i, bdA);
        }
        BaiDuLocation baidu  = new BaiDuLocation(getApplicationContext());
        baidu.InitLocation(new LocationInterface() {
            @Override
            public void LocationCallBack(String result) {
                // The result is expected as "lat,lng,address"; only the first three
                // comma-separated fields are read.
                String[] spStr = result.split(",");
                getLatitude = spStr[0];
                getLongitude = spStr[1];
                getAddRess = spStr[2];
                System.out.println("getLatitude" + spStr[0]);
                System.out.println("getLongitude" + spStr[1]);
                System.out.println("getAddrStr" + spStr[2]);
                // Parse failures are swallowed, so a bad coordinate leaves the map unchanged.
                try {
                    LatLng llD = new LatLng(Double.parseDouble(getLatitude), Double.parseDouble(getLongitude));
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
                    OverlayOptions ooD = new MarkerOptions().position(llD).icon(bd);
                    if (mBaiduMap != null && ooD != null) {
                        // Each callback adds a new pin, and mMarkerNO points at the newest one.
                        mMarkerNO = (Marker) (mBaiduMap.addOverlay(ooD));
                    }
                    // Bounds built from a single point have that point as their center, so the map
                    // recenters on the device without changing zoom.
                    LatLngBounds bounds = new LatLngBounds.Builder().include(llD).build();
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
                    mBaiduMap.setMapStatus(u);
                } catch (Exception e) {
                }
            }
        });
        // Location results arrive asynchronously through the callback above, after initView
        // returns.
        baidu.mLocationClient.start();//开启定位
    }

    @Override
    public void setListener() {

    }
    private InfoWindow mInfoWindow;
    /**
     * Posts the order id and access token; with no token nothing is sent. If the response code is
     * 0, the marker is removed from the map and from both lists. The server's message is shown as
     * a toast whenever a body arrives.
     */
    private void requestRobOrder(String cID, final Marker mMarker) {
        token = myapp.getToken();
        if (token != null) {
            RequestParams map = new RequestParams();
            map.put("id", cID);
            map.put("access_token", token.getAccess_token());
            AsyncHttpClientUtils.post(WholeApi.ListJIEDAN, map, new MyAsyncHttpResponseHandler(ManagerReceiveMapActivity.this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null) {
                        String result = new String(responseBody);
                        ResultModel resultModel = ParseModelUtils.toModelForResult(result);
                        if(resultModel.getCode() == 0){
                            mMarker.remove();
                            // keep markers and orders aligned by index
                            int index = mMarkerList.indexOf(mMarker);
                            if (index >= 0) {
                                mMarkerList.remove(index);
                                mList.remove(index);
                            }
                        }
                        SpaceparUtils.showToast(ManagerReceiveMapActivity.this, resultModel.getMsg());
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        // The MapView is destroyed first, and the marker icons are recycled after it.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        for (int i = 0; i < mListBitmap.size(); i++) {
            mListBitmap.get(i).recycle();
        }
        if (bd != null) {
            bd.recycle();
        }
    }
}
