/*
 * Runs a scan loop. The camera delivers one preview frame to a handler on a background decode
 * thread, which decodes it and posts the outcome back to this main-looper handler. While the state
 * is PREVIEW, a failed frame leads to a request for the next one. A success moves the state to
 * SUCCESS, and no more frames are requested until restartPreviewAndDecode. quitSynchronously sets
 * DONE, after which every result message is ignored. The constructor starts the decode thread and
 * the preview, so the camera must already be open through CameraManager.
 */
package com.belroren.spacepar.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belroren.spacepar.activity.MipcaActivityCapture;
import com.belroren.spacepar.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for preview frames, decodes them on a background thread and
 * hands the first code found to the capture screen's handleDecode on the main thread.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Owns the looper that decodeHandler runs on; it is started in the constructor and quit in
	 * quitSynchronously.
	 */
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private State state;

	/** decodeFormats / characterSet may be null (all formats, default charset). */
	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// SUCCESS is set here only so that restartPreviewAndDecode below passes its guard and
		// requests the first frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		if (state == State.DONE) {
			return;
		}
		if (msg.what == DECODE_SUCCEEDED) {
			state = State.SUCCESS;
			activity.handleDecode((Result) msg.obj, null);
		} else if (msg.what == DECODE_FAILED && state == State.PREVIEW) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * Decodes one camera frame (luminance plane first, as in the camera's NV21 preview data, at
	 * least width*height bytes). Found: the screen's handleDecode(result, null) runs on the main
	 * looper; not found: the next preview frame is requested. Called on the decode thread for
	 * camera frames; may be called from any thread.
	 */
	public void decode(byte[] data, int width, int height) {
		Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (result == null) {
			// preview frames are landscape; a code held upright on the portrait screen lies turned by 90°
			byte[] rotated = new byte[width * height];
			// Turns the frame clockwise into an image height pixels wide and width pixels tall,
			// where pixel (x, y) lands in row x, column height-1-y. For a 4x2 frame, pixel (3, 1)
			// goes to index 3*2+2-1-1 = 6, which is row 3, column 0.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	/**
	 * Synchronized because every caller of the public decode shares the one reader. The reset in
	 * finally clears the reader's state whether a code was found or not. A ReaderException means
	 * no code was in this image and gives null.
	 */
	private synchronized Result decode(LuminanceSource source) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/** Scans again after a result: asks for the next preview frame. */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}

	public void quitSynchronously() {
		// DONE is set first so that any message still arriving is dropped. The join waits at most
		// 500 ms for the decode thread to end. Pending results are removed after the join, so a
		// result posted during the wait is discarded too.
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
