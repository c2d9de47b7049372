/*
 * Shows a web page whose address arrives in the launching intent's "url" extra, inside a
 * ProgressWebView with JavaScript, file access and zoom controls enabled. The page can close this
 * screen through a JavaScript bridge named "android". The hardware Back key walks back through the
 * page history first.
 */
package com.belroren.spacepar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.weight.ProgressWebView;

public class RegisterWebAcitivity extends BaseActivity{

	private ProgressWebView webview;
	private TextView web_title_text;
	private String url = "";
	public static final String TAG = "RegisterWebAcitivity";
	private Handler mHandler = new Handler();
	@Override
	public void setView() {
		setContentView(R.layout.activity_progress_web);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		webview = (ProgressWebView) findViewById(R.id.webview);
		web_title_text = (TextView) findViewById(R.id.web_title_text);
		web_title_text.setText("空间客车");
		Intent intent = getIntent();
		if (null != intent) {
			// Replaces the empty default with whatever the launching intent passed under "url".
			url = intent.getStringExtra("url");
		}
		Log.d("UrlRegisterWebAcitivity", "Url="+url);
		webview.getSettings().setJavaScriptEnabled(true);
		 // 获得webSettings对象,进行相关配置
      WebSettings webSettings = webview.getSettings();
      // 支持Js
      webSettings.setJavaScriptEnabled(true);
      // 允许访问文件
      webSettings.setAllowFileAccess(true);
      // 设置是否出现缩放工具
      webSettings.setBuiltInZoomControls(true);
	  // 使页面获取焦点，防止点击无响应
	  webview.setWebViewClient(new WebViewClient());
	  // Gives the WebView focus so taps on the page respond.
	  webview.requestFocus();
	  webview.loadUrl(url);
	  // Exposes DemoJavaScriptInterface to page scripts under the name "android", so a page can
	  // call android.staff(n).
	  webview.addJavascriptInterface(new DemoJavaScriptInterface(), "android");
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves back one page while the WebView has history. With no history left, Back
		// closes the activity. Every other key returns false, so normal handling continues.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();

		return false;
	}
	/**
	 * @ClassName: DemoJavaScriptInterface
	 * @Description:供html页面调用代码实现页面跳转
	 */
	private final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * Callable from page JavaScript. A result of 0 closes the activity, and any other value is
		 * ignored.
		 */
		@JavascriptInterface
		public void staff(int result) {
			if (result == 0) {
				finish();
			}
		}
	}

}
