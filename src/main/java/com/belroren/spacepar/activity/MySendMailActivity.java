/*
 * Shows the same kind of paged mail-order list as MyReceiveMailActivity, but from MYSENDLIST with
 * the adapter in "send" mode. initView only builds the views. Loading is driven by onResume, which
 * re-reads the token on every resume, renews the session when it has lapsed and requests page 1,
 * so the list is cleared and refilled each time the screen returns. requestHairData appends each
 * successful page to mHairList, advances page and keeps load-more enabled while the list is
 * shorter than the server's count.
 */
package com.belroren.spacepar.activity;

import android.content.Intent;
import android.view.View;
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
 * 我寄出的同城快递
 */
public class MySendMailActivity extends BaseActivity implements View.OnClickListener {
    private RefreshListView mHair_listView;
    /**
     * Shared by reference with mHairAdapter; requestHairData changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<MailListModel> mHairList;
    private HairListAdapter mHairAdapter;
    private MyLoadingMode loading;
    /**
     * Page that load-more requests next. A first-page reply resets it to 1, and each reply with
     * code 0 increments it.
     */
    private int page = 1;
    private int listCount = 0;
    /**
     * Null until onResume reads it; while it is null, requestHairData only ends the refresh.
     */
    private Token token;

    @Override
    public void setView() {
        setContentView(R.layout.activity_my_send_mail);
    }

    @Override
    public void initView() {
        mHair_listView = (RefreshListView) findViewById(R.id.my_send_list);
        mHairList = new ArrayList<MailListModel>();
        loading = (MyLoadingMode) findViewById(R.id.nodata_layout);
        // Stays open until the first reply decides between list and empty state.
        loading.open(loading);
        mHairAdapter = new HairListAdapter(this, mHairList, listItemButtonListener,
                false,"send");
        mHair_listView.setAdapter(mHairAdapter);
    }

    @Override
    public void setListener() {
        mHair_listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the reply clear the list and reset page before appending.
                requestHairData(1);
            }

            @Override
            public void onLoadMoring() {
                requestHairData(page);
            }
        });
    }

    //评价
    View.OnClickListener listItemButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Row position stored as an Integer tag by the adapter, used as an index into
            // mHairList.
            Integer postion = (Integer) view.getTag();
            MailListModel mailListModel = mHairList.get(postion);
            int status = mailListModel.getStatus();
            // Rows with commentpush_id 0 go to AssessActivity with cate "1" for status 10 or "2"
            // for status 4, plus the courier id as cid. All other rows toast from_user.
            if(status == 10 && mailListModel.getCommentpush_id() == 0 ) {
                Intent intent=new Intent();
                intent.setClass(MySendMailActivity.this, AssessActivity.class);
                intent.putExtra("cate","1");
                intent.putExtra("cid",mailListModel.getCourierid());
                startActivity(intent);
            } else if(status == 4 && mailListModel.getCommentpush_id() == 0){
                Intent intent=new Intent();
                intent.setClass(MySendMailActivity.this, AssessActivity.class);
                intent.putExtra("cate","2");
                intent.putExtra("cid",mailListModel.getCourierid());
                startActivity(intent);
            }else {
                Toast.makeText(MySendMailActivity.this,mailListModel.getFrom_user(),Toast.LENGTH_SHORT).show();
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
        params.put("size", 10);
        params.put("access_token",token.getAccess_token());

        AsyncHttpClientUtils.get(WholeApi.MYSENDLIST, params, new MyAsyncHttpResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (responseBody != null) {
                    String result = new String(responseBody);

                    ResultModel resultModel = ParseModelUtils.toModelForResult(result);

                    if (pageIndex == 1) {
                        // Cleared before the code is checked, so a failed first-page reply also
                        // leaves the list empty.
                        mHairList.clear();
                        page = 1;
                    }

                    if (resultModel.getCode() == 0) {
                        Gson gson = new Gson();

                        // The generic data object goes back through Gson to JSON so
                        // ParseModelUtils and getbase can parse it into typed models.
                        String data = gson.toJson(resultModel.getData());

                        ResultListModel listModel = ParseModelUtils.toListModeForData(data);

                        String listJSON = gson.toJson(listModel.getList());

                        MailListModel hairListModel = new MailListModel();

                        List<MailListModel> listData = hairListModel.getbase(listJSON);

                        mHairList.addAll(listData);

                        // Server total used below to decide whether more pages exist.
                        listCount = listModel.getCount();

                    } else {
                        // A toast appears only for an empty list; an error reply during load-more
                        // adds nothing and shows nothing.
                        if(mHairList.size()==0) {
                            SpaceparUtils.showToast(MySendMailActivity.this, resultModel.getMsg());
                        }

                    }
                    if (mHairList.size() == 0) {
                        mHair_listView.setisonLoadMoring(false);
                        loading.setLoadingVisible(false);
                    } else {
                        // Example: with count 15, page 1 gives 10 items and keeps load-more on;
                        // page 2 adds 5, the size equals 15 and load-more turns off.
                        mHair_listView.setisonLoadMoring(mHairList.size() != listCount);
                        loading.setLoadingVisible(true);
                    }

                    // The adapter sees the changes to mHairList only after this call.
                    mHairAdapter.notifyDataSetChanged();

                    mHair_listView.onRefreshFinish();
                    // A first-page load leaves page at 2 for the next load-more. An error reply
                    // added nothing, so the same page is asked again.
                    if (resultModel.getCode() == 0) {
                        page++;
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // Failure leaves page and the list as they were, so a later load-more retries the
                // same page.
                loading.open(loading);
                mHair_listView.onRefreshFinish();

                super.onFailure(statusCode, headers, responseBody, error);

            }

        });
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return to the screen, so the list is always reloaded
        // from page 1 here.
        super.onResume();
        // 已登录时按需刷新令牌，然后重新加载第一页
        token=myapp.getToken();
        if(token!=null){

            if (!myapp.isValidSession()) {

                System.out.println("is not ValidSession");

                AccessTokenUtil accesstoken=new AccessTokenUtil();
                // Only a successful renewal reloads. On failure the list keeps its current
                // contents and token holds the value read above.
                accesstoken.accesstokenrefresh(this, token.getRefresh_token(), new NetWorkInterface() {
                    @Override
                    public void CallBack(boolean result) {
                        if(result){
                            token=myapp.getToken();
                            requestHairData(1);
                        }

                    }
                });

            } else {

                requestHairData(1);

            }

        }

    }
}
