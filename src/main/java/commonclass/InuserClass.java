/*
 * Mutable record for one row of the local monitoring device list, holding an id, a type code, a
 * display name and a value string that are stored and returned as set.
 */
package commonclass;

/**
 * 本地监控模式设备列表的记录（indata.db），value 为设备号。
 */
public class InuserClass {
	
	private int id;
	private int lxing;
	private String name;
	private String value;
	
	public int getId() {
		return id;
	}
	public int getLxing() {
		return lxing;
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
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
