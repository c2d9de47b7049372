/*
 * Exercises the freight quote screen end to end. The tests pick both cities through the city and
 * district pickers, turn the weight and delivery-time wheels, then ask the backend for a price.
 * pickCity plays Android's part by handing each picker's result back to the activity that started
 * it. pick drives a wheel dialog without a real swipe. The checks cover the quoted figures, the
 * order in which missing fields are reported, and a route the backend does not serve.
 */
package com.belroren.spacepar.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.FreightQueryActivity;
import com.belroren.spacepar.activity.GetRegionActivity;
import com.belroren.spacepar.activity.SelectCityActivity;

import java.lang.reflect.Method;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

public class FreightTest extends BackendTest {
	/**
	 * Taps the caller's city field, picks the city (and the district, when the picker goes on to
	 * GetRegionActivity) and hands the picker's result back to the caller as Android would.
	 */
	static void pickCity(Activity caller, int field, String city, String region) {
		caller.findViewById(field).performClick();
		// started returns the intent the click launched. The picker is then opened from that same
		// intent, so it sees the extras the caller put in.
		Intent toPicker = started(caller);
		assertEquals(SelectCityActivity.class.getName(), toPicker.getComponent().getClassName());
		SelectCityActivity picker = open(SelectCityActivity.class, toPicker);
		click((ListView) picker.findViewById(R.id.city_list), city);
		if (region != null) {
			Intent toRegion = started(picker);
			assertEquals(GetRegionActivity.class.getName(), toRegion.getComponent().getClassName());
			GetRegionActivity regions = open(GetRegionActivity.class, toRegion);
			final ListView list = (ListView) regions.findViewById(R.id.region_list);
			// The district list is filled asynchronously, so rows are searched only once an
			// adapter is set.
			waitFor(() -> list.getAdapter() != null);
			click(list, region);
			// The district result must reach the picker before the picker's own result code is
			// read below.
			shadowOf(picker).receiveResult(toRegion, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
		}
		ShadowActivity p = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, p.getResultCode());
		// toPicker is passed back as the request, so the caller handles the city as if it had
		// returned for that launch.
		shadowOf(caller).receiveResult(toPicker, p.getResultCode(), p.getResultIntent());
	}

	private static void click(ListView list, String text) {
		// Rows are matched on the adapter item's toString. The row index is passed as both
		// position and id, and an AssertionError is thrown when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens a picker dialog, turns its wheel to the index (as a swipe would) and presses 确定. */
	static void pick(Activity a, int field, int index) throws Exception {
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Index 0 is the wheel's starting value, so no turn is needed. For example, pick(a,
		// weight, 0) yields 0.5KG.
		if (index > 0) {
			// setValueInternal is private, so it is reached by reflection. The true argument asks
			// the picker to report the change as a user swipe would.
			Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			m.setAccessible(true);
			m.invoke(d.findViewById(R.id.testPicker), index, true);
		}
		d.findViewById(R.id.okBtn).performClick();
		// Draining the main looper runs the work posted by the OK button, so the field's text is
		// set before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void quotesFreightBetweenPickedCities() throws Exception {
		FreightQueryActivity a = open(FreightQueryActivity.class);
		pickCity(a, R.id.send_mail_layout, "深圳市", null);
		pickCity(a, R.id.consignee_layout, "上海市", null);
		assertEquals("深圳市", text(a, R.id.from_city_text));
		// Wheel indexes map to values in steps: weight index 2 gives 1.5KG (0.5 per step from
		// 0.5), and time index 1 gives 7小时 (index 0 is 6小时).
		pick(a, R.id.weight_layout, 2);
		pick(a, R.id.outmoded_time_layout, 1);
		assertEquals("1.5KG|7小时", text(a, R.id.weight_text) + "|" + text(a, R.id.outmoded_time_text));
		a.findViewById(R.id.freight_query_text).performClick();
		waitForToast("运费查询成功");
		assertEquals(View.VISIBLE, a.findViewById(R.id.money_layout).getVisibility());
		// 15 other city + 2 x 2 for the 2nd and 3rd 500 g + 5 for 7 hours
		assertEquals("24.0", text(a, R.id.money_text));
		assertEquals("200", text(a, R.id.estimate_money_edit));
	}

	@Test
	public void formChecksAndUnservedCity() throws Exception {
		FreightQueryActivity a = open(FreightQueryActivity.class);
		// The missing fields are reported one at a time, in a fixed order: sender city, then
		// receiver city, then weight, then time.
		a.findViewById(R.id.freight_query_text).performClick();
		assertEquals("请选择寄件城市", ShadowToast.getTextOfLatestToast());
		pickCity(a, R.id.send_mail_layout, "广州市", null);
		a.findViewById(R.id.freight_query_text).performClick();
		assertEquals("请选择收件城市", ShadowToast.getTextOfLatestToast());
		pickCity(a, R.id.consignee_layout, "深圳市", null);
		a.findViewById(R.id.freight_query_text).performClick();
		assertEquals("请选择重量", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.weight_layout, 0);
		assertEquals("0.5KG", text(a, R.id.weight_text));
		a.findViewById(R.id.freight_query_text).performClick();
		assertEquals("请选择时效", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.outmoded_time_layout, 0);
		assertEquals("6小时", text(a, R.id.outmoded_time_text));
		((EditText) a.findViewById(R.id.estimate_money_edit)).setText("500");
		a.findViewById(R.id.freight_query_text).performClick();
		// All local checks pass here, so the refusal of the 广州市 to 深圳市 route comes from the
		// backend. The price panel then stays hidden.
		waitForToast("暂不支持该城市");
		assertEquals(View.GONE, a.findViewById(R.id.money_layout).getVisibility());
	}
}
