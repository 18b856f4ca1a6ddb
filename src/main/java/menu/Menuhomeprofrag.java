/*
 * Fragment that shows one of four product detail layouts, chosen by the index that newInstance
 * stores in its arguments. Tapping its "more" button opens Menuhomepromore. The view is inflated
 * in onCreateView, and the button is wired in onActivityCreated, by which point getView() returns
 * that inflated view.
 */
package menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.device_system.R;

public class Menuhomeprofrag extends Fragment implements OnClickListener{
	
	int pos;
	View view;
	Button more;
	
	/**
	 * Passing the index through setArguments rather than a constructor keeps it in the Bundle the
	 * framework restores when it recreates the fragment.
	 */
	public static Menuhomeprofrag newInstance(int index){
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        
        Menuhomeprofrag ms = new Menuhomeprofrag();
        ms.setArguments(bundle);
        
        return ms;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, pos keeps its field default of 0, so the first product layout is
        // shown.
        if (null!= bundle) {
            pos = bundle.getInt("index"); // 获得位置信息
        }      
        switch(pos){
        case 0:
        	view=inflater.inflate(R.layout.menuhome_pro1, container, false);
        	break;
        case 1:
        	view=inflater.inflate(R.layout.menuhome_pro2, container, false);
        	break;
        case 2:
        	view=inflater.inflate(R.layout.menuhome_pro3, container, false);
        	break;
        case 3:
        	view=inflater.inflate(R.layout.menuhome_pro4, container, false);
        	break;
        }     
        return view;
    }

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		more=(Button) getView().findViewById(R.id.menuhome_promore);
		more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(),Menuhomepromore.class));
	}
}
