/*
 * Shows a home menu screen with a custom title bar and three tappable rows, each opening its own
 * screen: the introduction, the product list or the contact page. The title bar's add button is
 * hidden and its back button just finishes the activity. The activity registers itself with
 * MyApplication, and it is the click listener for all three rows. onClick then dispatches on the
 * clicked view's id.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.device_system.R;

import tordavik.BaseActivity;
import tordavik.MyApplication;

public class Menuhome extends BaseActivity implements OnClickListener{
	private ImageButton add,back;
	private TextView title;
	private RelativeLayout re_home,re_pro,re_link;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// The custom title feature must be requested before setContentView adds content, or
		// Android throws. The title layout is installed only after the content, so findViewById
		// can then reach menu_etitle2 and both buttons.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.menu_home);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		
		
		title=(TextView) findViewById(R.id.menu_etitle2);
		back=(ImageButton) findViewById(R.id.bt_mback2);
		add=(ImageButton) findViewById(R.id.bt_madd);
		add.setVisibility(View.GONE);
		
		MyApplication.getInstance().addActivity(this);
		
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("海川");
		
		re_home=(RelativeLayout) findViewById(R.id.menuhome_reintro);
		re_pro=(RelativeLayout) findViewById(R.id.menuhome_repro);
		re_link=(RelativeLayout) findViewById(R.id.menuhome_relink);
		re_home.setOnClickListener(this);
		re_pro.setOnClickListener(this);
		re_link.setOnClickListener(this);
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {		
	}

	@Override
	public void onReceiveWebstate(boolean webflag) {		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.menuhome_reintro:
			startActivity(new Intent(Menuhome.this,Menuhomeintro.class));
			break;
		case R.id.menuhome_repro:
			startActivity(new Intent(Menuhome.this,Menuhomepro.class));
			break;
		case R.id.menuhome_relink:
			startActivity(new Intent(Menuhome.this,Menuhomelink.class));
			break;
		}
	}
}
