/*
 * Fragment that shows the error state of a device from an int array passed to show(). The error
 * text view is filled from stateint[10]. Rows with extra voltage and current values appear only
 * for a known, nonzero error code. When the fragment is created, bit 0x20 of a byte taken from the
 * device string decides whether four of those rows may appear at all.
 */
package dalsavo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.MyApplication;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class Frqerr extends Fragment
{
	@ViewInject(id = R.id.frq_err1value)
	TextView e1;
	@ViewInject(id = R.id.frq_err2value)
	TextView e2;
	@ViewInject(id = R.id.frq_err3value)
	TextView e3;
	@ViewInject(id = R.id.frq_err4value)
	TextView e4;
	@ViewInject(id = R.id.frq_err5value)
	TextView e5;
	@ViewInject(id = R.id.frq_err6value)
	TextView e6;
	@ViewInject(id = R.id.frq_err7value)
	TextView e7;
	@ViewInject(id = R.id.re_err2)
	RelativeLayout re2;
	@ViewInject(id = R.id.re_err3)
	RelativeLayout re3;
	@ViewInject(id = R.id.re_err4)
	RelativeLayout re4;
	@ViewInject(id = R.id.re_err5)
	RelativeLayout re5;
	@ViewInject(id = R.id.re_err6)
	RelativeLayout re6;
	@ViewInject(id = R.id.re_err7)
	RelativeLayout re7;
	/**
	 * Holds one byte parsed from characters 2 and 3 of the device hex string.
	 */
	private byte device;
	/**
	 * Always 0 or 1 after onActivityCreated, because the two branches cover both results of the
	 * bit test.
	 */
	private int isshow=0;
	/**
	 * Set when the error code is not one of the listed values, which hides every detail row.
	 */
	private boolean xin;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.frq_fragerr, container, false);
		FinalActivity.initInjectedView(this,viewRoot);
		return viewRoot;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// For example, if those two characters parse to 0x3A, then 0x3A & 0x20 = 0x20 and isshow
		// becomes 1.
		device=CalClass.HexString2Bytes(MyApplication.getInstance().getDevice().substring(2,4));
    	if((device&0x20)==0x20){
    		isshow=1;
    	}else if((device&0x20)==0x00){
    		isshow=0;
    	}
	}
	/**
	 * stateint must have at least 17 entries: index 10 is the error code, 11–13 are shown as volts
	 * and 14–16 as amps.
	 */
	public void show(int stateint[]){
		xin=false;
		////////////////////////////error显示///////////////////////////
		switch(stateint[10]){
		case 0x0000:e1.setText("无");break;
		case 0x0001:e1.setText("IPM出错");break;
		case 0x0002:e1.setText("IPM高温");break;
		case 0x0004:e1.setText("缺相");break;
		case 0x0008:e1.setText("三相不平衡");break;
		case 0x0010:e1.setText("堵转");break;
		case 0x0020:e1.setText("过载");break;
		case 0x0040:e1.setText("空载（缺水）");break;
		case 0x0080:e1.setText("无负载");break;
		case 0x0100:e1.setText("过压");break;
		case 0x0200:e1.setText("欠压");break;
		default :e1.setText("未定义");xin=true;break;
		}
		// Each row needs a value other than 0xFFFF, a nonzero code and a known code. Rows 2 and 5
		// ignore isshow; rows 3, 4, 6 and 7 also need isshow.
		if((stateint[11]!=0xFFFF)&&(stateint[10]!=0)&&(xin==false)){
			re2.setVisibility(View.VISIBLE);
			e2.setText(stateint[11]+"V");
		}else{
			re2.setVisibility(View.GONE);
		}
		if((stateint[12]!=0xFFFF)&&(stateint[10]!=0)&&(isshow!=0)&&(xin==false)){
			re3.setVisibility(View.VISIBLE);
			e3.setText(stateint[12]+"V");
		}else{
			re3.setVisibility(View.GONE);
		}
		if((stateint[13]!=0xFFFF)&&(stateint[10]!=0)&&(isshow!=0)&&(xin==false)){
			re4.setVisibility(View.VISIBLE);
			e4.setText(stateint[13]+"V");
		}else{
			re4.setVisibility(View.GONE);
		}
		if((stateint[14]!=0xFFFF)&&(stateint[10]!=0)&&(xin==false)){
			re5.setVisibility(View.VISIBLE);
			// Currents are in tenths of an ampere: 123 is shown as "12.3A".
			e5.setText(stateint[14]/10+"."+stateint[14]%10+"A");
		}else{
			re5.setVisibility(View.GONE);
		}
		if((stateint[15]!=0xFFFF)&&(stateint[10]!=0)&&(isshow!=0)&&(xin==false)){
			re6.setVisibility(View.VISIBLE);
			e6.setText(stateint[15]/10+"."+stateint[15]%10+"A");
		}else{
			re6.setVisibility(View.GONE);
		}
		if((stateint[16]!=0xFFFF)&&(stateint[10]!=0)&&(isshow!=0)&&(xin==false)){
			re7.setVisibility(View.VISIBLE);
			e7.setText(stateint[16]/10+"."+stateint[16]%10+"A");
		}else{
			re7.setVisibility(View.GONE);
		}
	}
}
