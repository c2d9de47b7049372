/*
 * Shows a paged, pull-to-refresh list of the user's orders and lets each row's button cancel, pay,
 * rate or sign an order. Every load goes through withToken, which refreshes an expired session
 * before requestMailList fetches ten rows into mList; page and listCount track how far loading has
 * got and whether more can load. Row actions either call the server and reload page 1, or open a
 * screen for REQUEST_ACTION whose OK result reloads page 1, while a REQUEST_DETAIL result replaces
 * the row at clickItem(). Loading starts when the page becomes visible, from setUserVisibleHint or
 * onResume, and subclasses switch endpoint and modes through the protected fields.
 */
package com.belroren.spacepar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AssessActivity;
import com.belroren.spacepar.activity.FreightAliPayActivity;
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
import com.belroren.spacepar.weight.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 寄件（我寄出的快件）。Fragment3（收件）继承本类，只换接口、标题和模式。
 * HairListAdapter 通过静态的 mFragment / mClickItem 打开快件详情（请求码10012），返回时更新该行。
 */
public class Fragment2 extends Fragment {
	/**
	 * Written by register() on every attach and never cleared here.
	 */
	public static Fragment mFragment;
	/**
	 * Row index that onActivityResult replaces after a detail result, and only while it is still
	 * below mList.size().
	 */
	public static int mClickItem = 0;
	public static final int REQUEST_DETAIL = 10012;
	/**
	 * Any OK result for this code reloads the list from page 1.
	 */
	private static final int REQUEST_ACTION = 10013;

	/**
	 * Defaults for the send list; a subclass overrides them in its constructor, before onAttach
	 * and onViewCreated read them.
	 */
	protected String mTitle = "寄件";
	protected String mUrl = WholeApi.MYSENDLIST;
	/** HairListAdapter mode "send"/"receive"; 评价 cate "1" rates the pickup courier, "2" the deliverer. */
	protected String mMailType = "send";
	protected String mCate = "1";
	/** OrderAlipayListAdapter view: "2" sender side, "1" receiver side. */
	protected String mPayView = "2";

	/**
	 * Set in onAttach; initData does nothing while it is null.
	 */
	protected Activity mActivity;
	private RefreshListView mail_list;
	/**
	 * The adapter holds this same list, so changing it and calling notifyDataSetChanged is how
	 * rows update.
	 */
	private List<MailListModel> mList = new ArrayList<MailListModel>();
	private HairListAdapter mAdapter;
	/**
	 * Next page for load-more: reset to 1 when page 1 arrives and raised after each successful
	 * response, so after the first load it is 2.
	 */
	private int page = 1;
	/**
	 * Total row count from the server; load-more stays on while mList is shorter.
	 */
	private int listCount = 0;
	/**
	 * True once setUserVisibleHint has loaded with a created view; onPause clears it so the next
	 * onResume reloads.
	 */
	private boolean isVisibleHint = false;

	/** Puts this page into the statics that HairListAdapter reads. */
	protected void register() {
		// Overridable so a subclass writes its own static instead of this one.
		mFragment = this;
	}

	protected int clickItem() {
		return mClickItem;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		register();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mail_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.tv_title)).setText(mTitle);
		mail_list = (RefreshListView) view.findViewById(R.id.mail_list);
		// Passes mList itself, not a copy, so later loads show up after notifyDataSetChanged.
		mAdapter = new HairListAdapter(mActivity, mList, listItemButtonListener, true, mMailType);
		mail_list.setAdapter(mAdapter);
		// Pull-down always restarts at page 1; scrolling to the end asks for the page counter's
		// current value.
		mail_list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData(1);
			}

			@Override
			public void onLoadMoring() {
				initData(page);
			}
		});
	}

	/** Row buttons (取消 / 支付 / 评价 / 签收); the tag is the row position. */
	private View.OnClickListener listItemButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position, so the list must not have shrunk since the row was
			// bound.
			final MailListModel model = mList.get((Integer) v.getTag());
			// The action is chosen by the button's label, so these strings must match what the
			// adapter puts on its buttons.
			String text = ((Button) v).getText().toString();
			if (text.equals("取消")) {
				SpaceparUtils.showDialog(mActivity, "确定取消该订单？", "提示", "取消", "确定", null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestCancel(model);
							}
						});
			} else if (text.equals("支付")) {
				// Every unpaid order of the list can be paid together; the tapped one is checked.
				ArrayList<MailListModel> orders = new ArrayList<MailListModel>();
				// Collects every order with status 2 and ispay 0; e.g. rows [unpaid, paid, unpaid
				// tapped] give two orders with index 1, and indexOf gives -1 when the tapped row
				// is not among them.
				for (MailListModel m : mList) {
					if (m.getStatus() == 2 && m.getIspay() == 0) {
						orders.add(m);
					}
				}
				startActivityForResult(FreightAliPayActivity.payIntent(mActivity, orders, orders.indexOf(model), mPayView),
						REQUEST_ACTION);
			} else if (text.equals("评价")) {
				Intent intent = new Intent(mActivity, AssessActivity.class);
				intent.putExtra("cid", model.getCourierid());
				intent.putExtra("cate", mCate);
				startActivityForResult(intent, REQUEST_ACTION);
			} else if (text.equals("签收")) {
				signOrder(mActivity, model.getCourierid(), new Runnable() {
					@Override
					public void run() {
						initData(1);
					}
				});
			}
		}
	};

	/**
	 * Does nothing before attach; the request itself waits until withToken has a valid session.
	 */
	private void initData(final int pageIndex) {
		if (mActivity == null) {
			return;
		}
		withToken(mActivity, new Runnable() {
			@Override
			public void run() {
				requestMailList(pageIndex);
			}
		});
	}

	private void requestMailList(final int pageIndex) {
		RequestParams params = new RequestParams();
		params.put("page", pageIndex);
		params.put("size", 10);
		// Read inside the withToken callback, so a token refreshed just before is the one sent.
		params.put("access_token", ((MyApp) mActivity.getApplication()).getToken().getAccess_token());
		AsyncHttpClientUtils.get(mUrl, params, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					// The list is cleared only when the reply arrives, so old rows stay on screen
					// during a pull-down, and a failed page 1 leaves it empty.
					if (pageIndex == 1) {
						mList.clear();
						page = 1;
					}
					if (resultModel.getCode() == 0) {
						Gson gson = new Gson();
						// Data is turned back into JSON and parsed again, first into the list
						// wrapper, then into the rows.
						ResultListModel listModel = ParseModelUtils.toListModeForData(gson.toJson(resultModel.getData()));
						mList.addAll(new MailListModel().getbase(gson.toJson(listModel.getList())));
						listCount = listModel.getCount();
					} else if (mList.size() == 0) {
						SpaceparUtils.showToast(mActivity, resultModel.getMsg());
					}
					// E.g. count 23: after two pages 20 rows keep load-more on; after the third,
					// 23 rows switch it off.
					mail_list.setisonLoadMoring(mList.size() != 0 && mList.size() != listCount);
					mAdapter.notifyDataSetChanged();
					mail_list.onRefreshFinish();
					// Raised only on success, so a failed load-more asks for the same page again.
					if (resultModel.getCode() == 0) {
						page++;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				mail_list.onRefreshFinish();
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/** 取消订单 (status 0/1) */
	private void requestCancel(MailListModel model) {
		RequestParams map = new RequestParams();
		map.put("access_token", ((MyApp) mActivity.getApplication()).getToken().getAccess_token());
		map.put("Oid", model.getId());
		MyToast.showProgressDialog(mActivity);
		AsyncHttpClientUtils.post(WholeApi.USER_CANCELORDER, map, new MyAsyncHttpResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				MyToast.closeProgressDialog();
				if (responseBody != null) {
					ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
					if (resultModel.getCode() == 0) {
						initData(1);
					}
					SpaceparUtils.showToast(mActivity, resultModel.getMsg());
				}
			}
		});
	}

	/**
	 * Runs next with a valid session: nothing without a token, a refresh first when it expired. The
	 * token is then read from the app (MyApp.getToken()).
	 */
	public static void withToken(Activity activity, final Runnable next) {
		final MyApp myapp = (MyApp) activity.getApplication();
		Token token = myapp.getToken();
		if (token == null) {
			return;
		}
		if (!myapp.isValidSession()) {
			new AccessTokenUtil().accesstokenrefresh(activity, token.getRefresh_token(), new NetWorkInterface() {
				@Override
				public void CallBack(boolean result) {
					if (result) {
						next.run();
					}
				}
			});
		} else {
			next.run();
		}
	}

	/** 签收：the receiver types the sign code sent to him (LISTSIGNORDER); done runs on success. */
	public static void signOrder(final Activity activity, final String courierid, final Runnable done) {
		// The sign code is typed into an EditText built in code and set as the dialog's view.
		final EditText codeEdit = new EditText(activity);
		codeEdit.setHint("请输入签收码");
		new AlertDialog.Builder(activity).setTitle("签收").setView(codeEdit).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so a code of only spaces counts as empty.
						final String code = codeEdit.getText().toString().trim();
						if (code.length() == 0) {
							SpaceparUtils.showToast(activity, "请输入签收码");
							return;
						}
						withToken(activity, new Runnable() {
							@Override
							public void run() {
								RequestParams map = new RequestParams();
								map.put("receivedcode", code);
								map.put("courierid", courierid);
								map.put("access_token", ((MyApp) activity.getApplication()).getToken().getAccess_token());
								AsyncHttpClientUtils.post(WholeApi.LISTSIGNORDER, map, new MyAsyncHttpResponseHandler(activity) {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										if (responseBody != null) {
											ResultModel resultModel = ParseModelUtils.toModelForResult(new String(responseBody));
											if (resultModel.getCode() == 0) {
												// done runs before the toast, so its reload starts
												// even while the message shows.
												done.run();
											}
											SpaceparUtils.showToast(activity, resultModel.getMsg());
										}
									}
								});
							}
						});
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed screens change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The index check guards against a list reloaded shorter while the detail screen was open.
		if (requestCode == REQUEST_DETAIL && data != null && data.getSerializableExtra("order") != null
				&& clickItem() < mList.size()) {
			mList.set(clickItem(), (MailListModel) data.getSerializableExtra("order"));
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_ACTION) {
			initData(1);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called before onViewCreated, mail_list is still null, so nothing loads here and onResume
		// does it instead.
		isVisibleHint = isVisibleToUser && mail_list != null;
		if (isVisibleHint) {
			initData(1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisibleHint = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads when visible unless setUserVisibleHint already did so since the last pause; e.g. a
		// page first shown in a pager gets its hint before its view, then loads here.
		if (getUserVisibleHint() && !isVisibleHint) {
			initData(1);
		}
	}
}
