/*
 * Checks the service-scope lookup. On opening, the screen queries the current place, taken here
 * from the spacepar.location system property, and writes it into the address box; typed addresses
 * are then checked one at a time. The After method clears that property and restores the default
 * locale, so later tests see neither.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.ServiceScopeActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceAreaTest extends BackendTest {
	private static final Locale LOCALE = Locale.getDefault();

	@After
	public void here() {
		System.clearProperty("spacepar.location");
		Locale.setDefault(LOCALE);
	}

	private static void query(ServiceScopeActivity a, String address) {
		((EditText) a.findViewById(R.id.address_edit)).setText(address);
		a.findViewById(R.id.query_address_button).performClick();
	}

	@Test
	public void checksCurrentPlaceThenTypedAddress() {
		System.setProperty("spacepar.location", "上海市,浦东新区");
		ServiceScopeActivity a = open(ServiceScopeActivity.class);
		waitForToast("该地址在服务范围内，欢迎寄件");
		assertEquals("上海市浦东新区", ((EditText) a.findViewById(R.id.address_edit)).getText().toString());
		query(a, "广州市天河区天河路1号");
		waitForToast("抱歉，广州市暂未开通服务");
		Locale.setDefault(Locale.GERMANY); // a device writing decimals with a comma
		query(a, "深圳市南山区科技园");
		waitForToast("该地址在服务范围内，欢迎寄件");
	}

	@Test
	public void emptyAndUnknownAddresses() {
		ServiceScopeActivity a = open(ServiceScopeActivity.class);
		waitForToast("该地址在服务范围内，欢迎寄件");
		// A blank address is refused on the device, so the toast is read at once without waiting.
		query(a, " ");
		assertEquals("请输入查询地址", ShadowToast.getTextOfLatestToast());
		query(a, "杭州市西湖区");
		waitForToast("抱歉，未能找到地址");
	}
}
