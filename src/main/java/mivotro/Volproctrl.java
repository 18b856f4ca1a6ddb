/*
 * Drives a relay from one toggle button: each allowed click sends a one-byte command through
 * CalClass.Datainit and SendThread, then hands the same payload to the hosting activity through
 * PubInterface.transport. Clicks are throttled by the clicktime and pressenable pair, which the
 * container can reset through inittime and initpress. show pushes received relay state back onto
 * the toggle, so it may only run after onActivityCreated has bound the button.
 */
package mivotro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.device_system.R;

import commonclass.CalClass;

import tordavik.MyApplication;
import tordavik.PubInterface;
import tordavik.SendThread;

import service.UserService;

public class Volproctrl extends Fragment implements View.OnClickListener {
    private ToggleButton jdq;   //继电器控制
    /**
     * Holds the one-byte command payload; only index 0 is written here, with datanum limiting how
     * much of it is packed.
     */
    private byte[] ctrldata = new byte[256];
    private byte[] buffer = new byte[256];    //数据
    private int datanum = 1;    //数据长度
    private long clicktime;     //点击时间
    private boolean pressenable;    //是否启用点击频率限制

    PubInterface inter;

    @Override
    public void onAttach(Activity activity) {
        // A host activity that does not implement PubInterface makes this cast throw
        // ClassCastException at attach time.
        inter = (PubInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mivotro_fragctrl, container, false);
    }

    public void inittime() {
        clicktime = 0;
    }

    public void initpress() {
        pressenable = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取各按钮ID
        jdq = (ToggleButton) getView().findViewById(R.id.mivotro_ctrltb);
        //按钮点击处理
        jdq.setOnClickListener(this);
        pressenable = false;
        clicktime = 0;
    }

    @Override
    public void onClick(View v) {
        // Any permit value other than 2 allows phone control; with 2 nothing is sent and the click
        // is undone below.
        if (MyApplication.getInstance().getCtrlpermit() != 2) {
            switch (v.getId()) {
                case R.id.mivotro_ctrltb:
                    //继电器点击事件
                    if (jdq.isChecked()) {
                        //继电器开
                        if (UserService.userlink) {
                            // The first click after a reset of pressenable always passes; later
                            // clicks pass only when CalClass.timeover reports true for the last
                            // send time.
                            if (CalClass.timeover(clicktime) || !pressenable) {
                                ctrldata[0] = (byte) 0xaa;//开
                                buffer = CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte) 0x61, (byte) 0x04, (byte) 0x03, datanum, ctrldata);
                                // The length argument is 16 plus datanum, so 17 for the one-byte
                                // payload.
                                SendThread.getInstance().ctrlthread(buffer, 16 + datanum, 2);
                                inter.transport(0, ctrldata);
                                // Arming the limiter only after a send means rejected or offline
                                // clicks never restart the timer.
                                pressenable = true;
                                clicktime = System.currentTimeMillis();
                            } else {
                                Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                                jdq.setChecked(false);
                            }
                        } else {
                            // Without a user link nothing is sent and the toggle silently returns
                            // to off.
                            jdq.setChecked(false);
                        }

                    } else {
                        //继电器关
                        if (UserService.userlink) {
                            if (CalClass.timeover(clicktime) || !pressenable) {
                                ctrldata[0] = 0x55;//关
                                buffer = CalClass.Datainit(MyApplication.getInstance().getDevice(), (byte) 0x61, (byte) 0x04, (byte) 0x03, datanum, ctrldata);
                                SendThread.getInstance().ctrlthread(buffer, 16 + datanum, 2);
                                inter.transport(0, ctrldata);
                                pressenable = true;
                                clicktime = System.currentTimeMillis();
                            } else {
                                Toast.makeText(getActivity(), "操作过于频繁，请稍后再试。", Toast.LENGTH_SHORT).show();
                                jdq.setChecked(true);
                            }
                        } else {
                            jdq.setChecked(true);
                        }

                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(getActivity(), "手机不可控制，请登录Web端进行设置！", Toast.LENGTH_SHORT).show();
            // The click has already flipped a toggle; nothing is sent, so it goes back.
            if (v instanceof ToggleButton) ((ToggleButton) v).toggle();
        }
    }

    public void show(byte[] data) {
        // After this assignment ctrldata refers to the caller's array, so a later click writes its
        // command byte into that array.
        ctrldata = data;
        // Any first byte other than 0xaa or 0x55 leaves the toggle unchanged.
        if (ctrldata[0] == (byte) 0xaa) {
            jdq.setChecked(true);
        } else if (ctrldata[0] == (byte) 0x55) {
            jdq.setChecked(false);
        }
    }
}
