/*
 * Shows one pump reading as a gauge and keeps it updated from broadcasts. The "num" extra picks
 * which of four layouts and widgets to use, and the "value" extra sets the starting reading. A
 * receiver registered in onCreate and unregistered in onDestroy takes the "allstate" int array and
 * reads the element at that same index. The history button opens HisActivity only in remote mode,
 * passing hisflag = num + 1; in local mode it shows a toast instead.
 */
package belrevan;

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
import progressbar.YibiaoView;

public class Pumpstate extends BaseActivity implements View.OnClickListener{
	private Button bthis;
	private Recast rec;
	//根据泵那个点显示状态进行定义
	private CircleSeekBar temp;
	private CircleSeekBar vol,cur,cur2;
	private YibiaoView myibiao;
	
	/**
	 * Replaced by each broadcast's array, so its size comes from the sender, not from this 256.
	 */
	private int[] statevalue = new int[256];
	/**
	 * flag selects the layout and the array index; data is only the starting value from the
	 * launching intent.
	 */
	private int flag,data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("num");
		data = bundle.getInt("value");
		
		// Horizontal gradient from x=0 to x=400, mirrored beyond that, using the colour array
		// resource; only the voltage arc and the first current arc use it.
		LinearGradient linearGradient = new LinearGradient( 0, 200, 400, 200 , 
				   this.getResources().getIntArray(R.array.color), // 渐变颜色数组
				    null, Shader.TileMode.MIRROR); // 平铺方式
		switch(flag){
		case 0:
			setContentView(R.layout.frq_volshow);
			vol = (CircleSeekBar) findViewById(R.id.frq_volarc);	
			vol.setProgressShader(linearGradient);
			vol.setProgress(data);
			break;
		case 1:

			setContentView(R.layout.frq_curshow);
			cur = (CircleSeekBar) findViewById(R.id.frq_curarc1);
			cur2 = (CircleSeekBar) findViewById(R.id.frq_curarc2);
			cur.setProgressShader(linearGradient);
			// Current arrives in tenths, so 253 is shown as 25.3; the second arc is always drawn
			// full at 100.
			cur.setProgress(data/10f);
			cur2.setProgress(100f);
			break;
		case 2:
			setContentView(R.layout.frq_preshow);
			myibiao =  (YibiaoView) findViewById(R.id.frq_preyibiao);
			myibiao.setMaxprogress(20f);
			// The value 1111 turns the unit display off and pins the gauge at 111; any other value
			// is divided by 10 against a maximum of 20.
			if(data==1111){
				myibiao.setdanweishow(false);
				myibiao.setProgress(111f);
			}
			else{
				myibiao.setdanweishow(true);
				myibiao.setProgress(data/10f);
			}
			break;
		case 3:
			setContentView(R.layout.belrevan_tempshow);
			temp = (CircleSeekBar) findViewById(R.id.pump_temparc);
			// The value 222 likewise turns the unit display off and shows 222 as is; other values
			// are shown as whole numbers.
			if(data==222){
				temp.setdanweishow(false);
				temp.setProgress(222f);
			}
			else{
				temp.setdanweishow(true);
				temp.setProgress(data);
			}
			break;
		default:
			break;
		}
	// Every layout above must contain a button with this id.
	bthis = (Button)findViewById(R.id.frq_bthis);
	bthis.setOnClickListener(this);
	
	// Registered after setContentView so the widgets the receiver updates already exist.
	rec = new Recast();
	registerReceiver(rec, new IntentFilter(".broadcaststate"));
	MyApplication.getInstance().addActivity(this);
	}

	/**
	 * Unregisters the receiver from onCreate before the widgets it writes to go away.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(rec);
		super.onDestroy();
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}

	@Override
	public void onReceiveWebstate(boolean state) {
		
	}
	
	/**
	 * Updates only the widget created for the current flag, with the same scaling and special
	 * values as onCreate.
	 */
	private class Recast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Assumes the broadcast array has an element at index flag.
			statevalue = intent.getIntArrayExtra("allstate");
			switch(flag){
			case 0:
				vol.setProgress(statevalue[flag]);
				break;
			case 1:
				cur.setProgress(statevalue[flag]/10f);
				break;
			case 2:
				if(statevalue[flag]==1111){
					myibiao.setdanweishow(false);
					myibiao.setProgress(111f);
				}
				else{
					myibiao.setdanweishow(true);
					myibiao.setProgress(statevalue[flag]/10f);
				}
				break;
			case 3:
				if(statevalue[flag]==222){
					temp.setdanweishow(false);
					temp.setProgress(222f);
				}
				else{
					temp.setdanweishow(true);
					temp.setProgress(statevalue[flag]);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * getMode() true means remote mode; only then is history opened.
	 */
	@Override
	public void onClick(View v) {
		//当前链接模式是否是远程模式
		if(MyApplication.getInstance().getMode()){
			
			Intent intent =new Intent();
			Bundle bundle = new Bundle();
			// Maps flag 0 to 3 onto hisflag 1 to 4; for any other flag, hisflag is not added.
			switch(flag){
			case 0:
				bundle.putInt("hisflag", 1);
				break;
			case 1:
				bundle.putInt("hisflag", 2);
				break;
			case 2:
				bundle.putInt("hisflag", 3);
				break;
			case 3:
				bundle.putInt("hisflag", 4);
				break;
			default:
				break;
			}
			// lxing 2 is sent for every reading on this screen.
			bundle.putInt("lxing", 2);
			intent.putExtras(bundle);
			intent.setClass(this, HisActivity.class);
			startActivity(intent);
		}
			
			
		else
			Toast.makeText(this, "本地监控模式不能查看历史记录", Toast.LENGTH_SHORT).show();
	}
}
