/*
 * Base handler for asynchronous HTTP calls that handles failures in one place and leaves success
 * handling to subclasses. On any failure it first dismisses the shared progress dialog, then
 * checks connectivity. When offline it shows a network-error toast. When online it parses the
 * error body into a ResultModel: codes 12 and 13 open a re-login dialog, and any other code toasts
 * the server message. The dialog is held in a static field of SpaceparUtils, so concurrent
 * failures share one dialog.
 */
package com.belroren.spacepar.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belroren.spacepar.activity.LoginActivity;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.util.ManagerLog;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.weight.MyToast;


import org.apache.http.Header;

public abstract class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String TAG = MyAsyncHttpResponseHandler.class.getSimpleName();
    /**
     * Kept for the toasts, the re-login dialog, starting LoginActivity and looking up the
     * connectivity service.
     */
    private Context mContext;

    public MyAsyncHttpResponseHandler(Context context) {
        super();
        mContext = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        ManagerLog.d("MyAsyncHttpResponseHandler.onFailure");
        // Runs before any branch, so the progress dialog is dismissed even when nothing else is
        // shown.
        MyToast.closeProgressDialog();
        if (!isNetworkConnected()) {
            SpaceparUtils.showToast(mContext, "网络异常，请稍后重试!");
        } else {
            // When the device is online but the body is null, the failure ends silently once the
            // dialog has closed.
            if (null != responseBody) {
                ResultModel resultModel = ParseModelUtils.toModelOrNull(new String(responseBody));
                // An error page or an empty body is taken like no body at all.
                if (resultModel == null) {
                    return;
                }
                // 如果错误码是13或12
                if (resultModel.getCode() == 13 || resultModel.getCode() == 12) {
                    // While the field is non-null no second dialog is created, so later 12/13
                    // failures do nothing until it is cleared.
                    if (SpaceparUtils.reloginDialog == null) {
                        SpaceparUtils.reloginDialog = SpaceparUtils.showDialog(mContext, "您长时间未操作，请重新登录!", "提示", "", "确定",
                                null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                        SpaceparUtils.reloginDialog.dismiss();
                                        // Clearing the field lets the next 12/13 failure show the
                                        // dialog again.
                                        SpaceparUtils.reloginDialog = null;
                                    }
                                });
                    }
                } else {
                    SpaceparUtils.showToast(mContext, resultModel.getMsg());
                }
            }
        }
    }

    /**
     * Returns false when there is no active network; otherwise returns whether that network
     * reports itself available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null) {
            return network.isAvailable();
        }
        return false;
    }
}
