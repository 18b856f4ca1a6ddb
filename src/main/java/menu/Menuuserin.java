/*
 * Shows the signed-in user's name, state, phone, email and control permission, all read from
 * MyApplication, under a custom title. The activity handles both the back button and the
 * change-password row, which opens Menuuserinmm. On every resume it finishes itself if
 * MyApplication's getChangemm() reports true. Menuuserinmm calls setchangemmsta(true) after a
 * successful password change.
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

public class Menuuserin extends BaseActivity implements OnClickListener {
	private RelativeLayout re_mm;
	private TextView user,state,tel,mail,cper;  
	private ImageButton backButton,addButton;
	private TextView titleTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
	
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.menu_userin);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.menu_titleadd);
		

		re_mm=(RelativeLayout) findViewById(R.id.menu_userinremm);
		user=(TextView)findViewById(R.id.menu_userinustext);
		state=(TextView)findViewById(R.id.menu_userinstatext);
		tel=(TextView)findViewById(R.id.menu_userinteltext);
		mail=(TextView)findViewById(R.id.menu_userinmailtext);
		cper=(TextView)findViewById(R.id.menu_usercpermittext);
		backButton=(ImageButton) findViewById(R.id.bt_mback2);
		addButton=(ImageButton) findViewById(R.id.bt_madd);
		titleTextView=(TextView) findViewById(R.id.menu_etitle2);

		MyApplication.getInstance().addActivity(this);
		titleTextView.setText("个人信息");
		addButton.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		re_mm.setOnClickListener(this);
		
		// Values are read only once in onCreate, so changes made while the screen is open appear
		// only after it is recreated.
		user.setText(MyApplication.getInstance().getUsername());
		state.setText(MyApplication.getInstance().getState());
		tel.setText(MyApplication.getInstance().getTel());
		mail.setText(MyApplication.getInstance().getEmail());
		int per=MyApplication.getInstance().getCtrlpermit();
		
		// Permission code 0 means web and phone, 1 means phone only and 2 means web only. Any
		// other value leaves the field at its layout text.
		if(per==0){
			cper.setText("Web端和手机端");
		}else if(per==1){
			cper.setText("手机端");
		}else if(per==2){
			cper.setText("Web端");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so if the flag is already true when the screen
		// opens, it closes at once.
		if(MyApplication.getInstance().getChangemm()){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_mback2:
			finish();
			break;
		case R.id.menu_userinremm:
			startActivity(new Intent(Menuuserin.this,Menuuserinmm.class));
			break;
		}
	}



	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {

	}
	@Override
	public void onReceiveWebstate(boolean webflag) {

	}

}
