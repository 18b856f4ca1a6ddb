/*
 * Shows the supply voltage and the two pump currents, each with its fault state, decoded from a
 * status frame passed to show. onCreateView binds the annotated views through
 * FinalActivity.initInjectedView. onActivityCreated then shows or hides the second pump's row from
 * the device type byte, as the control fragment does.
 */
package belrevan;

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

public class Pumperr extends Fragment {
	/**
	 * Scratch value reused first for pump A and then for pump B current, in tenths of an ampere.
	 */
	private int lastValue;
	private byte dat;
	@ViewInject(id = R.id.pump_errvolstate)
	TextView vstate;
	@ViewInject(id = R.id.pump_errvolvalue)
	TextView vvalue;
	@ViewInject(id = R.id.pump_erracurstate)
	TextView acstate;
	@ViewInject(id = R.id.pump_erracurvalue)
	TextView acvalue;
	@ViewInject(id = R.id.pump_errbcurstate)
	TextView bcstate;
	@ViewInject(id = R.id.pump_errbcurvalue)
	TextView bcvalue;
	@ViewInject(id = R.id.pump_rebcur)
	RelativeLayout reerr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewRoot = inflater.inflate(R.layout.pump_err, container, false);
		FinalActivity.initInjectedView(this, viewRoot);
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dat=CalClass.HexString2Bytes(MyApplication.getInstance()
				.getDevice().substring(2, 4));
		// Bit 0x02 wins when both bits are set; with neither bit set the layout default stays.
		if ((dat & 0x02) == 0x02) {// 双泵模式显示
			reerr.setVisibility(View.VISIBLE);
		} else if ((dat & 0x01) == 0x01) {//单泵模式隐藏
			reerr.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads bytes 14 to 22, so the frame needs at least 23 bytes. A value pair of 0xAA, 0xAA hides
	 * that value view, and a status code not listed keeps the previous text.
	 */
	public void show(byte[] statedata) {
		if(statedata[14]==0x11)	vstate.setText("欠压");
		else if(statedata[14]==0x22) vstate.setText("过压");
		else if(statedata[14]==0x00) vstate.setText("正常");
		if((statedata[15]==(byte)0xAA)&&(statedata[16]==(byte)0xAA)){
			vvalue.setVisibility(View.INVISIBLE);
		}else {
			vvalue.setVisibility(View.VISIBLE);
			// Byte 15 is the low byte and byte 16 the high byte: if chshow yields 220 and 0, the
			// text is 220V.
			vvalue.setText((CalClass.chshow(statedata[15])+((CalClass.chshow(statedata[16]) << 8) & 0xff00))+ "V");
		}
		
		
		// Computed before the 0xAA test, so it is unused when the value is hidden. If chshow
		// yields 0x34 and 0x01, the value is 0x134 = 308, shown as 30.8A.
		lastValue=CalClass.chshow(statedata[18])+((CalClass.chshow(statedata[19]) << 8) & 0xff00);
		if((statedata[18]==(byte)0xAA)&&(statedata[19]==(byte)0xAA)){
			acvalue.setVisibility(View.INVISIBLE);
		}else{
			acvalue.setVisibility(View.VISIBLE);
			// For codes 0x44, 0x55 and 0x66 the number is skipped, because the switch below writes
			// a three-digit pattern into the same view.
			if((statedata[17]==0x44)||(statedata[17]==0x55)||(statedata[17]==0x66)){//缺相
				
			}else acvalue.setText(lastValue / 10 + "." + lastValue % 10 + "A");
		}
		
		
		switch (statedata[17]) {
		case 0x00:
			acstate.setText("正常");
			break;
		case 0x11:
			acstate.setText("A空载");
			break;
		case 0x22:
			acstate.setText("A过载");
			break;
		case 0x33:
			acstate.setText("A堵转");
			break;
		case 0x44:
			acstate.setText("缺A相");
			acvalue.setText("011");
			break;
		case 0x55:
			acstate.setText("缺B相");
			acvalue.setText("101");
			break;
		case 0x66:
			acstate.setText("缺C相");
			acvalue.setText("110");
			break;
		default:
			break;
		}
	
		
		lastValue=CalClass.chshow(statedata[21])+((CalClass.chshow(statedata[22]) << 8) & 0xff00);
		if((statedata[21]==(byte)0xAA)&&(statedata[22]==(byte)0xAA)){
			bcvalue.setVisibility(View.INVISIBLE);
		}else {
			bcvalue.setVisibility(View.VISIBLE);
			if((statedata[20]==0x44)||(statedata[20]==0x55)||(statedata[20]==0x66)){//缺相
				
			}else bcvalue.setText(lastValue / 10 + "." + lastValue % 10 + "A");
		}
		
		// Same code table as byte 17, applied to status byte 20 and the pump B views.
		switch (statedata[20]) {
		case 0x00:
			bcstate.setText("正常");
			break;
		case 0x11:
			bcstate.setText("B空载");
			break;
		case 0x22:
			bcstate.setText("B过载");
			break;
		case 0x33:
			bcstate.setText("B堵转");
			break;
		case 0x44:
			bcstate.setText("缺A相");
			bcvalue.setText("011");
			break;
		case 0x55:
			bcstate.setText("缺B相");
			bcvalue.setText("101");
			break;
		case 0x66:
			bcstate.setText("缺C相");
			bcvalue.setText("110");
			break;
		default:
			break;
		}
	
	
	
	}

}
