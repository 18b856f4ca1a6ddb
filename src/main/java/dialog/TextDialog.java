/*
 * Shows a title and message with confirm and cancel buttons and a checkbox that can be revealed.
 * setText fills the two texts, showcb reveals the box unticked, and getcheckb reads it, typically
 * from inside a button listener. The buttons do only what the caller's listeners do, including any
 * dismiss.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.device_system.R;

public class TextDialog extends Dialog{
	private TextView dialog_title,dialog_content;
	private Button positiveButton ; 
	private Button negativeButton;
	private CheckBox cbBox;
	private boolean flag=false;//复选框是否选中
	
	public TextDialog(Context context){
		super(context, R.style.Dialog);
		setCustomDialog();
	}
		
	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_text, null);
		dialog_title= (TextView)mView.findViewById(R.id.dialogtext_title);
		dialog_content =  (TextView)mView.findViewById(R.id.dialogtext_content);
		positiveButton=(Button)mView.findViewById(R.id.dialogtext_positive);
		negativeButton=(Button)mView.findViewById(R.id.dialogtext_negative);
		cbBox=(CheckBox)mView.findViewById(R.id.dialogtext_cb);
		
		super.setContentView(mView);
	}
	
	/**
	 * Also clears any earlier tick, so a reused dialog starts unchecked each time this is called
	 * before show.
	 */
	public void showcb(){
		cbBox.setVisibility(View.VISIBLE);
		cbBox.setChecked(false);
	}
	public void setText(String title, String content){
		dialog_title.setText(title);
		dialog_content.setText(content);
	}
	
	/**
	 * Reads the box even while it is hidden. flag only caches the last answer.
	 */
	public boolean getcheckb(){
		if(cbBox.isChecked())flag=true;
		else flag=false;
		return flag;
	}
	
	/**
	 * Replaces any earlier handler. The dialog does not close on its own, so the listener must
	 * call dismiss.
	 */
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
