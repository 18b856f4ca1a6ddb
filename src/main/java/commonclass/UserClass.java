/*
 * Mutable record for one row of the cloud device list, holding an id, a type code, a state, a
 * display name and a value string, all set and read without checks.
 */
package commonclass;

/**
 * 云端设备列表的本地记录（outdata.db），value 为设备号。
 */
public class UserClass {
	
	private int id;
	private int lxing;
	private int state;
	private String name;
	private String value;
	
	public int getId() {
		return id;
	}
	public int getLxing() {
		return lxing;
	}
	public int getState() {
		return state;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLxing(int lxing) {
		this.lxing = lxing;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
