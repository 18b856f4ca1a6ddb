/*
 * Lists four product series as tappable rows and opens Menuhomeproshow for the chosen one. Each
 * row puts an int extra "flag" from 0 to 3 into the Intent. Menuhomeproshow reads that flag to
 * pick its title, then passes it on to Menuhomeprofrag to choose the layout. Unlike the sibling
 * screens, this one requests no custom title feature before setContentView.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.MyApplication;

public class Menuhomepro extends BaseActivity implements OnClickListener{
	private ImageButton add,back;
	private TextView title;
	private RelativeLayout repro1,repro2,repro3,repro4;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.menuhome_proin);
		
		title=(TextView) findViewById(R.id.menu_etitle2);
		back=(ImageButton) findViewById(R.id.bt_mback2);
		add=(ImageButton) findViewById(R.id.bt_madd);
		
		repro1=(RelativeLayout) findViewById(R.id.menu_home_repro1);
		repro2=(RelativeLayout) findViewById(R.id.menu_home_repro2);
		repro3=(RelativeLayout) findViewById(R.id.menu_home_repro3);
		repro4=(RelativeLayout) findViewById(R.id.menu_home_repro4);
		
		repro1.setOnClickListener(this);
		repro2.setOnClickListener(this);
		repro3.setOnClickListener(this);
		repro4.setOnClickListener(this);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add.setVisibility(View.GONE);
		
		MyApplication.getInstance().addActivity(this);
		
		title.setText("产品介绍");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {
		
	}

	@Override
	public void onClick(View v) {
		// One Intent is filled per tap. For example, tapping repro3 sends flag 2, which
		// Menuhomeproshow turns into the pressure sensor series title and the third product
		// layout.
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.menu_home_repro1:
			intent.putExtra("flag", 0);
			break;
		case R.id.menu_home_repro2:
			intent.putExtra("flag",1);
			break;
		case R.id.menu_home_repro3:
			intent.putExtra("flag", 2);
			break;
		case R.id.menu_home_repro4:
			intent.putExtra("flag", 3);
			break;
		}
		// The target class is set after the switch, so all four rows share a single launch path
		// that differs only in the flag value.
		intent.setClass(Menuhomepro.this, Menuhomeproshow.class);
		startActivity(intent);
	}


}
