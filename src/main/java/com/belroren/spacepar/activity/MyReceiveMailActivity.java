/*
 * Shows a paged, pull-to-refresh list of mail orders from the MYRECEICELIST endpoint, ten per
 * request. initView builds the adapter over the shared mHairList and loads the first page once a
 * valid token is at hand, renewing the session first if it has lapsed. Each successful reply is
 * appended to mHairList and advances page. Load-more stays enabled while the list size differs
 * from the server's total count. Item taps open MailDetailActivity, and the adapter's row buttons
 * go through listItemButtonListener to AssessActivity or a toast.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.R;
import com.belroren.spacepar.adapter.HairListAdapter;
import com.belroren.spacepar.bean.MailListModel;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我收到的同城快递
 */
public class MyReceiveMailActivity extends BaseActivity implements View.OnClickListener{
    private RefreshListView mHair_listView;
    /**
     * Handed to mHairAdapter at construction; requestHairData changes this same list in place and
     * then calls notifyDataSetChanged.
     */
    private List<MailListModel> mHairList;
    private HairListAdapter mHairAdapter;
    private MyLoadingMode loading;
    private Token token;
    /**
     * Next page to request on load-more. A first-page reply resets it to 1, and every reply with
     * code 0 increments it.
     */
    private int page = 1;
    /**
     * Total item count reported by the server in the last successful reply; load-more stays
     * enabled while mHairList.size() differs from it.
     */
    private int listCount = 0;

    @Override
    public void setView() {
        setContentView(R.layout.activity_my_receive_mail);
    }

    @Override
    public void initView() {
        loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
        // The loading view is opened until a reply arrives. requestHairData later sets its
        // visibility and reopens it on network failure.
        loading.open(loading);

        mHair_listView = (RefreshListView) findViewById(R.id.my_receive_list);
        mHairList = new ArrayList<MailListModel>();
        mHairAdapter = new HairListAdapter(this, mHairList, listItemButtonListener,
                false,"receive");
        mHair_listView.setAdapter(mHairAdapter);

        token=myapp.getToken();
        // With no token nothing is requested, so the list stays empty and the loading view stays
        // open.
        if(token!=null){

            if (!myapp.isValidSession()) {

                System.out.println("is not ValidSession");

                // A lapsed session is renewed with the refresh token first. Only a successful
                // renewal re-reads the token and loads, so a failed renewal leaves the list
                // unloaded.
                AccessTokenUtil accesstoken=new AccessTokenUtil();
                accesstoken.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
                    @Override
                    public void CallBack(boolean result) {
                        if(result){
                            token=myapp.getToken();
                            // page is still 1 here, so this is a first-page load that clears the
                            // list.
                            requestHairData(page);
                        }

                    }
                });

            } else {

                requestHairData(page);

            }

        }
    }

    @Override
    public void setListener() {
        mHair_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
                                    long arg3) {
                MailListModel model = mHairList.get(postion);
                Intent intent = new Intent();
                intent.setClass(MyReceiveMailActivity.this, MailDetailActivity.class);
                // The detail screen receives the id as a string under "Oid" and the whole model as
                // a Serializable under "order".
                intent.putExtra("Oid", String.valueOf(model.getId()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", model);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mHair_listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for page 1, so the reply clears the list and resets
                // page before appending.
                requestHairData(1);
            }

            @Override
            public void onLoadMoring() {
                // Load-more asks for the page counter as the last successful reply left it.
                requestHairData(page);
            }
        });

    }

    //评价
    View.OnClickListener listItemButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The adapter's button carries its row position as an Integer tag, used directly as an
            // index into mHairList.
            Integer postion = (Integer) view.getTag();
            MailListModel mailListModel = mHairList.get(postion);
            int status = mailListModel.getStatus();
            // Only rows with commentpush_id 0 open the rating screen. Status 10 passes cate "1"
            // and status 4 passes cate "2", both with the courier id as cid; any other row just
            // toasts its from_user value.
            if(status == 10 && mailListModel.getCommentpush_id() == 0 ) {
                Intent intent=new Intent();
                intent.setClass(MyReceiveMailActivity.this, AssessActivity.class);
                intent.putExtra("cate","1");
                intent.putExtra("cid",mailListModel.getCourierid());
                startActivity(intent);
            } else if(status == 4 && mailListModel.getCommentpush_id() == 0){
                Intent intent=new Intent();
                intent.setClass(MyReceiveMailActivity.this, AssessActivity.class);
                intent.putExtra("cate","2");
                intent.putExtra("cid",mailListModel.getCourierid());
                startActivity(intent);
            }else {
                Toast.makeText(MyReceiveMailActivity.this,mailListModel.getFrom_user(),Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    private void requestHairData(final int pageIndex) {
        // Logged out: nothing to load, the pull or load-more just ends.
        if (token == null) {
            mHair_listView.onRefreshFinish();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        // Fixed page size of 10; the server's count decides when paging stops.
        params.put("size", 10);
        params.put("access_token",token.getAccess_token());
        AsyncHttpClientUtils.get(WholeApi.MYRECEICELIST, params, new MyAsyncHttpResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (responseBody != null) {
                    // Decoded with the platform default charset.
                    String result = new String(responseBody);

                    ResultModel resultModel = ParseModelUtils.toModelForResult(result);
                    // The list is cleared before the code is checked, so a failed first-page reply
                    // still empties it.
                    if (pageIndex == 1) {
                        mHairList.clear();
                        page = 1;
                    }

                    if (resultModel.getCode() == 0) {
                        Gson gson = new Gson();

                        // The data payload is turned back into JSON and parsed again as a
                        // ResultListModel. Its list is converted the same way into MailListModel
                        // objects.
                        String data = gson.toJson(resultModel.getData());


                        ResultListModel listModel = ParseModelUtils.toListModeForData(data);

                        String listJSON = gson.toJson(listModel.getList());

                        MailListModel hairListModel = new MailListModel();

                        List<MailListModel> listData = hairListModel.getbase(listJSON);

                        mHairList.addAll(listData);

                        listCount = listModel.getCount();

                    } else {
                        // The server message is shown only when nothing is listed, so an error
                        // reply during load-more is silent.
                        if(mHairList.size()==0) {
                            SpaceparUtils.showToast(MyReceiveMailActivity.this, resultModel.getMsg());
                        }

                    }

                    // Example: with count 23, pages 1, 2 and 3 bring the list to 10, 20 and 23
                    // items. Load-more stays on after the first two and is switched off once the
                    // size equals 23.
                    if (mHairList.size() == 0) {
                        loading.setLoadingVisible(false);
                        mHair_listView.setisonLoadMoring(false);
                    } else {
                        loading.setLoadingVisible(true);
                        mHair_listView.setisonLoadMoring(mHairList.size() != listCount);
                    }


                    mHairAdapter.notifyDataSetChanged();

                    mHair_listView.onRefreshFinish();

                    // After a first-page load this makes page 2, so the next load-more asks for
                    // page 2. An error reply added nothing, so the same page is asked again.
                    if (resultModel.getCode() == 0) {
                        page++;
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // The loading view is reopened and the refresh indicator stopped. page and the
                // list are unchanged, so the next load-more asks for the same page.
                loading.open(loading);
                mHair_listView.onRefreshFinish();

                super.onFailure(statusCode, headers, responseBody, error);

            }

        });
    }


}
