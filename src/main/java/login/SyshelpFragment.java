/*
 * Help page fragment whose layout is chosen by the "index" argument set in newInstance. Indexes 0,
 * 1 and 2 inflate the common-questions, introduction and about layouts. The about page also shows
 * the installed version string from MyApplication.
 */
package login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.device_system.R;

import tordavik.MyApplication;

/**
 * 帮助界面Fragment
 *
 */
public class SyshelpFragment extends Fragment {
	int pos;
	TextView tver;
	View view;
	public static SyshelpFragment newInstance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		SyshelpFragment ms = new SyshelpFragment();
		ms.setArguments(bundle);
		return ms;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments, pos keeps its default of 0 and the common-questions page is shown.
		if (bundle != null) {
			pos = bundle.getInt("index");
		}
		switch (pos) {
		case 0:
			view = inflater.inflate(R.layout.system_normalhelp, container, false);		
			break;
		case 1:
			view = inflater.inflate(R.layout.system_intro, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.system_aboutsoft, container, false);
			break;
		}
		// For an index outside 0–2, view stays null and the fragment shows nothing.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the about layout is looked up here; for pos 2, onCreateView returned an inflated
		// view, so getView() has one.
		if(pos==2){
			tver= (TextView) getView().findViewById(R.id.about_softtver);
			tver.setText((MyApplication.getInstance().getOldverson()));
		}
	}
}
