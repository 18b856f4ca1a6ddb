/*
 * Shows a title and message with a single acknowledge button. The constructor inflates the layout
 * and caches the views, and setText fills the two texts. setOnPositiveListener labels the button
 * and sets its handler, which must dismiss the dialog itself if it should close.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.device_system.R;

public class TextsureDialog extends Dialog{
	private TextView dialog_title,dialog_content;
	private Button  okButton;

	public TextsureDialog(Context context){
		super(context, R.style.Dialog);
		setCustomDialog();
	}
		
	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_textsure, null);
		dialog_title= (TextView)mView.findViewById(R.id.dialogtextsure_title);
		dialog_content =  (TextView)mView.findViewById(R.id.dialogtextsure_content);
		okButton=(Button)mView.findViewById(R.id.dialogtextsure_ok);
		
		super.setContentView(mView);
	}
	
	public void setText(String title, String content){
		dialog_title.setText(title);
		dialog_content.setText(content);
	}

	/**
	 * This is the only button; a second call replaces the first handler.
	 */
	public void setOnPositiveListener(String text ,  
	        android.view.View.OnClickListener listener) {  
	    okButton.setText(text);  
	    okButton.setOnClickListener(listener);  
	}  
	

}
