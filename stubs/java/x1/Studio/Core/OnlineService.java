// Stand-in replacement for the camera SDK's OnlineService (x1.Studio.Core), written from this app's
// calls in menu/Menuvideo.java and menu/VideoActivity.java. For now it only compiles: it keeps the
// callback and every call fails (-1 / null). Behaviour: see the video issue.
package x1.Studio.Core;

public class OnlineService {

	private static final OnlineService instance = new OnlineService();
	private IVideoDataCallCack callback;

	public static OnlineService getInstance() {
		return instance;
	}

	public void setCallBackData(IVideoDataCallCack callback) {
		this.callback = callback;
	}

	public int login(String user, String password, String host) {
		return -1;
	}

	public int doRegWanService() {
		return -1;
	}

	public int getWanListItem() {
		return -1;
	}

	public int quitSysm() {
		return -1;
	}

	public int regionVideoDataServer() {
		return -1;
	}

	public int regionAudioDataServer() {
		return -1;
	}

	public String callLanVideo(int hkid, String devType, int channel, int streamType) {
		return null;
	}

	public String callWanVideo(String devid, String devType, int channel, int streamType) {
		return null;
	}

	public void capture(String dirPath, String fileName) {
	}

	public int setWanPTZ(String devid, int direction, int channel) {
		return -1;
	}

	public int setLanPTZ(int hkid, int direction, int channel) {
		return -1;
	}

	public int closeLanVideo(String callId) {
		return -1;
	}

	public int closeWanVideo(String devid, String callId) {
		return -1;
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
}
