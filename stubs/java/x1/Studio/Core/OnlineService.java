// Stand-in replacement for the camera SDK's OnlineService (x1.Studio.Core), written from this app's
// calls in menu/Menuvideo.java and menu/VideoActivity.java: a plain stand-in for the camera SDK.
// It serves the cameras of its own table CAMERAS (the SDK runs inside the app and cannot read the
// web stand-in's state; the web stand-in takes the cameras that were made from this same table).
// It answers on its own thread after a short pause, as over a network: login → OnCallbackFunForComData
// (0, 0 for the camera the login names with its password; 1 no such camera, 2 wrong password),
// doRegWanService → OnCallbackFunForRegionMonServer(1), getWanListItem → that camera's entry
// (status 1 on line, 0 off line). callWanVideo delivers the frames it makes (RGB_565, 320x240) to
// OnCallbackFunForDataServer until the call is closed: a scene (sky, ground, a grid and a red marker)
// seen by a camera that setWanPTZ turns (1 left, 2 right, 3 up, 4 down, 0 stop); each login finds
// the camera at its home position. capture saves the last frame. LAN calls are not served.
package x1.Studio.Core;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnlineService {

	/** The cameras it serves: {id, password, status 1 on line / 0 off line}. */
	public static final String[][] CAMERAS = { { "CAM000001", "12345", "1" }, { "CAM000002", "23456", "1" },
			{ "CAM000003", "34567", "0" } };
	public static final int WIDTH = 320, HEIGHT = 240;
	private static final int STEP = 4; // pixels a turning camera moves per frame
	private static final OnlineService instance = new OnlineService();
	private final ExecutorService sdk = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "camera-sdk");
		t.setDaemon(true);
		return t;
	});
	private volatile IVideoDataCallCack callback;
	private volatile String[] camera; // the camera logged in
	private volatile String callId; // the video call open
	private volatile int pan, tilt, direction;
	private volatile ByteBuffer frame; // the last frame made
	private int calls;

	public static OnlineService getInstance() {
		return instance;
	}

	public void setCallBackData(IVideoDataCallCack callback) {
		this.callback = callback;
	}

	/** Runs on the SDK thread after a short pause, as an answer over the network. */
	private void answer(Runnable r) {
		sdk.execute(() -> {
			pause(100);
			r.run();
		});
	}

	public int login(String user, String password, String host) {
		answer(() -> {
			String[] found = null;
			for (String[] c : CAMERAS) {
				if (c[0].equals(user)) found = c;
			}
			camera = found != null && found[1].equals(password) ? found : null;
			pan = tilt = direction = 0;
			callback.OnCallbackFunForComData(0, found == null ? 1 : camera == null ? 2 : 0, 0, host);
		});
		return 0;
	}

	public int doRegWanService() {
		answer(() -> callback.OnCallbackFunForRegionMonServer(camera != null ? 1 : 0));
		return 0;
	}

	public int getWanListItem() {
		answer(() -> {
			String[] c = camera;
			if (c == null) return;
			String item = "devid%equal%" + c[0] + "%comma%DevFlag%equal%H264%comma%audio%equal%G711%comma%alias%equal%" + c[0]
					+ "%comma%status%equal%" + c[2] + "%comma%Count%equal%1";
			callback.OnCallbackFunForGetItem(item.getBytes(), 0);
		});
		return 0;
	}

	public int quitSysm() {
		camera = null;
		callId = null;
		return 0;
	}

	public int regionVideoDataServer() {
		return 0;
	}

	public int regionAudioDataServer() {
		return 0;
	}

	public String callLanVideo(int hkid, String devType, int channel, int streamType) {
		return null;
	}

	public synchronized String callWanVideo(String devid, String devType, int channel, int streamType) {
		String[] c = camera;
		if (c == null || !c[0].equals(devid) || !c[2].equals("1")) return null;
		String id = String.valueOf(++calls);
		callId = id;
		Thread video = new Thread(() -> {
			for (int n = 0; id.equals(callId); n++) {
				frame = make();
				IVideoDataCallCack to = callback;
				if (to != null) to.OnCallbackFunForDataServer(id, frame.duplicate(), WIDTH, HEIGHT, 0, n);
				pause(50);
			}
		}, "camera-sdk-video");
		video.setDaemon(true);
		video.start();
		return id;
	}

	/** The next frame: the camera turns one step if it moves, then shows the scene from where it points. */
	private ByteBuffer make() {
		switch (direction) {
		case 1: pan -= STEP; break;
		case 2: pan += STEP; break;
		case 3: tilt -= STEP; break;
		case 4: tilt += STEP; break;
		}
		ByteBuffer pixels = ByteBuffer.allocate(WIDTH * HEIGHT * 2).order(ByteOrder.nativeOrder());
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				pixels.putShort((short) scene(x + pan, y + tilt));
			}
		}
		pixels.rewind();
		return pixels;
	}

	/** RGB_565 colour of a point of the scene: a red marker, a white grid, sky above the horizon, ground below. */
	private static int scene(int x, int y) {
		if (x >= 140 && x < 180 && y >= 100 && y < 140) return 0xF800;
		if (Math.floorMod(x, 40) == 0 || Math.floorMod(y, 40) == 0) return 0xFFFF;
		return y < 120 ? 0x5D1F : 0x3C07;
	}

	public void capture(String dirPath, String fileName) {
		ByteBuffer last = frame;
		if (last == null) return;
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
		picture.copyPixelsFromBuffer(last.duplicate());
		new File(dirPath).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dirPath, fileName))) {
			picture.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
		}
	}

	public int setWanPTZ(String devid, int direction, int channel) {
		String[] c = camera;
		if (c == null || !c[0].equals(devid)) return -1;
		this.direction = direction;
		return 0;
	}

	public int setLanPTZ(int hkid, int direction, int channel) {
		return -1;
	}

	public int closeLanVideo(String callId) {
		return -1;
	}

	public synchronized int closeWanVideo(String devid, String callId) {
		if (callId == null || !callId.equals(this.callId)) return -1;
		this.callId = null;
		direction = 0;
		return 0;
	}

	public int closeLanAudio(String callId) {
		return -1;
	}

	public int closeWanAudio(String devid, String callId) {
		return -1;
	}

	public void closeLanAudioSay(String callId) {
	}

	public void closeWanAudioSay(String devid, String callId) {
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
