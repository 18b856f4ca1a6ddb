package tordavik;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class InterfaceThread {
	private static InterfaceThread instance = null;
	public static InterfaceThread getInstance() {
		if (instance == null) {
			synchronized (InterfaceThread.class) {
				if(instance == null){
					instance = new InterfaceThread();
				}
			}
		}
		return instance;
	}
	private InterfaceThread(){}
	public static final int LINK_OVER 	= 0x63;
	public static final int WEBLINK_OVER 	= 0x64;
	public static final int LINK_SUCCESS	= 0x65;
	
	private String pathurl = System.getProperty("service.pathurl", "http://www.service.example/IntelligentAgriculturalSystem/services/GetService/");
	private String videourl = System.getProperty("service.videourl", "http://www.service.example/IntelligentAgriculturalSystem/video/");
	private Handler mhandler;
	private int num;
	private String url;
	Soapthread sp;
	public void stopthread(){
		if(sp != null){
			sp.interrupt();
			sp = null;
		}
	}
	public int getnum(){
		return num;
	}
	public void setinit(Handler handler){
		mhandler = handler;
	}
	/*获取注册信息*/
	public void getzhuceinform(String name,String str){
		String temp = null;
		try {
			str = URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl + name + 
				"?key=YOUR_API_KEY&user="+str;
		url = temp;
		sp = new Soapthread();
		sp.start();
		num = 1;	
	}
	/*注册申请*/
	public void setzhuce(String name,String str,String str2,String str3,String str4){
		String temp = null;
		String password = str2,email = str4;
		try {
			password = URLEncoder.encode(str2,"UTF-8");
			email = URLEncoder.encode(str4,"UTF-8");
			str = URLEncoder.encode(str,"UTF-8");
			str3 = URLEncoder.encode(str3,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				   "?key=YOUR_API_KEY&user="+str+
				   "&password="+password+
				   "&email="+email+
				   "&telephone="+str3;
		url = temp;
		sp = new Soapthread();
		sp.start();
		num = 2;	
	}
	/*重置密码*/
	public void setnewpwd(String name,String str,String str3,String str2){
		String temp = null;
		String newpws = str2;
		try {
			newpws = URLEncoder.encode(str2,"UTF-8");
			str = URLEncoder.encode(str,"UTF-8");
			str3 = URLEncoder.encode(str3,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+str+
				"&telephone="+str3+
				"&newpassword="+newpws;
		url = temp;
		sp = new Soapthread();
		sp.start();
		num = 3;
	}
	/*添加设备*/
	public void addevice(String name,String str1,String str2,String str3){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			str1 = URLEncoder.encode(str1,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&devicename="+str1+
				"&device="+str2+
				"&deviceID="+str3;
		url = temp;
		sp = new Soapthread();
		sp.start();
		num = 4;
	}
	/*修改设备名字*/
	public void changename(String name,String str1,String str2){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			str2 = URLEncoder.encode(str2,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+str1+
				"&devicename="+str2;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 5;
	}
	/*删除设备*/
	public void deldevice(String name,String str){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			str = URLEncoder.encode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+str;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 6;
	}
	/*获取用户全部设备*/
	public void getalldevcie(String name){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 7;
	}
	/*获取单个设备参数*/
	public void getdevice(String name){
		String user,password,device;
		String temp = null;
		user 	= MyApplication.getInstance().getUsername();
		password= MyApplication.getInstance().getPassword();
		device 	= MyApplication.getInstance().getDevice();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 8;
	}
	/*密码修改*/
	public void changemm(String name,String old,String newpas){
		String user;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		try {
			old = URLEncoder.encode(old,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			newpas = URLEncoder.encode(newpas,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+old+
				"&newpassword="+newpas;
		url = temp;
		sp = new Soapthread();
		sp.start();		
		num = 9;
	}
	/*获取APP版本号*/
	public void getverson(String name){
		String temp = null;
		temp = pathurl+name+
				"?key=YOUR_API_KEY";
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 10;
	}
	/*设备最新版本号*/
	public void getdeverson(String name){
		String temp = null;
		String user,password,device;
		user 	= MyApplication.getInstance().getUsername();
		password= MyApplication.getInstance().getPassword();
		device 	= MyApplication.getInstance().getDevice();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 11;
	}
	public void logincheck(String name,String str1,String str2){
		String temp = null;
		String password = str2;
		try {
			password = URLEncoder.encode(str2,"UTF-8");
			str1 = URLEncoder.encode(str1,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+str1+
				"&password="+password;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 12;
	}
	/*添加视频*/
	public void advideo(String name,String str1,String str2,String str3){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			str1 = URLEncoder.encode(str1,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&videoname="+str1+
				"&videoID="+str2+
				"&videopwd="+str3;
		url = temp;
		sp = new Soapthread();
		sp.start();
		num = 13;
	}
	/*修改视频名字*/
	public void changevideo(String name,String str1,String str2){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			str2 = URLEncoder.encode(str2,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&videoID="+str1+
				"&videoname="+str2;
		url = temp;
		sp = new Soapthread();
		sp.start();	
		num = 14;
	}
	/*删除视频*/
	public void cancelvideo(String name,String str){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		if((str != null) && (name != null)){
			try {
				password = URLEncoder.encode(password,"UTF-8");
				user = URLEncoder.encode(user,"UTF-8");
				str = URLEncoder.encode(str,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			temp = videourl+name+
					"?key=YOUR_API_KEY&user="+user+
					"&password="+password+
					"&videoID="+str;
			url = temp;
			sp = new Soapthread();
			sp.start();	
			num = 15;
		}
	}
	/*获取全部视频*/
	public void getallvideo(String name){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		url = temp;
		sp = new Soapthread();
		sp.start();		
		num = 16;
	}
	public void getusersure(String name){
		String user,password;
		String temp = null;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		url = temp;
		sp = new Soapthread();
		sp.start();		
		num = 17;
	}
	private class Soapthread extends Thread{
		public void run() {
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
			HttpResponse response;
			try {
				response = client.execute(request);
				if(response == null){
					mhandler.obtainMessage(WEBLINK_OVER).sendToTarget();
				}else{
					String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
					mhandler.obtainMessage(LINK_SUCCESS,strResult).sendToTarget();
				}
			}catch(ConnectTimeoutException o){
				mhandler.obtainMessage(LINK_OVER).sendToTarget();
			}catch (Exception e) {
				mhandler.obtainMessage(WEBLINK_OVER).sendToTarget();
			}finally {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
