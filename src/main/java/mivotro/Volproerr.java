/*
 * Shows voltage, current and temperature fault text for the fault page, taken from three fixed
 * positions of a status byte array. The TextViews are bound by FinalActivity.initInjectedView in
 * onCreateView, so show only works once the view exists.
 */
package mivotro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.device_system.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Fault codes are matched per byte; a code with no case keeps the previous text.
 */
public class Volproerr extends Fragment {

    @ViewInject(id = R.id.mivotro_volevalue)
    TextView verr;  //电压异常
    @ViewInject(id = R.id.mivotro_curevalue)
    TextView cerr;  //电流异常
    @ViewInject(id = R.id.mivotro_tempevalue)
    TextView terr;  //温度异常

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.mivotro_fragerr, container, false);
        // Fills the @ViewInject fields from this root; without it the three TextViews stay null.
        FinalActivity.initInjectedView(this, viewRoot);
        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void show(byte[] statedata) {
        // statedata needs at least 9 bytes, since indexes 6 to 8 are read.
        switch (statedata[6]) {
            case 0:
                verr.setText("无");
                break;
            case 0x11:
                verr.setText("欠压");
                break;
            case 0x22:
                verr.setText("过压");
                break;
            default:
                break;
        }

        switch (statedata[7]) {
            case 0:
                cerr.setText("无");
                break;
            case 0x11:
                cerr.setText("堵转");
                break;
            case 0x22:
                // For example statedata[7] equal to 0x22 shows 过流 in the current field.
                cerr.setText("过流");
                break;
            case 0x33:
                cerr.setText("空载");
                break;
            default:
                break;
        }

        switch (statedata[8]) {
            case 0:
                terr.setText("无");
                break;
            case 0x11:
                terr.setText("温度过高");
                break;
            case 0x22:
                terr.setText("温度过低");
                break;
            default:
                break;
        }
    }
}
