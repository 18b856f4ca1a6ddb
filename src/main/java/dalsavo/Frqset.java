/*
 * Settings panel fragment that shows an 11-byte parameter block, lets the user edit each field
 * through DialogClass dialogs, and sends the block to the device. The host keeps a snapshot
 * through savehis and loads and renders data through show. Each edit dialog is handed setdata and
 * the matching TextView. The OK button frames setdata with CalClass.Datainit, queues it on
 * SendThread and also passes it to the host through PubInterface. Cancel, or OK with no link,
 * restores setdata from the snapshot, and clicktime with pressenable throttles repeated sends
 * until the host resets them.
 */
package dalsavo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DialogClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import service.UserService;

/**
 * 变频器界面  配置栏
 */


public class Frqset extends Fragment {
	
	@ViewInject(id=R.id.frq_settimevalue)
	TextView time;
	@ViewInject(id=R.id.frq_setcapacityvalue)
	TextView gonglv;
	@ViewInject(id=R.id.frq_setrunvalue)
	TextView runmode;
	@ViewInject(id=R.id.frq_setfrqmaxvalue)
	TextView frqmax;
	@ViewInject(id=R.id.frq_setdirectvalue)
	TextView rundirect;
	@ViewInject(id=R.id.frq_setprevalue)
	TextView pre;
	@ViewInject(id=R.id.frq_setsenvalue)
	TextView sensor;
	@ViewInject(id=R.id.frq_setslevalue)
	TextView sleep;
	/**
	 * OK, cancel and the eight row layouts all route their clicks to btnClick, which switches on
	 * the view id.
	 */
	@ViewInject(click="btnClick",id=R.id.frq_setok)
	ImageButton ok;
	@ViewInject(click="btnClick",id=R.id.frq_setcancel)
	ImageButton cancel;
	@ViewInject(click="btnClick",id=R.id.frq_resettime)
	RelativeLayout re_time;
	@ViewInject(click="btnClick",id=R.id.frq_resetcapacity)
	RelativeLayout re_gonglv;
	@ViewInject(click="btnClick",id=R.id.frq_resetrun)
	RelativeLayout re_run;
	@ViewInject(click="btnClick",id=R.id.frq_resetfrqmax)
	RelativeLayout re_frqmax;
	@ViewInject(click="btnClick",id=R.id.frq_resetdirect)
	RelativeLayout re_rundirect;
	@ViewInject(click="btnClick",id=R.id.frq_resetpre)
	RelativeLayout re_pre;
	@ViewInject(click="btnClick",id=R.id.frq_resetsen)
	RelativeLayout re_sen;
	@ViewInject(click="btnClick",id=R.id.frq_resetsle)
	RelativeLayout re_sle;
	/**
	 * Time of the last accepted OK press, which CalClass.timeover checks to throttle sends.
	 */
	private long clicktime;
	/**
	 * Becomes true once a send has gone out; from then on OK sends again only when
	 * timeover(clicktime) allows it.
	 */
	private boolean pressenable;
	/**
	 * Tracks run-mode changes seen by show: set to 1 when automatic mode is displayed, and cleared
	 * after the switch to manual has been reported to the host.
	 */
	private int tiaop;
	/**
	 * Working copy of the block being edited and sent; only the first datanum bytes are used.
	 */
	private byte[] setdata=new byte[256];
	/**
	 * Snapshot taken by savehis, which cancel restores.
	 */
	private byte[] hisdata=new byte[256];
	PubInterface inter;
	private byte[] buffer=new byte[256];
	/**
	 * Length of the parameter block: offsets 0–1 time, 2–3 power, 4 run mode, 5 max frequency, 6
	 * direction, 7–8 pressure, 9 sensor, 10 sleep.
	 */
	private int datanum=11;
	/**
	 * Stored values for the two-choice lists, paired by index with the text arrays declared after
	 * btnClick.
	 */
	private int[] par={0,1};
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement PubInterface, or this cast throws ClassCastException
		// when the fragment attaches.
		inter=(PubInterface) activity;
		super.onAttach(activity);
	}
	/**
	 * Clearing clicktime, or pressenable below, lets the next OK press send without waiting out
	 * the throttle.
	 */
	public void inittime(){
		clicktime=0;
	}
	public void initpress(){
		pressenable=false;
	}
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
 	   View view= inflater.inflate(R.layout.frq_fragset, container,false);
       // Binds the annotated fields and their click handlers to the inflated view, so it must run
       // before any field is used.
       FinalActivity.initInjectedView(this, view);
 	   return view;
    }

	
	  @Override  
     public void onActivityCreated(Bundle savedInstanceState) {  
         super.onActivityCreated(savedInstanceState);  
         // Reset on each creation so that the first OK press sends at once and run-mode tracking
         // starts unarmed.
         tiaop=0;
         pressenable=false;
         clicktime=0;
	 }
	  
	 /**
	  * Choices for the update-time dialog: souttime when the application mode flag is set, stime
	  * otherwise.
	  */
	 private int[] stime={5,10,20,30,60,120};
	 private int[] souttime={5,10,30,60,300,600};
	 private String[] stimetext={"状态更新时间","确定","取消"}; 
	  private String[] rdirecttext={"运行方向：","确定","取消"};
	  private String[] rmodetext={"运行模式","确定","取消"};  
	  private String[] hyatext={"输入范围：","确定","取消"};
      private String[] sensortext={"传感器类型","确定","取消"};
      private String[] sleeptext={"休眠使能","确定","取消"};
      private String[] macfrqtext={"最高频率","确定","取消"};
	  public void btnClick(View view){
		  DialogClass dg=DialogClass.getInstance();
		  // A permission value of 2 blocks every button here, cancel included, and only shows a
		  // toast.
		  int permit=MyApplication.getInstance().getCtrlpermit();
		  if(permit==2){
			  Toast.makeText(getActivity(), "手机不可控制，请登录Web端进行设置！",Toast.LENGTH_SHORT).show();
		  }else{
		  switch (view.getId()) {
		   case R.id.frq_resettime:
		    	// Two-byte fields add the first byte to the second shifted into bits 8–15; the
		    	// result is the current value the dialog opens with.
		    	int his=CalClass.chshow(setdata[0])+(CalClass.chshow(setdata[1])<<8&0xff00);
		    	// Each dialog gets the TextView to update and setdata itself; in the list dialogs
		    	// the trailing number is the setdata offset the field was read from.
		    	dg.setDialog(getActivity(), time,setdata);
		    	if(MyApplication.getInstance().getMode()){
		    		dg.timedialog(stimetext, souttime,his);
		    	}else{
		    		dg.timedialog(stimetext, stime,his);
		    	}
		    	break;
			case R.id.frq_resetrun:
					int his1=CalClass.chshow(setdata[4]);dg.setDialog(getActivity(), runmode,setdata);
					dg.twolistdialog(rmodetext,par,rmodetvalue,his1,4);
				break;
			case R.id.frq_resetcapacity:
				int his2=CalClass.chshow(setdata[2])+(CalClass.chshow(setdata[3])<<8&0xff00);dg.setDialog(getActivity(), gonglv,setdata);dg.editdialogset(240.0f, 7500, 1, "W");dg.oneditdialog(hyatext, "额定功率：", String.valueOf(his2), 1,2);
				break;
			case R.id.frq_resetfrqmax:
				int his3=CalClass.chshow(setdata[5]);dg.setDialog(getActivity(), frqmax,setdata);dg.twolistdialog(macfrqtext,frqpar,macfrqtvalue,his3,5);
				break;
			case R.id.frq_resetdirect:
				int his4=CalClass.chshow(setdata[6]);dg.setDialog(getActivity(), rundirect,setdata);dg.twolistdialog(rdirecttext,par,rdirectvalue,his4,6);
				break;
			case R.id.frq_resetpre:
				// Pressure is stored in tenths, so a stored 35 opens the dialog at 3.5 Bar.
				int his5=CalClass.chshow(setdata[7])+(CalClass.chshow(setdata[8])<<8&0xff00);dg.setDialog(getActivity(), pre,setdata);dg.editdialogset(0.3f,20,10,"Bar");dg.oneditdialog(hyatext, "恒压值：", String.valueOf(his5/10.0f),1, 7);
				break;
			case R.id.frq_resetsen:
				int his6=CalClass.chshow(setdata[9]);dg.setDialog(getActivity(), sensor,setdata);dg.twolistdialog(sensortext,par,sensortvalue,his6,9);
				break;
			case R.id.frq_resetsle:
				int his7=CalClass.chshow(setdata[10]);dg.setDialog(getActivity(), sleep,setdata);dg.twolistdialog(sleeptext,par,sleeptvalue,his7,10);
				break;
			case R.id.frq_setcancel:
				// Cancel throws away edits by restoring the savehis snapshot.
				senderr();
				break;
			case R.id.frq_setok:
				if(UserService.userlink==true){
					// The first press after a reset always passes because pressenable is false;
					// after that CalClass.timeover(clicktime) decides.
					if(CalClass.timeover(clicktime)||!pressenable){
						// Frames the datanum bytes of setdata for the current device; the queued
						// length is datanum+16, that is 27 bytes.
						buffer=CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte)0x61,(byte)0x04,(byte)0x04,datanum,setdata);
						SendThread.getInstance().setthread(buffer, datanum+16,2);
						// The host receives the same block with code 1.
						inter.transport(1,setdata);
						pressenable=true;clicktime=System.currentTimeMillis();
					}else{
						Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。",Toast.LENGTH_SHORT).show();
					}
					 
				}else{
					Toast.makeText(getActivity(), "设备未连接",Toast.LENGTH_SHORT).show();
					// Without a link the pending edits are rolled back, so the panel matches the
					// snapshot again.
					senderr();
				}
				break;
			default:
				break;
			}
		  }
	  }
	  private int[] frqpar={50,60};
	  private String[] macfrqtvalue={"50Hz","60Hz"};
	  private String[] rdirectvalue={"正向","反向"};
	  private String[] rmodetvalue={"自动","手动"};
	  private String[] sensortvalue={"三合一","单压力"};
	  private String[] sleeptvalue={"不休眠","休眠"};
	  /**
	   * Copies the first datanum bytes of the snapshot into setdata and redraws; bytes past
	   * datanum are left as they are.
	   */
	  public void senderr(){
		  for(int e=0;e<datanum;e++){
			  setdata[e]=hisdata[e];
		  }
		  show(setdata);
	  }
	   /**
	    * The caller must supply at least datanum bytes, or the copy throws
	    * ArrayIndexOutOfBoundsException.
	    */
	   public void savehis(byte[] data){
		  for(int e=0;e<datanum;e++){
			  hisdata[e]=data[e];
		  }
	  }
	    /**
	     * Loads data into setdata and refreshes every row; when senderr calls it, the source is
	     * setdata itself, so the copy changes nothing.
	     */
	    public void show(byte[] data){
			for(int e=0;e<datanum;e++){
				setdata[e]=data[e];
			}
			int num;
			    num=CalClass.chshow(setdata[0])+(CalClass.chshow(setdata[1])<<8&0xff00);
			    // A time of zero or less keeps the old text; 45 shows "45s" and 90 shows "1min",
			    // because minutes use integer division.
			    if(num>0){
			    if(num<60){
			    time.setText(num+"s");
			    }else{
			    	time.setText((num/60)+"min");
			    }
		        }
			    num=CalClass.chshow(setdata[2])+(CalClass.chshow(setdata[3])<<8&0xff00);
			    gonglv.setText(num+"W");
			    // The first automatic reading arms tiaop; the next manual reading sends code 2 to
			    // the host once and disarms it, so repeated manual readings send nothing more.
			    if(setdata[4]==0){runmode.setText("自动");
			        if(tiaop==0){tiaop=1;}
			    }else if(setdata[4]==1){runmode.setText("手动");
			        if(tiaop==1){inter.transport(2,setdata);}
			        if(tiaop==1){tiaop=0;}	
				}
			    // Codes outside the listed ones keep the row's previous text, and this holds for
			    // every enumerated row below.
			    if(setdata[5]==50){frqmax.setText("50Hz");
			       }else if(setdata[5]==60){frqmax.setText("60Hz");
			       }
			    if(setdata[6]==0){rundirect.setText("正向");}
			    else if(setdata[6]==1){rundirect.setText("反向");}
			    num=CalClass.chshow(setdata[7])+(CalClass.chshow(setdata[8])<<8&0xff00);
                // Pressure in tenths: 35 becomes "3.5Bar".
                pre.setText(num/10+"."+(num%10)+"Bar");
                if(setdata[9]==0){sensor.setText("三合一");}
                else if(setdata[9]==1){sensor.setText("单压力");}
                if(setdata[10]==0){sleep.setText("不休眠");}
                else if(setdata[10]==1){sleep.setText("休眠");}	   
		}
}
