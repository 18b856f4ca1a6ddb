/*
 * Help menu screen titled "系统帮助" with three rows. Tapping a row opens SyshelpActivity with "flag"
 * set to 0 for common questions, 1 for usage and 2 for about, and that flag picks the page and
 * title there. The add button is hidden and the back button closes the screen.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.device_system.R;

public class SystemHelp extends Activity implements  View.OnClickListener{
	private  ImageButton back,add;
	private TextView title;
	private RelativeLayout re_help,re_use,re_about;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.system_help);
		title = (TextView) findViewById(R.id.menu_etitle2);
		back = (ImageButton) findViewById(R.id.bt_mback2);
		add = (ImageButton) findViewById(R.id.bt_madd);
		add.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("系统帮助");
		re_help=(RelativeLayout) findViewById(R.id.syshelp_reque);
		re_use=(RelativeLayout) findViewById(R.id.syshelp_reaction);
		re_about=(RelativeLayout) findViewById(R.id.syshelp_reabout);
		re_help.setOnClickListener(this);
		re_use.setOnClickListener(this);
		re_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the three rows register this listener, so each click sets one flag. A view with any
		// other id would reach SyshelpActivity without a flag, where it reads as -1 and nothing is
		// shown.
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.syshelp_reque:
			intent.putExtra("flag", 0);
			break;
		case R.id.syshelp_reaction:
			intent.putExtra("flag", 1);	
			break;
		case R.id.syshelp_reabout:
			intent.putExtra("flag", 2);
			break;
		}
		intent.setClass(this, SyshelpActivity.class);
		startActivity(intent);
	}
}
