// Stand-in for the Alipay SDK: answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;
	private static String lastOrder;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payments answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests only: the order info of the last payment asked for. */
	public static String lastOrderForTest() {
		return lastOrder;
	}

	/**
	 * Answers at once from the static flag, with no payment screen, unlike Alipay's PayTask, which
	 * shows its checkout and blocks until the user finishes.
	 */
	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
