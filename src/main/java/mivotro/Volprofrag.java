/*
 * Builds a sliding panel whose radio group switches among three already attached fragments,
 * control, settings and faults, looked up by id in the activity's support FragmentManager. The
 * first selection expands the content area and changes the host activity's buttons and background;
 * every selection hides all three fragments, shows one, and pulls fresh data from the activity
 * into it. The pass, init and history methods forward to the fragments by casting array slots, so
 * slot 0 must hold Volproctrl, slot 1 Volproset and slot 2 Volproerr.
 */
package mivotro;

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

public class Volprofrag extends LinearLayout {

    private Context mContext;   //上下文
    /**
     * Tracks whether the content area was expanded by a selection; only setShow clears it.
     */
    private boolean isShow;     //是否展示
    private LinearLayout linearLayout;      //变换外层布局
    private RadioGroup mRadioGroup; //Radio集合
    private Fragment[] mFragments;  //fragment数组

    private RadioButton rbctrl;     //控制
    private RadioButton rbset;      //设置
    private RadioButton rberr;      //故障
    private RadioButton rbhide;     //隐藏按钮

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    public Volprofrag(Context context) {
        super(context);
        InitView(context);
    }

    public Volprofrag(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitView(context);
    }

    private void InitView(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, which is why findViewById works on it next.
        isShow = false; //初始设置为false，选中类型后即将其设置为true
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mivotro_sliding, this);

        linearLayout = (LinearLayout) findViewById(R.id.mivotro_content);
        mRadioGroup = (RadioGroup) findViewById(R.id.mivotro_rg);
        rbctrl = (RadioButton) findViewById(R.id.mivotro_rectrl);
        rbset = (RadioButton) findViewById(R.id.mivotro_reset);
        rberr = (RadioButton) findViewById(R.id.mivotro_reerr);
        rbhide = (RadioButton) findViewById(R.id.mivotro_rehide);

        mFragments = new Fragment[3];
        // The context must be a FragmentActivity, and the listener also casts it to
        // MivotroActivity. All three fragments must already be attached under these ids.
        fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.mivotro_ctrl);
        mFragments[1] = fragmentManager.findFragmentById(R.id.mivotro_set);
        mFragments[2] = fragmentManager.findFragmentById(R.id.mivotro_err);
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //首次选择时展开内容布局
                if (!isShow) {
                    // The panel opens only on the first selection while isShow is false; later
                    // switches keep it open.
                    linearLayout.setVisibility(View.VISIBLE);
                    //转换按钮状态
                    ((MivotroActivity) mContext).btnEnabled(false);
                    ((MivotroActivity) mContext).bluebg.setVisibility(View.VISIBLE);
                    isShow = true;
                }

                //切换Fragment之前，先将所有的Fragment隐藏
                fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
                switch (checkedId) {
                    case R.id.mivotro_rectrl:
                        fragmentTransaction.show(mFragments[0]).commit();
                        // The button is already checked here, so this does not fire the listener
                        // again.
                        rbctrl.setChecked(true);
                        //填充数据
                        passctrl(((MivotroActivity) mContext).getctrldata());
                        break;
                    case R.id.mivotro_reset:
                        fragmentTransaction.show(mFragments[1]).commit();
                        rbset.setChecked(true);
                        //填充数据
                        passset(((MivotroActivity) mContext).getsetdata());
                        break;
                    case R.id.mivotro_reerr:
                        fragmentTransaction.show(mFragments[2]).commit();
                        rberr.setChecked(true);
                        //填充数据
                        passstate(((MivotroActivity) mContext).getstadata());
                        break;
                    // Choosing the hide button lands here and leaves the fragments as they are.
                    default:
                        break;
                }
            }
        });
    }

    public void setShow(boolean bool) {
        isShow = bool;
    }

    /**
     * Throws ClassCastException if slot 0 holds a fragment of another type.
     */
    public void passctrl(byte[] data) {
        ((Volproctrl) mFragments[0]).show(data);
    }

    public void passset(byte[] data) {
        ((Volproset) mFragments[1]).show(data);
    }

    public void passstate(byte[] data) {
        ((Volproerr) mFragments[2]).show(data);
    }

    public boolean getShow() {
        return isShow;
    }

    /**
     * Forwards to the settings fragment; this panel keeps no history of its own.
     */
    public void rehis() {
        ((Volproset) mFragments[1]).senderr();
    }

    public void savehis(byte[] setdata) {
        ((Volproset) mFragments[1]).savehis(setdata);
    }

    /**
     * Clears the control fragment's last click time, used with ctrlinipre to reset its click
     * throttling.
     */
    public void ctrlinitime() {
        ((Volproctrl) mFragments[0]).inittime();
    }

    public void ctrlinipre() {
        ((Volproctrl) mFragments[0]).initpress();
    }

    public void setinitime() {
        ((Volproset) mFragments[1]).inittime();
    }

    public void setinipre() {
        ((Volproset) mFragments[1]).initpress();
    }

    /**
     * Checking rbhide fires the group listener; if isShow is already false at that point the
     * listener makes the content visible again, so setShow(false) belongs after this call.
     */
    public void closeshow() {
        linearLayout.setVisibility(View.GONE);
        rbhide.setChecked(true);
    }
}
