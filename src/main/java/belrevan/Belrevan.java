/*
 * Shows a pump controller's modes and manual pump states and lets the user change them, sending
 * each change as a six-byte control block. The host activity calls show with the latest control
 * bytes. These are kept in ctrldata and drive the three mode labels and the two pump toggles. A
 * click edits one byte of that same array, builds a frame with CalClass.Datainit, queues it on
 * SendThread, then hands the array back to the activity through PubInterface.transport. A throttle
 * shared by all controls, made of pressenable and clicktime, blocks a new send until
 * CalClass.timeover allows it.
 */
package belrevan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import dialog.FourlistDialog;
import dialog.TextDialog;

import service.UserService;

public class Belrevan extends Fragment implements OnClickListener {
	/**
	 * Control block in send order: byte 0 is the control mode, byte 1 the run mode, byte 2 the
	 * level/pressure mode. Bytes 3 and 4 back atButton and btButton (0 off, 0x11 on), and byte 5
	 * is written with 0xAA by the zdButton confirm.
	 */
	private byte[] ctrldata = new byte[256];
	private RelativeLayout rermode, recmode, repmode, rebctrl;
	private TextView rmode, cmode, pmode;
	private ToggleButton atButton, btButton;
	private ImageButton zdButton;
	/**
	 * Time of the last accepted send from System.currentTimeMillis, handed to CalClass.timeover to
	 * decide whether the next send may go out.
	 */
	private long clicktime;
	private byte[] buffer = new byte[256];
	PubInterface inter;
	/**
	 * False until the first send, so the first action is never throttled; each accepted send sets
	 * it true.
	 */
	private boolean pressenable;
	private byte dat;
    
    //动态界面生成
   	private byte []par={0,1,2,3};	
   	private String []cmodetext={"自动","手动","压力","定时"};
   	private String[] rmodetext={"A主B备","B主A备","双泵轮换","双泵同启"};
    private String[] pmodetext={"双液位控制","下液位/上压力控制","定液位排污","定液位供水"};
   	/**
   	 * Number of control bytes framed per send; the length given to SendThread is 16 plus this, so
   	 * 22.
   	 */
   	private int datanum=6;//字节数
    
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement PubInterface or this cast throws ClassCastException;
		// inter receives the array after every send.
		inter=(PubInterface)activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pump_ctrl, container, false);
	}
	
	/**
	 * Resets the stored time only; the throttle also passes whenever pressenable is false, so
	 * initpress alone lets the next action through.
	 */
	public void inittime() {
		clicktime = 0;
	}
	
	public void initpress() {
		pressenable = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rmode =(TextView) getView().findViewById(R.id.pump_rmode);
		cmode =(TextView) getView().findViewById(R.id.pump_cmode);
		pmode=(TextView) getView().findViewById(R.id.pump_pmode);
		rermode=(RelativeLayout) getView().findViewById(R.id.pump_rermode);
		recmode=(RelativeLayout) getView().findViewById(R.id.pump_recmode);
		repmode=(RelativeLayout) getView().findViewById(R.id.pump_repmode);
		rebctrl=(RelativeLayout) getView().findViewById(R.id.pump_rebctrl);
		atButton=(ToggleButton) getView().findViewById(R.id.pump_ctrlatb);
		btButton=(ToggleButton) getView().findViewById(R.id.pump_ctrlbtb);
		zdButton=(ImageButton) getView().findViewById(R.id.pump_zdingbtn);
		
		atButton.setOnClickListener(this);
		btButton.setOnClickListener(this);
		zdButton.setOnClickListener(this);
		rermode.setOnClickListener(this);
		recmode.setOnClickListener(this);
		repmode.setOnClickListener(this);
		
		pressenable = false;
		clicktime = 0;
		// Device type taken from characters 2 and 3 of the device string through HexString2Bytes;
		// the string must be at least four characters long or substring throws.
		dat=CalClass.HexString2Bytes(MyApplication.getInstance()
				.getDevice().substring(2, 4));
		// Bit 0x02 is tested first, so a type with both bits set shows the dual-pump rows; with
		// neither bit set the layout's own visibility stays.
		if ((dat & 0x02) == 0x02) {// 双泵模式显示
			rermode.setVisibility(View.VISIBLE);
			rebctrl.setVisibility(View.VISIBLE);
		} else if ((dat & 0x01) == 0x01) {//单泵模式隐藏
			rermode.setVisibility(View.GONE);
			rebctrl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps a reference to the caller's array rather than a copy, so later click edits write into
	 * that array. Mode bytes outside 0 to 3, and toggle bytes other than 0 or 0x11, leave the
	 * current display as it was.
	 */
	public void show(byte []data) {
		ctrldata=data;
		switch (ctrldata[0]) {
		case 0:
			cmode.setText(cmodetext[0]);
			break;

		case 1:
			cmode.setText(cmodetext[1]);
			break;

		case 2:
			cmode.setText(cmodetext[2]);
			break;
		case 3:
			cmode.setText(cmodetext[3]);
			break;
		default:
			break;
		}
		   
		switch (ctrldata[1]) {
		  case 0:
			  rmode.setText(rmodetext[0]);
			  break;
		  case 1:
			  rmode.setText(rmodetext[1]);
			  break;
		  case 2:
			  rmode.setText(rmodetext[2]);
			  break;
		  case 3:
			  rmode.setText(rmodetext[3]);
			  break;
		default:
			break;
		   }
		 
		switch (ctrldata[2]) {
		  case 0:
			  pmode.setText(pmodetext[0]);
			  break;
		  case 1:
			  pmode.setText(pmodetext[1]);
			  break;
		  case 2:
			  pmode.setText(pmodetext[2]);
			  break;
		  case 3:
			  pmode.setText(pmodetext[3]);
			  break;
		default:
			break;
		   }
		// setChecked fires no click listener, so syncing the toggles here never triggers a send.
		if(ctrldata[3]==0) atButton.setChecked(false);
		else if(ctrldata[3]==0x11) atButton.setChecked(true);
	    if(ctrldata[4]==0) btButton.setChecked(false);
	    else if(ctrldata[4]==0x11) btButton.setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
		// A permit value of 2 blocks every control and only shows a toast.
		if(MyApplication.getInstance().getCtrlpermit()!=2){
			switch (v.getId()) {
			case R.id.pump_rermode:
				// Offline clicks on the mode rows open nothing.
				if(UserService.userlink){//在线操作			
					final FourlistDialog dialog=new FourlistDialog(getActivity());
					dialog.setinit("运行模式", rmodetext, par);
					// Preselects the current run mode byte in the dialog.
					dialog.sendradio(ctrldata[1]);
					dialog.setOnPositiveListener("确认", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The throttle is checked when the user confirms, not when the dialog
							// opens; a rejected confirm still dismisses the dialog and leaves
							// ctrldata unchanged.
							if(CalClass.timeover(clicktime)||(!pressenable)){
								// Only byte 1 changes; the other bytes go out with their last
								// values, so each send carries the whole block.
								ctrldata[1]=dialog.getradio();
								buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
								SendThread.getInstance().ctrlthread(buffer,16+datanum,2);	
								// The activity gets the edited array only after the frame has been
								// queued.
								inter.transport(0, ctrldata);
								pressenable = true;
								clicktime = System.currentTimeMillis();		
							}else{
								Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。",
										Toast.LENGTH_SHORT).show();				
							}
							dialog.dismiss();
						}
					});
					
					dialog.setOnNegativeListener("取消", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
			    }
		    	break;
		    case R.id.pump_recmode:
		    	if(UserService.userlink){//在线操作		 
					final FourlistDialog dialog=new FourlistDialog(getActivity());
					dialog.setinit("控制模式", cmodetext, par);
					// Preselects the current control mode, byte 0, which also gates the manual
					// pump toggles below.
					dialog.sendradio(ctrldata[0]);
					dialog.setOnPositiveListener("确认", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(CalClass.timeover(clicktime)||(!pressenable)){
								ctrldata[0] = dialog.getradio();
								buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
								SendThread.getInstance().ctrlthread(buffer,16+datanum,2);
								inter.transport(0, ctrldata);
								pressenable = true;
								clicktime = System.currentTimeMillis();		
							}else{
								Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。",
										Toast.LENGTH_SHORT).show();				
							}
							dialog.dismiss();
						}
					});
					
					dialog.setOnNegativeListener("取消", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
			    }
		    	break;
		    case R.id.pump_repmode:
		    	if(UserService.userlink){//在线操作
		    		final FourlistDialog dialog=new FourlistDialog(getActivity());
					dialog.setinit("液位/压力模式",pmodetext ,par);
					// Preselects the current level/pressure mode, byte 2.
					dialog.sendradio(ctrldata[2]);
					dialog.setOnPositiveListener("确认", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (CalClass.timeover(clicktime)||(!pressenable)) {
								ctrldata[2] = dialog.getradio();
								buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
								SendThread.getInstance().ctrlthread(buffer,16+datanum,2);
								inter.transport(0, ctrldata);
								pressenable = true;
								clicktime = System.currentTimeMillis();		
							}else{
	         			    	Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();				
	         			    }
							dialog.dismiss();
						}
					});
					dialog.setOnNegativeListener("取消", new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
         	 
			}
			break;
			case R.id.pump_ctrlatb:
				// The toggle has already flipped when onClick runs, so isChecked is the state
				// being requested; every rejected path flips it back.
				if(atButton.isChecked()){//手动开启
					if(UserService.userlink){//在线操作
						// Manual start and stop are allowed only while control mode byte 0 is 1;
						// otherwise the toggle reverts and a toast asks for that mode first.
						if(ctrldata[0]==1){
						  if(CalClass.timeover(clicktime)||(!pressenable)) {//非频繁操作
							 // 0x11 is the same on value that show maps to a checked toggle.
							 ctrldata[3]=0x11;
							 buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
							 SendThread.getInstance().ctrlthread(buffer,16+datanum,2);
							 inter.transport(0, ctrldata);
							 pressenable = true;
							 clicktime = System.currentTimeMillis();
						  }else{
				         	Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();	
				            atButton.setChecked(false);//按钮复位	
				            }
				        }else{
				        	atButton.setChecked(false);//按钮复位
				        	Toast.makeText(getActivity(), "请先设置为手动模式", Toast.LENGTH_SHORT).show();
				        }
					  
					}else{
						// Offline the toggle is reverted silently, with no toast.
						atButton.setChecked(false);//按钮复位
					}			
				}else {//手动关闭
					if(UserService.userlink){//在线操作
						if(ctrldata[0]==1){
						if(CalClass.timeover(clicktime)||(!pressenable)) {//非频繁操作
							ctrldata[3]=0x00;
							buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
							 SendThread.getInstance().ctrlthread(buffer,16+datanum,2);
							 inter.transport(0, ctrldata);
							 pressenable = true;
							 clicktime = System.currentTimeMillis();
						}else{
				         	Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();	
				            atButton.setChecked(true);//按钮复位	
				            }
				        }else{
				        	atButton.setChecked(true);//按钮复位
				        	Toast.makeText(getActivity(), "请先设置为手动模式", Toast.LENGTH_SHORT).show();
				        }
					  
					}else{
						atButton.setChecked(true);//按钮复位
				     }
			    }
				
				break;
			case R.id.pump_ctrlbtb:
				// Same flow as atButton, writing byte 4 instead of byte 3.
				if(btButton.isChecked()){//手动开启
					if(UserService.userlink){//在线操作
						if(ctrldata[0]==1){
						  if(CalClass.timeover(clicktime)||(!pressenable)) {//非频繁操作
							 ctrldata[4]=0x11;
							 buffer=CalClass.Datainit(MyApplication.getInstance()
									.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
							 SendThread.getInstance().ctrlthread(buffer,16+datanum,2);	
							 inter.transport(0, ctrldata);
							 pressenable = true;
							 clicktime = System.currentTimeMillis();
						  }else{
				         	Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();	
				            btButton.setChecked(false);//按钮复位	
				            }
				        }else{
				        	btButton.setChecked(false);//按钮复位
				        	Toast.makeText(getActivity(), "请先设置为手动模式", Toast.LENGTH_SHORT).show();
				        }
					  
					}else{
						btButton.setChecked(false);//按钮复位
					}			
				}else {//手动关闭
					if(UserService.userlink){//在线操作
						if(ctrldata[0]==1){
						if(CalClass.timeover(clicktime)||(!pressenable)) {//非频繁操作
							ctrldata[4]=0x00;
							buffer=CalClass.Datainit(MyApplication.getInstance()
									.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
							 SendThread.getInstance().ctrlthread(buffer,16+datanum,2);	
							 inter.transport(0, ctrldata);
							 pressenable = true;
							 clicktime = System.currentTimeMillis();
						}else{
				         	Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();	
				            btButton.setChecked(true);//按钮复位	
				            }
				        }else{
				        	btButton.setChecked(true);//按钮复位
				        	Toast.makeText(getActivity(), "请先设置为手动模式", Toast.LENGTH_SHORT).show();
				        }
					  
					}else{
						btButton.setChecked(true);//按钮复位
				     }
			    }
				break;
			case R.id.pump_zdingbtn:
				if(UserService.userlink){//在线操作
					// Here the throttle is checked before the confirmation dialog opens, so a
					// confirm pressed later sends with no second check.
					if(CalClass.timeover(clicktime)||(!pressenable)) {//非频繁操作
						final TextDialog dialog=new TextDialog(getActivity());				
						dialog.setText("提示", "确实要整定吗？");
						dialog.setOnPositiveListener("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Byte 5 stays 0xAA afterwards, so later sends from this fragment
								// carry it too until show supplies a new array.
								ctrldata[5]=(byte)0xAA;
								buffer=CalClass.Datainit(MyApplication.getInstance()
										.getDevice(), (byte)0x61, (byte)0x04, (byte)0x03, datanum, ctrldata);		
								SendThread.getInstance().ctrlthread(buffer,16+datanum,2);	
								inter.transport(0, ctrldata);
								pressenable = true;
								clicktime = System.currentTimeMillis();
								dialog.dismiss();
							}
						});
						dialog.setOnNegativeListener("取消", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}else{				
						Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();			
			         }
				}
				break;
			default:
				break;
			}
		}else{
			// This branch shows the toast for every view, including the mode rows and zdButton.
			Toast.makeText(getActivity(), "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
			// The click has already flipped a toggle; nothing is sent, so it goes back.
			if (v instanceof ToggleButton) ((ToggleButton) v).toggle();
		}
			
	}

}
