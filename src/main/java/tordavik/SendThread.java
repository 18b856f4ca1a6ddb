/*
 * Sends a prepared buffer through Usersk on a new thread and reports the outcome to a Handler as
 * one of eight result codes. ctrlthread and setthread store the buffer, length and read/write flag
 * in shared fields, then start a CtrlSend or SetSend thread. That thread resets a UserService
 * status field, sends, busy-waits until the field changes or CalClass reports a timeout, and posts
 * the matching code. sethandler must be called before any send that can post a result. close
 * interrupts the threads it still holds so their wait ends.
 */
package tordavik;

import android.os.Handler;

import commonclass.CalClass;

import service.UserService;
import service.Usersk;

public class SendThread {
	private static SendThread instance = null;
	/**
	 * Odd codes are failures and even codes are successes, in read and write pairs for the ctrl
	 * and set channels.
	 */
	public static final int GETCTRL_FAILE = 1, GETCTRL_SUCCESS = 2,GETSET_FAILE = 3, GETSET_SUCCESS = 4,
			POSTCTRL_FAILE = 5, POSTCTRL_SUCCESS = 6, POSTSET_FAILE = 7, POSTSET_SUCCESS = 8;
	private int len;
	private byte[] buffer = new byte[256];
	/**
	 * 1 selects the GET codes and 2 the POST codes; any other value posts nothing on success or
	 * timeout.
	 */
	private int rwflag=0;
	private Handler myhandler;
	CtrlSend cSend;
	SetSend sSend;
	
	private SendThread() {
	}
	
	public static SendThread getInstance() {
		if (null == instance){
			synchronized (SendThread.class){
				if (null == instance){
					instance = new SendThread();
				}
			}
		}
		return instance;
	}
	
	public void sethandler(Handler handler){
		myhandler = handler;
	}
	
	public void close(){
			if(cSend !=null){
				cSend.interrupt();
				cSend=null;
			}
			if(sSend !=null){
				sSend.interrupt();
				sSend=null;
			}
	}
	/**
	 * Each call overwrites the shared fields, and cSend then holds only the newest thread, so
	 * close interrupts only that one.
	 */
	public void ctrlthread(byte[] buff,int leng,int flagrw){
		len=leng;
		buffer=buff;
		rwflag=flagrw;
		cSend=new CtrlSend();
		cSend.start();
	}
	public void setthread(byte[] buff,int leng,int flagrw){
		len=leng;
		buffer=buff;
		rwflag=flagrw;
		sSend=new SetSend();
		sSend.start();
	}
	
	
	private class CtrlSend extends Thread{
		@Override
		public void run() {
			synchronized(this){
				// Reset before sending, so a reply that comes before the wait still counts.
				// Afterwards 1 means success, 2 maps to GETCTRL_FAILE and 3 maps to POSTCTRL_FAILE.
				UserService.ctrlsuc=0;
				boolean result = Usersk.getInstance().senddata(buffer,len);
				// If senddata returns false, nothing is posted.
				if (result) {
					long time = System.currentTimeMillis();
					// Spins until the status changes, CalClass.timeover reports that the wait
					// since time has expired, or close interrupts the thread.
					while(UserService.ctrlsuc==0&&!CalClass.timeover(time)&&!isInterrupted()){
					}
					if (UserService.ctrlsuc==1){//成功，按读写标志通知界面
						if(rwflag==1){
							myhandler.obtainMessage(GETCTRL_SUCCESS).sendToTarget();				
						}
						else if(rwflag==2){
							myhandler.obtainMessage(POSTCTRL_SUCCESS).sendToTarget();			
						}
					}
					else if(UserService.ctrlsuc==2){			
						myhandler.obtainMessage(GETCTRL_FAILE).sendToTarget();					
					}
					else if(UserService.ctrlsuc==3){				
						myhandler.obtainMessage(POSTCTRL_FAILE).sendToTarget();			
					}
					else if(CalClass.timeover(time)){
						if(rwflag==1){
							myhandler.obtainMessage(GETCTRL_FAILE).sendToTarget();					
						}
						else if(rwflag==2){
							myhandler.obtainMessage(POSTCTRL_FAILE).sendToTarget();				
						}
					}
				}
			}
		}
	}
	private class SetSend extends Thread{
		@Override
		public void run() {
			synchronized(this){
				// Same steps as CtrlSend, but using UserService.setsuc and the GETSET and POSTSET
				// codes.
				UserService.setsuc=0;
				boolean result = Usersk.getInstance().senddata(buffer,len);
				if (result) {
					long time = System.currentTimeMillis();
					while(UserService.setsuc==0&&!CalClass.timeover(time)&&!isInterrupted()){
					}
					if (UserService.setsuc==1){//成功，按读写标志通知界面
						if(rwflag==1){
							myhandler.obtainMessage(GETSET_SUCCESS).sendToTarget();				
						}
						else if(rwflag==2){
							myhandler.obtainMessage(POSTSET_SUCCESS).sendToTarget();			
						}
					}
					else if(UserService.setsuc==2){			
						myhandler.obtainMessage(GETSET_FAILE).sendToTarget();					
					}
					else if(UserService.setsuc==3){				
						myhandler.obtainMessage(POSTSET_FAILE).sendToTarget();			
					}
					else if(CalClass.timeover(time)){
						if(rwflag==1){
							myhandler.obtainMessage(GETSET_FAILE).sendToTarget();					
						}
						else if(rwflag==2){
							myhandler.obtainMessage(POSTSET_FAILE).sendToTarget();				
						}
					}
				}
			}
		}
	}
}
