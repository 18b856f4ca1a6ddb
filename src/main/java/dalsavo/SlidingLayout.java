/*
 * Container view for the control screen. It inflates a menu bar with a radio group into itself and
 * switches three fragments declared by the host (control, settings, state) inside a content area.
 * Picking a radio button shows that fragment, pulls fresh data from the hosting DalsavoActivity
 * and pushes it into the fragment. The first pick also reveals the content area and disables the
 * host's buttons. The other methods let the host forward data, snapshot or restore the settings
 * fragment, reset the send throttle of the control and settings fragments, and close the panel.
 */
package dalsavo;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.device_system.R;

/**
 *变频器控制界面框架文件
 */
public class SlidingLayout extends LinearLayout {
	
	private LinearLayout linearLayout;
	/**
	 * True while the content area is open; it is set on the first pick and cleared only through
	 * setShow.
	 */
	private boolean isShow;
	
	private RadioGroup mRadioGroup;
	private RadioButton rbctrl,rbset,rberr,rbhide;
	
	/**
	 * Index 0 is control, 1 settings and 2 state; the pass, history and reset methods cast by
	 * these positions.
	 */
	private Fragment[] mFragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private Context mContext;
	
	public SlidingLayout(Context context) {
		super(context);
		InitView(context);
	}
	
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitView(context);
	}

	private void InitView(Context context) {
		mContext = context;
		isShow = false;
		//导入菜单栏
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dalsavo_sliding, this);
		linearLayout = (LinearLayout) findViewById(R.id.frq_content);
		//菜单栏单选按钮组
		mRadioGroup = (RadioGroup) findViewById(R.id.frq_rg);
		rbctrl = (RadioButton) findViewById(R.id.frq_rectrl);
		rbset = (RadioButton) findViewById(R.id.frq_reset);
		rberr = (RadioButton) findViewById(R.id.frq_reerr);
		rbhide = (RadioButton) findViewById(R.id.frq_rehide);
		
		// The three fragments must already be declared in the host layout under these ids. The
		// context must be a FragmentActivity, and the listener also needs a DalsavoActivity.
		mFragments = new Fragment[3];
		//获取Frament管理器
		fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
		//获取各Frament实例
		mFragments[0] = fragmentManager.findFragmentById(R.id.frq_ctrl);
		mFragments[1] = fragmentManager.findFragmentById(R.id.frq_set);
		mFragments[2] = fragmentManager.findFragmentById(R.id.frq_err);
		//开始事务
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
		//设置监听器
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// Only the first pick after setShow(false) reveals the panel and disables the
				// host's buttons.
				if(isShow != true){
					linearLayout.setVisibility(View.VISIBLE);
					((DalsavoActivity)mContext).btnEnabled(false);
					((DalsavoActivity)mContext).bluebg.setVisibility(View.VISIBLE);
					isShow = true;
				}
				//隐藏Fragment
				fragmentTransaction =fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
				//显示Fragment
				switch (checkedId){
					case R.id.frq_rectrl:
						fragmentTransaction.show(mFragments[0]).commit();	
						rbctrl.setChecked(true);
						//传递数据给Fragment
						passctrl(((DalsavoActivity)mContext).getctrldata());
						break;
					case R.id.frq_reset:
						fragmentTransaction.show(mFragments[1]).commit();	
						rbset.setChecked(true);
						passset(((DalsavoActivity)mContext).getsetdata());
						break;
					case R.id.frq_reerr:
						fragmentTransaction.show(mFragments[2]).commit();	
						rberr.setChecked(true);
						// The state fragment takes an int array rather than bytes.
						passstate(((DalsavoActivity)mContext).getstadata());
					default:
						break;
				}
			}
		});		
	}
	//设置标识
	public void setShow(boolean show) {
		isShow = show;
	}
	//给Ctrl赋值(数据)
	public void passctrl(byte[] data){
		((Frqctrl)mFragments[0]).show(data);
	}
	//给Set赋值(数据)
	public void passset(byte[] data){
		((Frqset)mFragments[1]).show(data);
	}
	//给err赋值(数据)
	public void passstate(int[] data){
		((Frqerr)mFragments[2]).show(data);      
	}
	//获取标识
	public boolean getShow() {
		return isShow;
	}
	//Set恢复保存的数据
	public void rehis(){
		((Frqset)mFragments[1]).senderr();
	}
	//Set保存数据
	public void savehis(byte[] setdata){
		((Frqset)mFragments[1]).savehis(setdata);
	}
	
	/**
	 * Lets the next OK press in the control fragment send at once; setinitime does the same for
	 * the settings fragment.
	 */
	public void ctrlinitime(){
		((Frqctrl)mFragments[0]).inittime();
	}
	public void ctrlinipre(){
		((Frqctrl)mFragments[0]).initpress();
	}
	public void setinitime(){
		((Frqset)mFragments[1]).inittime();
	}
	public void setinipre(){
		((Frqset)mFragments[1]).initpress();
	}
	/**
	 * Checking rbhide also fires the radio listener, whose id matches none of the three cases, so
	 * no fragment is shown; isShow stays as it was until setShow is called.
	 */
	public void closeshow(){
		linearLayout.setVisibility(View.GONE);
		rbhide.setChecked(true);
	}
}
