/*
 * Dialog that offers six preset times as radio buttons, with a title and two caller-supplied
 * buttons. setinit gives each option its value and label. sendradio then checks the option
 * matching the current value and starts tracking the user's choice. getradio returns that choice,
 * typically from inside the positive button's listener. The caller must call setinit before
 * sendradio, or the match runs against zeros.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.device_system.R;

public class TimelistDialog extends Dialog {

    private TextView dialogtime_title;
    private RadioGroup rbgroup;
    private RadioButton rbt1, rbt2, rbt3, rbt4, rbt5, rbt6;
    private Button positiveButton, negativeButton;

    /**
     * Six option values in seconds, copied by setinit, so later changes to the caller's array have
     * no effect.
     */
    private int[] time = new int[6];
    /**
     * The value getradio returns. It is set first by sendradio and then by each change of the
     * radio group.
     */
    int selectedTime;

    /**
     * The content view is built here, so setinit and the listener setters can be used right after
     * construction.
     */
    public TimelistDialog(Context context) {
        super(context, R.style.Dialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_timelist, null);
        dialogtime_title = (TextView) mView.findViewById(R.id.dialogtime_title);
        rbgroup = (RadioGroup) mView.findViewById(R.id.time_group);
        rbt1 = (RadioButton) mView.findViewById(R.id.dialogtime1);
        rbt2 = (RadioButton) mView.findViewById(R.id.dialogtime2);
        rbt3 = (RadioButton) mView.findViewById(R.id.dialogtime3);
        rbt4 = (RadioButton) mView.findViewById(R.id.dialogtime4);
        rbt5 = (RadioButton) mView.findViewById(R.id.dialogtime5);
        rbt6 = (RadioButton) mView.findViewById(R.id.dialogtime6);
        positiveButton = (Button) mView.findViewById(R.id.dialogtime_positive);
        negativeButton = (Button) mView.findViewById(R.id.dialogtime_negative);

        super.setContentView(mView);
    }

    /**
     * par must hold at least six values. Values under 60 are shown in seconds, and others in whole
     * minutes by integer division: 45 → "45s", 60 → "1min", 90 → "1min".
     */
    public void setinit(String title, int[] par) {
        dialogtime_title.setText(title);
        for (int i = 0; i < 6; i++) {
            time[i] = par[i];
        }
        if (time[0] < 60) {
            rbt1.setText(time[0] + "s");
        } else {
            rbt1.setText((time[0] / 60) + "min");
        }
        if (time[1] < 60) {
            rbt2.setText(time[1] + "s");
        } else {
            rbt2.setText((time[1] / 60) + "min");
        }
        if (time[2] < 60) {
            rbt3.setText(time[2] + "s");
        } else {
            rbt3.setText((time[2] / 60) + "min");
        }
        if (time[3] < 60) {
            rbt4.setText(time[3] + "s");
        } else {
            rbt4.setText((time[3] / 60) + "min");
        }
        if (time[4] < 60) {
            rbt5.setText(time[4] + "s");
        } else {
            rbt5.setText((time[4] / 60) + "min");
        }
        if (time[5] < 60) {
            rbt6.setText(time[5] + "s");
        } else {
            rbt6.setText((time[5] / 60) + "min");
        }
    }

    /**
     * The first option equal to value is checked, so with duplicate values the earlier button
     * wins. If nothing matches, no button is checked, yet getradio still returns value.
     */
    public void sendradio(int value) {
        if (value == time[0]) {
            rbt1.setChecked(true);
        } else if (time[1] == value) {
            rbt2.setChecked(true);
        } else if (time[2] == value) {
            rbt3.setChecked(true);
        } else if (time[3] == value) {
            rbt4.setChecked(true);
        } else if (time[4] == value) {
            rbt5.setChecked(true);
        } else if (time[5] == value) {
            rbt6.setChecked(true);
        }
        selectedTime = value;
        // The listener is added after the initial check, so it does not fire for the preset. Each
        // call replaces the previous listener.
        rbgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbt1.getId() == checkedId) {
                    selectedTime = time[0];
                } else if (rbt2.getId() == checkedId) {
                    selectedTime = time[1];
                } else if (rbt3.getId() == checkedId) {
                    selectedTime = time[2];
                } else if (rbt4.getId() == checkedId) {
                    selectedTime = time[3];
                } else if (rbt5.getId() == checkedId) {
                    selectedTime = time[4];
                } else if (rbt6.getId() == checkedId) {
                    selectedTime = time[5];
                }
            }
        });
    }

    public int getradio() {
        return selectedTime;
    }

    public void setOnPositiveListener(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

}
