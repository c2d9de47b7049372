/*
 * Runs a barcode scanner screen. The camera preview feeds a CaptureActivityHandler, and each
 * decoded code comes back through handleDecode. handleDecode beeps and vibrates, then routes the
 * code by the intentTemp extra the screen was started with. It can return the code to the caller
 * or open MailDetailActivity. In the manager flow it can instead post the code to a pass-station
 * or sorting endpoint and show the reply on screen. Camera start depends on both onResume and the
 * surface callbacks, tracked by hasSurface, and the handler field marks a live decoding session.
 * The manager's mode is kept in mQueryOrPass and persisted under the scanText preference.
 */
package com.belroren.spacepar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.loopj.android.http.RequestParams;
import com.belroren.spacepar.MyApp;
import com.belroren.spacepar.R;
import com.belroren.spacepar.bean.BackPackDetailModel;
import com.belroren.spacepar.bean.ResultModel;
import com.belroren.spacepar.network.AsyncHttpClientUtils;
import com.belroren.spacepar.network.MyAsyncHttpResponseHandler;
import com.belroren.spacepar.util.ParseModelUtils;
import com.belroren.spacepar.util.PreferenceUtils;
import com.belroren.spacepar.util.SpaceparUtils;
import com.belroren.spacepar.util.WholeApi;
import com.belroren.spacepar.weight.MyToast;
import com.belroren.spacepar.zxing.camera.CameraManager;
import com.belroren.spacepar.zxing.decoding.CaptureActivityHandler;
import com.belroren.spacepar.zxing.decoding.InactivityTimer;
import com.belroren.spacepar.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial the camera
 * 
 */
public class MipcaActivityCapture extends Activity implements Callback {
	/**
	 * Passed to MediaPlayer.setVolume for both channels, where 1.0 is full stream volume, so the
	 * beep plays at a tenth of the stream level.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	/**
	 * Request code for the package-list screen opened on a type 2 pass reply; onActivityResult
	 * matches on it.
	 */
	private static final int ORDERBACKPACK_REQUEST_CODE = 1001;

	/**
	 * Vibration length in milliseconds for each decode.
	 */
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Non-null only while a decoding session runs: created in initCamera, cleared in onPause, and
	 * checked by continuePreview to tell whether the screen is still active.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume can open the camera at once
	 * when the surface survived a pause.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private TextView scan_type_text;// 快递状态显示
	private LinearLayout scan_type_layout;// 切换快递状态
	private ImageButton mFlashLightButton;// 打开闪光灯
	private Camera camera = null;
	private Parameters parameters = null;
	/**
	 * Flash button state: true means the light was last switched on through CameraManager.
	 */
	private boolean cameraTemp = false;
	private PopupWindow popupwindow;// 切换快递状态
	private TextView scan_order_code_text;// 货运单号
	/**
	 * Scan mode in the manager flow: "0" query, "1" pass station, "2" sorting. Starts as "0" and
	 * is replaced from the scanText preference or the popup buttons.
	 */
	private String mQueryOrPass = "0";
	private String orderCodeTemp = "";
	private TextView city_text;// 目的城市

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// Must run before any CameraManager.get() call in the flash handler, initCamera or
		// onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		scan_type_text = (TextView) findViewById(R.id.scan_type_text);
		scan_type_layout = (LinearLayout) findViewById(R.id.scan_type_layout);
		scan_order_code_text = (TextView) findViewById(R.id.scan_order_code_text);
		city_text = (TextView) findViewById(R.id.city_text);

		mFlashLightButton = (ImageButton) findViewById(R.id.scan_image_button);// 打开闪光灯
		// With the default -1, or any value other than 0, 1 or 2, no branch runs, so mQueryOrPass
		// keeps "0" and the label keeps its layout text.
		int scanText = PreferenceUtils.getPrefInt(this, "scanText", -1);
		if (scanText == 0) {
			mQueryOrPass = "0";
			scan_type_text.setText("查询");

		} else if (scanText == 1) {
			mQueryOrPass = "1";
			scan_type_text.setText("过站");
		} else if (scanText == 2) {
			mQueryOrPass = "2";
			scan_type_text.setText("分拣");
		}
		mFlashLightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click flips cameraTemp, so clicks alternate between openLight and offLight,
				// starting with on.
				if (!cameraTemp) {
					CameraManager.get().openLight();
					cameraTemp = true;
				} else {
					CameraManager.get().offLight();
					cameraTemp = false;
				}

			}
		});

		// No surface is assumed until surfaceCreated reports one; onResume relies on this to
		// register the callback on first start.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		scan_type_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A fresh PopupWindow is built on every open, because the touch and button
				// handlers set popupwindow to null after dismissing it.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					// 显示在该控件正下方
					popupwindow.showAsDropDown(view, 0, 0);

				}
			}
		});

		Intent intent = getIntent();
		String uid = PreferenceUtils.getPrefString(this, "uid", "");
		if (intent != null) {
			String tempStr = intent.getStringExtra("intentTemp");
			// Shown only for the manager tab launch with a stored non-empty uid. When it is hidden
			// in that launch, a mode stored earlier in scanText still applies in handleDecode.
			if (tempStr != null && tempStr.equals("ManagerMainFragmentTabActivity") && !uid.equals("")) {
				scan_type_layout.setVisibility(View.VISIBLE);
			} else {
				scan_type_layout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 
	 * @Description:打开闪光灯
	 */
	private void openFlashLight() {
		// Opens a camera directly only when none is held, falling back to the highest camera index
		// if Camera.open throws; torch mode is set after startPreview.
		cameraTemp = false;
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = Camera.open(Camera.getNumberOfCameras() - 1);
			}
		}
		camera.startPreview();
		parameters = camera.getParameters();
		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	/**
	 * 
	 * @Description:关闭闪光灯
	 */
	private void closeFlashLight() {
		// Turns the torch off, then stops preview and releases the camera, so the next
		// openFlashLight reopens it.
		cameraTemp = true;
		if (null != camera) {
			parameters = camera.getParameters();
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Builds the mode popup 200 pixels wide. Each of its three buttons dismisses it, sets
	 * mQueryOrPass, stores the matching scanText value and updates the label.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.manager_popview_scan, null, false);
		// 创建PopupWindow实例,宽度为200,高度自适应
		popupwindow = new PopupWindow(customView, 200, LayoutParams.WRAP_CONTENT, true);
		// 设置点击外边可消失
		popupwindow.setOutsideTouchable(true);
		// 设置焦点拦截点击事件
		popupwindow.setFocusable(true);
		popupwindow.update();
		// A touch reaching the popup's own background closes it and is consumed by returning true.
		popupwindow.getContentView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.setFocusable(false);
					popupwindow.dismiss();
					popupwindow = null;
				}
				return true;
			}
		});
		Button queryButton = (Button) customView.findViewById(R.id.query_order_button);
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}

				// Storing 0 under scanText restores query mode on the next onCreate.
				mQueryOrPass = "0";
				PreferenceUtils.setPrefInt(MipcaActivityCapture.this, "scanText", 0);
				SpaceparUtils.showToast(getApplicationContext(), "查询");

				scan_type_text.setText("查询");
			}
		});

		Button adopt_button = (Button) customView.findViewById(R.id.adopt_button);
		adopt_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}

				mQueryOrPass = "1";
				PreferenceUtils.setPrefInt(MipcaActivityCapture.this, "scanText", 1);
				scan_type_text.setText("过站");
				SpaceparUtils.showToast(MipcaActivityCapture.this, "过站");

			}
		});

		Button sorting_button = (Button) customView.findViewById(R.id.sorting_button);
		sorting_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}

				mQueryOrPass = "2";
				PreferenceUtils.setPrefInt(MipcaActivityCapture.this, "scanText", 2);
				scan_type_text.setText("分拣");
				SpaceparUtils.showToast(MipcaActivityCapture.this, "分拣");
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated will
		// call initCamera.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// These fields are assigned only here, so every handler receives null formats and
		// character set.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, disables the beep until
		// the next resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Set on every resume and never cleared in this class, so every decode vibrates.
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the handler makes continuePreview return early for replies that arrive while
		// paused; onResume builds a new one after reopening the camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// Runs even when no handler existed, for example after initCamera failed.
		CameraManager.get().closeDriver();

	}

	@Override
	protected void onDestroy() {
		// InactivityTimer is created once in onCreate and shut down only here.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Called after a server reply to scan again. initCamera keeps an existing handler, so decoding
	 * is restarted explicitly. After onPause (no handler) nothing is reopened: onResume does that.
	 */
	private void continuePreview() {
		if (handler == null) {
			return;
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		initCamera(surfaceHolder);
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		// For example, a 20-character code is over the limit below and scanning continues, while "
		// AB12  " trims to 4 characters and is routed. "   " trims to 0 but is not equal to "", so
		// it is routed as a code too.
		String resultString = result.getText();
		System.out.println("返回结果。。" + resultString);
		// Codes longer than 16 characters, ignoring surrounding whitespace, get a toast and the
		// scan goes on. Only an exactly empty string finishes with the "not recognised"
		// toast.
		if (resultString.trim().length() > 16) {
			SpaceparUtils.showToast(this, "该快递号不合法!");
			// Decoding restarts only while the handler exists, so the scanner stays open for
			// another try.
			continuePreview();
		} else if (resultString.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "条形码未识别!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Intent requestIntent = getIntent();
			if (requestIntent != null) {
				String markStr = requestIntent.getStringExtra("intentTemp");
				// The confirm-order screen gets the code back under "resultCode" and the scanner
				// closes.
				if (markStr != null && markStr.equals("ManagerConfirmOrderDetailAty")) {
					Intent orderDetailIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("resultCode", resultString);
					orderDetailIntent.putExtras(bundle);
					setResult(Activity.RESULT_OK, orderDetailIntent);
					finish();

					return;

				} else if (markStr != null && markStr.equals("ManagerMainFragmentTabActivity")) {
					// Query mode opens the detail screen without finishing, so the scanner stays
					// beneath it and its camera restarts through onPause and onResume on return.
					if (mQueryOrPass.equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("code", resultString);
						intent.setClass(getApplicationContext(), MailDetailActivity.class);
						startActivity(intent);
					} else if (mQueryOrPass.equals("1")) {
						// Pass and sorting modes keep the screen open; decoding resumes from the
						// reply handlers through continuePreview.
						requestActionPass(resultString);
						return;
					} else if (mQueryOrPass.equals("2")) {
						requestSorting(resultString);
					}
					return;

				} else if (markStr != null && markStr.equals("SpaceparPersonActivity")) {
					// The person screen gets the code under "result" rather than "resultCode".
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					resultIntent.putExtras(bundle);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
					return;

				}
			}

			// Reached when there is no intent or intentTemp matches none of the three values. It
			// shows the detail screen and closes the scanner.
			Intent intent = new Intent();
			intent.putExtra("code", resultString);
			intent.setClass(getApplicationContext(), MailDetailActivity.class);
			startActivity(intent);
			finish();

		}
	}

	/**
	 * Initialize the camera
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening throws, the method returns without creating a handler, so no decoding
			// starts and getHandler stays null.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is kept, which is why continuePreview calls restartPreviewAndDecode
		// itself.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the camera from being opened twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// destroyed surface.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {

		return viewfinderView;
	}

	/**
	 * Returns null before the camera opens, after onPause, or when opening failed.
	 */
	public Handler getHandler() {

		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Initialize beep sound
	 */
	private void initBeepSound() {
		// The player is built once and reused across resumes. When the beep is off no player is
		// built, and playBeepSoundAndVibrate checks playBeep again.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				// The raw resource is a slice of the package file, so the start offset and length
				// are needed along with the descriptor.
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// After a failed load later decodes skip the beep, and the next onResume tries to
				// load it again.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * When click action button, quit capture
	 */
	public void onAction(View view) {
		// Closes the scanner; the View parameter fits a layout android:onClick binding.
		finish();
	}

	private void playBeepSoundAndVibrate() {
		// The beep needs both the ringer check and a loaded player; vibration depends only on
		// vibrate.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * 
	 * @Description:过站
	 */
	private void requestActionPass(String resultString) {
		// Sends the scanned code as courierid with the current access token, showing a progress
		// dialog until the reply.
		MyApp myapp = (MyApp) getApplication();
		RequestParams map = new RequestParams();
		map.put("courierid", resultString);
		map.put("access_token", myapp.getToken().getAccess_token());
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.STATION_NPASSSTATION, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				if (responseBody != null) {
					// Decoding restarts as soon as a non-null reply arrives, before the reply is
					// parsed and shown.
					continuePreview();
					String result = new String(responseBody);

					Gson gson = new Gson();
					System.out.println("resultStrign = " + result);
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					String stationsStrTemp = "";
					String packageno = "";
					int type = 0;
					ArrayList<BackPackDetailModel> modelList = null;
					// Code 0 is success. The data is turned back into JSON with Gson so its fields
					// can be read by name with JSONObject.
					if (resultModel.getCode() == 0) {
						String jsonString = gson.toJson(resultModel.getData());
						try {
							JSONObject json = new JSONObject(jsonString);
							// Type 1 carries courier, station and expected stations to show here,
							// and type 2 a package number and list for another screen. If reading
							// type throws, type stays 0 and only the toast follows.
							type = json.getInt("type");
							if (type == 2) {
								String count = json.getString("count");
								packageno = json.getString("packageno");
								String list = json.getString("list");
								BackPackDetailModel packDetailModel = new BackPackDetailModel();
								modelList = packDetailModel.getbase(list);
								String courierids = json.getString("courierids");
								String status = json.getString("status");
								String from_city = json.getString("from_city");
								String to_city = json.getString("to_city");
							} else if (type == 1) {
								String staffname = json.getString("staffname");
								String staffstation = json.getString("staffstation");
								JSONArray stations = json.getJSONArray("stations");

								city_text.setVisibility(View.VISIBLE);
								String content = "快递员：" + staffname + "\n" + "网点：" + staffstation + "\n" + "预计网点：";
								String stationsStr = "";
								for (int i = 0; i < stations.length(); i++) {

									// For stations ["A", "B"] this builds "A,B," with a comma
									// after every entry.
									stationsStr = stationsStr + stations.get(i) + ",";
								}

								stationsStrTemp = content + stationsStr;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						System.out.println("type==" + type);
						// If parsing stopped after type was read as 1, stationsStrTemp is still
						// "", so the label is set to empty text.
						if (type == 1) {
							city_text.setText(stationsStrTemp);
							city_text.setTextColor(getResources().getColor(R.color.blue_color));
							scan_order_code_text.setVisibility(View.VISIBLE);
						} else if (type == 2) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.putExtra("packageno", packageno);
							intent.putExtra("list", modelList);
							intent.setClass(MipcaActivityCapture.this, OrderBackPackList1.class);
							// The chosen result returns through onActivityResult under
							// ORDERBACKPACK_REQUEST_CODE.
							startActivityForResult(intent, ORDERBACKPACK_REQUEST_CODE);
						}
						// Shown for every code-0 reply, whatever the type.
						Toast.makeText(MipcaActivityCapture.this, resultModel.getMsg(), Toast.LENGTH_LONG).show();
					} else {
						SpaceparUtils.showToast(MipcaActivityCapture.this, resultModel.getMsg());
					}
				}

				// Reached for both null and non-null bodies.
				MyToast.closeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// The dialog closes, the base handler runs, then decoding restarts for the next
				// code.
				MyToast.closeProgressDialog();
				super.onFailure(statusCode, headers, responseBody, error);
				continuePreview();
			}
		});
	}

	/**
	 * 
	 * @Description:分拣
	 */
	private void requestSorting(final String orderCode) {
		// Sends the code with the token and a fixed to_station value to the sorting endpoint.
		MyApp myapp = (MyApp) getApplication();
		RequestParams map = new RequestParams();
		map.put("courierid", orderCode);
		map.put("access_token", myapp.getToken().getAccess_token());
		map.put("to_station", "目的城市中转站");
		MyToast.showProgressDialog(this);
		AsyncHttpClientUtils.post(WholeApi.STATIONSTATIONSORT, map, new MyAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Unlike the pass reply, the dialog closes before the body is checked.
				MyToast.closeProgressDialog();
				if (responseBody != null) {
					String result = new String(responseBody);

					Gson gson = new Gson();
					continuePreview();
					ResultModel resultModel = ParseModelUtils.toModelForResult(result);
					// On code 0 the name, station, transfer station and expected stations are
					// shown in red; the server message is toasted for any code.
					if (resultModel.getCode() == 0) {
						String jsonString = gson.toJson(resultModel.getData());
						try {
							JSONObject json = new JSONObject(jsonString);
							String name = json.getString("name");
							String station = json.getString("station");
							String to_station = json.getString("to_station");
							JSONArray stations = json.getJSONArray("stations");

							String content = "姓名：" + name + "\n" + "网点：" + station + "\n" + "中转站：" + to_station + "\n"
									+ "预计网点：";
							String stationsStr = "";
							for (int i = 0; i < stations.length(); i++) {

								stationsStr = stationsStr + stations.get(i) + ",";
							}

							city_text.setText(content + stationsStr);
							city_text.setVisibility(View.VISIBLE);
							city_text.setTextColor(getResources().getColor(R.color.red_color));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					SpaceparUtils.showToast(MipcaActivityCapture.this, resultModel.getMsg());

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				MyToast.closeProgressDialog();
				super.onFailure(statusCode, headers, responseBody, error);
				continuePreview();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Handles only an OK result from the package-list screen. Its "getData" extra carries the
		// same fields as a type 1 pass reply and is shown the same way in blue.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ORDERBACKPACK_REQUEST_CODE) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String dataJson = bundle.getString("getData");
					JSONObject json;
					try {
						json = new JSONObject(dataJson);
						String staffname = json.getString("staffname");
						String staffstation = json.getString("staffstation");
						JSONArray stations = json.getJSONArray("stations");

						city_text.setVisibility(View.VISIBLE);
						String content = "快递员：" + staffname + "\n" + "网点：" + staffstation + "\n" + "预计网点：";
						String stationsStr = "";
						for (int i = 0; i < stations.length(); i++) {

							stationsStr = stationsStr + stations.get(i) + ",";
						}

						city_text.setText(content + stationsStr);
						city_text.setTextColor(getResources().getColor(R.color.blue_color));
						scan_order_code_text.setVisibility(View.VISIBLE);
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}

		}

	}

}
