/*
 * Serializable holder for one video terminal's connection details. Callers fill it with the
 * setters and read it back with the getters, and implementing Serializable lets the whole object
 * travel as an Intent extra.
 */
package commonclass;

import java.io.Serializable;

/**
 * 视频终端信息，由 Menuvideo 填好后传给 VideoActivity。type 0 局域网(hkid)，1 广域网(devid)。
 */
public class DevInfo implements Serializable {
	
	/**
	 * Fixed version id. A serialized instance is matched against the class layout by this value,
	 * so changing the fields while keeping it can load old data with mismatched values.
	 */
	private static final long serialVersionUID = 1L;
	private String devid;
	private String videoType;
	private String audioType;
	private String alias;
	private int stats;
	private int channal;
	private int type;
	private int hkid;
	
	public String getDevid() {
		return devid;
	}
	public String getVideoType() {
		return videoType;
	}
	public int getStats() {
		return stats;
	}
	public int getChannal() {
		return channal;
	}
	public int getType() {
		return type;
	}
	public int getHkid() {
		return hkid;
	}
	public void setDevid(String devid) {
		this.devid = devid;
	}
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public void setStats(int stats) {
		this.stats = stats;
	}
	public void setChannal(int channal) {
		this.channal = channal;
	}
	public void setType(int type) {
		this.type = type;
	}
}
