/*
 * Covers the barcode scanner in both of its uses under Robolectric: the courier hub's scan button,
 * which opens it in the stored mode (query, pass or sort), and the scanner opened directly, as for
 * a customer. scan renders a real Code 128 image and feeds it through the capture handler, so
 * decoding and the screen's handleDecode run as they would for a camera frame. Orders come from
 * PickupTest's helpers and are confirmed with a waybill by confirmedOrder before being scanned.
 */
package com.belroren.spacepar.courier;

import static com.belroren.spacepar.courier.PickupTest.confirm;
import static com.belroren.spacepar.courier.PickupTest.sendOrder;
import static com.belroren.spacepar.courier.PickupTest.staff;
import static com.belroren.spacepar.courier.PickupTest.text;
import static com.belroren.spacepar.courier.PickupTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;

import com.belroren.spacepar.BackendTest;
import com.belroren.spacepar.ManagerMainFragmentTabActivity;
import com.belroren.spacepar.R;
import com.belroren.spacepar.activity.MailDetailActivity;
import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.activity.OrderBackPackList1;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The scanner: station pass / sort / query (courier mode), package pass, and the customer's scan. */
public class StationScanTest extends BackendTest {

	/** The scanner's beep sound: the media player needs to know the clip. */
	@Before
	public void beep() {
		// Every clip is reported with a duration of 100 and no preparation delay, so the beep
		// player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** A confirmed pickup (status 2) with the given waybill number. */
	static void confirmedOrder(String addr, String waybill) {
		String id = sendOrder(addr);
		post("listjiedan", "access_token=" + token("13800000002") + "&id=" + id);
		assertTrue(post("updatelist/" + id, "access_token=" + token("13800000002") + "&courierid=" + waybill).contains("\"code\":0"));
	}

	/** Shows the code to the camera: a Code 128 frame decoded by the capture handler; the screen's handleDecode follows. */
	static void scan(MipcaActivityCapture a, String code) {
		// The capture handler exists only once the preview surface is created, so it is created on
		// demand for the first scan.
		if (a.getHandler() == null) {
			a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		}
		// A width of 0 lets the writer choose the minimum width, and each column of the 40-row
		// matrix is either all bars or all space.
		BitMatrix m = new Code128Writer().encode(code, com.google.zxing.BarcodeFormat.CODE_128, 0, 40);
		int w = m.getWidth(), h = m.getHeight();
		byte[] lum = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Bar modules become black (0) and spaces white (255), giving the luminance frame
				// the decoder reads.
				lum[y * w + x] = m.get(x, y) ? 0 : (byte) 255;
			}
		}
		((CaptureActivityHandler) a.getHandler()).decode(lum, w, h);
		// Idling the main looper delivers the decode result to the screen, so toasts and started
		// activities can be checked straight after scan.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The scanner as the courier hub's scan button opens it, in the stored mode (0 query, 1 pass, 2 sort). */
	static MipcaActivityCapture courierScanner(int mode) {
		// The mode is written before the hub opens, so the scanner reads it when it starts.
		PreferenceUtils.setPrefInt(app(), "scanText", mode);
		ManagerMainFragmentTabActivity hub = open(ManagerMainFragmentTabActivity.class);
		hub.findViewById(R.id.scan_layout).performClick();
		MipcaActivityCapture a = open(MipcaActivityCapture.class, started(hub));
		// The scan type bar shows only in courier mode.
		assertEquals(View.VISIBLE, a.findViewById(R.id.scan_type_layout).getVisibility());
		return a;
	}

	@Test
	public void stationScanPassSortAndQuery() {
		confirmedOrder("过站路1号", "30150101000001");
		staff("13800000004", 3, "2");
		final MipcaActivityCapture pass = courierScanner(1);
		scan(pass, "30150101000001");
		waitForToast("过站成功");
		assertTrue(text(pass, R.id.city_text), text(pass, R.id.city_text).startsWith("快递员：李快递\n网点：深圳南山网点\n预计网点："));
		// the courier leaves while the next pass is pending: its late reply opens no camera
		ShadowToast.reset();
		// handleDecode is called directly and the scanner is paused before the reply comes back.
		pass.handleDecode(new Result("30150101000001", null, null, com.google.zxing.BarcodeFormat.CODE_128), null);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(pass);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The late reply leaves the handler null, so it has not restarted the camera.
		assertNull(pass.getHandler());
		MipcaActivityCapture sort = courierScanner(2);
		scan(sort, "30150101000001");
		waitForToast("分拣成功");
		assertTrue(text(sort, R.id.city_text), text(sort, R.id.city_text).contains("王五"));
		MipcaActivityCapture query = courierScanner(0);
		scan(query, "30150101000001");
		Intent detail = started(query);
		assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30150101000001", detail.getStringExtra("code"));
		// In query mode the scanner stays open after opening the detail screen.
		assertFalse(query.isFinishing());
	}

	@Test
	public void customerScanOpensDetailAndRejectsLongCodes() {
		MipcaActivityCapture a = open(MipcaActivityCapture.class);
		// The 18-digit code is refused with a toast, and the scanner stays open for another try.
		scan(a, "123456789012345678");
		waitForToast("该快递号不合法!");
		assertFalse(a.isFinishing());
		scan(a, "1409210008");
		Intent detail = started(a);
		assertEquals(MailDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1409210008", detail.getStringExtra("code"));
		// A valid code opens the detail screen and the customer's scanner closes.
		assertTrue(a.isFinishing());
	}

	@Test
	public void passScannedPackage() {
		confirmedOrder("集包路1号", "30150101000011");
		confirmedOrder("集包路2号", "30150101000012");
		// The two confirmed waybills are packed under P3015001, so scanning the package number
		// lists both orders.
		assertTrue(post("stationpackage", "access_token=" + token("13800000004") + "&packageno=P3015001&courierids=30150101000011,30150101000012")
				.contains("\"code\":0"));
		staff("13800000004", 3, "2");
		MipcaActivityCapture scanner = courierScanner(1);
		scan(scanner, "P3015001");
		waitFor(() -> ShadowToast.showedToast("包裹P3015001共2件"));
		Intent intent = started(scanner);
		assertEquals("P3015001", intent.getStringExtra("packageno"));
		OrderBackPackList1 list = open(OrderBackPackList1.class, intent);
		list.findViewById(R.id.btn_next_station).performClick();
		// Passing with nothing selected only warns.
		waitForToast("请选择要过站的订单。");
		list.findViewById(R.id.tv_select_all).performClick();
		list.findViewById(R.id.btn_next_station).performClick();
		confirm();
		waitForToast("过站成功");
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's result is delivered to the scanner by hand, after which the scanner shows the
		// courier again.
		shadowOf(scanner).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(text(scanner, R.id.city_text).startsWith("快递员：李快递"));
	}
}
