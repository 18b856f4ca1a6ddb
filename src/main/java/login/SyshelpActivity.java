/*
 * Hosts one help page chosen by the "flag" extra (0 common questions, 1 usage instructions, 2
 * about the software). It sets the matching title and places a SyshelpFragment for that index into
 * the list container. The add button is hidden and the back button closes the screen.
 */
package login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.device_system.R;

/**
 * 帮助界面Fragment代理界面
 *
 */
public class SyshelpActivity extends FragmentActivity {
	private ImageButton back,add;
	private TextView title;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragview);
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
		// On recreation too, so the title is set again; the new fragment replaces the one restored.
		position = getIntent().getIntExtra("flag", -1);
		InitFragment();
	}

	private void InitFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		// Flags other than 0–2 leave the title unchanged.
		if(position==0){
			title.setText("常见问题");
		}else if(position==1){
			title.setText("使用说明");
		}else if(position==2){
			title.setText("关于软件");
		}
		SyshelpFragment shFragment = SyshelpFragment.newInstance(position);
		tx.replace(R.id.system_helplist, shFragment);
		// A missing flag reads as -1; the transaction is then never committed and no fragment is
		// shown.
		if (position != -1) {
			tx.commit();
		}
	}

}
