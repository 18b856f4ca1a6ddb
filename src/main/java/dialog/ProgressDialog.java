/*
 * Builds a message-only progress dialog and hands out one shared instance per context. newinstance
 * keeps the last context and dialog in static fields and builds a new dialog only when a different
 * context is passed. createDialog must run before showing, to inflate the layout and set the
 * message.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.device_system.R;

/**
 * 自定义Dialog
 *
 */
public class ProgressDialog extends Dialog {
	private TextView tvMsg;
	
	private static Context mcontext;
	private static ProgressDialog pd;
	
	/**
	 * Contexts are compared by reference, so repeated calls from the same Activity return the same
	 * dialog.
	 */
	public static ProgressDialog newinstance(Context context){
		if(mcontext!=context){
			pd=new ProgressDialog(context);
			mcontext=context;
		}
		
		return pd;
	}
	
	public ProgressDialog(Context context){
		super(context, R.style.ProgressDialog);
	}
		
	public void createDialog( String message) {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.common_progressbar,null);
		tvMsg = (TextView) mView.findViewById(R.id.pg_loadingmsg);
		tvMsg.setText(message);
		
		super.setContentView(mView);
	}	
}
