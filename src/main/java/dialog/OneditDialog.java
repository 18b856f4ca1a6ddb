/*
 * Shows a one-field edit dialog with a title, a label and a text box whose accepted keys depend on
 * a type code. setinit fills the views, moves the cursor to the end and picks a key listener.
 * getEdit returns whatever the field holds when it is called, and the two setters label the
 * buttons and wire their click handlers.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.device_system.R;

public class OneditDialog extends Dialog{
	private TextView dialoged_title;
	private TextView dialog_name;
	private EditText dialoged_content;
	private Button  positiveButton; 
    private Button  negativeButton;
    
	public OneditDialog(Context context){
		super(context, R.style.Dialog);
		setEditDialog();
	}
	private void setEditDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_onedit, null);
		dialoged_title= (TextView)mView.findViewById(R.id.dialoged_title);
		dialog_name =  (TextView)mView.findViewById(R.id.dialoged_name);
		dialoged_content = (EditText)mView.findViewById(R.id.dialoged_content);
		positiveButton=(Button)mView.findViewById(R.id.dialoged_positive);
		negativeButton=(Button)mView.findViewById(R.id.dialoged_negative);
		
		super.setContentView(mView);
	}
	
	/**
	 * lxing 1 allows unsigned decimal digits with a point, lxing 0 allows only uppercase hex
	 * digits, and any other value keeps the field's existing key handling. The content is set
	 * before the listener, so preset text is not filtered.
	 */
	public void setinit(String title, String name, String content, int lxing){
		dialoged_title.setText(title);
		dialog_name.setText(name);
		dialoged_content.setText(content);	
		// Puts the caret after the preset text so typing appends to it; for example, content "12"
		// gives selection index 2.
		dialoged_content.setSelection(dialoged_content.getText().length());//文本已经赋值，则光标转到末端
		
		if(lxing==1){
			//只允许输入数字和小数点
			DigitsKeyListener listener = new DigitsKeyListener(false,true);
			dialoged_content.setKeyListener(listener);
		}else if(lxing==0) {
            //只允许输入十六进制字符
            NumberKeyListener hexOnlyListener = new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    // Lowercase a to f are not in this list, so those keys are rejected.
                    char[] numberChars = { 'A', 'B', 'C','D','E','F','1','2','3','4','5','6','7','8','9','0'};
                    return numberChars;
                }
                @Override
                public int getInputType() {
                	//输入类型为文本
                    return InputType.TYPE_CLASS_TEXT;
                }              
            };
            dialoged_content.setKeyListener(hexOnlyListener);
        }	
	}
	
	/**
	 * Returns the raw text with no check of its own. The key listener only limits which keys can
	 * be typed.
	 */
	public String getEdit(){
		return dialoged_content.getText().toString();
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
