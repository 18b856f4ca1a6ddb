/*
 * Activity that shows one live gauge chosen by the "num" extra: 0 uses the frq_volshow layout, 1
 * the frq_curshow layout and 2 the belrevan_tempshow layout, each starting at the "value" extra. A
 * receiver registered in onCreate and unregistered in onDestroy keeps that gauge updated from the
 * "allstate" array in broadcasts. The button opens HisActivity when MyApplication's mode flag is
 * true.
 */
package mivotro;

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

public class Volprostate extends BaseActivity implements View.OnClickListener {

	/**
	 * Gauge selector from the "num" extra; it is also the index read from "allstate".
	 */
	private int flag;
	private Recast rec = new Recast();
	private CircleSeekBar cur;
	private CircleSeekBar cur2;
	private CircleSeekBar vol;
	private CircleSeekBar temp;
	private Button bthis;
	private int data;
	private int[] statevalue = new int[256];

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The starting intent must carry extras, or the getInt calls throw NullPointerException.
		Bundle bundle = this.getIntent().getExtras();
		flag = bundle.getInt("num");
		data = bundle.getInt("value");
		LinearGradient linearGradient = new LinearGradient(0, 200, 400, 200,
				getResources().getIntArray(R.array.color), null,
				Shader.TileMode.MIRROR);
		// flag must be 0, 1 or 2 so that a layout holding the history button is set before it is
		// looked up below.
		switch (flag) {
		case 0:
			this.setContentView(R.layout.frq_volshow);
			vol = (CircleSeekBar) findViewById(R.id.frq_volarc);
			vol.setProgressShader(linearGradient);
			vol.setProgress(data);
			break;
		case 1:
			this.setContentView(R.layout.frq_curshow);
			cur = (CircleSeekBar) findViewById(R.id.frq_curarc1);
			this.cur2 = (CircleSeekBar) findViewById(R.id.frq_curarc2);
			cur.setProgressShader(linearGradient);
			// Values in tenths are scaled down, so 125 sets 12.5. The second arc is set to 100.
			cur.setProgress(data / 10f);
			cur2.setProgress(100.0F);
			break;
		case 2:
			this.setContentView(R.layout.belrevan_tempshow);
			temp = (CircleSeekBar) findViewById(R.id.pump_temparc);
			temp.setProgress(data);
			break;

		default:
			break;
		}
		bthis = (Button) findViewById(R.id.frq_bthis);
		bthis.setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so updates arrive only while this
		// activity exists.
		this.registerReceiver(this.rec, new IntentFilter(
				".broadcaststate"));
		MyApplication.getInstance().addActivity(this);

	}

	public void onClick(View v) {

		if (MyApplication.getInstance().getMode()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The history screen gets flag + 1 as "hisflag" (0 → 1, 1 → 2, 2 → 3), and always
			// "lxing" = 3.
			switch (flag) {
			case 0:
				bundle.putInt("hisflag", 1);
				break;
			case 1:
				bundle.putInt("hisflag", 2);
				break;
			case 2:
				bundle.putInt("hisflag", 3);
				break;
			default:
				break;
			}

			bundle.putInt("lxing", 3);
			intent.putExtras(bundle);
			intent.setClass(Volprostate.this, HisActivity.class);
			this.startActivity(intent);
		} else {
			Toast.makeText(this, "本地监控模式不能查看历史记录",
					Toast.LENGTH_SHORT).show();
		}
	}

	// Updates the shown gauge from the "allstate" values of a state broadcast
	private class Recast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the whole array. The broadcast must carry "allstate" with at least flag + 1
			// entries.
			statevalue = intent.getIntArrayExtra("allstate");
			switch (flag) {
			case 0:
				vol.setProgress(statevalue[flag]);
				break;
			case 1:
				// Uses the same tenths scaling as the starting value in onCreate.
				cur.setProgress(statevalue[flag] / 10f);
				break;
			case 2:
				temp.setProgress(statevalue[flag]);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(rec);
		super.onDestroy();
	}

	@Override
	public void onReceiveWebstate(boolean state) {
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
	}
}
