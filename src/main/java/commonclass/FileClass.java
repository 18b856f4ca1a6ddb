/*
 * Singleton giving one SharedPreferences file named info for long and string values, plus reading
 * and writing whole UTF-8 text files at the external storage root. setContext must be called
 * before the first getInstance, since the constructor opens the preferences through the stored
 * context. close drops both the context and the instance, so the next use needs setContext again.
 */
package commonclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;

//单例

public class FileClass {
	private static final String FILENAME = "info";
	private static Context mcontext = null;

	private static FileClass instance = null;

	private FileClass() {
		preferences = mcontext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	}

	public static FileClass getInstance() {
		if (FileClass.instance == null) {
			// 加锁
			synchronized (FileClass.class) {
				if (FileClass.instance == null) {
					FileClass.instance = new FileClass();
				}

			}
		}
		return FileClass.instance;
	}

	public static void setContext(Context context) {
		// Only the first context is kept, until close clears it.
		if (null == FileClass.mcontext) {
			FileClass.mcontext = context;

		}
	}

	public static void close() {
		if (FileClass.instance != null) {
			FileClass.mcontext = null;
			FileClass.instance = null;
		}
	}

	private SharedPreferences preferences;

	public boolean setData(String name, long data) {

		// commit writes synchronously and returns whether it succeeded. getData gives -1 and
		// getInfo an empty string for a missing name.
		return this.preferences.edit().putLong(name, data).commit();
	}

	public long getData(String name) {
		return this.preferences.getLong(name, -1);
	}

	public boolean setInfo(String name, String value) {
		return this.preferences.edit().putString(name, value).commit();

	}

	public String getInfo(String name) {
		return this.preferences.getString(name, "");
	}

	public boolean put(String content, String name) {

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Writes name.txt in UTF-8, as get reads it, to the external storage root, replacing
				// any existing file. Nothing is written when storage is not mounted, and then, as
				// when the write fails, the result is false.
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取根目录
				File saveFile = new File(sdCardDir,
						name + ".txt");

				FileOutputStream outStream = new FileOutputStream(saveFile);
				try {
					OutputStreamWriter writer = new OutputStreamWriter(outStream,
							"UTF-8");
					writer.write(content);
					writer.write("");

					writer.flush();
				} finally {
					outStream.close();// 记得关闭
				}
				return true;
			}
		} catch (IOException e) {
			System.out.println("without put");

		}
		return false;
	}

	public String get(String name) {
		String res = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取根目录
				File saveFile = new File(sdCardDir,
						name + ".txt");

				FileInputStream inputStream = new FileInputStream(saveFile);
				try {
					// available() is taken as the whole file size, and one read fills the buffer.
					// The result is null when storage is not mounted or the file cannot be read.
					int length = inputStream.available();
					byte[] buffer = new byte[length];
					inputStream.read(buffer);
					res = EncodingUtils.getString(buffer, "UTF-8");
				} finally {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			System.out.println("without get");

		}

		return res;

	}

}
