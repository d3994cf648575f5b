/*
 * Reads QR codes from the camera preview and opens the screen a code names. The camera starts only
 * once both the surface exists and camera permission is granted, from whichever of surfaceCreated
 * or onRequestPermissionsResult comes last. Each preview frame goes through onFrame: decode finds
 * the text and openPayload maps its JSON request type to a screen. A match stops the camera and
 * finishes; surfaceDestroyed also stops it.
 */
package com.zaldefen.guess.business.main.ui.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.ui.helper.Alert;
import com.zaldefen.guess.framework.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a QR code from the camera's preview frames with zxing core and opens the screen for a
 * QRGenerateUtil payload's type, with its id under the key that screen reads.
 */
public class ZbarScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static Logger logger = new Logger("com.zaldefen.business.main.ui.zxing.ZbarScanActivity");

	/**
	 * A single reader is reused for all frames and reset after each decode.
	 */
	private final QRCodeReader mReader = new QRCodeReader();
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * Holds the last text that named no screen, so its toast shows once rather than on every
	 * frame.
	 */
	private String mLastUnknown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbar_scan);
		QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		((ImageView) actionBar.findViewById(R.id.bar_left)).setImageResource(R.drawable.ic_common_back);
		actionBar.findViewById(R.id.operatorLinear).setVisibility(View.INVISIBLE);
		actionBar.setTitle(R.string.main_scan_title);
		actionBar.findViewById(R.id.iconLinear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
		// The answer to this request arrives in onRequestPermissionsResult.
		if (!hasCameraPermission()) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	private boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as from a cancelled dialog, counts as a denial and closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// If the surface does not exist yet, surfaceCreated starts the camera later.
			if (mHolder != null) {
				startCamera();
			}
		} else {
			Alert.Toast(R.string.main_scan_no_camera);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is kept so that a later permission grant can start the preview on it.
		mHolder = holder;
		if (hasCameraPermission()) {
			startCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder is cleared so that a late permission grant does not start the camera on a
		// destroyed surface.
		mHolder = null;
		stopCamera();
	}

	private void startCamera() {
		try {
			// Camera.open throws when the camera is unavailable and returns null when there is no
			// back-facing camera. Both end in the catch block below.
			mCamera = Camera.open();
			// The rotation affects only the on-screen preview; the frames reach decode unrotated.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			logger.i("camera unavailable: " + e);
			// Releases any camera already opened before the failure.
			stopCamera();
			Alert.Toast(R.string.main_scan_no_camera);
			finish();
		}
	}

	private void stopCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A true result means a screen was opened, so scanning stops.
		if (onFrame(data, size.width, size.height)) {
			stopCamera();
			finish();
		}
	}

	/**
	 * Decodes one preview frame (NV21 bytes, width x height) and opens what its QR code names.
	 * Returns true when a screen was opened; a code that names none is told once.
	 */
	public boolean onFrame(byte[] data, int width, int height) {
		String text = decode(data, width, height);
		// No code was found in this frame, so scanning goes on with the next one.
		if (text == null) {
			return false;
		}
		if (openPayload(text)) {
			return true;
		}
		// The same unknown text seen in many frames is toasted once; a different unknown text is
		// toasted again.
		if (!text.equals(mLastUnknown)) {
			mLastUnknown = text;
			Alert.Toast(R.string.main_scan_unknown);
		}
		return false;
	}

	private String decode(byte[] data, int width, int height) {
		// The source reads the whole frame, uncropped and not mirrored, from the luminance bytes
		// at the start of the frame data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset runs in finally, so a failed decode leaves no state behind for the next frame.
			mReader.reset();
		}
	}

	/**
	 * A user payload opens the user's screen with user_id, a guess payload the guess's screen with
	 * guess_id_key. The screen follows the request type, not the class that the payload names.
	 */
	private boolean openPayload(String text) {
		try {
			JSONObject json = new JSONObject(text);
			Intent intent = new Intent();
			// Text that is not JSON, or that lacks the type or the id, throws JSONException and
			// returns false.
			switch (json.getInt(QRGenerateUtil.REQUEST_TYPE)) {
			case QRGenerateUtil.USER_TYPE:
				intent.setClass(this, SearchUserDetailActivity.class).putExtra("user_id", json.getString(QRGenerateUtil.USER_ID));
				break;
			case QRGenerateUtil.GUESS_TYPE:
				intent.setClass(this, GuessDetailForSquareActivity.class).putExtra("guess_id_key", json.getString(QRGenerateUtil.GUESS_ID));
				break;
			// Any other request type names no screen here.
			default:
				return false;
			}
			startActivity(intent);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
