/*
 * Dialog with a title, two labelled radio options that each carry an int value, and two
 * caller-supplied buttons. setinit sets the labels and values, and sendradio checks the option
 * matching the current value and starts tracking changes. getradio returns the chosen value,
 * typically from inside the positive button's listener.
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

public class TwolistDialog extends Dialog {

    private TextView dialoglist_title;
    private RadioGroup rbgroup;
    private RadioButton rb1, rb2;
    private Button positiveButton, negativeButton;

    /**
     * Values of the two options, in button order; both stay 0 until setinit runs.
     */
    private int[] par = new int[2];
    /**
     * The value getradio returns. It is set by sendradio and then by each change of the radio
     * group.
     */
    int selectedValue;

    public TwolistDialog(Context context) {
        super(context, R.style.Dialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_twolist, null);
        dialoglist_title = (TextView) mView.findViewById(R.id.dialoglist2_title);
        rbgroup = (RadioGroup) mView.findViewById(R.id.list2_group);
        rb1 = (RadioButton) mView.findViewById(R.id.dialoglist2_dg1);
        rb2 = (RadioButton) mView.findViewById(R.id.dialoglist2_dg2);
        positiveButton = (Button) mView.findViewById(R.id.dialoglist2_positive);
        negativeButton = (Button) mView.findViewById(R.id.dialoglist2_negative);
        super.setContentView(mView);
    }

    /**
     * Must run before sendradio, which compares against these stored values.
     */
    public void setinit(String title, String text1, String text2, int value1, int value2) {
        dialoglist_title.setText(title);
        rb1.setText(text1);
        rb2.setText(text2);
        par[0] = value1;
        par[1] = value2;

    }

    /**
     * If both options hold the same value, rb1 is checked. If neither matches, no button is
     * checked, yet getradio still returns value until the user picks one.
     */
    public void sendradio(int value) {
        if (par[0] == value) {
            rb1.setChecked(true);
        } else if (par[1] == value) {
            rb2.setChecked(true);
        }
        selectedValue = value;
        // The listener is added after the initial check, so the preset does not trigger it. Each
        // later change copies the chosen option's stored value.
        rbgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rb1.getId() == checkedId) {
                    selectedValue = par[0];
                } else if (rb2.getId() == checkedId) {
                    selectedValue = par[1];
                }
            }
        });
    }

    public int getradio() {
        return selectedValue;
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
