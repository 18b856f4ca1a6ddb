/*
 * Singleton that opens list, time and edit dialogs. When the positive button is pressed, it writes
 * the chosen value into a shared byte array and shows it in a TextView. setDialog must supply the
 * context, TextView and array before a dialog opens, and editdialogset gives the range and scale
 * for numeric edits. In every dialog tinit[0] is the title, and tinit[1] and tinit[2] label the
 * positive and negative buttons.
 */
package commonclass;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dialog.FourlistDialog;
import dialog.OneditDialog;
import dialog.TimelistDialog;
import dialog.TwolistDialog;

import service.UserService;

public class DialogClass {

	private Context mcontext;
	/**
	 * Replaced by setDialog with the caller's array, which the listeners then write into directly.
	 */
	private byte[] data = new byte[100];

	private TextView tv;
	
	/**
	 * These are read when the positive button is pressed, so an editdialogset call while a dialog
	 * is open changes its range check.
	 */
	float mmin;
	int mmax;
	int mbeishu;
	String mdanwei;

	private static class InstanceHolder {
		private static DialogClass instance = new DialogClass();

	}

	private DialogClass() {

	}

	public static DialogClass getInstance() {
		return InstanceHolder.instance;

	}
	
	/**
	 * Only references are stored, so later dialogs write into this data array and this tv.
	 */
	public void setDialog(Context context, TextView tv, byte[] data) {
		this.mcontext = context;
		this.tv = tv;
		this.data = data;
	}
	
	public void setContext(Context context) {
		this.mcontext = context;
	}

	public void timedialog(String[] tinit, final int[] timelist,
			final int his) {

		final TimelistDialog dialogt = new TimelistDialog(mcontext);
		dialogt.setinit(tinit[0], timelist);
		dialogt.sendradio(his);
		dialogt.setOnPositiveListener(tinit[1], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value of zero or less leaves data and tv unchanged. 90 stores 90 and 0 in
				// data[0] and data[1] and shows "1min", because the division drops the remainder.
				int e = dialogt.getradio();

				if (e > 0) {
					data[0] = CalClass.bhshow(e & 0xff);
					data[1] = CalClass.bhshow((e >> 8) & 0xff);

					if (e < 60) {
						tv.setText(e + "s");
					} else {
						tv.setText(e / 60 + "min");
					}

				}
				dialogt.dismiss();
			}
		});

		dialogt.setOnNegativeListener(tinit[2],
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogt.dismiss();
					}
				});
		dialogt.show();
	}

	public void twolistdialog(String[] tinit, final int[] parlist,
			final String[] partext, final int his, final int flag) {

		final TwolistDialog dialogl2 = new TwolistDialog(mcontext);
		dialogl2.setinit(tinit[0], partext[0], partext[1], parlist[0],
				parlist[1]);
		dialogl2.sendradio(his);
		dialogl2.setOnPositiveListener(tinit[1], new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int e = dialogl2.getradio();
				// Only the low byte is stored. The text changes only when the value equals one of
				// the two options.
				data[flag] = CalClass.bhshow(e & 0xff);

				if (e == parlist[0]) {
					tv.setText(partext[0]);
				} else if (e == parlist[1]) {
					tv.setText(partext[1]);
				}
				dialogl2.dismiss();
			}
		});

		dialogl2.setOnNegativeListener(tinit[2],
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogl2.dismiss();
					}
				});
		dialogl2.show();
	}

	public void editdialogset(float min, int max, int beishu,
			String danwei) {

		this.mmin = min;
		this.mmax = max;
		this.mbeishu = beishu;
		this.mdanwei = danwei;

	}

	public OneditDialog oneditdialog(String[] tinit, String name,
			final String content, final int lxing, final int flag) {
		final OneditDialog edg = new OneditDialog(mcontext);
		// lxing 1 edits a number and lxing 0 starts or stops UserService. Any other value shows
		// the dialog with no setinit call and no listeners.
		if (lxing == 1) {
			edg.setinit(tinit[0] + this.mmin + "-" + this.mmax
					+ this.mdanwei, name, content, lxing);
			edg.setOnPositiveListener(tinit[1],
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String text = edg.getEdit();
							int value;
							if (!TextUtils.isEmpty(text)) {
								// beishu scales the input. "12.5" with beishu 10 gives 125, which
								// is checked against min*10..max*10, stored little-endian at
								// data[flag] and data[flag+1], and shown as "12.5". Text that is
								// no number, such as ".", is refused like a value out of range.
								try {
									value = (int) (Float.parseFloat(text) * mbeishu);
								} catch (NumberFormatException e) {
									Toast.makeText(mcontext, "输入参数值范围有误",
											Toast.LENGTH_SHORT).show();
									edg.dismiss();
									return;
								}

								// Both bounds are inclusive. The cast truncates, so "12.57" with
								// beishu 10 gives 125.
								if ((value > mmax * mbeishu)
										|| (value < mmin
												* mbeishu)) {
									Toast.makeText(mcontext, "输入参数值范围有误",
											Toast.LENGTH_SHORT).show();
								} else {

									data[flag] = CalClass.bhshow(value
											& 0xff);
									data[flag + 1] = CalClass.bhshow((value >> 8) & 0xff);
									
									// Only beishu 10 shows a decimal point. Other scales show the
									// scaled integer, so "1.25" with beishu 100 shows 125.
									if (mbeishu == 10) {
										tv.setText(value / 10 + "." + value
												% 10 + mdanwei);
									} else {
										tv.setText(value + mdanwei);
									}
								}
							}
							edg.dismiss();
						}
					});
			edg.setOnNegativeListener(tinit[2],
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							edg.dismiss();
						}
					});
		} else if (lxing == 0) {
			edg.setinit(tinit[0], name, content, lxing);

			edg.setOnPositiveListener(tinit[1],
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Starts the service only when it is not linked yet.
							if (!UserService.userlink) {
								mcontext.startService(new Intent(
										mcontext, UserService.class));
							} else {
								Toast.makeText(mcontext, "网络已连接", Toast.LENGTH_SHORT)
										.show();

							}

							edg.dismiss();
						}
					});
			edg.setOnNegativeListener(tinit[2],
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (UserService.userlink) {
								// Stops the service only when it is linked and running.
								if (DeviceUtils.isServiceRun(mcontext,"service.UserService")) {
									mcontext.stopService(new Intent(
											mcontext, UserService.class));

								}
							} else {
								Toast.makeText(mcontext, "网络已断开", Toast.LENGTH_SHORT)
										.show();

							}

							edg.dismiss();
						}
					});
		}
		edg.show();
		return edg;

	}

	public void fourlistdialog(String[] tinit, final byte[] parlist,
			final String[] partext, final int flag) {
		final FourlistDialog dialog = new FourlistDialog(mcontext);
		dialog.setinit(tinit[0], partext, parlist);
		// Preselects the option equal to the current data[flag].
		dialog.sendradio(data[flag]);
		dialog.setOnPositiveListener(tinit[1], new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The chosen byte is stored as returned. tv changes only when it matches one of
				// the four options.
				data[flag] = dialog.getradio();

				if (data[flag] == parlist[0]) {
					tv.setText(partext[0]);
				} else if (data[flag] == parlist[1]) {
					tv.setText(partext[1]);
				} else if (data[flag] == parlist[2]) {
					tv.setText(partext[2]);
				} else if (data[flag] == parlist[3]) {
					tv.setText(partext[3]);
				}

				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(tinit[2], new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();

	}

}
