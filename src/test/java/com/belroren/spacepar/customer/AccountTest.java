/*
 * Exercises the customer's money screens against the test backend: coupons, account balance and
 * its records, Alipay recharge, withdrawals, and binding a bank card or Alipay account. `follow`
 * moves from one screen to the next through the intents they start. `data` and `call` read the
 * backend directly, so assertions compare the UI with server state. `fresh` and `loginAs` set up
 * the account and the stored login each test needs. Client-side checks are tested through a table
 * of inputs and expected toasts. Server-side limits and bindings are tested by changing backend
 * state while a screen is open.
 */
package com.belroren.spacepar.customer;

import static com.belroren.spacepar.customer.MyParcelsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.MainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.AccountBalanceActivity;
import com.belroren.spacepar.activity.AccountBindingActivity;
import com.belroren.spacepar.activity.BankBindingActivity;
import com.belroren.spacepar.activity.BindingZhiFuBaoActivity;
import com.belroren.spacepar.activity.CouponActivity;
import com.belroren.spacepar.activity.RechargeActivity;
import com.belroren.spacepar.activity.SelectBankListActivity;
import com.belroren.spacepar.activity.WithdrawalsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Coupons, balance, recharge, withdrawals and the bound bank card / Alipay account. */
public class AccountTest extends BackendTest {

	/** The "我的" tab of the hub, logged in. */
	static MainFragmentTabActivity me(String mobile) {
		// Logs in and selects the 我的 tab of the customer hub.
		return MyParcelsTest.hub(mobile, R.id.myinfo_layout);
	}

	/** Clicks an entry and opens the screen it started. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		// A click may start more than one activity; the loop drains started intents until it finds
		// the one for the wanted class.
		from.findViewById(id).performClick();
		Intent next = started(from);
		while (!next.getComponent().getClassName().equals(type.getName()))
			next = started(from);
		return open(type, next);
	}

	/** Logged in through a screen that needs no token. */
	static void loginAs(String mobile) {
		// `RechargeActivity` is opened only to carry the login, since it loads nothing that needs
		// a token.
		login(open(RechargeActivity.class), mobile);
	}

	/** A newly registered customer: no balance, nothing bound. */
	static String fresh(String mobile) {
		// Registration needs a verification code first; the code the backend last issued for that
		// number is then used to register.
		post("user_register_code", "mobile=" + mobile + "&category=1");
		post("user_register", "client_id=spacepar_android&client_secret=spacepar_android_secret&username=" + mobile
				+ "&password=123456&verifycode=" + BackendServer.lastCode(mobile));
		return mobile;
	}

	/**
	 * Fills a field directly, as typing would, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of every row of a list, shown or scrolled off. */
	static String listed(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		StringBuilder b = new StringBuilder();
		// Builds every row from the adapter rather than reading child views, so rows outside the
		// visible area are included too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(texts(lv.getAdapter().getView(i, null, lv)));
		return b.toString();
	}

	static JsonObject data(String path, String mobile, String form) {
		// Replies wrap their payload in a `data` object.
		return call(path, mobile, form).getAsJsonObject("data");
	}

	@Test
	public void couponsAreListed() {
		final CouponActivity a = follow(me("13800000001"), R.id.rl_my_coupon, CouponActivity.class);
		waitFor(() -> listed(a, R.id.lv_coupon_list).contains("春节优惠券"));
		assertTrue(listed(a, R.id.lv_coupon_list).contains("新用户专享券"));
		// The coupon screen hides its right-hand navigation action.
		assertEquals(View.GONE, a.findViewById(R.id.ll_navigation_right).getVisibility());
	}

	@Test
	public void balanceShowsTotalsAndRecords() {
		// The expected figures come from the backend, so the test follows whatever balance the
		// account has.
		final JsonObject acc = data("user_myaccount", "13800000001", "isActive=1");
		final AccountBalanceActivity a = follow(me("13800000001"), R.id.rl_account_balance_, AccountBalanceActivity.class);
		// The label prints the float as Java does, so an active balance of 20 shows as 可用(20.0).
		waitFor(() -> text(a, R.id.tv_available).equals("可用(" + acc.get("activemoney").getAsFloat() + ")"));
		assertEquals(String.valueOf(acc.get("money").getAsFloat()), text(a, R.id.tv_money));
		// Loading the balance also stores it in the default preferences. The default of -1 makes a
		// missing value fail.
		assertEquals(acc.get("money").getAsFloat(), PreferenceManager.getDefaultSharedPreferences(app()).getFloat("money", -1), 0.001);
		waitFor(() -> listed(a, R.id.lv_account_list).contains("+20.00元"));
		assertTrue(listed(a, R.id.lv_account_list).contains("充值"));
	}

	@Test
	public void rechargeIsPaidThroughAlipay() {
		AccountBalanceActivity balance = follow(me("13800000001"), R.id.rl_account_balance_, AccountBalanceActivity.class);
		RechargeActivity a = follow(balance, R.id.btn_recharge, RechargeActivity.class);
		// An empty amount is refused before any payment starts.
		a.findViewById(R.id.recharge_button).performClick();
		waitForToast("请输入充值金额");
		type(a, R.id.recharge_money_edit, "50");
		a.findViewById(R.id.recharge_button).performClick();
		// The payment test hook starts unpaid, so the first real attempt fails and the screen
		// stays open.
		waitForToast("支付失败");
		assertFalse(a.isFinishing());
		PayTask.setPaidForTest(true);
		// The paid flag is reset in `finally`, so a failing assertion cannot leave later tests
		// paying.
		try {
			a.findViewById(R.id.recharge_button).performClick();
			waitForToast("支付成功");
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void balanceIsWithdrawnToTheBoundCardOrAlipay() {
		// A card is bound through the API before the screens open, so withdrawals start with the
		// card as target.
		call("user_bankcard", "13800000001", "bankCardNum=6222020000001234567&bank=" + enc("中国银行") + "&realName=" + enc("张三"));
		AccountBalanceActivity balance = follow(me("13800000001"), R.id.rl_account_balance_, AccountBalanceActivity.class);
		// Waits until the balance has loaded before moving on to withdrawals.
		waitFor(() -> text(balance, R.id.tv_available).startsWith("可用("));
		final WithdrawalsActivity a = follow(balance, R.id.btn_withdrawals, WithdrawalsActivity.class);
		// The card shows only its last four digits: 6222020000001234567 gives 尾号4567.
		waitFor(() -> text(a, R.id.tv_bank_info).equals("尾号4567"));
		assertEquals("中国银行", text(a, R.id.tv_bank_name));
		type(a, R.id.et_withdrawals_money, "1");
		a.findViewById(R.id.btn_withdrawals).performClick();
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		assertTrue(a.isFinishing());

		call("user_bangalipay", "13800000001", "alipayAccount=zhangsan%40example.com&realName=" + enc("张三"));
		// Opened directly with a limit of 5 in the extra, after the binding changed to Alipay, so
		// the screen loads the new target.
		final WithdrawalsActivity b = open(WithdrawalsActivity.class, new Intent(app(), WithdrawalsActivity.class).putExtra("max_withdrawals", 5f));
		waitFor(() -> text(b, R.id.tv_bank_info).equals("zhangsan@example.com"));
		type(b, R.id.et_withdrawals_money, "1");
		ShadowToast.reset();
		b.findViewById(R.id.btn_withdrawals).performClick();
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		// Status 2 lists withdrawals still pending. Both requests appear there with their target,
		// the card by last four digits and Alipay by account.
		String frozen = data("user_myaccount", "13800000001", "isActive=2").get("list").toString();
		assertTrue(frozen.contains("中国银行(尾号4567)") && frozen.contains("支付宝(zhangsan@example.com)"));

		// rebinding from Alipay to a card while the screen is open: back on it, the withdrawal goes to the card
		ActivityController<WithdrawalsActivity> c = Robolectric.buildActivity(WithdrawalsActivity.class, b.getIntent()).setup();
		waitFor(() -> text(c.get(), R.id.tv_bank_name).equals("支付宝"));
		call("user_bankcard", "13800000001", "bankCardNum=6222020000007654321&bank=" + enc("中国银行") + "&realName=" + enc("张三"));
		c.pause().resume();
		// The new card 6222020000007654321 is read again on resume and shows as 尾号4321.
		waitFor(() -> text(c.get(), R.id.tv_bank_info).equals("尾号4321"));
		type(c.get(), R.id.et_withdrawals_money, "1");
		ShadowToast.reset();
		c.get().findViewById(R.id.btn_withdrawals).performClick();
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		assertTrue(data("user_myaccount", "13800000001", "isActive=2").get("list").toString().contains("中国银行(尾号4321)"));
	}

	@Test
	public void withdrawalChecks() {
		String m = fresh("13977770017");
		loginAs(m);
		WithdrawalsActivity a = open(WithdrawalsActivity.class, new Intent(app(), WithdrawalsActivity.class).putExtra("max_withdrawals", 5f));
		type(a, R.id.et_withdrawals_money, "1");
		a.findViewById(R.id.btn_withdrawals).performClick();
		// A newly registered account has nothing bound, so the withdrawal stops before the amount
		// is checked.
		waitForToast("您当前没有绑定银行卡或支付宝！");

		call("user_bangalipay", m, "alipayAccount=" + m + "&realName=" + enc("陈明"));
		final WithdrawalsActivity b = open(WithdrawalsActivity.class, new Intent(app(), WithdrawalsActivity.class).putExtra("max_withdrawals", 5f));
		waitFor(() -> text(b, R.id.tv_bank_name).equals("支付宝"));
		// With a target bound, the empty amount is what gets refused.
		b.findViewById(R.id.btn_withdrawals).performClick();
		waitForToast("请输入提现金额");
		type(b, R.id.et_withdrawals_money, "6");
		b.findViewById(R.id.btn_withdrawals).performClick();
		// The client limit comes from the `max_withdrawals` extra, and 5f prints as 5.0.
		waitForToast("最高提现金额不能超过5.0元！");
		// the server holds the real limit (no available balance here)
		type(b, R.id.et_withdrawals_money, "1");
		b.findViewById(R.id.btn_withdrawals).performClick();
		// An amount within the client limit still goes to the server, which refuses it against a
		// balance of 0.00, and the screen stays open.
		waitForToast("最高提现金额不能超过0.00元！");
		assertFalse(b.isFinishing());
	}

	@Test
	public void bankCardIsBound() {
		loginAs("13800000008");
		AccountBindingActivity binding = open(AccountBindingActivity.class);
		// With nothing bound, the screen shows its none layout.
		assertEquals(View.VISIBLE, binding.findViewById(R.id.ll_bank_type_none).getVisibility());
		BankBindingActivity a = follow(binding, R.id.ll_bank_binding, BankBindingActivity.class);
		final SelectBankListActivity banks = follow(a, R.id.ll_select_bank, SelectBankListActivity.class);
		final ListView lv = (ListView) banks.findViewById(R.id.lv_select_bank);
		waitFor(() -> lv.getAdapter().getCount() > 2);
		// Picks the bank at position 2 of the server's list; the test expects it to be 中国银行.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		// The bank list's result is handed back by hand, because the two screens are opened
		// separately.
		shadowOf(a).receiveResult(new Intent(a, SelectBankListActivity.class), Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("中国银行", text(a, R.id.tv_bank_info));
		type(a, R.id.et_bank_number, "6222020000008888");
		type(a, R.id.et_user_name, "王五");
		a.findViewById(R.id.ll_navigation_right).performClick();
		waitForToast("绑定成功");
		assertTrue(a.isFinishing());
		// Passing the binding screen's result back swaps the none layout for the card layout
		// showing the number.
		shadowOf(binding).receiveResult(new Intent(binding, BankBindingActivity.class), Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("6222020000008888", text(binding, R.id.tv_bank_number));
		assertEquals(View.VISIBLE, binding.findViewById(R.id.ll_bank_type).getVisibility());
		assertEquals(View.GONE, binding.findViewById(R.id.ll_bank_type_none).getVisibility());
		JsonObject bound = data("user_mybangaccount", "13800000008", "");
		// The backend records kind 1 for a bank card and 2 for Alipay.
		assertEquals("1", bound.get("kindof").getAsString());
		assertEquals("中国银行", bound.getAsJsonObject("bankaccount").get("bank").getAsString());
	}

	@Test
	public void bankCardChecks() {
		loginAs("13800000008");
		BankBindingActivity a = open(BankBindingActivity.class);
		// Each case is a card number, a name and the toast it must raise: an empty number, a
		// number too short, an empty name, and a name with a digit.
		String[][] cases = { { "", "王五", "请输入银行卡号" }, { "62220200", "王五", "请输入正确的银行卡号" },
				{ "6222020000008888", "", "请输入真实姓名" }, { "6222020000008888", "王五1", "姓名不能含字符" } };
		for (String[] c : cases) {
			type(a, R.id.et_bank_number, c[0]);
			type(a, R.id.et_user_name, c[1]);
			// Clearing the toast lets each case wait for its own message, even when two cases
			// share one text.
			ShadowToast.reset();
			a.findViewById(R.id.ll_navigation_right).performClick();
			waitForToast(c[2]);
		}
		// No case passes validation, so the screen never finishes.
		assertFalse(a.isFinishing());
	}

	@Test
	public void alipayAccountIsBound() {
		loginAs("13800000008");
		AccountBindingActivity binding = open(AccountBindingActivity.class);
		BindingZhiFuBaoActivity a = follow(binding, R.id.ll_bank_zhifubao, BindingZhiFuBaoActivity.class);
		type(a, R.id.et_user_number, "wangwu@example.com");
		type(a, R.id.et_user_name, "王五");
		a.findViewById(R.id.ll_navigation_right).performClick();
		waitForToast("绑定成功");
		assertTrue(a.isFinishing());
		// The result tells the binding screen which kind was bound.
		assertEquals("支付宝", shadowOf(a).getResultIntent().getStringExtra("bank"));
		JsonObject bound = data("user_mybangaccount", "13800000008", "");
		assertEquals("2", bound.get("kindof").getAsString());
		assertEquals("wangwu@example.com", bound.getAsJsonObject("alipayaccount").get("alipayaccount").getAsString());
	}

	@Test
	public void alipayAccountChecks() {
		loginAs("13800000008");
		BindingZhiFuBaoActivity a = open(BindingZhiFuBaoActivity.class);
		// Account cases: empty, an unfinished email, and a seven-digit number all fail. The full
		// eleven-digit number passes, so the name cases that follow reach the name checks.
		String[][] cases = { { "", "王五", "请输入帐号！" }, { "wangwu@", "王五", "请正确输入支付宝账号！" },
				{ "1380000", "王五", "请正确输入支付宝账号！" }, { "13800000008", "", "请输入姓名！" }, { "13800000008", "王五_", "姓名不能含字符" } };
		for (String[] c : cases) {
			type(a, R.id.et_user_number, c[0]);
			type(a, R.id.et_user_name, c[1]);
			ShadowToast.reset();
			a.findViewById(R.id.ll_navigation_right).performClick();
			waitForToast(c[2]);
		}
		assertFalse(a.isFinishing());
	}
}
