/*
 * Turns rows of raw sensor bytes into one float series, and sets the chart labels that go with it:
 * title, unit, number of y-axis labels and y maximum. One lazily created instance holds both the
 * labels and a fixed 21600-slot output buffer. setdata chooses a protocol with leixing and a
 * sensor with hisflag. It sets the four label fields, then rebuilds each row's value from fixed
 * byte columns through CalClass.chshow, often as a little-endian word scaled by 10 or 100. Callers
 * should read getTitle, getDanwei, getYlabel and getYmax after setdata, because each call
 * overwrites them.
 */
package tordavik;

import commonclass.CalClass;

public class HisHandle {
	/**
	 * Loop counter shared by every decode loop in setdata; once a loop finishes it equals
	 * datasize.
	 */
	private int index;
	private String title;
	private String danwei;//传感器测量单位
	/**
	 * Every setdata call returns this same array, so an array a caller already holds changes on
	 * the next call. Only slots 0 to datasize-1 are rewritten and later slots keep older values; a
	 * datasize above 21600 throws ArrayIndexOutOfBoundsException.
	 */
	private float[] data_value = new float[21600];
	private int ylabel;//y坐标个数
	private double ymax;//每个传感器y的最大值
	/**
	 * Created on the first getInstance call and reused afterwards, so all callers share the labels
	 * and the buffer.
	 */
	private static HisHandle instance = null;
	public static HisHandle getInstance() {
		if (instance == null) {
			instance = new HisHandle();
		}
		return instance;
	}
	private HisHandle(){}
	
	/*更新标题*/
	public void setTitle(String str){
		this.title = str;
	}
	/*更新单位*/
	public void setDanwei(String str){
		this.danwei = str;
	}
	/*y坐标个数*/
	public void setYlabel(int larber){
		this.ylabel = larber;
	}
	public void setYmax(double max){
		this.ymax = max;
	}
	public String getTitle(){
		return this.title;
	}
	public String getDanwei(){
		return this.danwei;
	}
	public int getYlabel(){
		return this.ylabel;
	}
	public double getYmax(){
		return this.ymax;
	}
	/*更新的数据*
	 * 参数说明：
	 * hisflag:被选中的传感器编号
	 * leixing:数据应该按哪种协议解析
	 * datasize:数据的大小
	 * data:原数组
	 * 解析处理后，返回FLOAT数组*/
	public float[] setdata(int hisflag,int leixing,int datasize,byte[][] data){
		if(leixing == 1){
			switch (hisflag) {
				case 1:
					setTitle("频率");
					setDanwei("/Hz");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						// Frequency uses the single byte at column 1, unscaled.
						data_value[index] = CalClass.chshow(data[index][1]);
					}
				break;
				case 2:
					setTitle("电压a");
					setDanwei("/V");
					setYlabel(10);
					setYmax(800);
					for(index=0;index<datasize;index++){
						// Little-endian word: column 2 is the low byte, and column 3 is shifted 8
						// and masked into bits 8 to 15. If chshow gives 0x20 and 0x01, the value
						// is 0x0120 = 288 V.
						data_value[index] = 
							    CalClass.chshow(data[index][2])  +
				     ((CalClass.chshow(data[index][3]) << 8)  & 0xFF00);
					}
				break;
				case 3:
					setTitle("电压b");
					setDanwei("/V");
					setYlabel(10);
					setYmax(800);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    CalClass.chshow(data[index][4])  +
				     ((CalClass.chshow(data[index][5]) << 8)  & 0xFF00);
					}
				break;
				case 4:
					setTitle("电压c");
					setDanwei("/V");
					setYlabel(10);
					setYmax(800);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    CalClass.chshow(data[index][6])  +
				     ((CalClass.chshow(data[index][7]) << 8)  & 0xFF00);
					}
				break;
				case 5:
					setTitle("电流a");
					setDanwei("/A");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						// Same word assembly as voltage, then divided by 10 for one decimal place:
						// chshow values 0xF4 and 0x01 give 500, which becomes 50.0 A.
						data_value[index] = 
							    (CalClass.chshow(data[index][8])  +
				     ((CalClass.chshow(data[index][9]) << 8)  & 0xFF00))/10.0F;
					}
				break;
				case 6:
					setTitle("电流b");
					setDanwei("/A");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    (CalClass.chshow(data[index][10])  +
				     ((CalClass.chshow(data[index][11]) << 8)  & 0xFF00))/10.0F;
					}
				break;
				case 7:
					setTitle("电流c");
					setDanwei("/A");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    (CalClass.chshow(data[index][12])  +
				     ((CalClass.chshow(data[index][13]) << 8)  & 0xFF00))/10.0F;
					}
				break;
				case 8:
					setTitle("压力");
					setDanwei("/Bar");
					setYlabel(10);
					setYmax(30);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    CalClass.chshow(data[index][14])/10.0F;
					}
				break;
				case 9:
					setTitle("流量");
					setDanwei("/(L/min)");
					setYlabel(10);
					setYmax(1000);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    CalClass.chshow(data[index][15])  +
				     ((CalClass.chshow(data[index][16]) << 8)  & 0xFF00);
					}
				break;
				default:
				break;
			}
		}else if(leixing == 2){
			switch (hisflag) {
				case 1:
					setTitle("动态电压");
					setDanwei("/V");
					setYlabel(10);
					setYmax(800);
					for(index=0;index<datasize;index++){
						// 32-bit little-endian value from columns 2 to 5, each byte masked into
						// its own position of the int before it becomes a float.
						data_value[index] = 
							    CalClass.chshow(data[index][2])  +
				     ((CalClass.chshow(data[index][3]) << 8)  & 0xFF00)+
				     ((CalClass.chshow(data[index][4]) << 16) & 0xFF0000)+
				     ((CalClass.chshow(data[index][5]) << 24) & 0xFF000000);
					}
				break;
				case 2:
					setTitle("动态电流");
					setDanwei("/A");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    (CalClass.chshow(data[index][6])  +
				     ((CalClass.chshow(data[index][7]) << 8)  & 0xFF00)+
				     ((CalClass.chshow(data[index][8]) << 16) & 0xFF0000)+
				     ((CalClass.chshow(data[index][9]) << 24) & 0xFF000000))/10.0F;
					}
				break;
				case 3:
					setTitle("压力");
					setDanwei("/Bar");
					setYlabel(10);
					setYmax(20);
					for(index=0;index<datasize;index++){
						// A raw word of 1111 gives 111.1, which is replaced by 20.0, the same
						// value as this branch's ymax. The float is compared with the double 111.1
						// within a tolerance because the float quotient is not exactly equal to
						// it.
						data_value[index] = (CalClass.chshow(data[index][10]) +
							     ((CalClass.chshow(data[index][11]) << 8)  & 0xFF00))/10.0F;
							if(Math.abs(data_value[index]-111.1)<0.0001){
								data_value[index]= (float) 20.0;
							}	     
					}
				break;
				case 4:
					setTitle("温度");
					setDanwei("/°C");
					setYlabel(10);
					setYmax(200);
					for(index=0;index<datasize;index++){
						data_value[index] = CalClass.chshow(data[index][12]) +
				     ((CalClass.chshow(data[index][13]) << 8)  & 0xFF00);
						// A raw temperature of exactly 222 is replaced by 200.0, this branch's
						// ymax.
						if(Math.abs(data_value[index]-222.0F)<0.0001){
							data_value[index]= 200.0F;
						}
					}
				break;
				default:
				break;
			}
		}else if(leixing == 3){
			switch (hisflag) {
				case 1:
					setTitle("电压");
					setDanwei("/V");
					setYlabel(10);
					setYmax(1000);
					for(index=0;index<datasize;index++){
						// Protocol 3 starts reading at column 0, with voltage, current and
						// temperature in consecutive column pairs.
						data_value[index] =
							    CalClass.chshow(data[index][0])  +
				     ((CalClass.chshow(data[index][1]) << 8)  & 0xFF00);
					}
				break;
				case 2:
					setTitle("电流");
					setDanwei("/A");
					setYlabel(10);
					setYmax(100);
					for(index=0;index<datasize;index++){
						data_value[index] = (float)
								(CalClass.chshow(data[index][2])  +
				     ((CalClass.chshow(data[index][3]) << 8)  & 0xFF00))/10.0f;
					}
				break;
				case 3:
					setTitle("温度");
					setDanwei("/°C");
					setYlabel(10);
					setYmax(200);
					for(index=0;index<datasize;index++){
						data_value[index] = 
							    CalClass.chshow(data[index][4])  +
				     ((CalClass.chshow(data[index][5]) << 8)  & 0xFF00);
					}
				break;
				default:
				break;
			}
		}else if(leixing == 4){
		}else if(leixing == 5){
			setTitle("浓度");
			setDanwei("mg/L");
			setYlabel(10);
			setYmax(20);
			// Protocol 5 ignores hisflag and always decodes concentration from columns 0 and 1
			// divided by 100: a raw word of 850 gives 8.5 mg/L.
			for(index=0;index<datasize;index++){
				data_value[index] = (CalClass.chshow(data[index][0])  +
			     ((CalClass.chshow(data[index][1]) << 8)  & 0xFF00))/100.0F;
			}
		}else if(leixing == 6){
			switch (hisflag) {
				case 1:
					setTitle("浓度一");
					setDanwei("mg/L");
					setYlabel(10);
					setYmax(20);
					// Protocol 6 alternates concentration (divided by 100) and saturation
					// (unscaled) across column pairs 0–1, 2–3, 4–5 and 6–7.
					for(index=0;index<datasize;index++){
						data_value[index] = (float)
							    (CalClass.chshow(data[index][0])  +
					     ((CalClass.chshow(data[index][1]) << 8)  & 0xFF00))/100.0F;
					}
				break;
				case 2:
					setTitle("饱和度一");
					setDanwei("%");
					setYlabel(10);
					setYmax(200);
					for(index=0;index<datasize;index++){
						data_value[index] = (float) 
							    CalClass.chshow(data[index][2])  +
					     ((CalClass.chshow(data[index][3]) << 8)  & 0xFF00);
					}
				break;
				case 3:
					setTitle("浓度二");
					setDanwei("mg/L");
					setYlabel(10);
					setYmax(20);
					for(index=0;index<datasize;index++){
						data_value[index] = (float) 
							    (CalClass.chshow(data[index][4])  +
					     ((CalClass.chshow(data[index][5]) << 8)  & 0xFF00))/100.0F;
					}
				break;
				case 4:
					setTitle("饱和度二");
					setDanwei("%");
					setYlabel(10);
					setYmax(200);
					for(index=0;index<datasize;index++){
						data_value[index] = (float) 
								CalClass.chshow(data[index][6])  +
					     ((CalClass.chshow(data[index][7]) << 8)  & 0xFF00);
					}
				break;
				default:
				break;
			}
		}
		return data_value;
	} 
}
