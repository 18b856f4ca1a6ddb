/*
 * Plain holder for one valve row's values, which the adapter reads to draw the row and writes back
 * on clicks.
 */
package zigbee;

public class Zigchid {

	private byte ziidh;
	private byte ziidl;
	/**
	 * Compared to 0xaa to draw the toggle as on.
	 */
	private byte kguan;
	private int settime;
	private int showtime;
	/**
	 * Stored as a byte; the getter widens it to int.
	 */
	private byte zxian;
	private int dliang;
	/**
	 * The adapter treats 0 as detail hidden and 1 as shown, flipping between them.
	 */
	private int hide;
	
	public byte getZiidh() {
		return ziidh;
	}
	public byte getZiidl() {
		return ziidl;
	}
	public byte getKguan() {
		return kguan;
	}
	public int getZxian() {
		return zxian;
	}
	public int getDliang() {
		return dliang;
	}
	public int getSettime() {
		return settime;
	}
	public int getShowtime() {
		return showtime;
	}
	public int getHide() {
		return hide;
	}

	public void setZiidh(byte ziidh) {
		this.ziidh = ziidh;
	}
	public void setZiidl(byte ziidl) {
		this.ziidl = ziidl;
	}
	public void setKguan(byte kguan) {
		this.kguan = kguan;
	}
	public void setZxian(byte zxian) {
		this.zxian = zxian;
	}
	public void setDliang(int dliang) {
		this.dliang = dliang;
	}
	public void setSettime(int settime) {
		this.settime = settime;
	}
	public void setShowtime(int showtime) {
		this.showtime = showtime;
	}
	public void setHide(int hide) {
		this.hide = hide;
	}
}
