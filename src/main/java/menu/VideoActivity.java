/*
 * Shows a live camera stream and sends camera-movement commands for the device passed in the
 * "devInfo" extra. onCreate registers this activity with the OnlineService singleton as its data
 * callback and opens a LAN or WAN video call. Decoded frames then arrive in
 * OnCallbackFunForDataServer, which sizes a bitmap from the first frame and paints each frame onto
 * the SurfaceView. The arrow buttons and flings on the surface send a movement code, then post a
 * runnable that sends code 0 one second later. Pausing finishes the activity, so onDestroy closes
 * any call whose id is set.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.DevInfo;

import tordavik.BaseActivity;
import tordavik.MyApplication;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import x1.Studio.Core.IVideoDataCallCack;
import x1.Studio.Core.OnlineService;

public class VideoActivity extends BaseActivity implements View.OnTouchListener,
		GestureOverlayView.OnGestureListener, SurfaceHolder.Callback, IVideoDataCallCack,
		android.view.GestureDetector.OnGestureListener {

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private OnlineService ons;
	private int Width; // 设备屏幕宽度
	private int Height; // 设备屏幕高度

	/**
	 * Destination rectangle for drawBitmap, set in initPlayer to the surface's full size, so every
	 * frame is stretched to fill the SurfaceView.
	 */
	private RectF RectOfScale; // 缩放区域
	/**
	 * Source rectangle for drawBitmap; it stays null, which makes Canvas draw the whole bitmap.
	 */
	private Rect RectOfRegion; // 原图区域
	private Bitmap VideoBit;
	/**
	 * Becomes true on the first frame, so the bitmap and rectangles are built only once, from that
	 * first frame's size.
	 */
	private boolean VideoInited = false;
	private String tag = "VideoActivity";

	private DevInfo devInfo;
	private ImageButton back;
	private ImageButton add;

	private TextView title;
	private ImageButton captureBtn;
	private ImageButton up;
	private ImageButton down;
	private ImageButton left;
	private ImageButton right;

	/**
	 * Connection kind read from DevInfo. onCreate and onDestroy treat 0 as LAN and anything else
	 * as WAN, while the movement code treats 1 as WAN and anything else as LAN.
	 */
	private int type;
	/**
	 * Id returned by callLanVideo or callWanVideo; onDestroy closes the video call only when this
	 * is non-null.
	 */
	private String callID;
	private AudioManager am;
	private String audioCallID;
	private String audioSayID;
	// 声明一个手势识别器
	private GestureDetector mGestureDetector;
	// 识别滑动时的距离和速度
	private int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 50;
	/**
	 * Created on the UI thread, so the delayed runnable posted by move and onFling runs there.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.video_show);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.menu_titleadd);
		title = (TextView) findViewById(R.id.menu_etitle2);
		back = (ImageButton) findViewById(R.id.bt_mback2);
		add = (ImageButton) findViewById(R.id.bt_madd);
		add.setVisibility(View.GONE);
		// 程序退出控制
		MyApplication.getInstance().addActivity(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//触摸监听器
		mGestureDetector = new GestureDetector(this, this);
		ons = OnlineService.getInstance();
		// The callback must be registered before the data server starts and before the call is
		// opened, or early frames would have no receiver.
		ons.setCallBackData(this);
		ons.regionVideoDataServer();
		mSurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView_video);
		// Long-clickable makes the view take the down event even though onDown returns false, so
		// the move and up events still reach the gesture detector and flings can be detected.
		mSurfaceView.setOnTouchListener(this);
		mSurfaceView.setLongClickable(true);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// The title and type are read from devInfo before the null check below, so this screen
		// needs the "devInfo" extra to be present.
		devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
		title.setText(devInfo.getDevid());
		type = devInfo.getType();
		if (devInfo != null) {
			// LAN calls address the device by its hkid, and WAN calls by its devid. Both pass the
			// device's video type and channel.
			if (type == 0) {
				callID = ons.callLanVideo(devInfo.getHkid(),
						devInfo.getVideoType(), devInfo.getChannal(), 0);
			} else {
				callID = ons.callWanVideo(devInfo.getDevid(),
						devInfo.getVideoType(), devInfo.getChannal(), 0);
			}
		}
		captureBtn = (ImageButton) this.findViewById(R.id.capture_btn);
		up = (ImageButton) this.findViewById(R.id.video_btnup);
		down = (ImageButton) this.findViewById(R.id.video_btndown);
		left = (ImageButton) this.findViewById(R.id.video_btnleft);
		right = (ImageButton) this.findViewById(R.id.video_btnright);
		captureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = Environment.getExternalStorageDirectory()
						+ "/vendorapp/Video/";
				Date curDate = new Date(System.currentTimeMillis());
				// The pattern keeps colons, which shared storage refuses, out of the file name.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH-mm-ss");
				String str = format.format(curDate);
				String filename = str +".png";
				// The file name is built from the current second, so two captures within the same
				// second get the same name.
				ons.capture(path, filename);
				Toast.makeText(VideoActivity.this, "文件保存在" + path,
						Toast.LENGTH_LONG).show();
			}
		});
		// All four arrows share one listener, which uses the view id to choose the direction code.
		up.setOnClickListener(move);
		down.setOnClickListener(move);
		left.setOnClickListener(move);
		right.setOnClickListener(move);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ons.regionAudioDataServer();
	}

	/**
	 * Sends movement code 0 through the same LAN or WAN path as the move commands. It runs one
	 * second after each button press or fling.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (type == 1) {
				ons.setWanPTZ(devInfo.getDevid(), 0, 0);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), 0, 0);
			}
			// Removes any other pending copies of this runnable. After several quick presses, only
			// the first to run sends code 0, and the rest are cancelled.
			handler.removeCallbacks(this);

		}
	};
//点击监听器
	View.OnClickListener move = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The direction codes are up 3, down 4, left 1 and right 2. onFling sends the same
			// codes for swipes, and the second argument is always 0.
			switch (v.getId()) {
			case R.id.video_btnup:
				if (type == 1) {
					ons.setWanPTZ(devInfo.getDevid(), 3, 0);
				} else {
					ons.setLanPTZ(devInfo.getHkid(), 3, 0);
				}
				break;
			case R.id.video_btndown:
				if (type == 1) {
					ons.setWanPTZ(devInfo.getDevid(), 4, 0);
				} else {
					ons.setLanPTZ(devInfo.getHkid(), 4, 0);
				}
				break;
			case R.id.video_btnleft:
				if (type == 1) {
					ons.setWanPTZ(devInfo.getDevid(), 1, 0);
				} else {
					ons.setLanPTZ(devInfo.getHkid(), 1, 0);
				}
				break;
			case R.id.video_btnright:
				if (type == 1) {
					ons.setWanPTZ(devInfo.getDevid(), 2, 0);
				} else {
					ons.setLanPTZ(devInfo.getHkid(), 2, 0);
				}
				break;
			}
			// Posted after every click, even for an id not in the switch, so code 0 follows each
			// press after 1000 ms.
			handler.postDelayed(runnable, 1000);
		}
	};
	/**
	 * Runs once, from the first frame callback. It sizes the bitmap from the stream and the target
	 * rectangle from the SurfaceView as it is at that moment.
	 */
	@SuppressWarnings("deprecation")
	private void initPlayer(int mFrameWidth, int mFrameHeight) {

		this.VideoInited = true;
		// RGB_565 uses 2 bytes per pixel. A 640x480 frame therefore needs a 614400-byte buffer in
		// copyPixelsFromBuffer.
		VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight,
				Bitmap.Config.RGB_565);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		int Ah = Height;
		double beishu = Double.valueOf(Height)
				/ Double.valueOf(mFrameHeight);
		int Aw = (int) (mFrameWidth * (beishu));
		int Al = (Width - Aw) / 2;
		RectOfRegion = null;
		// Example: with a 640x480 stream and a 1080x720 surface, each frame is scaled to 1080x720,
		// and the aspect ratio is not kept.
		RectOfScale = new RectF(0, 0, mSurfaceView.getWidth(),
				mSurfaceView.getHeight());
	}

	/**
	 * Called by OnlineService for each decoded frame. The frame is drawn onto the surface inside
	 * this call.
	 */
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {

		// Later frames are assumed to match the first frame's size, because the bitmap is never
		// recreated.
		if (!VideoInited) {
			initPlayer(mFrameWidth, mFrameHeight);
		}
		// Reads from the buffer's current position into the bitmap's pixels, replacing the
		// previous frame.
		VideoBit.copyPixelsFromBuffer(Buf);
		try {
			// If the surface is not yet created or already destroyed, lockCanvas yields null, and
			// the exception that follows is caught, so that frame is simply dropped.
			Canvas canvas = mSurfaceHolder.lockCanvas(null);
			// The surface is cleared to black first, then the frame is drawn over it.
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
		}
	}

	public void onReceiveBroadcast(Context context, Intent intent) {

	}

	public void onReceiveWebstate(boolean webflag) {

	}

	public void OnCallbackFunForRegionMonServer(int iFlag) {
		Log.v(tag, "OnCallbackFunForRegionMonServer");
	}

	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {
		Log.v(tag, "OnCallbackFunForGetItem");
	}

	public void OnCallbackFunForLanDate(String devid, String devType,
			int hkid, int channal, int stats, String auioType) {
		Log.v(tag, "OnCallbackFunForLanDate");
	}

	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		Log.v(tag, "OnCallbackFunForComData");
		// Only types 105 and 106 with the listed result values write an extra log line; every
		// other combination only logs the method name.
		if (Type == 105) {
			if (Result == 2) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\u04f3\u0279\ufffd...");
			} else if (Result == 3) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
			} else if (Result == 4) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd...");
			} else if (Result == 6) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b5\u02a7\ufffd\ufffd...");
			}
		}
		if (Type == 106) {
			if (Result == 1) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\u0433\u0279\ufffd...");
			} else if (Result == 2) {
				Log.v(tag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u8c78\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd...");
			}
		}
	}

	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
			int mFream) {
		Log.v(tag, "OnCallbackFunForUnDecodeDataServer");
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the surface goes to the gesture detector, and its result decides whether
		// the event is consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal check. Example: a drag from x=500 to x=350 moves 150, which is over 100, so
		// at a speed above 50 it sends code 1. A drag from 350 to 500 sends code 2.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 从右向左滑动
			if (type == 1) {
				ons.setWanPTZ(devInfo.getDevid(), 1, 0);
				handler.postDelayed(runnable, 1000);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), 1, 0);
				handler.postDelayed(runnable, 1000);
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 从左向右滑动
			if (type == 1) {
				ons.setWanPTZ(devInfo.getDevid(), 2, 0);
				handler.postDelayed(runnable, 1000);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), 2, 0);
				handler.postDelayed(runnable, 1000);
			}
		}

		// The vertical check is separate from the horizontal one. A diagonal fling past both
		// thresholds sends two commands and posts the runnable twice.
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 从下向上滑动
			if (type == 1) {
				ons.setWanPTZ(devInfo.getDevid(), 3, 0);
				handler.postDelayed(runnable, 1000);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), 3, 0);
				handler.postDelayed(runnable, 1000);
			}
		} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 从上向下滑动
			if (type == 1) {
				ons.setWanPTZ(devInfo.getDevid(), 4, 0);
				handler.postDelayed(runnable, 1000);
			} else {
				ons.setLanPTZ(devInfo.getHkid(), 4, 0);
				handler.postDelayed(runnable, 1000);
			}
		}
		// Reports every fling as handled, including ones below the thresholds.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onPause() {
		System.out.println("onPause");
		// Finishing here means leaving the screen always ends it, so onDestroy closes the stream.
		// Returning to the screen needs a new launch.
		this.finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Each of the three channels is closed only if its id is set. WAN closes also need the
		// devid.
		if (callID != null) {
			if (type == 0) {
				ons.closeLanVideo(callID);
			} else {
				ons.closeWanVideo(devInfo.getDevid(), callID);
				System.out.println(devInfo.getDevid() + "...." + callID);
			}
		}
		if (audioCallID != null) {
			if (type == 0) {
				ons.closeLanAudio(audioCallID);
			} else {
				ons.closeWanAudio(devInfo.getDevid(), audioCallID);
			}
		}
		if (audioSayID != null) {
			if (type == 0) {
				ons.closeLanAudioSay(audioSayID);
			} else {
				ons.closeWanAudioSay(devInfo.getDevid(), audioSayID);
			}
		}
		super.onDestroy();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
