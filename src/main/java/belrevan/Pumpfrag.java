/*
 * Builds a sliding panel from the pump_sliding layout and uses its radio group to choose which of
 * three activity-hosted fragments is visible. The fragments are looked up once by id and kept in a
 * fixed order (control, settings, error state). The pass, init and history methods cast each slot
 * to its fragment type and forward data or resets. isShow tracks whether the panel is open: the
 * first selection while it is false reveals the content, disables the activity buttons and shows
 * its blue background. closeshow followed by setShow(false) closes the panel again.
 */
package belrevan;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.device_system.R;

/**
 * Sliding panel whose radio group switches among three fragments hosted by the activity. It must
 * sit inside a BelrevanActivity, because the listener casts the context to it.
 */
public class Pumpfrag extends LinearLayout {

    private Context mContext;
    private LinearLayout linearLayout;

    private RadioButton rbctrl,rbset,rberr,rbhide;
    private RadioGroup mRadioGroup;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Slot order must match the casts below: 0 is Belrevan, 1 is Pumpset and 2 is Pumperr. A
     * fragment of another type in a slot fails with ClassCastException.
     */
    private Fragment[] mFragments;
    /**
     * Set to true by the first selection after the panel was closed. Only setShow clears it;
     * closeshow does not.
     */
    private boolean isShow;

    public Pumpfrag(Context context) {
        super(context);
        InitView(context);
    }

    public Pumpfrag(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    private void InitView(Context context){

        mContext = context;
        isShow = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pump_sliding,this);
        linearLayout = (LinearLayout) findViewById(R.id.pump_content);
        mRadioGroup = (RadioGroup) findViewById(R.id.pump_rg);
        rbctrl = (RadioButton) findViewById(R.id.pump_rectrl);
        rbset = (RadioButton)findViewById(R.id.pump_reset);
        rberr = (RadioButton)findViewById(R.id.pump_reerr);
        rbhide = (RadioButton)findViewById(R.id.pump_rehide);

        //初始化fragment

        mFragments = new Fragment[3];
        // The context must be a FragmentActivity that already holds the three fragments under
        // these ids, since findFragmentById returns null for an id it cannot find.
        fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.pump_ctrl);
        mFragments[1] = fragmentManager.findFragmentById(R.id.pump_set);
        mFragments[2] = fragmentManager.findFragmentById(R.id.pump_err);
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);

        //设置点击事件
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (!isShow){

                    linearLayout.setVisibility(VISIBLE);
                    ((BelrevanActivity)mContext).btnEnabled(false);
                    ((BelrevanActivity)mContext).bluebg.setVisibility(VISIBLE);
                    isShow = true;
                }

                // A fresh transaction hides all three fragments, so only the chosen one is visible
                // after commit. For pump_rehide no case matches and nothing is committed, so the
                // fragments stay as they were.
                fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
                switch (checkedId){
                    case R.id.pump_rectrl:

                        fragmentTransaction.show(mFragments[0]).commit();
                        // The button is already checked at this point, so RadioGroup raises no
                        // second change event.
                        rbctrl.setChecked(true);

                        //显示上次的数据
                        passctrl(((BelrevanActivity)mContext).getctrldata());

                        break;
                    case R.id.pump_reset:
                        fragmentTransaction.show(mFragments[1]).commit();
                        rbset.setChecked(true);

                        //显示上次的数据
                        passset(((BelrevanActivity)mContext).getsetdata());

                        break;
                    case R.id.pump_reerr:
                        fragmentTransaction.show(mFragments[2]).commit();
                        rberr.setChecked(true);

                        //显示上次的数据
                        passstate(((BelrevanActivity)mContext).getstadata());

                        break;

                }

            }
        });

    }

    /**
     * Pass false after closeshow so the next selection reopens the panel. While isShow stays true,
     * a selection swaps fragments but leaves the content GONE.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Casts slot 0 to Belrevan, so the control fragment must sit under pump_ctrl.
     */
    public void passctrl(byte[] ctrldata){
        ((Belrevan)mFragments[0]).show(ctrldata);
    }

    public void passset(byte[] setdata){
        ((Pumpset)mFragments[1]).show(setdata);
    }

    public void passstate(byte[] stadata){
        ((Pumperr)mFragments[2]).show(stadata);
    }

    public boolean getShow(){
        return isShow;
    }

    public void rehis(){
        ((Pumpset)mFragments[1]).senderr();
    }

    public void savehis(byte[] savedata){
        ((Pumpset)mFragments[1]).savehis(savedata);
    }

    //初始时间
    public void ctrlinitime(){
        ((Belrevan)mFragments[0]).inittime();
    }
    //初始化压力信号
    public void ctrlinipre(){
        ((Belrevan)mFragments[0]).initpress();
    }

    public void setinitime(){
        ((Pumpset)mFragments[1]).inittime();
    }
    //初始化压力信号
    public void setinipre(){
        ((Pumpset)mFragments[1]).initpress();
    }

    /**
     * If another button was checked, checking rbhide fires the listener. With isShow still true,
     * the listener only builds a transaction it never commits. If isShow were already false, it
     * would reopen the panel, so call this before setShow(false).
     */
    public void closeshow(){
        linearLayout.setVisibility(GONE);
        rbhide.setChecked(true);
    }

}
