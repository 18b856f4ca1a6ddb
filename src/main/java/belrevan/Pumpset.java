/*
 * Shows and edits the settings of a pump controller: a 39-byte block held as 18 two-byte values,
 * an on/off byte and a read-only maximum current. Incoming bytes go through show() into the text
 * views. Tapping a row opens an edit dialog bound to the shared setdata array. Closing most
 * dialogs runs onDismiss, which checks the values against each other and sets parstate. The OK
 * button then either frames and sends setdata, or refuses and rolls it back to the snapshot kept
 * by savehis.
 */
package belrevan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DialogClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import dialog.OneditDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import service.UserService;

/**
 * Fragment for the pump settings screen; it also listens for edit-dialog dismissals so it can
 * cross-check related limits once a value changes.
 */
public class Pumpset extends Fragment implements DialogInterface.OnDismissListener {

	/**
	 * FinalActivity.initInjectedView fills these fields from the inflated layout, and every entry
	 * with a click attribute sends its taps to btnClick, which tells them apart by view id.
	 */
	@ViewInject(id = R.id.pump_timevalue)
	TextView statime;
	@ViewInject(click = "btnClick", id = R.id.pump_retime)
	RelativeLayout re_statime;
	@ViewInject(click = "btnClick", id = R.id.pump_setcancel)
	ImageButton cancel;
	@ViewInject(click = "btnClick", id = R.id.pump_setok)
	ImageButton ok;
	@ViewInject(click = "btnClick", id = R.id.pump_fxiutb)
	ToggleButton fangxiu;
	@ViewInject(click = "btnClick", id = R.id.pump_redelayon)
	RelativeLayout re_ondelay;
	@ViewInject(click = "btnClick", id = R.id.pump_redelayoff)
	RelativeLayout re_offdelay;
	@ViewInject(click = "btnClick", id = R.id.pump_reoverp)
	RelativeLayout re_overvol;
	@ViewInject(click = "btnClick", id = R.id.pump_relessp)
	RelativeLayout re_nonevol;
	@ViewInject(click = "btnClick", id = R.id.pump_realess)
	RelativeLayout re_nonea;
	@ViewInject(click = "btnClick", id = R.id.pump_reaover)
	RelativeLayout re_overa;
	@ViewInject(click = "btnClick", id = R.id.pump_readzuan)
	RelativeLayout re_flaga;
	@ViewInject(click = "btnClick", id = R.id.pump_reuppre)
	RelativeLayout re_preup;
	@ViewInject(click = "btnClick", id = R.id.pump_rednpre)
	RelativeLayout re_predown;
	@ViewInject(click = "btnClick", id = R.id.pump_readdpre)
	RelativeLayout re_preadd;
	@ViewInject(click = "btnClick", id = R.id.pump_reupdelay)
	RelativeLayout re_delayup;
	@ViewInject(click = "btnClick", id = R.id.pump_rebless)
	RelativeLayout re_noneb;
	@ViewInject(click = "btnClick", id = R.id.pump_rebover)
	RelativeLayout re_overb;
	@ViewInject(click = "btnClick", id = R.id.pump_rebdzuan)
	RelativeLayout re_flagb;
	@ViewInject(click = "btnClick", id = R.id.pump_reuptemp)
	RelativeLayout re_tempup;
	@ViewInject(click = "btnClick", id = R.id.pump_redntemp)
	RelativeLayout re_tempdown;
	@ViewInject(click = "btnClick", id = R.id.pump_relesson)
	RelativeLayout re_restart;
	@ViewInject(id = R.id.pump_delayonvalue)
	TextView delayon;
	@ViewInject(id = R.id.pump_delayoffvalue)
	TextView delayoff;
	@ViewInject(id = R.id.pump_overpvalue)
	TextView overvol;
	@ViewInject(id = R.id.pump_lesspvalue)
	TextView nonevol;
	@ViewInject(id = R.id.pump_alessvalue)
	TextView nonea;
	@ViewInject(id = R.id.pump_aovervalue)
	TextView overa;
	@ViewInject(id = R.id.pump_adzuanvalue)
	TextView flaga;
	@ViewInject(id = R.id.pump_upprevalue)
	TextView preup;
	@ViewInject(id = R.id.pump_dnprevalue)
	TextView predown;
	@ViewInject(id = R.id.pump_addprevalue)
	TextView preadd;
	@ViewInject(id = R.id.pump_updelayvalue)
	TextView delayup;
	@ViewInject(id = R.id.pump_blessvalue)
	TextView noneb;
	@ViewInject(id = R.id.pump_bovervalue)
	TextView overb;
	@ViewInject(id = R.id.pump_bdzuanvalue)
	TextView flagb;
	@ViewInject(id = R.id.pump_uptempvalue)
	TextView tempup;
	@ViewInject(id = R.id.pump_dntempvalue)
	TextView tempdown;
	@ViewInject(id = R.id.pump_lessonvalue)
	TextView restart;
	@ViewInject(id = R.id.pump_cmaxvalue)
	TextView cmax;

	/**
	 * Working copy of the settings block; the edit dialogs and the anti-rust toggle write into it
	 * directly, and the OK button sends it.
	 */
	private byte[] setdata = new byte[256];
	/**
	 * Snapshot copied in by savehis; senderr restores setdata from it on cancel, failure or a
	 * disconnected device.
	 */
	private byte[] hisdata = new byte[256];
	/**
	 * Decoded 16-bit values, slot k taken from setdata bytes 2k and 2k+1, used only for display.
	 */
	private int[] setint = new int[256];
	/**
	 * Time of the last accepted send, handed to CalClass.timeover to limit how often OK can
	 * resend.
	 */
	private long clicktime;
	/**
	 * False until a send goes through, so the first OK press is never throttled; initpress clears
	 * it again.
	 */
	private boolean pressenable;
	/**
	 * Result of the last onDismiss check; OK sends only while this is true.
	 */
	private boolean parstate;
	private byte[] buffer = new byte[256];
	/**
	 * Payload length: bytes 0–35 hold 18 values, byte 36 is the anti-rust flag and bytes 37–38
	 * hold the maximum current.
	 */
	private int datanum = 39;
	/**
	 * Device type byte read from the device id; bit 0x02 and bit 0x01 pick which rows are shown
	 * and validated.
	 */
	private byte dat;
	/**
	 * Maximum current in amps, decoded by show; its integer part is the upper bound of every
	 * current dialog.
	 */
	private float maxcur=45;
	/**
	 * Choices for the status update time; getMode() decides whether this list or souttime is
	 * offered.
	 */
	private int[] stime={5,10,20,30,60,120};
	private int[] souttime={5,10,30,60,300,600};
	private String[] stimetext={"状态量更新时间","确定","取消"};
	private String[] intext={"输入范围：","确定","取消"};
	
	PubInterface inter;

	@Override
	public void onAttach(Activity activity) {
		// Casting the host activity here throws ClassCastException if it does not implement
		// PubInterface; the OK path later calls inter.transport.
		inter = (PubInterface) activity;
		super.onAttach(activity);
	}

	public void inittime(){
		// Resets the throttle reference so the next OK press is not refused as too frequent.
		clicktime = 0;
	}
	
	public void initpress(){
		pressenable = false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.pump_set, container, false);
		// Injection must run on the inflated root before any field is used, or the annotated views
		// stay null.
		FinalActivity.initInjectedView(this, viewRoot);
		return viewRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pressenable = false;

		parstate = true;
		clicktime = 0;
		String devicenum = MyApplication.getInstance().getDevice();
		// device type byte decides which rows are shown
		dat = CalClass.HexString2Bytes(devicenum.substring(2,4));
		// Bit 0x02 is tested first, so an id with both bits set is treated as the 0x02 type;
		// setvisible hides rows only when passed true, so this branch keeps every row as laid out.
		if((dat&0x02)==2){
			setvisible(false);
		}else if((dat&0x01)==1){
			setvisible(true);
		}
	}
	/**
	 * Expects at least datanum bytes in data; it copies them into setdata, so show both displays
	 * and overwrites the working copy.
	 */
	public void show(byte[] data) {
		for (int i = 0; i < datanum; i++) {
			setdata[i] = data[i];
		}
		// Values are low byte first: if chshow gives 0x2C for the low byte and 0x01 for the high
		// one, setint[k] is 0x012C = 300.
		for (int k = 0; k < 18; k++) {
			setint[k] = (CalClass.chshow(setdata[k * 2])
					+ (CalClass.chshow(setdata[k * 2 + 1])<<8  & 0xff00));

		}

		// Below 60 the value is shown in seconds, otherwise in whole minutes by integer division,
		// so 90 appears as 1min.
		if (setint[0] < 60) {// 状态时间
			statime.setText(new StringBuilder().append(setint[0]).append("s"));
		} else if (setint[0] >= 60) {
			statime.setText(new StringBuilder().append(setint[0]/60).append("min"));
		}
		delayon.setText(new StringBuilder().append(setint[1]).append("min"));// 设置延迟上电时间
		delayoff.setText(new StringBuilder().append(setint[2]).append("min"));//设置延时断电时间
		overvol.setText(new StringBuilder().append(setint[3]).append("V"));//过压
		nonevol.setText(new StringBuilder().append(setint[4]).append("V"));//欠压
		// Currents and pressures are stored in tenths, so 125 shows as 12.5A.
		nonea
				.setText(new StringBuilder().append(setint[5]/10).append(".").append(setint[5]%10)
						.append("A"));// A空载
		overa
				.setText(new StringBuilder().append(setint[6]/10).append(".").append(setint[6]%10)
						.append("A"));// A过载
		flaga
				.setText(new StringBuilder().append(setint[7]/10).append(".").append(setint[7]%10)
						.append("A"));// A堵转
		preup
				.setText(new StringBuilder().append(setint[8]/10).append(".").append(setint[8]%10)
						.append("Bar"));// 上限压力
		predown
				.setText(new StringBuilder().append(setint[9]/10).append(".").append(setint[9]%10)
						.append("Bar"));// 下限压力
		preadd
				.setText(new StringBuilder().append(setint[10]/10).append(".").append(setint[10]%10)
						.append("Bar"));// 加泵压力
		delayup.setText(new StringBuilder().append(setint[11]).append("s"));// 上限延时时间
		noneb
				.setText(new StringBuilder().append(setint[12]/10).append(".").append(setint[12]%10)
						.append("A"));// B空载
		overb
				.setText(new StringBuilder().append(setint[13]/10).append(".").append(setint[13]%10)
						.append("A"));// B过载
		flagb
				.setText(new StringBuilder().append(setint[14]/10).append(".").append(setint[14]%10)
						.append("A"));// B堵转
		tempup.setText(new StringBuilder().append(setint[15]).append("°C"));// 温度上限
		tempdown.setText(new StringBuilder().append(setint[16]).append("°C"));// 温度下限
		restart.setText(new StringBuilder().append(setint[17]).append("min"));// 空载重启时间

		// Byte 36 as a signed byte is -1 when it holds 0xff, the value the toggle writes; any
		// other nonzero value leaves the toggle unchanged.
		if (setdata[36] == 0) {
			fangxiu.setChecked(false);
		} else if (setdata[36] == -1) {
			fangxiu.setChecked(true);
		}
		// Bytes 37–38 give tenths of an amp, so 450 makes maxcur 45.0 and the current dialogs
		// accept up to 45.
		maxcur=(float)(CalClass.chshow(setdata[37])+(CalClass.chshow(setdata[38])<<8&0xff00))/10;
		cmax.setText(new StringBuilder().append((int)(maxcur*10)/10).append(".").append(((int)(maxcur*10))%10).append("A"));
	}

	/**
	 * Passing true hides the add-pump pressure row and the three B current rows, matching the
	 * checks onDismiss skips for bit 0x01 devices.
	 */
	private void setvisible(boolean bool){
	if(bool){
		re_preadd.setVisibility(View.GONE);
		re_noneb.setVisibility(View.GONE);
		re_overb.setVisibility(View.GONE);
		re_flagb.setVisibility(View.GONE);
	}
}
	
	/**
	 * Rolls back every unsent edit by copying the snapshot over setdata and redrawing through
	 * show.
	 */
	public void senderr() {
		for (int i = 0; i < datanum; i++) {
			setdata[i] = hisdata[i];
		}
		show(setdata);
	}

	public void savehis(byte[] data) {
		for (int i = 0; i < datanum; i++) {
			hisdata[i] = data[i];
		}
	}

	public void btnClick(View v) {
		DialogClass dg=DialogClass.getInstance();
		// Permission level 2 blocks every button here, including cancel, and only shows the
		// web-login toast.
		if(MyApplication.getInstance().getCtrlpermit()!=2){////权限不是只读
		int his=0;
		switch (v.getId()) {
		case R.id.pump_setcancel:
			parstate = true;
			senderr();
			break;
		case R.id.pump_setok:
			if (UserService.userlink) {// 已连接
				// A send is allowed when timeover reports enough time since clicktime, or when
				// nothing has been sent yet.
				if (CalClass.timeover(clicktime)|| !pressenable) {
					
					if(parstate){
						// Builds the outgoing frame from the device id, three fixed bytes and the
						// payload; the length passed to SendThread is 16 + datanum = 55, so the
						// frame is expected to add 16 bytes around the payload.
						buffer = CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)97, (byte)4, (byte)4, datanum, setdata);
						SendThread.getInstance().setthread(buffer, 16+datanum,2);
						// Passes the sent settings to the host activity with code 1.
						inter.transport(1, setdata);
						clicktime = System.currentTimeMillis();// 记录连续两次点击的时间
						pressenable = true;
						
					}else {///参数不恰当
						// parstate is reset so the next OK press can send once the restored values
						// are in place; the invalid edits are discarded by senderr.
						parstate=true;
						Toast.makeText(getActivity(), "操作失败,设置参数不恰当", Toast.LENGTH_SHORT).show();
						senderr();
					}

				} else {// 操作过于频繁的提示
					Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT)
							.show();
				}
			} else {// 未连接
				Toast.makeText(getActivity(), "设备未连接", Toast.LENGTH_SHORT).show();
				senderr();
			}

			break;

		case R.id.pump_redelayon:// 设置定时开
			// Each row reads its current value from the byte pair at the offset it later passes to
			// oneditdialog, so the dialog writes back to the same two bytes.
			his = CalClass.chshow(setdata[2])+(CalClass.chshow(setdata[3])<<8&0xff00); 
			dg.setDialog(getActivity(), delayon, setdata);
			// The arguments are taken to be minimum, maximum, a scale of 1 for whole units or 10
			// for tenths, and the unit label, following how the rows use them.
			dg.editdialogset(0, 300, 1, "min");
			dg.oneditdialog(intext, "定时开：", String.valueOf(his), 1, 2);
			break;
			

		case R.id.pump_redelayoff:// 设置定时关
			his = CalClass.chshow(setdata[4])+(CalClass.chshow(setdata[5])<<8&0xff00); 
			dg.setDialog(getActivity(), delayoff, setdata);
			dg.editdialogset(0, 300, 1, "min");
			dg.oneditdialog(intext, "定时关：", String.valueOf(his),1,4);
			break;
			
		case R.id.pump_reoverp://过压

			his=CalClass.chshow(setdata[6])+(CalClass.chshow(setdata[7])<<8&0xff00); 
			dg.setDialog(getActivity(),overvol,setdata);
			dg.editdialogset(300,450,1,"V");
			// Only rows used in the cross-checks get the dismiss listener; the delay and restart
			// rows change no check, so they leave parstate as it is.
			OneditDialog oed1=dg.oneditdialog(intext,"过压：",String.valueOf(his),1,6);
			oed1.setOnDismissListener(this);
			break;
			
		case R.id.pump_relessp://欠压
			his=CalClass.chshow(setdata[8])+(CalClass.chshow(setdata[9])<<8&0xff00); 
			dg.setDialog(getActivity(),nonevol,setdata);
			dg.editdialogset(300,450,1,"V");
			OneditDialog oed2=dg.oneditdialog(intext,"欠压：",String.valueOf(his),1,8);
			oed2.setOnDismissListener(this);
			break;
		
		case R.id.pump_realess://A空载
			his=CalClass.chshow(setdata[10])+(CalClass.chshow(setdata[11])<<8&0xff00); 
			dg.setDialog(getActivity(),nonea,setdata);
			// The upper bound truncates maxcur, so a maximum of 45.9A still limits input to 45.
			dg.editdialogset(0,(int)maxcur,10,"A");
			// Tenths-based rows start the dialog at his/10 as a float, so a stored 125 is shown as
			// 12.5.
			OneditDialog oed3=dg.oneditdialog(intext,"A空载：",String.valueOf((float)his/10),1,10);
			oed3.setOnDismissListener(this);
			break;
		
		case R.id.pump_reaover://A过载
			his=CalClass.chshow(setdata[12])+(CalClass.chshow(setdata[13])<<8&0xff00); 
			dg.setDialog(getActivity(),overa,setdata);
			dg.editdialogset(0,(int)maxcur,10,"A");
			OneditDialog oed4=dg.oneditdialog(intext,"A过载：",String.valueOf((float)his/10),1,12);
			oed4.setOnDismissListener(this);
			break;
		case R.id.pump_readzuan://A堵转
			his=CalClass.chshow(setdata[14])+(CalClass.chshow(setdata[15])<<8&0xff00); 
			dg.setDialog(getActivity(),flaga,setdata);
			dg.editdialogset(0,(int)maxcur,10,"A");
			OneditDialog oed5=dg.oneditdialog(intext,"A堵转：",String.valueOf((float)his/10),1,14);
			oed5.setOnDismissListener(this);
			break;
		case R.id.pump_reuppre://上限压力
			his=CalClass.chshow(setdata[16])+(CalClass.chshow(setdata[17])<<8&0xff00); 
			dg.setDialog(getActivity(),preup,setdata);
			dg.editdialogset(0,20,10,"Bar");
			OneditDialog oed6=dg.oneditdialog(intext,"上限压力：",String.valueOf((float)his/10),1,16);
			oed6.setOnDismissListener(this);
			break;
		case R.id.pump_rednpre://下限压力
			his=CalClass.chshow(setdata[18])+(CalClass.chshow(setdata[19])<<8&0xff00); 
			dg.setDialog(getActivity(),predown,setdata);
			dg.editdialogset(0,20,10,"Bar");
			OneditDialog oed7=dg.oneditdialog(intext,"下限压力：",String.valueOf((float)his/10),1,18);
			oed7.setOnDismissListener(this);
			break;
		case R.id.pump_readdpre://加泵压力
			his=CalClass.chshow(setdata[20])+(CalClass.chshow(setdata[21])<<8&0xff00); 
			dg.setDialog(getActivity(),preadd,setdata);
			dg.editdialogset(0,20,10,"Bar");
			OneditDialog oed8=dg.oneditdialog(intext,"加泵压力：",String.valueOf((float)his/10),1,20);
			oed8.setOnDismissListener(this);
			break;
		case R.id.pump_reupdelay://上限延时时间
			his=CalClass.chshow(setdata[22])+(CalClass.chshow(setdata[23])<<8&0xff00); 
			dg.setDialog(getActivity(),delayup,setdata);
			dg.editdialogset(0,60,1,"s");
			dg.oneditdialog(intext,"上限延时：",String.valueOf(his),1,22);
			break;
		case R.id.pump_rebless://B空载
			his=CalClass.chshow(setdata[24])+(CalClass.chshow(setdata[25])<<8&0xff00); 
			dg.setDialog(getActivity(),noneb,setdata);
			dg.editdialogset(0,(int)maxcur,10,"A");
			OneditDialog oed9=dg.oneditdialog(intext,"B空载：",String.valueOf((float)his/10),1,24);
			oed9.setOnDismissListener(this);
			break;
		case R.id.pump_rebover://B过载
			his=CalClass.chshow(setdata[26])+(CalClass.chshow(setdata[27])<<8&0xff00); 
			dg.setDialog(getActivity(),overb,setdata);
			dg.editdialogset(0,(int)maxcur,10,"A");
			OneditDialog oed10=dg.oneditdialog(intext,"B过载：",String.valueOf((float)his/10),1,26);
			oed10.setOnDismissListener(this);
			break;
		case R.id.pump_rebdzuan://B堵转
			his=CalClass.chshow(setdata[28])+(CalClass.chshow(setdata[29])<<8&0xff00); 
			dg.setDialog(getActivity(),flagb,setdata);
			dg.editdialogset(0,(int)maxcur,10,"A");
			OneditDialog oed11=dg.oneditdialog(intext,"B堵转：",String.valueOf((float)his/10),1,28);
			oed11.setOnDismissListener(this);
			break;
		case R.id.pump_reuptemp://温度上限
			his=CalClass.chshow(setdata[30])+(CalClass.chshow(setdata[31])<<8&0xff00); 
			dg.setDialog(getActivity(),tempup,setdata);
			dg.editdialogset(0,160,1,"°C");
			OneditDialog oed12=dg.oneditdialog(intext,"温度上限：",String.valueOf(his),1,30);
			oed12.setOnDismissListener(this);
			break;
		case R.id.pump_redntemp://温度下限
			his=CalClass.chshow(setdata[32])+(CalClass.chshow(setdata[33])<<8&0xff00); 
			dg.setDialog(getActivity(),tempdown,setdata);
			dg.editdialogset(0,160,1,"°C");
			OneditDialog oed13=dg.oneditdialog(intext,"温度下限：",String.valueOf(his),1,32);
			oed13.setOnDismissListener(this);
			break;
		case R.id.pump_relesson://空载重启时间
			his=CalClass.chshow(setdata[34])+(CalClass.chshow(setdata[35])<<8&0xff00); 
			dg.setDialog(getActivity(),restart,setdata);
			dg.editdialogset(0,300,1,"min");
			dg.oneditdialog(intext,"空载重启时间：",String.valueOf(his),1,34);
			break;

		case R.id.pump_fxiutb:// 防锈
			// The toggle has already changed state when the click arrives, so its new state goes
			// straight into byte 36 without going through a dialog.
			if (fangxiu.isChecked()) {
				setdata[36] = (byte) 0xff;
			} else {
				setdata[36] = 0;
			}
			break;
		case R.id.pump_retime:
			his=CalClass.chshow(setdata[0])+(CalClass.chshow(setdata[1])<<8&0xff00); 
			dg.setDialog(getActivity(),statime,setdata);
			// The option list depends on mode only; the current value his is passed either way as
			// the starting selection.
			if(MyApplication.getInstance().getMode()){
				dg.timedialog(stimetext, souttime, his);
			}else {
				dg.timedialog(stimetext, stime, his);
			}
			break;
		default:
			break;
		}
		} else {
			Toast.makeText(getActivity(), "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		  // Slots 0–7 take bytes 6–21 (overvoltage through add-pump pressure) and slots 8–12 take
		  // bytes 24–33 (B currents and temperatures), skipping the up-delay pair at bytes 22–23.
		  int[] wavedata=new int[13];
		  
		  for(int i=0;i<8;i++)
		  {
			  wavedata[i]=CalClass.chshow(setdata[i*2+6])+(CalClass.chshow(setdata[i*2+7])<<8&0xff00);	
		  }
		  for(int j=0;j<5;j++){
			  wavedata[j+8]=CalClass.chshow(setdata[j*2+24])+(CalClass.chshow(setdata[j*2+25])<<8&0xff00);		
		  }
		  // Checks run in order and only the first failure is reported; any dismissal whose checks
		  // all pass sets parstate back to true, even if an earlier dialog failed.
		  if(wavedata[0]<=wavedata[1])////欠压>过压
		  {
			  parstate=false;
			  Toast.makeText(getActivity(), "过压值必须大于欠压值", Toast.LENGTH_LONG).show();
		  }
		  else if((wavedata[2]>=wavedata[3]||wavedata[3]>=wavedata[4]||wavedata[8]>=wavedata[9]||wavedata[9]>=wavedata[10])&&(dat&0x02)==2)////A、B均须空载<过载<堵转
		  {
			  parstate=false;
			  Toast.makeText(getActivity(), "设置必须满足空载值<过载值<堵转值", Toast.LENGTH_LONG).show();
		  }
		  
		  else if((wavedata[2]>=wavedata[3]||wavedata[3]>=wavedata[4])&&(dat&0x01)==1)			  
		  {
			  parstate=false;
			  Toast.makeText(getActivity(), "设置必须满足空载值<过载值<堵转值", Toast.LENGTH_LONG).show();
		  }
		  else if((wavedata[5]<=wavedata[6]||wavedata[6]<=wavedata[7])&&(dat&0x02)==2){//压力上限>压力下限>加泵压力
			  parstate=false;
			  Toast.makeText(getActivity(), "设置必须满足压力上限>压力下限>加泵压力", Toast.LENGTH_LONG).show();
		  }
		  else if((wavedata[5]<=wavedata[6])&&((dat&0x01)==1))
		  {
			  parstate=false;
			  Toast.makeText(getActivity(), "设置必须满足压力上限>压力下限", Toast.LENGTH_LONG).show();
		  }
		  else if(wavedata[11]<=wavedata[12])////温度上限>温度下限
		  {
			  parstate=false;
			  Toast.makeText(getActivity(), "温度上限必须大于温度下限", Toast.LENGTH_LONG).show();
		  }
		  else{
				  parstate=true;
		  }
  }
	
}
