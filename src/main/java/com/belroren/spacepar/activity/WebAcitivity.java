/*
 * Shows the page named by the "url" Intent extra in a progress web view under a fixed title.
 * Navigation stays inside the view, except `tel:` links, which are handed to the system. The back
 * key walks the page history before closing the screen. Page script can call staff(number) on the
 * object registered as "android" to open the dialer.
 */
package com.belroren.spacepar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belroren.spacepar.R;
import com.belroren.spacepar.weight.ProgressWebView;

public class WebAcitivity extends BaseActivity {
	private ProgressWebView webview;
	private TextView web_title_text;
	private String url = "";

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
		if (intent != null) {
			// If the extra is absent this becomes null and is passed to loadUrl unchanged.
			url = intent.getStringExtra("url");
		}
		webview.getSettings().setJavaScriptEnabled(true);

		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		webview.setWebViewClient(new MyWebViewClient());

		webview.loadUrl(url);
		webview.addJavascriptInterface(new DemoJavaScriptInterface(),"android");
	}

	@Override
	public void setListener() {

	}

	// Web视图
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true below means the WebView never navigates by itself; other links are
			// loaded explicitly into the same view.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while one exists and closes the screen only once history
		// is empty; other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	private final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * 供网页调用，在拨号界面填入给定号码，由用户确认拨打
		 */
		@JavascriptInterface
		public void staff(String number) {
			// The number is appended to the `tel:` scheme as given, without any encoding.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
			startActivity(intent);
		}
	}
}
