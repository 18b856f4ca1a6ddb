/*
 * Shows a four-choice radio dialog that ties each button to a byte supplied by the caller and
 * reports the byte the user picks. The constructor inflates the layout and caches the views.
 * setinit fills in the title, the labels and the four byte values. sendradio then checks the
 * button that matches a current value and installs the listener that keeps selectedValue in step
 * with the group. getradio only reads selectedValue, so call setinit, then sendradio, then
 * getradio for a meaningful result.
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

public class FourlistDialog extends Dialog{
	private TextView dialogfour_title;
	private RadioButton four1,four2,four3,four4;
	private RadioGroup fourgroup;
	private Button positiveButton ;
	private Button negativeButton ;
	/**
	 * Byte codes for the four buttons, in button order. They stay all zero until setinit copies
	 * them in.
	 */
	byte[] values=new byte[4];
    byte selectedValue;
	
	public FourlistDialog(Context context){
		super(context, R.style.Dialog);
		setCustomDialog();
	}
		
	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fourlist, null);
		dialogfour_title=(TextView) mView.findViewById(R.id.dialogfour_title);
		fourgroup=(RadioGroup)mView.findViewById(R.id.dialogfour_group);
		four1=(RadioButton) mView.findViewById(R.id.dialogfour1);
		four2=(RadioButton) mView.findViewById(R.id.dialogfour2);
		four3=(RadioButton) mView.findViewById(R.id.dialogfour3);
		four4=(RadioButton) mView.findViewById(R.id.dialogfour4);
		positiveButton=(Button)mView.findViewById(R.id.dialogfour_positive);
		negativeButton=(Button)mView.findViewById(R.id.dialogfour_negative);
		
		super.setContentView(mView);
	}
	
	/**
	 * c and data must each hold at least four entries, or an ArrayIndexOutOfBoundsException is
	 * thrown. Only the first four data bytes are copied, so later changes to the caller's array do
	 * not reach this dialog.
	 */
	public void setinit(String title,String[] c,byte[] data){
		dialogfour_title.setText(title);
		four1.setText(c[0].toString());
		four2.setText(c[1].toString());
		four3.setText(c[2].toString());
		four4.setText(c[3].toString());
		
		for(int f=0;f<4;f++)values[f]=data[f];	
				
	}
		
	/**
	 * Checks the first button whose stored byte equals value. With values {1,2,2,3} and value 2,
	 * only four2 is checked. If no byte matches, no button changes, but selectedValue still
	 * becomes value, so getradio returns it as-is until the user taps a button.
	 */
	public void sendradio(byte value){
		//设置单选按钮选中
		if(value==values[0]){
			four1.setChecked(true);
		}else if(value==values[1]){
			four2.setChecked(true);
		}else if(value==values[2]){
			four3.setChecked(true);
		}else if(value==values[3]){
			four4.setChecked(true);
		}
		//当前选中的值
		selectedValue=value;
		//监听选择事件
		fourgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            /** 
            *@param checkedId 选中按钮的id
            */  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                // Maps the checked button's id back to its byte. Any other id leaves selectedValue
                // as it was.
                if (four1.getId() == checkedId) {  
                	selectedValue=values[0];  
                } else if (four2.getId() == checkedId) {  
                	selectedValue=values[1];  
                } else  if (four3.getId() == checkedId) {  
                	selectedValue=values[2];  
                } else  if (four4.getId() == checkedId) {  
                	selectedValue=values[3];  
                } 

            }  
        });  		
	}
	
	public byte getradio(){	
		return selectedValue;	
	}
	
	public void setOnPositiveListener(String text ,  
	        android.view.View.OnClickListener listener) {  
	    positiveButton.setText(text);  
	    positiveButton.setOnClickListener(listener);  
	}  
	  
	public void setOnNegativeListener(String text ,  
	        android.view.View.OnClickListener listener) {  
	    negativeButton.setText(text);  
	    negativeButton.setOnClickListener(listener);  
	} 
}
