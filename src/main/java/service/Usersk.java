/*
 * Lazily created singleton holding the one client socket used by the service's threads.
 * `startsocket` opens it, `senddata` writes frames, `readdata` blocks reading into a reused
 * 256-byte buffer, and `stopsocket` closes it.
 */
package service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Usersk {
	
	  private Socket socket=null;
	  /**
	   * Read timeout in milliseconds; a read waiting longer throws `SocketTimeoutException`.
	   */
	  private int OUTOVERTIME=10000;//10秒
	  private byte [] buffer=new byte[256];
	  /**
	   * Byte count of the last read, -1 at end of stream, and 0 after each startsocket.
	   */
	  private int isread; 
	  private static Usersk instance = null;
	  
	    
	    public static Usersk getInstance(){
	        if (instance == null) {
	            synchronized (Usersk.class) {
	                if (instance == null) {
	                	instance = new Usersk();
	                }
	            }
	        }
	        return instance;	
	    }
	    private Usersk() {			
	    }
		
	    public Socket getSocket(){
	    	if(socket!=null) return socket;
	    	else return null;
	    }
	    
	    public int getIsread(){
	    	return isread;
	    }

		public boolean startsocket(String serip,int serport){
			try{ 
				isread=0;		
				socket = new Socket();
				socket.connect(new InetSocketAddress(serip,serport), 3000);
				socket.setKeepAlive(true);
				// Connect waits at most 3 seconds; keep-alive is enabled and the read timeout is
				// applied to later reads.
				socket.setSoTimeout(OUTOVERTIME);
				return true;
			}catch(IOException e){
				return false;
			}	
	   }
	
	
	/**
	 * True only when the write and flush succeed. A null, closed or output-shutdown socket, or an
	 * IOException, gives false. `lengh` must not exceed `buf` length.
	 */
	public boolean senddata(byte[] buf,int lengh){
		OutputStream outputstream;
		if(socket!=null){
			try{
				if (!(socket.isClosed() || socket.isOutputShutdown())) {
					outputstream = socket.getOutputStream();
					outputstream.write(buf, 0, lengh);
					outputstream.flush();
					return true;
				}					
			}catch(IOException e){
					return false;
				}				
		}
		return false;	
	}
	
	public byte[] readdata() throws SocketTimeoutException,IOException{	
			InputStream inputstream = socket.getInputStream();
			// The same array is returned on every call, so the next read overwrites it; only the
			// first `isread` bytes are new.
			isread=inputstream.read(buffer);	
			return buffer;
		}
		
   
		public void stopsocket(){
			// The field keeps the closed socket, so `getSocket` later returns it with `isClosed`
			// true.
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		}
		
}
