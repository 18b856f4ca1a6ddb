/*
 * Full-screen live view of one status value. The launching intent's "num" picks which gauge layout
 * to inflate, and "value" gives its first reading. While the activity is open, a receiver
 * registered for ".broadcaststate" takes the "allstate" int array and shows the entry at index num
 * on the same gauge. The history button opens HisActivity for that value when the application mode
 * flag is set, and otherwise only shows a toast.
 */
package dalsavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.HisActivity;
import tordavik.MyApplication;

import progressbar.CircleSeekBar;
import progressbar.WaterWaveView;
import progressbar.YibiaoView;

/**
 * 变频实时状态界面
 */
public class Frqstate extends BaseActivity implements View.OnClickListener{
	//状态显示动态条
	private CircleSeekBar frq,vol,cur,cur2;
	private YibiaoView myibiao;//表盘
	private WaterWaveView mWaterWaveView;//波动
	private Button bthis;
	//记录显示条类型标号和传来的数据
	private int flag,data;
	/**
	 * Latest array from the broadcast, read at index flag.
	 */
	private int[] statevalue=new int[256];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b=getIntent().getExtras();
		//保存标号和具体值
		flag=b.getInt("num");
		data=b.getInt("value");
		// Horizontal gradient of the R.array.color colors, mirrored outside 0–400 px; it is the
		// progress shader for the voltage and current gauges.
		LinearGradient linearGradient=new LinearGradient(0,200,400,200,getResources().getIntArray(R.array.color),null,Shader.TileMode.MIRROR);
		//根据所传标号显示不同类型动态条
		if(flag==0){
			setContentView(R.layout.frq_frqshow);
			frq=(CircleSeekBar) findViewById(R.id.frq_frqseekbar);
			frq.setProgress(data);
		}else if(flag==1||flag==2||flag==3){
			setContentView(R.layout.frq_volshow);
			vol=(CircleSeekBar) findViewById(R.id.frq_volarc);
			vol.setProgressShader(linearGradient);
			vol.setProgress(data);
		}else if(flag==4||flag==5||flag==6){
			setContentView(R.layout.frq_curshow);
			cur=(CircleSeekBar) findViewById(R.id.frq_curarc1);
			cur2=(CircleSeekBar) findViewById(R.id.frq_curarc2);
			cur.setProgressShader(linearGradient);
			cur.setProgress(data/10f);
			// The second current arc is always drawn full at 100.
			cur2.setProgress(100.0f);
		
		}else if(flag==8){
			setContentView(R.layout.frq_flowshow);
			mWaterWaveView = (WaterWaveView) findViewById(R.id.frq_flowbowen);
			//设置当前进度
			mWaterWaveView.setprogress(data/10f);
			mWaterWaveView.startWave();
		}else if(flag==7){
			setContentView(R.layout.frq_preshow);
			myibiao=(YibiaoView) findViewById(R.id.frq_preyibiao);
			// The pressure dial spans 0–25 once the value has been divided by ten.
			myibiao.setMaxprogress(25.0f);
			myibiao.setProgress(data/10f);
		}
		//点击查看历史
		bthis=(Button) findViewById(R.id.frq_bthis);
		bthis.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so updates arrive only while the activity
		// exists.
		registerReceiver(rec,new IntentFilter(".broadcaststate"));
		MyApplication.getInstance().addActivity(this);
	}
	private Recast rec = new Recast();
	/**
	 * An inner class so it can reach the gauge fields; each case uses the same scaling as onCreate
	 * and touches only the gauge that flag created.
	 */
	private class Recast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			statevalue = intent.getIntArrayExtra("allstate");
			switch (flag) {
			case 0:
				frq.setProgress(statevalue[flag]);
				break;
			case 1:
				vol.setProgress(statevalue[flag]);
				break;
			case 2:
				vol.setProgress(statevalue[flag]);
				break;
			case 3:
				vol.setProgress(statevalue[flag]);
				break;
			case 4:
				cur.setProgress(statevalue[flag]/10f);
				break;
			case 5:
				cur.setProgress(statevalue[flag]/10f);
				break;
			case 6:
				cur.setProgress(statevalue[flag]/10f);
				break;
			case 7:
				myibiao.setProgress(statevalue[flag]/10f);
				break;
			case 8:
				mWaterWaveView.setprogress(statevalue[flag]/10f);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Left empty: this screen takes its updates only through rec.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}
	@Override
	public void onReceiveWebstate(boolean web) {
		
	}
	@Override
	protected void onDestroy(){
		unregisterReceiver(rec);
		super.onDestroy();
		// Only the flow view runs a wave animation, so it is stopped only for flag 8.
		if(flag==8){
		mWaterWaveView.stopWave();
		mWaterWaveView=null;
		}
	}
	@Override
	public void onClick(View view) {
		// hisflag is flag+1, so reading 0 maps to history 1 and reading 8 to history 9; lxing is
		// always 1 from this screen.
		if(MyApplication.getInstance().getMode()){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			switch (flag){
		   case 0:bundle.putInt("hisflag", 1);
		   	    break;
		   case 1:bundle.putInt("hisflag", 2);
		   	    break;
		   case 2:bundle.putInt("hisflag", 3);
		   	    break;
		   case 3:bundle.putInt("hisflag", 4);
		   	    break;
		   case 4:bundle.putInt("hisflag", 5);
		   	    break;
		   case 5:bundle.putInt("hisflag", 6);
		   	    break; 
		   case 6:bundle.putInt("hisflag", 7);
		   	    break;
		   case 7:bundle.putInt("hisflag", 8);
		   	    break;
		   case 8:bundle.putInt("hisflag", 9);
		   	    break;
			}
			bundle.putInt("lxing",1);
			intent.putExtras(bundle);
			intent.setClass(this,HisActivity.class);
			startActivity(intent);
		}else{
			Toast.makeText(this, "本地监控模式不能查看历史记录",Toast.LENGTH_SHORT).show();
		}
	}

}
