/*
 * Keeps process-wide session state (server address and port, device, user details, mode flags,
 * version strings) in one instance stored in onCreate, so other classes read and write it through
 * getInstance instead of passing it around. At start it records the installed version name as the
 * old version and gives FileClass the application context. It also keeps a list of registered
 * activities so that exit can finish them together.
 */
package tordavik;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import commonclass.FileClass;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the platform has created the
	 * application.
	 */
	private static MyApplication instance = null;
	//oldverson旧的版本号,newverson新的版本号
	private boolean changemm,deview,mode;			
	private int ctrlpermit,serport,overtime;
	private String serip,device,username,usernum,password,sta,tel,email;
	private String oldverson,newverson;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// If the package lookup throws, the exception is swallowed and oldverson stays null
			// until setOldverson is called.
			oldverson = getVersionName();
		} catch (Exception e) {

		}
		FileClass.setContext(getApplicationContext());
	}
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flag 0 asks for no extra package data; only versionName is read.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}
	
	public void setchangemmsta(boolean bool){
		changemm=bool;
	}
	public void setDeview(boolean flag){
		deview = flag;
	}
	public void setOldverson(String verson){
		oldverson=verson;
	}
	public void setNewverson(String verson){
		newverson=verson;
	}
	public void setCtrlpermit(int flag){
		ctrlpermit=flag;
	}
	public void setSerip(String ip) {
		serip = ip;
	}
	public void setSerport(int port) {
		serport = port;
	}
	public void setDevice(String name) {
		device = name;
	}
	public void setOvertime(int time){
		overtime = time;
	}
	public void setMode(boolean mode) {
		this.mode = mode;
	}
	public void setUsername(String name) {
		username = name;
	}
	public void setUsernum(String num) {
		usernum = num;
	}
	public void setPassword(String pwd) {
		password = pwd;
	}
	public void setState(String state) {
		sta = state;
	}
	public void setEmail(String m) {
		email = m;
	}
	public void setTel(String t) {
		tel = t;
	}

	public String getSerip() {
		return serip;
	}
	public int getSerport() {
		return serport;
	}
	public String getDevice() {
		return device;
	}
    public int getOvertime(){
        return overtime;
    }
	public boolean getMode() {
		return mode;
	}
	public String getUsername() {
		return username;
	}
    public String getUsernum(){
        return usernum;
    }
	public String getPassword() {
		return password;
	}
	public String getState() {
		return sta;
	}
	public String getEmail() {
		return email;
	}
	public String getTel() {
		return tel;
	}
	public boolean getChangemm(){
		return changemm;
	}
	public boolean getDeview(){
		return deview;
	}
	public String getOldverson(){
		return oldverson;
	}
	public String getNewverson(){
		return newverson;
	}
	public int getCtrlpermit(){
		return ctrlpermit;
	}
	
	/**
	 * Not invoked by the platform under this name; it only runs where other code calls it, and it
	 * closes FileClass.
	 */
	public void onDestory() {
		FileClass.close();
	}

	public void addActivity(Activity activity) {
		// Activities already finished are dropped, so the list does not keep them in memory.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) it.remove();
		}
		// There is no duplicate check, so adding the same activity twice stores it twice and exit
		// calls finish on it twice.
		activityList.add(activity);
	}

	/**
	 * Finishes only the activities that were passed to addActivity, in the order they were added,
	 * and empties the list.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
