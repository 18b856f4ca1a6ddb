/*
 * Scans a QR code with the camera. The camera opens once the preview surface exists and the
 * activity is resumed, each preview frame goes to the QR reader, and the first decoded text ends
 * the activity. The camera field is shared by the surface callbacks, the lifecycle methods and the
 * frame callback, so opening does nothing when a camera is already held and closing sets the field
 * back to null.
 */
package inweb;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.example.device_system.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描：摄像头预览帧(NV21)交给zxing解码，第一次解出即以RESULT_OK返回，
 * 附带字符串"result"；取消返回RESULT_CANCELED。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks so that onResume knows a display target exists. Opening before
	 * the surface is created would leave the preview with nowhere to draw.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mipca_capture);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		hasSurface = false;
	}

	private void openCamera() {
		// surfaceCreated, surfaceChanged and onResume can all fire for the same surface, and this
		// guard makes the repeated calls harmless.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			//后摄像头一般装成横向90度，按屏幕方向转正预览
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Example: display rotation index 1 gives rotation 90 and orientation (90-90+360)%360
			// = 0, while index 0 gives 90. The +360 keeps the result non-negative: rotation 270
			// gives (90-270+360)%360 = 180.
			camera.setDisplayOrientation((90 - rotation + 360) % 360);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Releasing on failure leaves camera null, so a later onResume or surface callback can
			// try again.
			closeCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so onPreviewFrame gets no more frames for a
			// camera that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Drops frames that were already queued when closeCamera ran.
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole preview frame is read with no crop. NV21 stores the luminance plane first,
		// which is what this source reads; the final false means the image is not mirrored
		// horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;//这一帧没有二维码，等下一帧
		}
		// The camera is closed before the result is set so a later frame cannot decode and set the
		// result a second time.
		closeCamera();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", result.getText());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
