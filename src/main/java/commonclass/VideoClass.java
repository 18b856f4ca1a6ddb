/*
 * Mutable record for one saved video entry, holding an id, a display name, a value string and the
 * video's password, all stored and returned as given.
 */
package commonclass;

/**
 * 视频列表的本地记录（videodata.db），value 为视频号。
 */
public class VideoClass {
	
	private int id;
	private String name;
	private String value;
	private String videopwd;
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getVideopwd() {
		return videopwd;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setVideopwd(String videopwd) {
		this.videopwd = videopwd;
	}
}
