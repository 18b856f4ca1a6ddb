// Stand-in replacement for the camera SDK's callback interface (x1.Studio.Core), written from this
// app's calls: the six methods menu/Menuvideo.java and menu/VideoActivity.java implement.
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallCack {
	void OnCallbackFunForComData(int type, int result, int attachLen, String attach);

	void OnCallbackFunForDataServer(String callId, ByteBuffer pixels, int width, int height, int encode, int time);

	void OnCallbackFunForUnDecodeDataServer(String callId, byte[] data, int recordHead, int len, int netChnnl,
			int netID, int serial);

	void OnCallbackFunForGetItem(byte[] item, int index);

	void OnCallbackFunForRegionMonServer(int flag);

	void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channel, int status, String audioType);
}
