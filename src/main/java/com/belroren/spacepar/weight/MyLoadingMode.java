/*
 * Puts a loading state over a content view: a progress bar, or a failure panel with an icon and
 * prompt. open() records the view it gets on its first call, shows it with the spinner, and
 * switches to the retry panel when no network is active. isStatus() then reads a server JSON
 * reply: status "0" with an empty list shows the no-data hint from the XML attributes, any other
 * "0" reply hides the recorded view, and other statuses or unparsable text show the retry panel.
 * Tapping that panel calls the registered OnLoadingWorkInterface and then open() again.
 */
package com.belroren.spacepar.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.interfaces.OnLoadingWorkInterface;

import java.util.Timer;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyLoadingMode extends LinearLayout {
	private Context context;// 上下文
	private ProgressBar proLoad;// 进度条
	private LinearLayout fail;// 失败界面
	private ImageView failIcon;// 失败界面图标
	private TextView failprompt;// 失败界面提示语
	private OnLoadingWorkInterface loadingWork;// 重新加载数据
	private Message message;
	private View v;
	private Timer tExit;
	/**
	 * 没数据的时候提示词
	 */
	private String noHintTxt;
	/**
	 * 没数据的时候提示图片
	 */
	private Drawable noDataHintDrawable;
	private String hintText;
	private Drawable failHintDrawable;

	public MyLoadingMode(Context context) {
		super(context);
	}

	/**
	 * The layout is inflated with no parent, so it is given match-parent params by hand before
	 * being added. The styleable is read by position: index 0 is the no-data prompt text and index
	 * 1 its drawable.
	 */
	public MyLoadingMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View inflate = LayoutInflater.from(context).inflate(
				R.layout.android_loading, null);
		proLoad = (ProgressBar) inflate.findViewById(R.id.pro_load);
		fail = (LinearLayout) inflate.findViewById(R.id.linear_fail);
		failIcon = (ImageView) inflate.findViewById(R.id.fail_img_icon);
		failprompt = (TextView) inflate.findViewById(R.id.fail_txt_prompt);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		inflate.setLayoutParams(params);
		
		//设置动态属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyLoadingMode);
		//无数据的时候提示并设置
		noHintTxt = typedArray.getString(0);
		noDataHintDrawable = typedArray.getDrawable(1);
		addView(inflate);
	}

	/**
	 * 为true时隐藏界面，否则显示无数据提示
	 */
	public void setLoadingVisible(boolean isVisible) {
		// Relies on open() having recorded v; true hides that view, false keeps it and swaps the
		// spinner for the no-data hint.
		if (isVisible) {
			v.setVisibility(View.GONE);
		} else {
			proLoad.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			failIcon.setBackgroundDrawable(noDataHintDrawable);
			failprompt.setText(noHintTxt);
		}
	}

	/**
	 * 处理后台执行结果
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Only code 1 is handled; any other message is ignored.
			switch (msg.what) {
			case 1:
				// 空内容无法解析，显示点击刷新界面
				isStatus("");
				break;
			}
		}
	};

	/**
	 * 判断是否正常加载数据
	 */
	public void isStatus(String shuju) {
		// Any exception from re-showing v is only printed, and parsing still goes on below.
		try {
			System.out.println("===刷新了==");
			v.setVisibility(View.VISIBLE);// 显示界面回来结果在隐藏界面上
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断服务器接口信息
		try {
			JSONObject jsonObject = new JSONObject(shuju);
			// getString throws when status or data is missing, which sends control to the catch
			// branch and the retry panel.
			String status = jsonObject.getString("status");
			String data = jsonObject.getString("data");
			if (status.equals("0")) {

				// 获取data中的数据
				JSONObject dataStr = new JSONObject(data);
				// Both values are compared as text, so {"list":[],"total":0} yields "[]" and "0"
				// and shows the no-data hint; a non-empty list or a nonzero total hides v instead.
				if (dataStr.getString("list").equals("[]")
						&& dataStr.getString("total").equals("0")) {
					// 隐藏进度条
					proLoad.setVisibility(View.GONE);
					fail.setVisibility(View.VISIBLE);
					failIcon.setBackgroundDrawable(noDataHintDrawable);
					failprompt.setText(noHintTxt);
				} else {
					// 隐藏刷新界面，显示内容界面
					v.setVisibility(View.GONE);
				}

			} else {
				// Any status other than "0" is treated as a failure the user can retry.
				failIcon.setBackgroundResource(R.drawable.shuaxin_homepage);
				// 隐藏进度条
				proLoad.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
				// 点击刷新
				fail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// 重新加载数据
							loadingWork.onAgainLoading();
							// Passes the recorded view rather than the tapped panel, so open()
							// re-shows the content view while it reloads.
							open(MyLoadingMode.this.v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			// 显示刷新界面
			failIcon.setBackgroundResource(R.drawable.shuaxin_homepage);
			// 隐藏进度条
			proLoad.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);
			// 点击刷新
			fail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						// 重新加载数据
						loadingWork.onAgainLoading();
						open(v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * open():打开页面
	 */
	public void open(final View v) {
		//获取视图是为了给没有数据时隐藏等准备
		if(this.v == null){
			// Only the first view is kept; setLoadingVisible and isStatus always act on it, even
			// when later calls pass another view.
			this.v = v;
		}
		// 显示界面回来结果在隐藏界面上
		v.setVisibility(View.VISIBLE);
		// 隐藏失败界面
		fail.setVisibility(View.GONE);
		// 显示进度条
		proLoad.setVisibility(View.VISIBLE);
		// 判断网络是否连接
		if (!isNetworkConnected()) {
			// When connected nothing more happens here; the spinner stays until isStatus or
			// setLoadingVisible reports a result.
			networkAbnormity();
		} 
	}

	/**
	 * 网络不良
	 */
	public void networkAbnormity() {
		// 显示刷新界面
		failIcon.setBackgroundResource(R.drawable.shuaxin_homepage);
		// 隐藏进度条
		proLoad.setVisibility(View.GONE);
		fail.setVisibility(View.VISIBLE);
		// 点击刷新
		fail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					// 重新加载数据
					loadingWork.onAgainLoading();
					open(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置重新加载回调
	 */
	public void setonLoadingWorkInterface(
			OnLoadingWorkInterface loadingWorkInterface) {
		// Each retry tap calls this callback; if none is set, the call throws and the exception is
		// only printed.
		this.loadingWork = loadingWorkInterface;
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		// Online means an active network exists and reports itself available; no active network
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

}
