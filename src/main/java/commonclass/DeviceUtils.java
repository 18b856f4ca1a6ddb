/*
 * Static helpers that ask Android system services about the device: whether a network is
 * connected, whether the active network is mobile, and whether a service with a given class name
 * is running. The two network checks return false instead of throwing when the connectivity
 * service or the active network info is missing.
 */
package commonclass;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class DeviceUtils {

	// 当前是否有可用的网络连接
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 指定类名的服务是否在运行
	public static boolean isServiceRun(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are examined, so a match beyond that count reports
		// false. The name must equal the fully qualified class name exactly.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo service : list) {
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// 当前网络是否为移动网络(2G/3G/4G)
	public static boolean is3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when the active network's type is TYPE_MOBILE. No active network, or any other
		// type such as Wi-Fi, gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
