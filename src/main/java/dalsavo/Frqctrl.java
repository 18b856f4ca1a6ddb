/*
 * Fragment with one toggle and two image buttons that send control commands to the current device.
 * Clicks flow through the same chain: check the control permit and the user link, reject clicks
 * that come too soon after the last send, write a byte into ctrldata, frame it with
 * CalClass.Datainit, hand the frame to SendThread, then report the new payload to the host
 * activity through PubInterface.transport. The clicktime and pressenable fields form a rate
 * limiter shared by all three buttons. show() lets incoming data set the toggle and replaces the
 * payload array.
 */
package dalsavo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import dialog.TextDialog;

import service.UserService;

public class Frqctrl extends Fragment implements View.OnClickListener{
	PubInterface inter;
	private ToggleButton tButton;
	private ImageButton iButton,zdButton;
	/**
	 * Control payload, of which only the first datanum bytes are framed. Byte 0 holds the toggle
	 * state (-86 checked, 85 unchecked, as show() reads it), and bytes 2 and 3 are written by the
	 * two confirmed dialog actions. After show() this is the caller's array itself, so writes here
	 * also change it.
	 */
	private byte[] ctrldata=new byte[256];
    private byte[] buffer=new byte[256];
	/**
	 * With datanum 4, each send passes datanum+16 = 20 as the frame length to ctrlthread.
	 */
	private int datanum=4;
	/**
	 * Time in milliseconds of the last send, which CalClass.timeover checks; it is only consulted
	 * once pressenable is true.
	 */
	private long clicktime;
    /**
     * False until a command has actually been sent, so the first click after a reset is never
     * rejected.
     */
    private boolean pressenable;
	@Override
    public void onAttach(Activity activity)	{
        // The host activity must implement PubInterface, or this cast throws ClassCastException.
        inter=(PubInterface)activity;
        super.onAttach(activity);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frq_fragctrl, container, false);
	}
    /**
     * Lets the host reset the limiter; initpress alone is enough to let the next click through,
     * because a click is rejected only while pressenable is true.
     */
    public void inittime(){
		clicktime=0;
	}
	public void initpress(){
		pressenable=false;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tButton=(ToggleButton)getView().findViewById(R.id.frq_ctrltb);
	    iButton=(ImageButton)getView().findViewById(R.id.frq_ctrliibtn);
		zdButton=(ImageButton)getView().findViewById(R.id.frq_ctrlzdbtn);
		tButton.setOnClickListener(this);
		iButton.setOnClickListener(this);
		zdButton.setOnClickListener(this);
        // The limiter is reset whenever the view is created again, so a new view accepts its first
        // command.
        pressenable=false;
        clicktime=0;
	}
	/**
	 * Byte 0 values other than -86 and 85 leave the toggle as it is.
	 */
	public void show(byte[] data){
		ctrldata=data;
		if(ctrldata[0]==-86){
			tButton.setChecked(true);
		}else if(ctrldata[0]==85){
			tButton.setChecked(false);
		}
	}
	@Override
	public void onClick(View v) {
		// A permit value of 2 blocks all three buttons; any other value allows them.
		if(MyApplication.getInstance().getCtrlpermit()!=2){
			switch (v.getId()) {
			case R.id.frq_ctrltb:
				// isChecked already shows the state after the click, so this branch means the user
				// turned it on. Every rejection path puts the toggle back, so it keeps showing the
				// last state that was sent.
				if(tButton.isChecked()){
					if(UserService.userlink){
                        // The click is rejected only when a send has happened and
                        // CalClass.timeover(clicktime) is false.
                        if(((!CalClass.timeover(clicktime)&&(pressenable==true)))){
                            Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                            tButton.setChecked(false);
                            break;
                        }
						ctrldata[0]=-86;
						// Byte 0 is written before Datainit reads ctrldata, so the frame carries
						// the new state.
						buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);
						SendThread.getInstance().ctrlthread(buffer,datanum+16,2);
						inter.transport(0,ctrldata);
                        // The limiter is armed only after a real send, not on rejected clicks.
                        pressenable=true;
                        clicktime=System.currentTimeMillis();
					}else{
						tButton.setChecked(false);
					}
				}else{
					if(UserService.userlink){
                        if(((!CalClass.timeover(clicktime)&&(pressenable==true)))){
                            Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                            tButton.setChecked(true);
                            break;
                        }
						ctrldata[0]=85;
						buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);
						SendThread.getInstance().ctrlthread(buffer,datanum+16,2);
						inter.transport(0,ctrldata);
                        pressenable=true;
                        clicktime=System.currentTimeMillis();
					}else{
						tButton.setChecked(true);
					}
				}
				break;
			case R.id.frq_ctrlzdbtn:
				// Without a user link this button does nothing, not even a message.
				if(UserService.userlink){
					if(((!CalClass.timeover(clicktime)&&(pressenable==true)))){
                        Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                        // An image button click does not change the toggle; this restores it from
                        // byte 0 so it matches the stored state.
                        tButton.setChecked(ctrldata[0]==-86);
                        break;
                    }
					// The toast asks for confirmation ("really run the setting?"). The limiter is
					// checked before the dialog opens and armed only when the positive button is
					// pressed, so cancelling sends nothing.
					final TextDialog dialog = new TextDialog(getActivity());
					dialog.setText("提示", "确实要进行整定吗？");
			      	dialog.setOnPositiveListener("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The whole four-byte payload is resent, so the current toggle byte
							// goes out again together with byte 2.
							ctrldata[2]=-86;
							buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);
							SendThread.getInstance().ctrlthread(buffer,datanum+16,2);
							inter.transport(0,ctrldata);
							pressenable=true;
                            clicktime=System.currentTimeMillis();
							dialog.dismiss();
						}
					});
			      	dialog.setOnNegativeListener("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			      	dialog.show();
				}
				break;
			case R.id.frq_ctrliibtn:
				if(UserService.userlink){
					if(((!CalClass.timeover(clicktime)&&(pressenable==true)))){
                        Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                        tButton.setChecked(ctrldata[0]==-86);
                        break;
                    }
					final TextDialog dialog = new TextDialog(getActivity());
					// The prompt asks for confirmation of a fault reset and warns that the device
					// will not respond if there is no fault; confirming sets byte 3 to 1.
					dialog.setText("提示", "确实要进行故障复位吗？若没有故障时按下此键，设备将不响应操作！");
			      	dialog.setOnPositiveListener("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ctrldata[3]=1;
							buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);
							SendThread.getInstance().ctrlthread(buffer,datanum+16,2);
							inter.transport(0,ctrldata);
                            pressenable=true;
                            clicktime=System.currentTimeMillis();
							dialog.dismiss();
						}
					});
			      	dialog.setOnNegativeListener("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			      	dialog.show();
				}
				break;
			}
		}else{
			// The message says the phone cannot control the device and settings must be made
			// through the web side.
			Toast.makeText(getActivity(), "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
			// The click has already flipped a toggle; nothing is sent, so it goes back.
			if (v instanceof ToggleButton) ((ToggleButton) v).toggle();
		}
	}
}
