/*
 * Gives every screen the shared app object and its token before the subclass hooks run, so
 * setView, initView and setListener can already use myapp and token. It also offers a toast
 * helper, input checks on EditText fields and a way to hide the keyboard.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.network.Token;
import com.belroren.spacepar.util.SpaceparUtils;

/**
 * Base of the screens: onCreate calls setView, initView and setListener in that order.
 */
public abstract class BaseActivity extends Activity {
	public MyApp myapp;
	protected Token token;
	protected TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myapp = (MyApp) getApplication();
		// token keeps whatever myapp returned when the screen was created; the screens below call
		// myapp.getToken() again whenever they build a request.
		token = myapp.getToken();
		setView();
		initView();
		setListener();
	}

	public abstract void setView();

	public abstract void initView();

	public abstract void setListener();

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** True when the field holds some text. */
	public boolean validate(EditText et) {
		return et.getText().toString().trim().length() > 0;
	}

	/** True when the name holds only Chinese characters and letters. */
	public boolean validate_char(EditText et) {
		// The pattern also accepts the middle dot "·". A blank field fails because + needs at
		// least one character after trimming.
		return et.getText().toString().trim().matches("[\\u4e00-\\u9fa5a-zA-Z·]+");
	}

	public boolean validateEmail(EditText et) {
		return et.getText().toString().trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public boolean CheckPhoneNum(EditText et) {
		// Unlike the other checks, the text goes to isMobile without trimming.
		return SpaceparUtils.isMobile(et.getText().toString());
	}

	/** Hides the soft keyboard opened for the field. */
	public void hintkeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
