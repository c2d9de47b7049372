/*
 * Checks whether an address lies inside the service area and marks the device's own position on a
 * Baidu map. At start it initializes the map SDK and the geocoder, and starts a location request.
 * The location callback fills the address box and drops a marker, then asks the server about the
 * address's city and a "longitude,latitude" point. Pressing query geocodes the typed address.
 * onGetGeoCodeResult hands the resulting point to the callback stored in pointtInterface, which
 * sends the same service-area request. The server's message is shown as a toast. The activity
 * forwards its resume, pause and destroy events to the map view.
 */
package com.belroren.spacepar.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import android.util.Log;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.BaiDuLocation;
import com.belroren.spacepar.interfaces.LocationInterface;
import com.belroren.spacepar.interfaces.PointInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.Locale;

import org.apache.http.Header;

public class ServiceScopeActivity extends BaseActivity implements
		View.OnClickListener,OnGetGeoCoderResultListener
{
	private static final String TAG = "ServiceScopeActivity";
	private EditText address_edit;
	private Button query_address_button;
	MapView mMapView = null;
	private BaiduMap mBaiduMap;// 地图对象
	/**
	 * The most recently added marker; the marker click handler shows a popup only for this one.
	 */
	private Marker mMarkerNO; // 添加覆盖物Marker

	/**
	 * These three fields are filled from the location callback. getAddRess is also reused as the
	 * popup and toast text for the marker.
	 */
	private String getLatitude = "";
	private String getLongitude = "";
	private String getAddRess = "";
	private String mAddressText = "";
	private InfoWindow mInfoWindow;
	private static final BitmapDescriptor bd = null;

	
	/**
	 * Results arrive in onGetGeoCodeResult because the activity registers itself as the geocoder's
	 * listener in initView.
	 */
	GeoCoder mSearch = null; // 搜索模块
	
	/**
	 * Callback for the pending geocode query; each sendLocationPoint call overwrites it, so a
	 * result is always delivered to the latest query's callback.
	 */
	private PointInterface pointtInterface;

	/**
	 * Left empty because the layout is set in initView, after the map SDK has been initialized.
	 */
	@Override
	public void setView()
	{
	}

	@Override
	public void initView()
	{
		// Must run before setContentView inflates the layout that contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_service_scope);
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		address_edit = (EditText) findViewById(R.id.address_edit);
		query_address_button = (Button) findViewById(R.id.query_address_button);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 点击地图上的覆盖物事件监听
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(final Marker marker)
			{
				// 生成一个Button用于在地图中显示InfoWindow
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				// Clicks on any other marker show nothing but are still consumed by returning
				// true.
				if (mMarkerNO == marker)
				{
					if (marker == mMarkerNO)
					{
						button.setText(getAddRess);
					}
					button.setTextColor(Color.RED);
					
					// 定义InfoWindow的点击事件的监听者
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener()
					{
						@Override
						public void onInfoWindowClick()
						{
							if (marker == mMarkerNO)
							{
								Toast.makeText(ServiceScopeActivity.this,
										getAddRess, Toast.LENGTH_SHORT).show();
							}

							// infoWindow消失
							mBaiduMap.hideInfoWindow();
						}
					};
					// 定义用于显示该InfoWindow的坐标点
					LatLng ll = marker.getPosition();
					// The button is rendered to a bitmap and shown at the marker's position with a
					// y offset of -47. Clicking it toasts the address and hides the window.
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});
		BaiDuLocation baidu = new BaiDuLocation(getApplicationContext());
		baidu.InitLocation(new LocationInterface()
		{

			@Override
			public void LocationCallBack(String result)
			{
				// The result is split on commas as latitude, longitude and address. For example,
				// "31.23,121.47,上海市静安区" gives latitude 31.23, longitude 121.47 and address
				// "上海市静安区".
				String[] spStr = result.split(",");
				getLatitude = spStr[0];
				getLongitude = spStr[1];
				getAddRess = spStr[2];
				System.out.println("getLatitude" + spStr[0]);
				System.out.println("getLongitude" + spStr[1]);
				System.out.println("getAddrStr" + spStr[2]);
				address_edit.setText(getAddRess);
				if(getLatitude != null && !getLatitude.equals("")){
					if(getLongitude != null && !getLongitude.equals("")){
						drawablePoint(Double.parseDouble(getLatitude), Double.parseDouble(getLongitude));
						
						// The city is the text up to and including the first "市", so "上海市静安区"
						// gives "上海市". Without a "市", indexOf returns -1, +1 makes it 0, and the
						// city is empty.
						String city = getAddRess.substring(0, getAddRess.indexOf("市")+1);
						// The point is sent longitude first, such as "121.47,31.23", matching the
						// order used by the geocode path.
						requestWhetherScope(city, Double.parseDouble(getLongitude)+","+Double.parseDouble(getLatitude));
					}
				}
				

			}
		});
		baidu.mLocationClient.start();// 发起定位，获取数据

	}

	@Override
	public void setListener()
	{
		query_address_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.query_address_button:
			mAddressText = address_edit.getText().toString().trim();
			if(mAddressText.equals("")){
				SpaceparUtils.showToast(ServiceScopeActivity.this, "请输入查询地址");
			}else{
				sendLocationPoint(mAddressText, new PointInterface()
				{
					
					@Override
					public void LocationCallBack(String result)
					{
						if(result != null){
							// The callback requires a "市" in the typed text, because the city name
							// is cut at it just as in the location path.
							if(mAddressText.contains("市")){
								String city = mAddressText.substring(0, mAddressText.indexOf("市")+1);
								requestWhetherScope(city,result);
							}else{
								SpaceparUtils.showToast(ServiceScopeActivity.this, "请输入正确格式!");
							}
						}
					}
				});
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * @Description: 确定是否在服务范围
	 * @param cityName 当前城市
	 * @param LatintudeOrLongitude 经度， 纬度
	 */
	private void requestWhetherScope(String cityName , String LatintudeOrLongitude) {
		
		RequestParams map = new RequestParams();
		map.put("city_name", cityName);
		map.put("txtPoint", LatintudeOrLongitude);
		
		AsyncHttpClientUtils.post(WholeApi.SETTING_SERVICEAREA, map, new MyAsyncHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody)
			{
				if(responseBody != null){
					String Result = new String(responseBody);
					ResultModel resultModel = ParseModelUtils.toModelForResult(Result);
					SpaceparUtils.showToast(ServiceScopeActivity.this, resultModel.msg);
				}
			}
		});
	}
	

	/**
	 * Each call adds a new marker without removing earlier ones; only the newest is kept in
	 * mMarkerNO. A bounds built from one point has that point as its center, so the map recenters
	 * on it.
	 */
	private void drawablePoint(Double Latitude, Double Longitude)
	{
		Log.d(TAG, "Latitude="+Latitude);
		Log.d(TAG, "Longitude="+Longitude);
		LatLng llD = new LatLng(Latitude, Longitude);

		// 构建Marker图标
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);

		if (mBaiduMap != null && bd != null && llD != null)
		{
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooD = new MarkerOptions().position(llD).icon(bd);
			// 在地图上添加Marker
			mMarkerNO = (Marker) mBaiduMap.addOverlay(ooD);

			LatLngBounds bounds = new LatLngBounds.Builder().include(llD)
					.build();

			// 定义地图状态
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			// 改变地图状态
			mBaiduMap.setMapStatus(u);
		}

	}
	
	
	
	/**
	 * @Description:　根据名字搜索地点，返回经纬度
	 * @param cityAndAddress 城市及地址，如 上海市静安区xx路
	 * @param point 接收经纬度的回调
	 */
	private void sendLocationPoint(String cityAndAddress, PointInterface point) {
		pointtInterface = point;
		String editCity = "";
		String editGeoCodeKey = "";
		// Splits at the first "市": "上海市静安区xx路" gives city "上海市" and address "静安区xx路". Text without
		// "市" leaves both empty, and the geocode still runs.
		if(cityAndAddress != null && !cityAndAddress.equals("") && cityAndAddress.contains("市")){
			editCity = cityAndAddress.substring(0, cityAndAddress.indexOf("市")+1);
			editGeoCodeKey = cityAndAddress.substring(cityAndAddress.indexOf("市")+1);
		}
		//设置检索属性，参数分别为城市名，地址名
		mSearch.geocode(new GeoCodeOption()
		    .city(editCity).address(editGeoCodeKey));
	}

	//地理编码查询
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result)
	{
		// On failure the stored callback is never called, so no service-area request is sent.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ServiceScopeActivity.this, "抱歉，未能找到地址", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Locale.US keeps "." as the decimal separator, so parseDouble below succeeds whatever the
		// device locale.
		String latitudeStr = String.format(Locale.US, "%.6f", result.getLocation().latitude);
		String longitudeStr = String.format(Locale.US, "%.6f",  result.getLocation().longitude);
		
		Double latintude = Double.parseDouble(latitudeStr);
		Double longitude = Double.parseDouble(longitudeStr);
		
		// Double's toString drops trailing zeros, so 121.470000 is sent as "121.47". The order is
		// longitude then latitude.
		pointtInterface.LocationCallBack(longitude+","+latintude);
	}

	//反地理编码查询
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		Log.d(TAG, "onResume.");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		Log.d(TAG, "onPause.");
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop.");
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy.");
		if (mMapView != null)
		{
			// The null check covers a destroy that happens before initView has found the map view.
			mMapView.onDestroy();
		}
		if (bd != null)
		{
			bd.recycle();
		}
	}
	
}
