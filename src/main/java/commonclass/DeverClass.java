/*
 * A row of the FinalDb table devicever: one device's old and new version, update content and a tip
 * flag. saveverson looks rows up by device and updates them by id.
 */
package commonclass;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="devicever")
public class DeverClass {
	
	private int id;
	private String oldver;
	private String newver;
	private String device;
	private String content;
	/**
	 * Set when a version newer than the stored one is reported.
	 */
	private boolean tip;
	
	public int getId() {
		return id;
	}
	public String getOldver() {
		return oldver;
	}
	public String getNewver() {
		return newver;
	}
	public String getDevice() {
		return device;
	}
	public boolean getTip() {
		return tip;
	}
	public String getContent() {
		return content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setOldver(String oldver) {
		this.oldver = oldver;
	}
	public void setNewver(String newver) {
		this.newver = newver;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public void setTip(boolean tip) {
		this.tip = tip;
	}
	public void setContent(String content) {
		this.content = content;	
	}
	
	
}
