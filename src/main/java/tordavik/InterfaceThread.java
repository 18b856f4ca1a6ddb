/*
 * Sends requests to a web service as HTTP GET and reports the results to an Android Handler. Each
 * request method URL-encodes its text parameters, builds the full query in the shared url field
 * under pathurl or videourl, starts a new Soapthread and stores a request code in num. The thread
 * reads url, runs the GET and posts one message to the handler: LINK_SUCCESS with the response
 * body, LINK_OVER on a connection timeout, or WEBLINK_OVER otherwise. The handler must be supplied
 * through setinit before any request is made. The receiver calls getnum to learn which request
 * started most recently.
 */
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
			// The second null check inside the lock stops two threads that both passed the first
			// check from each creating an instance.
			synchronized (InterfaceThread.class) {
				if(instance == null){
					instance = new InterfaceThread();
				}
			}
		}
		return instance;
	}
	private InterfaceThread(){}
	/**
	 * Message "what" codes posted to mhandler; only LINK_SUCCESS carries an object, the response
	 * body as a String.
	 */
	public static final int LINK_OVER 	= 0x63;
	public static final int WEBLINK_OVER 	= 0x64;
	public static final int LINK_SUCCESS	= 0x65;
	
	/**
	 * Base URLs can be overridden with system properties; the service name is appended straight
	 * after them, so each base must end with a slash.
	 */
	private String pathurl = System.getProperty("service.pathurl", "http://www.service.example/IntelligentAgriculturalSystem/services/GetService/");
	private String videourl = System.getProperty("service.videourl", "http://www.service.example/IntelligentAgriculturalSystem/video/");
	/**
	 * Target for every result message; it stays null until setinit is called.
	 */
	private Handler mhandler;
	/**
	 * Request code of the most recently started request, 1 to 17 in the order the methods appear
	 * here.
	 */
	private int num;
	/**
	 * Read by the worker in run, so each request method assigns it before calling start.
	 */
	private String url;
	Soapthread sp;
	/**
	 * Interrupts only the latest worker, because sp keeps just the most recent one, then drops the
	 * reference.
	 */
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
	public void getzhuceinform(String name,String user){
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run. Encoding stops spaces, '&' and non-ASCII text in user from breaking the
			// query string.
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The key parameter comes first, so every later parameter joins with '&'.
		url = pathurl + name + 
				"?key=YOUR_API_KEY&user="+user;
		sp = new Soapthread();
		sp.start();
		num = 1;	
	}
	/*注册申请*/
	public void setzhuce(String name,String user,String password,String telephone,String email){
		try {
			password = URLEncoder.encode(password,"UTF-8");
			email = URLEncoder.encode(email,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			telephone = URLEncoder.encode(telephone,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				   "?key=YOUR_API_KEY&user="+user+
				   "&password="+password+
				   "&email="+email+
				   "&telephone="+telephone;
		sp = new Soapthread();
		sp.start();
		num = 2;	
	}
	/*重置密码*/
	public void setnewpwd(String name,String user,String telephone,String newpassword){
		try {
			newpassword = URLEncoder.encode(newpassword,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			telephone = URLEncoder.encode(telephone,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&telephone="+telephone+
				"&newpassword="+newpassword;
		sp = new Soapthread();
		sp.start();
		num = 3;
	}
	/*添加设备*/
	public void addevice(String name,String devicename,String device,String deviceID){
		String user,password;
		// Credentials come from the application-wide store rather than from parameters, as in most
		// of the device and video requests.
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			devicename = URLEncoder.encode(devicename,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// device and deviceID are appended without encoding, so they must already be URL-safe.
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&devicename="+devicename+
				"&device="+device+
				"&deviceID="+deviceID;
		sp = new Soapthread();
		sp.start();
		num = 4;
	}
	/*修改设备名字*/
	public void changename(String name,String device,String devicename){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			devicename = URLEncoder.encode(devicename,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device+
				"&devicename="+devicename;
		sp = new Soapthread();
		sp.start();	
		num = 5;
	}
	/*删除设备*/
	public void deldevice(String name,String device){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			device = URLEncoder.encode(device,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device;
		sp = new Soapthread();
		sp.start();	
		num = 6;
	}
	/*获取用户全部设备*/
	public void getalldevcie(String name){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		sp = new Soapthread();
		sp.start();	
		num = 7;
	}
	/*获取单个设备参数*/
	public void getdevice(String name){
		String user,password,device;
		user 	= MyApplication.getInstance().getUsername();
		password= MyApplication.getInstance().getPassword();
		// The device identifier is inserted unencoded, unlike user and password.
		device 	= MyApplication.getInstance().getDevice();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device;
		sp = new Soapthread();
		sp.start();	
		num = 8;
	}
	/*密码修改*/
	public void changemm(String name,String old,String newpas){
		String user;
		user = MyApplication.getInstance().getUsername();
		try {
			old = URLEncoder.encode(old,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			newpas = URLEncoder.encode(newpas,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+old+
				"&newpassword="+newpas;
		sp = new Soapthread();
		sp.start();		
		num = 9;
	}
	/*获取APP版本号*/
	public void getverson(String name){
		// The only request that carries no user parameters, just the key.
		url = pathurl+name+
				"?key=YOUR_API_KEY";
		sp = new Soapthread();
		sp.start();	
		num = 10;
	}
	/*设备最新版本号*/
	public void getdeverson(String name){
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
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&device="+device;
		sp = new Soapthread();
		sp.start();	
		num = 11;
	}
	/**
	 * Login sends the given user and password, not the stored ones, under code 12.
	 */
	public void logincheck(String name,String user,String password){
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		sp = new Soapthread();
		sp.start();	
		num = 12;
	}
	/*添加视频*/
	public void advideo(String name,String videoname,String videoID,String videopwd){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			videoname = URLEncoder.encode(videoname,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Video requests are built on videourl instead of pathurl.
		url = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&videoname="+videoname+
				"&videoID="+videoID+
				"&videopwd="+videopwd;
		sp = new Soapthread();
		sp.start();
		num = 13;
	}
	/*修改视频名字*/
	public void changevideo(String name,String videoID,String videoname){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
			videoname = URLEncoder.encode(videoname,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password+
				"&videoID="+videoID+
				"&videoname="+videoname;
		sp = new Soapthread();
		sp.start();	
		num = 14;
	}
	/*删除视频*/
	public void cancelvideo(String name,String videoID){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		// If videoID or name is null, nothing is sent and no message is posted, while num and url
		// keep their previous values.
		if((videoID != null) && (name != null)){
			try {
				password = URLEncoder.encode(password,"UTF-8");
				user = URLEncoder.encode(user,"UTF-8");
				videoID = URLEncoder.encode(videoID,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url = videourl+name+
					"?key=YOUR_API_KEY&user="+user+
					"&password="+password+
					"&videoID="+videoID;
			sp = new Soapthread();
			sp.start();	
			num = 15;
		}
	}
	/*获取全部视频*/
	public void getallvideo(String name){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = videourl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		sp = new Soapthread();
		sp.start();		
		num = 16;
	}
	/**
	 * Sends the same query shape as getalldevcie under code 17, so replies can be told apart only
	 * through num.
	 */
	public void getusersure(String name){
		String user,password;
		user = MyApplication.getInstance().getUsername();
		password = MyApplication.getInstance().getPassword();
		try {
			password = URLEncoder.encode(password,"UTF-8");
			user = URLEncoder.encode(user,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = pathurl+name+
				"?key=YOUR_API_KEY&user="+user+
				"&password="+password;
		sp = new Soapthread();
		sp.start();		
		num = 17;
	}
	private class Soapthread extends Thread{
		public void run() {
			// A new client is created for each request; the 5000 ms limit set here covers only
			// opening the connection.
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
			HttpResponse response;
			try {
				response = client.execute(request);
				// A null response is reported the same way as a general failure.
				if(response == null){
					mhandler.obtainMessage(WEBLINK_OVER).sendToTarget();
				}else{
					// The body is decoded as UTF-8 when the entity declares no charset, and is
					// passed as the message object.
					String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
					mhandler.obtainMessage(LINK_SUCCESS,strResult).sendToTarget();
				}
			}catch(ConnectTimeoutException o){
				mhandler.obtainMessage(LINK_OVER).sendToTarget();
			}catch (Exception e) {
				mhandler.obtainMessage(WEBLINK_OVER).sendToTarget();
			}finally {
				// Shuts down the connection manager after success or failure, because the client
				// is never reused.
				client.getConnectionManager().shutdown();
			}
		}
	}
}
