/*
 * Shows a manager a list of pickup orders in two tabs and lets them assign checked orders to a
 * courier picked on another screen. Every load goes through initWithData, which first refreshes
 * the access token when the session is no longer valid, then posts the request. A page 1 response
 * replaces the list and builds a new adapter, while later pages append to the same list and notify
 * the existing adapter. Which rows are checked lives in a static map on the adapter, keyed by list
 * position, and the confirm button turns those positions into a comma-joined id string. After a
 * successful assignment the current tab is reloaded from page 1.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.ManagerReceiveListAdapter;
import com.belroren.spacepar.bean.ReceiveGetListModel;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.common.OnRefreshListener;
import com.belroren.spacepar.common.RefreshListView;
import com.belroren.spacepar.interfaces.NetWorkInterface;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.AccessTokenUtil;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyLoadingMode;
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * @description:管理员接单页面
 */
public class ManagerReceiveActivity extends BaseActivity implements View.OnClickListener {

    private ManagerReceiveListAdapter mManagerReceiveListAdapter;
    private RefreshListView mListView;
    private RadioGroup group;
    private Button ok_button;
    private TextView person_name_text;
    private RelativeLayout bottom_layout;
    private LinearLayout refresh_layout;
    private Token token;
    /**
     * "0" is the assignable tab, with the bottom bar visible; "1" is the second tab. The value
     * picks the endpoint in requestOrderData and whether the adapter shows time.
     */
    private String mRobOrEndOrder = "0";
    /**
     * This list is also handed to the adapter, and the positions in the selection map index into
     * it.
     */
    private List<ReceiveGetListModel> getReceiveList;//抢单列表
    private boolean isEndOrderData = false;
    /**
     * Holds the next page to request. Every successful response increments it, so after page 1 loads
     * it is 2, and load-more then asks for page 2.
     */
    private int page = 1;
    private MyLoadingMode loading;
    /**
     * Rebuilt on each confirm click from the adapter's selection map.
     */
    private List<Integer> listItemID = new ArrayList<>();//判断listView哪个item拥有选择权

    /**
     * Zero means no courier has been picked yet, and the confirm button refuses to assign while it
     * is zero or less.
     */
    private int courierID = 0;//快递员ID

    /**
     * Request code for the courier picker opened from the bottom bar.
     */
    private static final int REQUESTID = 1;

    /**
     * The total count reported by the server. Load-more stays enabled until the loaded list
     * reaches it.
     */
    private int listCount = 0;

    @Override
    public void setView() {
        setContentView(R.layout.manager_activity_receive);

        /**
         * 清空列表的选中状态
         */
        if(ManagerReceiveListAdapter.isSelected != null){
            ManagerReceiveListAdapter.isSelected.clear();
        }
    }

    @Override
    public void initView() {

        loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
        loading.open(loading);//加载动画

        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);

        mListView = (RefreshListView) findViewById(R.id.receive_list);//listView

        group = (RadioGroup) findViewById(R.id.main_radiogroup);

        getReceiveList = new ArrayList<>();

        ok_button = (Button) findViewById(R.id.ok_button);

        person_name_text = (TextView) findViewById(R.id.person_name_text);

        refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);

        // The first load is always page 1 of tab "0".
        initWithData(mRobOrEndOrder,1);
    }

    @Override
    public void setListener() {
        bottom_layout.setOnClickListener(this);
        ok_button.setOnClickListener(this);
        refresh_layout.setOnClickListener(this);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int checkID = group.getCheckedRadioButtonId();

                // Resetting the page makes the tab switch start over, and the page 1 response then
                // clears the old rows.
                page = 1;

                loading.open(loading);

                switch (checkID) {
                    case R.id.my_chatting_radiobutton:
                        bottom_layout.setVisibility(View.VISIBLE);
                        mRobOrEndOrder = "0";
                        break;
                    case R.id.search_chatting_radiobutton:
                        mRobOrEndOrder = "1";
                        bottom_layout.setVisibility(View.GONE);
                        break;
                }

                initWithData(mRobOrEndOrder,page);//发送请求

            }
        });//针对RadioButton

        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发送网络异步请求,下拉刷新，永远为1，不断刷新
                    initWithData(mRobOrEndOrder,1);
            }

            @Override
            public void onLoadMoring() {
                //发送网络异步请求,上拉加载更多，不断刷新
                initWithData(mRobOrEndOrder,page);
            }
        });//针对RefreshListView的事件监听
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bottom_layout:
                Intent person_intent = new Intent();
                person_intent.setClass(this,ManagerAppointPersonActivity.class);
                startActivityForResult(person_intent,REQUESTID);
                break;
            case R.id.ok_button:
                listItemID.clear();
                HashMap<Integer,Boolean> isSelectedMap = ManagerReceiveListAdapter.getIsSelected();
                // Keys are read as row positions 0 to size-1, one per row of the list.
                for(int i=0; i<isSelectedMap.size(); i++){
                    if(isSelectedMap.get(i)){
                        listItemID.add(i);
                    }
                }//遍历所有item的状态,若为true，则加入listItemID
                // The checks run in order: no orders, then no courier, then nothing checked. The
                // first one that fails shows a toast and stops.
                if(getReceiveList.size() <= 0){
                    SpaceparUtils.showToast(this,"当前没有可派的订单");
                    return;
                }
                if(courierID <= 0){
                    SpaceparUtils.showToast(this,"请选择快递员");
                    return;
                }
                if(listItemID.size() <= 0){
                    SpaceparUtils.showToast(this,"请选择要指派的快递");
                    return;
                }
                // Only the first tab assigns orders. In the second tab the bottom bar is hidden
                // and this branch is skipped.
                if(mRobOrEndOrder.equals("0") && listItemID.size() > 0){

                    // Checked positions 0 and 2 holding ids 15 and 40 produce "15,40", with no
                    // trailing comma.
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<listItemID.size();i++){
                        if(i==listItemID.size()-1){
                            sb.append(getReceiveList.get(listItemID.get(i)).getId());
                        }else {
                            sb.append(getReceiveList.get(listItemID.get(i)).getId() + ",");
                        }

                    }
                    requestAppoint(sb,courierID);
                }
                break;
            case R.id.refresh_layout:
                initWithData(mRobOrEndOrder,1);
                break;
        }
    }

    /**
     * With no stored token nothing is sent and no message is shown. If the token refresh reports
     * failure, the request is dropped as well.
     */
    private void initWithData(final  String orderStatus, final  int pageIndex){
        token = myapp.getToken();
        if(token != null) {
            if (!myapp.isValidSession()) {
                System.out.println("is not ValidSession");
                AccessTokenUtil util = new AccessTokenUtil();
                util.accesstokenrefresh(this,token.getRefresh_token(), new NetWorkInterface() {
                    @Override
                    public void CallBack(boolean data) {
                        if (data) {
                            // The token is read again because the refresh replaces the one held by
                            // the application.
                            token = myapp.getToken();
                            requestOrderData(orderStatus,pageIndex);
                        }
                    }
                });
            } else {
                requestOrderData(orderStatus,pageIndex);
            }
        }
    }

    private void requestOrderData(String orderStatus,final int pageIndex){
        String url = "";
        RequestParams param = new RequestParams();
        param.put("access_token",token.getAccess_token());
        // Tab "0" sends status and page. Tab "1" sends only the access token, so its list comes
        // back without a page parameter.
        if(orderStatus.equals("0")){
            param.put("status",orderStatus);
            param.put("page",pageIndex);
            url = WholeApi.LISTGETLIST;
        }else if(orderStatus.equals("1")){
            url = WholeApi.STATIONGOT;
        }

        AsyncHttpClientUtils.post(url, param, new MyAsyncHttpResponseHandler(ManagerReceiveActivity.this){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(responseBody != null){
                    String resutlJson = new String(responseBody);
                    ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
                    // This runs before the result code is checked, so an error reply to a page 1
                    // request still empties the list and its selection.
                    if(pageIndex == 1){
                        getReceiveList.clear();
                        page = 1;
                        ManagerReceiveListAdapter.isSelected.clear();
                    }

                    // Code 0 means success. The data is turned back into JSON and parsed twice:
                    // once for the count and list wrapper, then once for the list of orders.
                    if (resultModel.getCode() == 0) {

                        Gson gson = new Gson();
                        String listModelInfo = gson.toJson(resultModel.getData());
                        ResultListModel listModeForData = ParseModelUtils.toListModeForData(listModelInfo);
                        String json = gson.toJson(listModeForData.getList());
                        ReceiveGetListModel model = new ReceiveGetListModel();
                        List<ReceiveGetListModel> listModel = model.getbase(json);
                        getReceiveList.addAll(listModel);
                        listCount = listModeForData.getCount();
                        // The page advances only when it arrived, so a failed page is asked again.
                        page++;

                    }

                    // An empty list turns load-more off and calls setLoadingVisible(false). A
                    // non-empty list calls it with true.
                    if(getReceiveList.size() == 0){
                        mListView.setisonLoadMoring(false);
                        loading.setLoadingVisible(false);
                    }else {
                        // Load-more stays on while fewer rows are held than the server's count,
                        // for example 20 of 45.
                        mListView.setisonLoadMoring(getReceiveList.size()==listCount ? false : true);
                        loading.setLoadingVisible(true);
                    }

                    // Page 1 gets a fresh adapter. Tab "1" passes true so the adapter shows time,
                    // and tab "0" passes false.
                    if(pageIndex == 1){
                        boolean ifShowTime = false;
                        if(mRobOrEndOrder.equals("0")){
                            ifShowTime = false;
                        }else if(mRobOrEndOrder.equals("1")){
                            ifShowTime = true;
                        }
                        mManagerReceiveListAdapter = new ManagerReceiveListAdapter(ManagerReceiveActivity.this,getReceiveList,ifShowTime);
                        mListView.setAdapter(mManagerReceiveListAdapter);
                    }else {
                        // Later pages keep the same adapter and list instance, calling initDate
                        // before notifying it of the appended rows.
                        mManagerReceiveListAdapter.initDate();
                        mManagerReceiveListAdapter.notifyDataSetChanged();
                    }

                    mListView.onRefreshFinish();

                    // The server message is shown after every response that has a body, whether it
                    // succeeded or not.
                    SpaceparUtils.showToast(getApplicationContext(), resultModel.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the loading view is shown again and the pull indicator is closed. The
                // page is left unchanged, so the next load asks for the same page.
                loading.open(loading);//请求失败，重新显示加载视图

                mListView.onRefreshFinish();

                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * @Description：取件类列表指派
     */
    private void requestAppoint(StringBuilder id, final  int userId) {
        // ids carries the comma-joined order ids and sid carries the chosen courier id.
        RequestParams param = new RequestParams();
        param.put("access_token", token.getAccess_token());
        param.put("ids",id);
        param.put("sid",userId);

        // The dialog is closed at the start of onSuccess. This handler overrides only onSuccess.
        MyToast.showProgressDialog(this);

        AsyncHttpClientUtils.post(WholeApi.APPOINT, param, new MyAsyncHttpResponseHandler(ManagerReceiveActivity.this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                MyToast.closeProgressDialog();

                if (null != responseBody) {

                    String resutlJson = new String(responseBody);
                    ResultModel resultModel = ParseModelUtils.toModelForResult(resutlJson);
                    if (resultModel.getCode() == 0) {//请求成功

                        /**
                         * 操作完成，清空列表的选中状态
                         */
                        if(ManagerReceiveListAdapter.isSelected != null) {
                            ManagerReceiveListAdapter.isSelected.clear();
                        }
                        // Reloading from page 1 rebuilds the list and adapter, so the rows show
                        // the state after the assignment.
                        initWithData(mRobOrEndOrder,1);//指派完成，重新加载列表

                    }

                    SpaceparUtils.showToast(ManagerReceiveActivity.this, resultModel.getMsg());
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // The picker's result sets the name shown in the bottom bar and the courier id used by
            // the confirm button. A result other than RESULT_OK keeps the previous courier.
            case REQUESTID:
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        String name = bundle.getString("personName");//得到保存在里面名字
                        person_name_text.setText(name);
                        courierID = bundle.getInt("id");
                    }
                }
                break;
        }
    }

}
