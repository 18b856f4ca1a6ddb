/*
 * Builds byte frames for a device link and provides the conversions they use: hex text to bytes,
 * signed to unsigned bytes, checksums, full-width to half-width text and version strings. Every
 * frame builder fills one shared static buffer as 0x68, a six-byte device address, three flag
 * bytes, two zero bytes, a little-endian length, the data, a CheckSum byte and 0x16. saveverson
 * keeps version reports in a FinalDb table of DeverClass rows.
 */
package commonclass;

import tordavik.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class CalClass {
	
	/**
	 * Every frame builder returns this same array, so each call overwrites the previous frame and
	 * bytes past the new end keep old content. Callers use only the first len+16 bytes (17 for the
	 * error frames), and len must be at most 240 to fit.
	 */
	private static byte buffer []= new byte[256];
	/*
	 * arg:   two ASCII hex digits
	 * return: the byte they encode
	*/
	public static byte uniteBytes(byte src0, byte src1) {
		// Each digit decodes to 0-15. The first is shifted four bits up and XORed with the second,
		// so '3' and 'A' give 0x3A. A byte that is not a hex digit makes Byte.decode throw
		// NumberFormatException.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		return (byte) (_b0 ^ _b1);
	}

	/*
	 * arg:   String of two ASCII hex digits
	 * return: the byte they encode
	*/
	public static byte HexString2Bytes(String src) {
		// Only the first two characters are used; a shorter string throws
		// ArrayIndexOutOfBoundsException.
		byte[] tmp = (src).getBytes();	
		return uniteBytes(tmp[0], tmp[1]);
	}
	 /**   
     *  num val 数组
     *  start 开始    
     *  end   结束
     *  return   String
     */ 
	public static final String  bytesToHexString(byte[] bArray,int start,int end){   
		 StringBuffer sb = new StringBuffer(end-start);    
		 String sTemp;    
		 for (int i = start; i < end; i++) 
		 {                         
			 // The index is mirrored about 7, so start 0 and end 8 print an eight-byte array last
			 // byte first, and end must not exceed 8. Single-digit values are padded, so 0x0A
			 // gives "0A".
			 sTemp = Integer.toHexString(0xFF & bArray[7-i]);    
			 if (sTemp.length() < 2)              
				 sb.append(0); 
			 sb.append(sTemp.toUpperCase());    
		 }    
		 return sb.toString();
	 } 
	 /**   
	     *  累加 buf 的前 len 个字节
	     *  return   校验和
	     */ 
	public static byte CheckSum(byte[] pBuf,int len) 
    {
        int cs  = 0;
        for (int i  = 0; i  < len; i++)
        {
            // Signed addition still leaves the unsigned sum modulo 256 in the low byte: 0x68 +
            // 0xFF gives 0x67.
            cs += pBuf[i];
        }
        return (byte) (cs  & 0xFF);
    }
	/**   
     *  有符号 byte 转为 0-255 的 int
     *  data 
     *  return   无符号值
     */ 
	public static int chshow(byte data){ 
	      int result =0;
	      // Non-negative bytes pass through; negative ones gain 256, so -1 becomes 255.
	      if(data>=0&&data<128){
	    	  result =(int) data;
	    	  
	      }
	      else if(data<0){
	    	  result =(int)data+256;
	    	  
	      }
	      return result;
	  }
	/**   
     *  0-255 的 int 转为有符号 byte
     *  data 
     *  return   byte 值
     */ 
	public static byte bhshow(int data){ 
	      byte result = 0;
		  // 200 becomes -56; negative input gives 0.
		  if(data>=0&&data<128){
			  
			  result = (byte)data;
	    	  
	      }
	      else if(data>=128){
	    	  result =(byte)(data-256);
	    	  			  
	      }
	      return result;
	  }
	/*
	 * 点击超时判定
	 * @Param1 长按时刻的时间
	 * @reture 时间是否超过   
	 */
	public static boolean timeover(long clicktime){
		long nowtime = System.currentTimeMillis();
		boolean istime = false;
		// True only when strictly more than the application's overtime has passed since clicktime,
		// counted in currentTimeMillis milliseconds.
		if(nowtime-clicktime > MyApplication.getInstance().getOvertime()){
			istime = true;			
			
		}
		return istime;
	}
	/*
	 * 产生随机数
	 * @Param1 最小值
	 * @Param2 最大值
	 *  
	 */
	public static int radom(int min,int max){
		
		Random random = new Random();
		// nextInt(max) gives 0 to max-1, which the modulo folds and min shifts, so min 5 and max
		// 10 give 5 to 10. max must be positive or nextInt throws.
		return random.nextInt(max)%(max-min+1) + min;
	}
	
	/*
	 * 全/半角 
	 * @Param1 String 
	 *  
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288, the ideographic space, becomes a space. 65281 to 65374, the full-width forms
			// of ASCII, move down by 65248, so 'Ａ' (65313) becomes 'A'.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);		
	}
	
	/*
	 * String 拼接
	 *  
	 */
	public static String Tosplit(String oldver,String newver,String text,String fuhao) {
		String split = null;
		String[] arrStrings;
		if(text!=null){
			split = "设备旧版本："+oldver+"\r\n"+"设备新版本："+newver+"\r\n"+"更新内容："+"\r\n";
			// fuhao is a regex. Each part goes on a tab-indented line, and all but the last end in
			// '；' and CRLF. A null text returns null.
			arrStrings = text.split(fuhao);
			for(int i = 0;i< arrStrings.length-1;i++){
				split = split+"\t"+arrStrings[i]+"；"+"\r\n";				
			}
			split = split+"\t"+arrStrings[arrStrings.length-1];
		}
		return split;
		
	}
	public static byte[] Vertosplit(String ver,String fuhao) {
		byte[] data = new byte[10];
		String[] arrStrings;
		if(ver!=null){
			// Drops the first character and parses each part into data, so "V1.2.3" split on "\."
			// gives 1, 2, 3 and seven zeros. More than ten parts, or a part that is not a number,
			// throws.
			arrStrings = ver.substring(1, ver.length()).split(fuhao);
			for(int j = 0;j< arrStrings.length;j++){
				data[j] = (byte)Integer.parseInt(arrStrings[j]);		
			
			}	

		}

		return data;
		
	}
	/*
	 * 数组拼接
	 *  
	 */
	public static byte[] Datainit(String device,byte sendflag,byte ctrlmm,byte funmm,int len,byte[] data) {
		buffer[0] = 0x68;
		// Pairs are read from the end, so "112233445566" fills buffer[1] to buffer[6] with 0x66
		// down to 0x11.
		for(int b = 10;b>=0;b=b-2){
			buffer[6-b/2] =  CalClass.HexString2Bytes(device.substring(b, b+2));	
		}
		buffer[7] =sendflag;	
		buffer[8] =ctrlmm;
		buffer[9] =funmm;
		buffer[10] =0x00;
		buffer[11] =0x00;
		// Length goes low byte first: len 300 stores 0x2C, then 0x01.
		buffer[12] =(byte) (len&0xff);
		buffer[13] =(byte) ((len>>8)&0xff);
		for(int i = 0;i<len;i++){
			buffer[i+14] = data[i];
		}
		// The checksum covers buffer[0] to buffer[len+13].
		buffer[len+14] = CalClass.CheckSum(buffer, len + 14);
		buffer[len+15] = 0x16;
		return buffer;
		
	}
	/*
	 * 返回数组拼接
	 *  
	 */
	public static byte[] Dataerr(String device,byte sendflag,byte ctrlmm,byte funmm,byte data) {
		buffer[0] = 0x68;
		for(int b = 10;b>=0;b=b-2){
			buffer[6-b/2] =  CalClass.HexString2Bytes(device.substring(b, b+2));	
		}
		buffer[7] =sendflag;	
		buffer[8] =ctrlmm;
		buffer[9] =funmm;
		buffer[10] =0x00;
		buffer[11] =0x00;
		// The length is fixed at one, which makes a 17-byte frame.
		buffer[12] =0x01;
		buffer[13] =0x00;
		buffer[14] =data;
		buffer[15] = CalClass.CheckSum(buffer, 15);		
		buffer[16] = 0x16;
		return buffer;		
	}
	/*
	 * 数组拼接
	 *  
	 */
	public static byte[] Datainitb(byte[] device,byte sendflag,byte ctrlmm,byte funmm,int len,byte[] data) {
		buffer[0] = 0x68;
		// Copies device[1] to device[6] unchanged, so device must already hold the address at its
		// frame offsets.
		for(int b = 1;b<7;b++){
			buffer[b] =  device[b];	
		}
		buffer[7] =sendflag;	
		buffer[8] =ctrlmm;
		buffer[9] =funmm;
		buffer[10] =0x00;
		buffer[11] =0x00;
		buffer[12] =(byte) (len&0xff);
		buffer[13] =(byte) ((len>>8)&0xff);
		for(int i = 0;i<len;i++){
			buffer[i+14] = data[i];
		}
		buffer[len+14] = CalClass.CheckSum(buffer, len + 14);
		buffer[len+15] = 0x16;
		return buffer;
		
	}
	/*
	 * 返回数组拼接
	 *  
	 */
	public static byte[] Dataerrb(byte[] device,byte sendflag,byte ctrlmm,byte funmm,byte data) {
		buffer[0] = 0x68;
		for(int b = 1;b<7;b++){
			buffer[b] =  device[b];	
		}
		buffer[7] =sendflag;	
		buffer[8] =ctrlmm;
		buffer[9] =funmm;
		buffer[10] =0x00;
		buffer[11] =0x00;
		buffer[12] =0x01;
		buffer[13] =0x00;
		buffer[14] =data;
		buffer[15] = CalClass.CheckSum(buffer, 15);		
		buffer[16] = 0x16;
		return buffer;		
	}
	
	/*
	 * 保存版本号
	 *  
	 */
	public static boolean saveverson(final FinalDb db,String rec, String device) {
		JSONObject jo;
		String oldver,newver;
		DeverClass dc;
		boolean tip = false;
		int id;		
		List<DeverClass> list = new ArrayList<DeverClass>();
		try {
			dc = new DeverClass();
			jo = new JSONObject(rec);

			newver = JsonClass.getString(jo,"newverson");
			oldver = JsonClass.getString(jo,"oldverson");
			// Stores nothing and returns false unless both versions are present and non-empty; a
			// JSON parse failure also returns false.
			if (newver != null && oldver != null && !newver.equals("") && !oldver.equals("")) {
				list.clear();
				// 转义双引号,避免拼接进查询条件
				list = db.findAllByWhere(DeverClass.class," device=\"" + String.valueOf(device).replace("\"", "\"\"") + "\"");
				if (list.isEmpty()) {// 无数据,插入新
					dc.setDevice(device);
					dc.setNewver(newver);
					dc.setOldver(oldver);
					dc.setContent(JsonClass.getString(jo,"content"));
					// A new device gets tip true only when its two versions differ.
					if (newver.equals(oldver)) {
						tip = false;
					} else {
						tip = true;
					}
					dc.setTip(tip);
					db.save(dc);
				} else {
					id = list.get(0).getId();
					// For a known device, tip is raised when the reported newver differs from the
					// stored one, such as stored V1.2 against reported V1.3. Otherwise it keeps
					// its stored value.
					if (!newver.equals(list.get(0).getNewver())) {
						tip = true;
					} else {
						tip = list.get(0).getTip();
					}
					dc.setId(id);
					dc.setNewver(newver);
					dc.setOldver(oldver);
					dc.setTip(tip);
					dc.setDevice(device);
					dc.setContent(JsonClass.getString(jo,"content"));
					db.update(dc);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tip;
	}

}
