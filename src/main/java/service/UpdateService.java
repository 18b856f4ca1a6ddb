/*
 * Downloads an APK from apkUrl into external storage, shows progress in notification 14, and opens
 * the package installer when it finishes. onStart builds the notification and runs updateRunnable
 * on a new thread. That runnable calls downloadUpdateFile, which streams the response into a file
 * named with the old version; when any bytes arrive, the file is renamed to the new-version name.
 * Time1s sets delay1s once per second until timeflag turns true, and the download loop clears it
 * after each refresh, which throttles updates. The outcome reaches updateHandler as
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL, and each case updates the notification and stops the
 * service.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.device_system.R;

import tordavik.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/**
	 * Set only after a successful download, and read by the DOWNLOAD_COMPLETE case.
	 */
	File filename;
	Time1s time;
	/**
	 * Time1s sets this to 1 each second, and the download loop resets it to 0 after each refresh,
	 * which limits refreshes to about one per second.
	 */
	private int delay1s;
	/**
	 * This stays false during the download; only success sets it true, and that ends the Time1s
	 * loop.
	 */
	private Boolean timeflag;
	/* 下载包安装路径 */
	private String saveFileName;
	/* 用来下载文件 */
	private String saveDownName;
	/* 下载目录 */
	private File updateDir = null;
	private File updateFile = null;
	/* 新版本下载地址 */
	private String apkUrl= System.getProperty("update.apkurl", "http://updates.example/testForProject/upload/phone/acme_monitor_Android.apk");
	/* 进度条与通知UI刷新的handle */
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = 3;
	/* 通知对象 */
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	/* 在开始与完成时的意图 */
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// Both shared flags are reset for each new service instance.
		delay1s = 0;
		timeflag = false;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// 获取当前时间
		Long now = System.currentTimeMillis();
		Date data = new Date(now);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// The HH:mm start time is shown in the notification's time field.
		String times = sdf.format(data);
		updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification(android.R.drawable.stat_sys_download, "下载新版本",
				System.currentTimeMillis());
		// 下载的进行页面
		updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(),
				0);
		updateNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		updateNotification.contentView.setTextViewText(R.id.notificationTitle,
				"示例电子");
		updateNotification.contentView.setTextViewText(
				R.id.notificationPercent, "0%");
		updateNotification.contentView.setTextViewText(
				R.id.notificationDownload, "开始下载");
		updateNotification.contentView.setTextViewText(R.id.notificationTime,
				times);
		updateNotification.contentView.setProgressBar(
				R.id.notificationProgress, 100, 0, false);
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 将下载任务添加到任务栏中
		updateNotification.contentIntent = updatePendingIntent;
		// Progress, completion and failure all reuse id 14, so each replaces the same
		// notification.
		updateNotificationManager.notify(14, updateNotification);
		// 开启一个新的线程下载新版本
		Thread downLoadThread = new Thread(new updateRunnable());
		downLoadThread.start();
	}

	/***
	 * 下载更新文件
	 * 
	 * @param downloadUrl
	 * @param saveFile
	 * @return 已下载的字节数
	 * @throws Exception
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The length is -1 when the server does not report it, and the percentage step below
			// guards against that.
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 is rejected here; other error codes reach getInputStream, which throws for
			// them.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Passing false overwrites any file of the same name left by an earlier attempt.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			// 计时线程，每秒允许刷新一次UI
			time = new Time1s();
			time.start();
			// While the download runs, the notification cannot be cleared.
			updateNotification.flags = Notification.FLAG_NO_CLEAR;
			updateNotification.contentView.setTextViewText(
					R.id.notificationDownload, "正在下载中...");
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 只在计时线程置位后才刷新通知，避免频繁通知；长度未知（0或-1）时不计百分比
				if (updateTotalSize > 0)
					downloadCount = (int) (totalSize * 100 / updateTotalSize);
				if (delay1s == 1) {
					updateNotification.contentView.setProgressBar(
							R.id.notificationProgress, 100, downloadCount,
							false);
					updateNotification.contentView.setTextViewText(
							R.id.notificationPercent, downloadCount + "%");
					updateNotificationManager.notify(14, updateNotification);
					delay1s = 0;
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// This returns the bytes written, so an empty body gives 0, which the caller treats as a
		// failure.
		return totalSize;
	}

	// 实现runnable，下载新版本
	private class updateRunnable implements Runnable {
		public void run() {
			timeflag=false;
			// The file is written under the old-version name and renamed to the new-version name
			// only after a non-empty download, so the installer path is reached only after the
			// stream is fully read.
			saveDownName = "/sdcard/acme/acme_monitor_Android"
					+ MyApplication.getInstance().getOldverson() + ".apk";
			try {
				updateDir = new File("/sdcard/acme/");
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// 调用方法downloadUpdateFile()开始下载
				updateFile = new File(saveDownName);
				long downloadSize = downloadUpdateFile(apkUrl, updateFile);
				if (downloadSize > 0) {
					// Setting this lets Time1s exit its loop.
					timeflag=true;
					saveFileName = "/sdcard/acme/acme_monitor_Android"
							+ MyApplication.getInstance().getNewverson() + ".apk";
					filename = new File(saveFileName);
					updateFile.renameTo(filename);
					updateHandler.obtainMessage(DOWNLOAD_COMPLETE)
							.sendToTarget();// 发送一个空消息到 handle
				} else {// 没有下载到内容，按下载失败处理并停止服务
					updateHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateHandler.obtainMessage(DOWNLOAD_FAIL).sendToTarget();
			}
		}
	}

	/**
	 * The field is initialized while the service is constructed, so its messages run on that
	 * thread's looper, where startActivity and the notification updates happen.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:// 下载完成界面设置
				Uri uri = Uri.fromFile(filename);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// A Service is not an activity, so it needs NEW_TASK to start the installer
				// activity.
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, new Intent(), 0);
				updateNotification.tickerText = "下载完成";
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(UpdateService.this,
						"示例电子", "下载完成", updatePendingIntent);
				// 更新参数
				updateNotificationManager.notify(14, updateNotification);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.tickerText = "下载失败";
				updateNotification.setLatestEventInfo(UpdateService.this,
						"示例电子", "下载失败，请检查网络状态", updatePendingIntent);
				updateNotificationManager.notify(14, updateNotification);
				stopSelf();
				break;
			// An unknown message code also stops the service.
			default:
				stopSelf();
			}
		}
	};
	private class Time1s extends Thread{
		public void run() {
			while(!timeflag){
			delay1s = 1;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return ;
			}}
		}
	}
	@Override
	public void onDestroy() {
		// After a failure timeflag stays false, so this interrupt is what ends Time1s: its sleep
		// throws, and run returns.
		if(time!=null){
			time.interrupt();
			time=null;
		}
		super.onDestroy();
	}
}
