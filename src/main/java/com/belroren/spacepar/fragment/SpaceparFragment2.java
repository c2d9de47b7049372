/*
 * Shows a paged, pull-to-refresh list of trip records for the signed-in user and lets a row's
 * right-side action post that record's id, after which page 1 is reloaded. Every load goes through
 * requestToken, which refreshes an expired session first. It then calls requestSpaceparTripList,
 * which posts the page number and either replaces the list (page 1) or appends to it. The page,
 * listCount and token fields are shared across these callbacks, and the visibility flag
 * coordinates setUserVisibleHint with onResume so that a tab is loaded when it appears.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.SpaceparFragmentTabActivity;
import com.belroren.spacepar.activity.SpaceparTripActivity;
import com.belroren.spacepar.adapter.SpaceparTripAdapter;
import com.belroren.spacepar.bean.ResultListModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.bean.SpaceparTripModel;
import com.belroren.spacepar.common.OnRefreshListener;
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
import com.belroren.spacepar.weight.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SpaceparFragment2 extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private static final String TAG = "TAGSpaceparFragment2";
	private SwipeRefreshListView mListView;
	private SpaceparTripAdapter mSpaceparTripAdapter;
	private List<SpaceparTripModel> mSpaceparTripModelList;
	/**
	 * page is the next page to request; listCount is the total the server last reported, which is
	 * compared with the list size to decide whether load-more stays enabled.
	 */
	private int page = 1, listCount = 0;
	/**
	 * Set by requestToken and read by both request methods, so neither may run before requestToken
	 * has found a token.
	 */
	private Token token;
	private LinearLayout scan_layout;
	private MyLoadingMode loading;
	/**
	 * Becomes true once a visible hint has started a load while attached; onResume loads only when
	 * it is false, and onPause and onStop clear it so that returning to the fragment reloads.
	 */
	private boolean isVisibleHint = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_spacepar_tab2);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceID) {
		return inflater.inflate(layoutResourceID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scan_layout = (LinearLayout) view.findViewById(R.id.scan_layout);
		// The list is created once here and passed by reference to each new adapter, so later
		// clear and addAll calls show up through notifyDataSetChanged.
		mSpaceparTripModelList = new ArrayList<SpaceparTripModel>();
		mListView = (SwipeRefreshListView) view
				.findViewById(R.id.spacepar_trip_list_view);
		loading = (MyLoadingMode) view.findViewById(R.id.nodata_layout);
		loading.open(loading);
		// 设置滑动监听
		setLinstener();

	}

	private void setLinstener() {
		scan_layout.setOnClickListener(this);
		// 设置下拉刷新的监听
		mListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down always restarts at the first page, while load-more reuses the counter
				// already advanced by the previous successful response.
				page = 1;
				requestToken(page);

			}

			@Override
			public void onLoadMoring() {

				requestToken(page);
			}

		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.scan_layout:

			startActivity(new Intent(mActivity, SpaceparTripActivity.class));
			break;

		}
	}

	/**
	 * 删除出行
	 */
	private void requestDelete(int position) {
		// position comes from the adapter, which holds this same list, so it indexes the row the
		// user acted on.
		SpaceparTripModel model = mSpaceparTripModelList.get(position);
		RequestParams map = new RequestParams();
		map.put("id", model.getId());
		// Relies on token having been set by an earlier requestToken call; the progress dialog is
		// closed only in onSuccess.
		map.put("access_token", token.getAccess_token());
		MyToast.showProgressDialog(getActivity());
		AsyncHttpClientUtils.post(WholeApi.SPACEPARISSHOW, map,
				new MyAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						MyToast.closeProgressDialog();
						if (responseBody != null) {
							String result = new String(responseBody);

							ResultModel resultModel = ParseModelUtils
									.toModelForResult(result);
							if (resultModel.getCode() == 0) {// 成功之后，刷新列表
								requestSpaceparTripList(1);
							}
							// The server message is shown whatever the response code is.
							showToast(resultModel.getMsg());
						}

					}

				});
	}

	private void requestToken(final int p) {
		// The cast assumes the host is SpaceparFragmentTabActivity; before onAttach mActivity is
		// null and nothing is requested.
		SpaceparFragmentTabActivity act = (SpaceparFragmentTabActivity) mActivity;
		if (act != null) {
			final MyApp myapp = act.myapp;
			token = myapp.getToken();
			// Without a stored token nothing is requested and the list stays as it was.
			if (token != null) {
				if (!myapp.isValidSession()) {
					System.out.println("is not ValidSession");
					AccessTokenUtil util = new AccessTokenUtil();
					// The list request waits for the refresh callback; if the refresh reports
					// false, no request is made.
					util.accesstokenrefresh(mActivity,
							token.getRefresh_token(),
							new NetWorkInterface() {
								@Override
								public void CallBack(boolean result) {
									if (result) {
										// The token is read again after the refresh so that the
										// new access token is sent rather than the expired one.
										token = myapp.getToken();
										requestSpaceparTripList(p);
									}
								}
							});
				} else {
					requestSpaceparTripList(p);
				}

			}
		}

	}

	private void requestSpaceparTripList(final int p) {
		RequestParams map = new RequestParams();
		map.put("access_token", token.getAccess_token());
		map.put("page", p);
		AsyncHttpClientUtils.post(WholeApi.SPACEPARTRAINLIST, map,
				new MyAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String Result = new String(responseBody);

							ResultModel resultModel = ParseModelUtils
									.toModelForResult(Result);
							// A page-1 response replaces the current rows even when its code is an
							// error, which leaves the list empty in that case.
							if (p == 1) {
								mSpaceparTripModelList.clear();
								page = 1;
							}

							if (resultModel.code == 0) {
								Gson gson = new Gson();
								// data is turned back into JSON and parsed twice: once into the
								// list wrapper for its items and count, then the items into
								// SpaceparTripModel objects.
								String json = gson
										.toJson(resultModel.getData());
								ResultListModel list = ParseModelUtils
										.toListModeForData(json);
								String listJSON = gson.toJson(list.getList());
								SpaceparTripModel model = new SpaceparTripModel();
								mSpaceparTripModelList.addAll(model
										.getbase(listJSON));
								listCount = list.getCount();

							}
							// A new adapter is created for each page-1 response; later pages only
							// append to the shared list.
							if (p == 1) {// 刷新时
								mSpaceparTripAdapter = new SpaceparTripAdapter(
										mActivity, mSpaceparTripModelList,
										mListView.getRightViewWidth());
								mListView.setAdapter(mSpaceparTripAdapter);

							}
							// The delete listener is attached again on every response, which
							// covers a newly created adapter.
							mSpaceparTripAdapter
									.setOnRightItemClickListener(new SpaceparTripAdapter.onRightItemClickListener() {
										@Override
										public void onRightItemClick(View v,
												int position) {
											requestDelete(position);

										}
									});
							// Load-more stays enabled until the list holds exactly listCount rows.
							// For example, listCount 25 with 10 rows loaded keeps it on, and 25
							// rows turns it off.
							if (mSpaceparTripModelList.size() == 0) {
								loading.setLoadingVisible(false);
								mListView.setisonLoadMoring(false);
							} else {
								loading.setLoadingVisible(true);
								mListView
										.setisonLoadMoring(mSpaceparTripModelList
												.size() != listCount);
							}
							mSpaceparTripAdapter.notifyDataSetChanged();
							mListView.onRefreshFinish();
							// Advances after every page that arrived, so the next load-more asks
							// for the following page.
							if (resultModel.getCode() == 0) {
								// For example, a refresh requests page 1 and leaves page at 2, so
								// load-more asks for page 2 and leaves it at 3; an error code
								// leaves page unchanged, so the same page is asked for again.
								page++;
							}
							showToast(resultModel.getMsg());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
								
								// On failure the loading view is reopened and the refresh
								// indicator is stopped before the base handler runs.
								loading.open(loading);
								mListView.onRefreshFinish();
								super.onFailure(statusCode, headers, responseBody, error);
					}
					
				});

	}

	@Override
	public void onStop() {
		super.onStop();
		isVisibleHint = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisibleHint = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the tab is visible and no visible hint has already started a load since
		// the last pause.
		if (!isVisibleHint && getUserVisibleHint()) {
			requestToken(1);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Before onAttach requestToken fetches nothing, so the flag stays clear and onResume
			// fetches.
			isVisibleHint = mActivity != null;
			requestToken(1);
		} else {
			isVisibleHint = false;
		}
	}

	private void showToast(String message) {
		SpaceparUtils.showToast(mActivity, message);
	}

}
