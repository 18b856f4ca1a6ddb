/*
 * Keeps a TCP connection to a server whose address comes from the application settings. It logs in
 * as either a user app or a device app, depending on `mode`. `Userlink` connects, starts
 * `ReadThread` and sends the login frame. `ReadThread` passes each frame it reads to `rechandle`,
 * sends a keep-alive on a read timeout and tears down after two timeouts in a row. `rechandle`
 * checks frames, updates the public static status fields, broadcasts result codes under
 * ".broadcastactionuser" and writes replies through the `Usersk` singleton. `data`, `len`,
 * `beginlink` and `SotimeOut` are shared without locking between these threads and `socketinit`,
 * which closes the socket and resets state.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import commonclass.CalClass;

import tordavik.MyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * APP监控管理后台的服务
 */
public class UserService extends Service {
	ReadThread mReadThread;//读数据线程
	Userlink mUserlink;//连接线程
	private final String TAG="userservice";
	private boolean mode;//true-用户APP ;false-设备APP
	private String devicename;//设备名
	private String usernum;//用户账号
	private String serip;
	private int serport;
	private int len;
	private byte [] data=new byte[256];
	private byte [] buffer=new byte[256];
	/**
	 * Reset on every successful read; two consecutive timeouts close the connection.
	 */
	private int SotimeOut;//读取socket的超时计数器
	/**
	 * Set just before the device-mode login send and cleared by the 0x84/0x09 reply in rechandle;
	 * `Userlink` checks it after sleeping 3 seconds.
	 */
	private boolean beginlink;//判断登入后3秒内没有接收到登入的响应
	private boolean deview;//判断终端查看的标志位
	/**
	 * Byte count passed to senddata: 16 for acknowledgements, 17 for error frames built by
	 * `Dataerr`.
	 */
	private int resuc =16;//发送报文的长度
	public static boolean userlink;//用户APP与后台连接标志位
	public static volatile int ctrlsuc=0;//0=发送成功，1=用户APP收到后台转发的控制指令应答,2=用户APP收到后台异常应答,3=设备链接异常
	/**
	 * rechandle sets `setsuc`, `restartsuc`, `devvertsuc` and `kaiguan` to 1 when a success reply
	 * arrives and to 2, 3 or 4 on the error replies it handles.
	 */
	public static volatile int setsuc=0;
	public static volatile int restartsuc=0;
	public static volatile int devvertsuc=0;
	public static volatile int kaiguan=0;
	  
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}


	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// Settings are read once per service creation; in user mode the account number is also
		// read here.
		mode=MyApplication.getInstance().getMode();
		serip=MyApplication.getInstance().getSerip();
		serport=MyApplication.getInstance().getSerport();
		if(mode==true)usernum=MyApplication.getInstance().getUsernum();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Closes any earlier socket and interrupts any earlier `Userlink`, so each start command
		// begins a fresh connection.
		socketinit();
		// In user mode `devicename` is filled in only after the login reply (see rechandle).
		if(mode==false)devicename=MyApplication.getInstance().getDevice();
		mUserlink=new Userlink();
		mUserlink.start();//连接服务器
		return super.onStartCommand(intent, flags, startId);
	}

	
	//发送广播消息
	private void sentbroadcast(int broflag,byte [] buff){
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putByteArray("buffer", buff);
		mBundle.putInt("receiveflag", broflag);	
		mIntent.setAction(".broadcastactionuser");
		mIntent.putExtras(mBundle);
		sendBroadcast(mIntent);
	}
	
	//处理接收的报文，判断回复
	private void rechandle(byte []buff){
		deview=MyApplication.getInstance().getDeview();
		// Frame length is byte 13 as the high byte and byte 12 as the low byte, plus 16; for
		// example 0x00 and 0x05 give 5 + 16 = 21.
		len=(CalClass.chshow(buff[13])<<8&0xff00)+CalClass.chshow(buff[12])+16;
		//校验报文中的异或和及尾字节			
		if(buff[0]==(byte)0x68&&len<=buff.length&&buff[len-2]==CalClass.CheckSum(buff, len-2)&&buff[len-1]==(byte)0x16){				
				// In user mode outside terminal view, any command other than 0x07, 0x0B, 0x0A or
				// 0x01 gets a 17-byte error frame with code 0x0a built from the received frame,
				// and nothing else is done with it.
				if(deview==false&&buff[9]!=(byte)0x07&&buff[9]!=(byte)0x0B&&
					buff[9]!=(byte)0x0A&&buff[9]!=(byte)0x01&&mode==true){
					//APP从服务器向设备读取数据时
					data= CalClass.Dataerrb(buff, (byte)0x68, (byte)0xc4, buff[9], (byte)0x0a);
					if(Usersk.getInstance().senddata(data, 17)==false){
						socketinit();
						sentbroadcast(9,null);
					}
					return;
				}
				// Masking with ~0x3f keeps the top two bits of the control byte: 0x84 gives the
				// 0x80 case, and a low-six-bit value of 0x04 is tested later. Sign extension of
				// the byte still matches the byte-typed case labels.
				switch(buff[8]&~0x3f){
					case (byte)0x80://主动响应，接收服务器的推送数据
						//弹窗，锁车，寻车，设防，限制移动
					if(buff[8]==(byte)0x81){
						switch(buff[9]){
							case (byte)0x02://寻车
								sentbroadcast(4,buff);
									break;
						    case (byte)0x03://锁车
								sentbroadcast(5,buff);
								ctrlsuc=1;
									break;
						    case (byte)0x04://设防
								sentbroadcast(6,buff);
								setsuc=1;
									break;
						    case (byte)0x14://限制点火
									kaiguan=1;
								sentbroadcast(11,buff);
									break;
						   }
					}else if(buff[8]==(byte)0x84){
						switch(buff[9]){
							case (byte)0x03://锁车成功后续包
								ctrlsuc=1;
									break;
						    case (byte)0x04://设防成功后续包
									setsuc=1;
								    break;  
						    case (byte)0x09://用户APP登入成功应答，并保存当前设备的相关参数
								// Clearing `beginlink` stops `Userlink`'s 3-second check from
								// closing the link; a heartbeat (command 0x01) follows at once.
								if(mode==false){
									beginlink=false;//用来判断3秒内有没有接收到用户登入的应答
									userlink=true;//3秒内收到了应答，正常向后台发送心跳
									data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x04, (byte)0x01,0, data);
									Usersk.getInstance().senddata(data, 16);//向后台发送心跳
								}else{
									devicename=MyApplication.getInstance().getDevice();//登入成功后获取设备信息
								}									
								sentbroadcast(1,null);																									
									break;
						     case (byte)0x0D://设备重启成功
									restartsuc=1;
									break;  
						     case (byte)0x11://读取设备参数
									devvertsuc=1;
									break;
							case (byte)0x14://限制点火
							    	kaiguan=1;
									break;
						 }
					}
					break;
					case (byte)0xc0://异常应答
							// Byte 14 holds the error code; codes 2 and 3 are ignored.
							if((buff[14]&0xff)==(byte)0x02||(buff[14]&0xff)==(byte)0x03){
								break;
							}else if(((buff[14]&0xff)==(byte)0x01||(buff[14]&0xff)==(byte)0x04)&&(buff[8]&0x3f)==(byte)0x04){
								if(buff[9]==(byte)0x07){
									ctrlsuc=2;
								}else{
								   ctrlsuc=3;//控制异常，用户无法操作
								   setsuc=3;//设防异常，用户无法操作
							       restartsuc=3;//重启异常，用户无法操作
							       devvertsuc=3;//读设备参数异常，用户无法操作
								}																
							}else if(((buff[14]&0xff)==(byte)0x01||(buff[14]&0xff)==(byte)0x04)&&((buff[8]&0x3f)==(byte)0x01)){
								ctrlsuc=2;
								setsuc=2;
								kaiguan=2;
							}
							else if((buff[14]&0xff)==(byte)0x05){
								if(buff[9]==(byte)0x03){
									ctrlsuc=3;
								}
								else if(buff[9]==(byte)0x04){
									setsuc=3;
							    }
							    else if(buff[9]==(byte)0x0D){
							    	restartsuc=3;
							    }
							    else if(buff[9]==(byte)0x11){
							    	devvertsuc=3;
							    }
							    else if(buff[9]==(byte)0x07){
							       ctrlsuc=2;
							    }
								else if(buff[9]==(byte)0x14){
									kaiguan=3;					   
							    }								
								
								break;
							}	
							else if((buff[14]&0xff)==(byte)0x09){
								kaiguan=4;
								sentbroadcast(12,buff);
							}
						break;
					case (byte)0x00://控制应答
						// Control byte 0x04 is a request needing an answer. Byte 7 says whether it
						// came from the user app via the server (0x16) or from the device (0x86).
						if(buff[8]==(byte)0x04){//正常请求应答
							if(buff[7]==(byte)0x16){//APP到服务器
								switch(buff[9]){
									case (byte)0x02://寻车
										sentbroadcast(4,buff);
										data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x84, (byte)0x02,0, data);
										resuc=16;
										break;
									case (byte)0x03://锁车
										sentbroadcast(5,buff);
										data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x84, (byte)0x03,0, data);
										resuc=16;
										break;
									case (byte)0x04://设防
										sentbroadcast(6,buff);
										data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x84, (byte)0x04,0, data);
										resuc=16;
										break;
									case (byte)0x14://开关限制
										sentbroadcast(11,buff);
										data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x84, (byte)0x14,0, data);
										resuc=16;																		
										break;
									// Unknown commands get error code 0x01 in a 17-byte frame.
									default:
										data= CalClass.Dataerr(devicename, (byte)0x61, (byte)0xc4, buff[9], (byte)0x01);
										resuc=17;
										break;					
								 }
							}else if(buff[7]==(byte)0x86){//设备到服务器
										switch(buff[9]){
										case (byte)0x0a://终端唤醒应答
												sentbroadcast(7,buff);//与设备建立连接
												data=CalClass.Datainitb(buff, (byte)0x68, (byte)0x84, (byte)0x0a, 0, data);
												resuc=16;
												break;
										case (byte)0x03://锁车成功，表示设备已经连接上平台
											sentbroadcast(5,buff);//刷新UI
											data=CalClass.Datainit(devicename, (byte)0x68, (byte)0x84, (byte)0x03,0, data);
											resuc=16;
											break;
										case (byte)0x04://设防
											sentbroadcast(6,buff);
											data=CalClass.Datainit(devicename, (byte)0x68, (byte)0x84, (byte)0x04,0, data);
											resuc=16;
											break;
										case (byte)0x14://开关限制
											sentbroadcast(11,buff);
											data=CalClass.Datainit(devicename, (byte)0x68, (byte)0x84, (byte)0x14,0, data);
											resuc=16;																													
											break;
										// Status reports are only broadcast; no reply is built,
										// and the send below skips command 0x0B.
										case (byte)0x0b://终端上报状态
												 sentbroadcast(3,buff);
												break;
										case (byte)0x07://用户拒绝查看状态，退出
												data=CalClass.Datainit(usernum, (byte)0x68, (byte)0x84, (byte)0x07,0, data);
												resuc=16;
												break;
										default:
												// In terminal view the error frame carries the
												// device name, otherwise the user number.
												if(deview==true){
													data= CalClass.Dataerr(devicename, (byte)0x68, (byte)0xc4, buff[9], (byte)0x01);			
												}else {
													data= CalClass.Dataerr(usernum, (byte)0x68, (byte)0xc4, buff[9], (byte)0x01);			
												}
												resuc=17;
												break;		
								    }
							}else{
								// An unknown source byte gets error code 0x03; the header byte and
								// identity are chosen by mode and terminal-view flag.
								if(mode==true&&deview==true){
									data= CalClass.Dataerr(devicename, (byte)0x68, (byte)0xc4, buff[9], (byte)0x03);
								}else if(mode==true&&deview==false){
									data= CalClass.Dataerr(usernum, (byte)0x68, (byte)0xc4, buff[9], (byte)0x03);
								}else{
									data= CalClass.Dataerr(devicename, (byte)0x61, (byte)0xc4, buff[9], (byte)0x03);
								}
								resuc=17;
							}								
						}else if(buff[8]!=(byte)0x01){
							if(mode==true&&deview==true){
								data= CalClass.Dataerr(devicename, (byte)0x68, (byte)(buff[8]|0xc0), buff[9], (byte)0x04);
							}else if(mode==true&&deview==false){
								data= CalClass.Dataerr(usernum, (byte)0x68, (byte)(buff[8]|0xc0), buff[9], (byte)0x04);
							}else{
								data= CalClass.Dataerr(devicename, (byte)0x61, (byte)(buff[8]|0xc0), buff[9], (byte)0x04);
							}
								resuc=17;							
						}
						// The unbraced if covers only the send below. A failed send closes the
						// connection and broadcasts 9.
						if(buff[9]!=(byte)0x0B&&buff[8]!=(byte)0x01)//APP不需要对查询设备状态的响应推送进行处理和应答；控制码0x01不建应答，也不发送
							if(Usersk.getInstance().senddata(data, resuc)==false){
								socketinit();
								sentbroadcast(9,null);
							}
						break;
					}
		 }
	}
	
	
	//socket初始化赋值
	private void socketinit(){
		SotimeOut=0;
		// Dropping the reference does not stop the reader; it ends when the closed socket fails
		// its loop test or makes its read throw.
		if (mReadThread != null) {
			mReadThread = null;
		}
		if (mUserlink != null) {
			// The interrupt wakes `Userlink` from its 3-second sleep so it returns without
			// reporting a login timeout.
			mUserlink.interrupt();
			mUserlink = null;
		}
		userlink=false;
		Usersk.getInstance().stopsocket();
	}
	
	/**
	 * 服务销毁
	 */
	@Override
	public void onDestroy() {
		// Also tears down when `Userlink` is still referenced, covering a pending login.
		if(userlink==true||mUserlink!=null){//连接中或等待登入应答时也关闭连接
			socketinit();
		}
		Log.i(TAG, "onDestroy");
	}
	
	/**
	 * 向相关服务器发起连接
	 */
	private class Userlink extends Thread {
		@Override
		public void run() {
			// The reader starts before the login frame is sent so the reply can be caught; a
			// failed connect broadcasts 0.
			if (Usersk.getInstance().startsocket(serip,serport)) {
				mReadThread = new ReadThread();
				mReadThread.start();
				if(mode==false){
					data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x04, (byte)0x09,0, data);
					beginlink=true;//判断3秒内有没有接收到登入应答
					if(Usersk.getInstance().senddata(data, 16)==false){
						socketinit();
						sentbroadcast(9,null);
					}
					try {
						Thread.sleep(3000L);
	                } catch (InterruptedException e) {
	                    return;
	                }  
					// Still true after 3 seconds means no login reply arrived, so the link is
					// closed and 10 is broadcast.
					if(beginlink==true){
						socketinit();
						sentbroadcast(10,null);//登入超时
					}					
				}else{		
					// User mode marks the link up and broadcasts 1 without waiting for a reply.
					userlink=true;
					data=CalClass.Datainit(usernum, (byte)0x68, (byte)0x04, (byte)0x01,0, data);
					if(Usersk.getInstance().senddata(data, 16)==false){
						socketinit();
						sentbroadcast(9,null);
					}
					sentbroadcast(1,null);					
				}
			} else {
				sentbroadcast(0,null);//连接服务器失败
		}		
    }
 }
	
	
	
	/**
	 * 读数据线程类
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {	
			if(Usersk.getInstance().getSocket()!=null){
	
			while((Usersk.getInstance().getSocket().isClosed()||Usersk.getInstance().getSocket().isInputShutdown())==false){
				try {
					buffer=Usersk.getInstance().readdata();
					SotimeOut=0;		
					// -1 means the server ended the stream, so 13 is broadcast.
					if(Usersk.getInstance().getIsread()!=-1)
					   rechandle(buffer); 
					else{ 
						socketinit();
						sentbroadcast(13,null);//被后台服务器关闭连接
						break;
					}						
				}catch(SocketTimeoutException e){
					// Each read timeout is 10 seconds. The first sends a keep-alive frame; the
					// second in a row, about 20 silent seconds, closes and broadcasts 8.
					SotimeOut++;
					if(SotimeOut==2){//连续两次读取超时
						socketinit();
						sentbroadcast(8,null);//与服务器连接超时
						break;
					}
					if(mode==true){					
					  data=CalClass.Datainit(usernum, (byte)0x68, (byte)0x04, (byte)0x01,0, data);
					}else{					
					  data=CalClass.Datainit(devicename, (byte)0x61, (byte)0x04, (byte)0x01,0, data);
					}
					Usersk.getInstance().senddata(data, 16);
				} catch (IOException e) {
					socketinit();
			    	break;
				}
			 }		
		 }
	  }
	}
}
