/*
 * Shows the orders passed in under "deliveryList" as map markers, plus a red pin for the device's
 * own location once the location callback fires. mList and mMarkerList are parallel: entry i of
 * each is the same order, and marker clicks find that index by reference and store it in position
 * and model. Tapping an order marker shows a popup with courier id and address. Tapping the popup
 * either asks to grab an unassigned order, which posts to WholeApi.PAIDAN and on success drops
 * that index from both lists, or opens ManagerOrderDetailAty for an order held by the current
 * staff id. Marker icons are kept in mListBitmap so onDestroy can recycle them.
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
import com.belroren.spacepar.bean.CanSendListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.BaiDuLocation;
import com.belroren.spacepar.interfaces.LocationInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ManagerSendMapActivity extends BaseActivity{
	
	/**
	 * Marker for mList entry i sits at index i; click handling matches markers by reference, not
	 * by position on the map.
	 */
	private List<Marker> mMarkerList;
	/**
	 * Static and recreated on every initView; holds the order icon descriptors that onDestroy
	 * recycles.
	 */
	private static List<BitmapDescriptor> mListBitmap;	
	/** MapView是地图主控件 */
	MapView mMapView = null;
	private static final BitmapDescriptor    bd             = null;
	private BaiduMap mBaiduMap;
	/**
	 * 覆盖物点击弹窗
	 */
	private InfoWindow mInfoWindow;	
	
	private TextView mTitleTextView;
	private List<CanSendListModel> mList;
	
	/**
	 * These three are set only by the location callback, from its comma-split result; the
	 * own-location popup reads getAddRess.
	 */
	private String getLatitude;
	private String getLongitude;
	private String getAddRess;
	private Token token;
	/**
	 * model and position hold the order chosen by the last marker click and are read later by the
	 * popup listener and the grab request.
	 */
	private CanSendListModel model;
	/**
	 * Index into both mList and mMarkerList; requestRobOrder removes this index from each.
	 */
	private int position = 0;

	/**
	 * 记录地图上自己位置的marker
	 */
	private Marker mMarkerNO;

	@Override
	public void setView() {
		
	}

	@Override
	public void initView() {
		// The map SDK is initialized before setContentView, because the layout contains a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_receive_map);
		
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText("派件");
		/**
		 * 筛选列表
		 */
		mList = new ArrayList<CanSendListModel>();
		mMarkerList = new ArrayList<Marker>();
		mListBitmap = new ArrayList<BitmapDescriptor>();
		
		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the empty list with the caller's orders; the cast to List<CanSendListModel>
			// is unchecked.
			mList  = (List<CanSendListModel>) getIntent().getSerializableExtra("deliveryList");
		}
		
		/**
		 * 地图
		 */
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		/**
		 * 设置为普通地图
		 */
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			//地图点击监听
			@Override
			public void onMapClick(LatLng arg0) {
				// Any tap on the bare map closes whichever popup is open.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves point-of-interest taps to the map's default handling.
				return false;
			}
		});

		//marker的点击监听
		BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			public boolean onMarkerClick(final Marker marker) {

				// Every marker except the own-location pin is treated as an order marker; before
				// the first fix mMarkerNO is null, so all markers take this branch.
				if(mMarkerNO != marker){
					//弹出自定义窗口
					final ImageView mView = new ImageView (getApplicationContext());
					mView.setImageResource(R.drawable.popup);
					
					//通过获取自定义布局的View来查找其内部控件，达到设置或动态改变控件内容
					View mPopView = ManagerSendMapActivity.this.getLayoutInflater().inflate(R.layout.popview_map, null, false);
					final TextView mOrderContent = (TextView) mPopView.findViewById(R.id.order_content_text);
					final Button mOrderButton = (Button) mPopView.findViewById(R.id.order_click_button);
					
					//对覆盖物进行数组循环，判断当点击的覆盖物与循环中的覆盖物相同时，进行处理
					for (int i = 0; i < mMarkerList.size(); i++) {
						if (mMarkerList.get(i)==marker) {
							position = i;
							model = mList.get(i);
							
							//对数据进行处理
							SpaceparUtils.getStrTime(String.valueOf(model.getArrivetime()), "MM:dd"); 
							String deliverOrderNumber=String.valueOf(model.getCourierid());
							String address = model.getTo_addr();
							mOrderContent.setText(deliverOrderNumber+"\n"+address);
							// Status 6 with distributor id 0 gets the orange grab label; any
							// nonzero distributor id gets the blue details label; other cases keep
							// the layout's default button.
							if (model.getStatus()==6&&model.getStaff_id_distribute()==0) {//无人抢单，可抢
								mOrderButton.setText("抢");
								mOrderButton.setBackgroundResource(R.drawable.btn_orange_background);
							}else{
								if (model.getStaff_id_distribute()!=0) {//已被抢单
									mOrderButton.setText("详");
									mOrderButton.setBackgroundResource(R.drawable.btn_blue_background);
								}
							}
						}
					}
					// “抢&详”按钮
					mOrderButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							SpaceparUtils.showToast(ManagerSendMapActivity.this, "抢单");
							mBaiduMap.hideInfoWindow();
						}
					});
					
					//需要通过获取自定义弹出布局的父类的监听
					final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							int staffid = PreferenceUtils.getPrefInt(ManagerSendMapActivity.this, "staffid",-1);
							for (int i = 0; i < mMarkerList.size(); i++) {
								if (mMarkerList.get(i)==marker) {
									mBaiduMap.hideInfoWindow();
									// Grabbing is offered for status 5 or 6 when no distributor id
									// is set, so status 5 with id 0 opens the confirm dialog too.
									if ((model.getStatus()==6||model.getStatus()==5)&&model.getStaff_id_distribute()==0) {//无人抢单，可抢
										SpaceparUtils.showDialog(ManagerSendMapActivity.this, "你确定要抢该订单么？", "订单信息", "取消", "确定", null, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												 // The marker is passed along so a successful grab
												 // can remove it from the map.
												 requestRobOrder(String.valueOf(model.getCourierid()),marker);
											}
										});
									}else{//已被抢单
										// Details open only when the stored staff id (default -1
										// when absent) equals the distributor id; otherwise the
										// tap just closes the popup.
										if(staffid==model.getStaff_id_distribute()){
											String orderID = String.valueOf(mList.get(position).getId());
													Intent intent = new Intent();
													intent.putExtra("OrderID", orderID);
													intent.setClass(ManagerSendMapActivity.this, ManagerOrderDetailAty.class);
													startActivity(intent);
										}
									}
								}
							}
						}
						
					};

					//将marker的经纬度转换为弹出自定义窗口的经纬度
					LatLng mPop = marker.getPosition();
					//构建一个自定义显示覆盖物
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopView), mPop, -47, listener);
					//在地图上显示弹窗
					mBaiduMap.showInfoWindow(mInfoWindow);

					// Returning true marks the click as handled.
					return true;	
				}
				// Own-location branch: a red-text button shows the address from the last location
				// fix.
				final Button mBtn = new Button (getApplicationContext());
				mBtn.setBackgroundResource(R.drawable.popup);
				if(marker == mMarkerNO){
					mBtn.setText(getAddRess);
				}

				mBtn.setTextColor(Color.RED);

				//需要通过获取自定义弹出布局的父类的监听
				final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						if(marker == mMarkerNO){
							Toast.makeText(getApplicationContext(), getAddRess, Toast.LENGTH_SHORT).show();
						}
						mBaiduMap.hideInfoWindow();
					}
				};

				//将marker的经纬度转换为弹出自定义窗口的经纬度
				LatLng mPop= marker.getPosition();
				//构建一个自定义显示覆盖物
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mBtn), mPop, -47, listener);
				//在地图上显示弹窗
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;	
			}
		};

		mBaiduMap.setOnMarkerClickListener(listener);//为地图覆盖物设置监听事件	

		// Markers are added in mList order, which is what keeps marker index and order index
		// equal.
		for (int i = 0; i < mList.size(); i++) {
			CanSendListModel model = mList.get(i);
			//经纬度
			LatLng lltemp = new LatLng(model.getLat(), model.getLng());
			//构建Marker图标
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			//构建MarkerOption，用于在地图上添加Marker
			OverlayOptions ooA = new MarkerOptions().position(lltemp).icon(bdA);
			//在地图上添加Marker，并显示
			Marker mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
			// The list starts empty, so add(i, ...) appends.
			mMarkerList.add(i, mMarkerA);
			mListBitmap.add(i,bdA);
		}

		//标记自己的位置
		BaiDuLocation baidu = new BaiDuLocation(getApplicationContext());
		baidu.InitLocation(new LocationInterface() {
			
			@Override
			public void LocationCallBack(String result) {
				// Expects "latitude,longitude,address"; only the first three comma-separated parts
				// are used.
				String[] spStr = result.split(",");
				//拿到自己对应的经纬度和地址
				getLatitude = spStr[0];
				getLongitude = spStr[1];
				getAddRess = spStr[2];
				System.out.println("getLatitude" + spStr[0]);
				System.out.println("getLongitude" + spStr[1]);
				System.out.println("getAddrStr" +spStr[2]);
				
				// If parsing fails, the exception is caught and no own-location pin is added.
				try {
					LatLng llD = new LatLng(Double.parseDouble(getLatitude), Double.parseDouble(getLongitude));
					BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
					OverlayOptions ooD = new MarkerOptions().position(llD).icon(bd);
					mMarkerNO = (Marker) mBaiduMap.addOverlay(ooD);
					
					// Bounds built from a single point have that point as centre, so the map
					// simply recentres on the device.
					LatLngBounds bounds = new LatLngBounds.Builder().include(llD).build();
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());

					mBaiduMap.setMapStatus(u);
				} catch (Exception e) {
				}
			}
		});
		//开始定位
		baidu.mLocationClient.start();
	}
	
	/**
	 * Sends nothing when myapp has no token; on code 0 the marker and the entry at position are
	 * removed from the map, mList and mMarkerList, and the server message is toasted whatever the
	 * code.
	 */
	private void requestRobOrder(String cID,final Marker mMarker){
		token = myapp.getToken();
		if (token != null) {
			RequestParams map = new RequestParams();
			map.put("courierid", cID);
			map.put("access_token", token.getAccess_token());
			
			AsyncHttpClientUtils.post(WholeApi.PAIDAN, map,
					new MyAsyncHttpResponseHandler(this){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (responseBody != null) {
						String result = new String(responseBody);
						ResultModel resultModel = ParseModelUtils
								.toModelForResult(result);
						
						if (resultModel.getCode() == 0) {
							mMarker.remove();
							// Removes by the stored position rather than by looking up mMarker.
							mList.remove(position);
							// 保持marker列表与订单列表下标一致
							mMarkerList.remove(position);
						}
						SpaceparUtils.showToast(ManagerSendMapActivity.this,resultModel.getMsg());
					}
				}
			});
		}
	}

	//执行周期
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// activity 销毁时同时销毁地图控件
		if (mMapView != null) {
			// The MapView is tied to the activity lifecycle and is destroyed with it.
			mMapView.onDestroy();
		}
		/**
		 * 回收content图标
		 */
		for (int i = 0; i < mListBitmap.size(); i++) {
			// Only order icons are in this list; the red location pin's descriptor is not recycled
			// here.
			mListBitmap.get(i).recycle();
		}
		if (bd != null) {
			bd.recycle();
		}
		

	}

	@Override
	public void setListener() {
		
	}

}
