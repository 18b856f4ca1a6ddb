/*
 * Shows the devices saved in a local database as a list, opens a device screen when an entry is
 * tapped, and lets the user add entries or delete several at once. The activity holds one FinalDb
 * handle and passes it to the adapter. Each save or delete is followed by adapter.Listinit() and
 * then Showdel(), which sets the delete button and the empty-list tip. The visibility of in_quxiao
 * is the mode flag: when it is gone, a tap opens a device; when it is visible, a tap toggles a
 * checkbox recorded in adapter.getSelected() and counted in checkNum. A partial wake lock is taken
 * in onCreate and released in onDestroy.
 */
package inweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.InuserClass;

import tordavik.MyApplication;
import tordavik.MyinAdapter;

import dialog.TextDialog;

import dalsavo.DalsavoActivity;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import belrevan.BelrevanActivity;

import mivotro.MivotroActivity;

import zigbee.FarmActivity;

/**
 * 本地连接设备列表
 */
public class Inweb extends FinalActivity{

	/**
	 * Bar holding the select-all and confirm-delete buttons; it is visible only in delete mode.
	 */
	@ViewInject(id = R.id.addevice_setlay)
	LinearLayout setlay;
	/**
	 * itemClick routes row taps to myitemClick by name, so renaming that method breaks the
	 * binding.
	 */
	@ViewInject(id = R.id.addevice_lv, itemClick = "myitemClick")
	ListView lv;

	/**
	 * Empty-list tip; Showdel shows it exactly when in_del is hidden.
	 */
	@ViewInject(id = R.id.addevice_tips)
	TextView tips;

	@ViewInject(click = "btnClick", id = R.id.intitle_back)
	ImageButton in_back;
	@ViewInject(click = "btnClick", id = R.id.intitle_add)
	ImageButton in_add;

	@ViewInject(id = R.id.intitle_etitle)
	TextView in_title;
	/**
	 * Its visibility is the mode switch read by myitemClick: GONE means normal mode, VISIBLE means
	 * delete mode.
	 */
	@ViewInject(click = "btnClick", id = R.id.intitle_quxiao)
	TextView in_quxiao;

	@ViewInject(click = "btnClick", id = R.id.intitle_del)
	ImageButton in_del;

	/**
	 * Confirm-delete button; it is kept enabled only while checkNum is above zero.
	 */
	@ViewInject(click = "btnClick", id = R.id.addevice_setok)
	Button ok;
	@ViewInject(click = "btnClick", id = R.id.addevice_allchoose)
	Button all_c;
	@ViewInject(click = "btnClick", id = R.id.addevice_changeap)
	Button change_ap;
	@ViewInject(click = "btnClick", id = R.id.change_wifi)
	Button changewifi;
	@ViewInject(click = "btnClick", id = R.id.addevice_link)
	TextView net_link;

	private MyinAdapter adapter;
	/**
	 * Shared with the adapter, so rows saved or deleted here appear after the next Listinit().
	 */
	FinalDb db;

	/**
	 * Reset to 0 on entering delete mode, set to the list size by select-all, and moved by one per
	 * checkbox toggle.
	 */
	private int checkNum; // 记录选中的条目数量
	private final String TAG = "Inweb";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and setFeatureInt must come
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inweb_device);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.inweb_title);
		// Binds the annotated fields; it must run before in_title is used on the next line.
		FinalActivity.initInjectedView(this);
		in_title.setText("本地监控");
		// Created before the adapter, because the adapter takes it in its constructor.
		db = FinalDb.create(this, "indata.db"); // 初始化数据库信息
		adapter = new MyinAdapter(this, in_quxiao, db);
		lv.setAdapter(adapter);
		adapter.Listinit();
		net_link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Runs after Listinit so the delete button and tip match the loaded list.
		Showdel();
		acquireWakeLock();
	}

	// 长期持有CPU
	private PowerManager.WakeLock mWakeLock;

	// ListView条目的点击事件
	public void myitemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// GONE means not in delete mode, so the tap opens the device instead of toggling a
		// checkbox.
		if (in_quxiao.getVisibility() == View.GONE)
		{
			// 跳转到对应功能的操作界面
			Intent changeIntent = new Intent();
			boolean deviceflag = false;
			// The position indexes adapter.getList(), so the list must not change between drawing
			// and tapping.
			String device = adapter.getList().get(position).getValue();
			int lxing = adapter.getList().get(position).getLxing();
			// Only types 1, 2, 3 and 5 pick a screen; any other value leaves deviceflag false and
			// the tap does nothing.
			switch (lxing)
			{
			case 1:
				changeIntent.setClass(this, DalsavoActivity.class);
				deviceflag = true;
				break;

			case 2:
				changeIntent.setClass(this, MivotroActivity.class);
				deviceflag = true;
				break;
			case 3:
				changeIntent.setClass(this, BelrevanActivity.class);
				deviceflag = true;
				break;

			case 5:
				changeIntent.setClass(this, FarmActivity.class);
				deviceflag = true;
				break;
			}
			if (deviceflag)
			{
				// The intent carries no extras; the target screen gets the device through the
				// MyApplication singleton, set before the start.
				MyApplication.getInstance().setDevice(device);
				MyApplication.getInstance().setDeview(true);
				startActivity(changeIntent);
			}
		} else
		{
			// The adapter stores a ViewHolder as the row tag; the tapped checkbox is toggled and
			// its state recorded under this position.
			MyinAdapter.ViewHolder holder = (MyinAdapter.ViewHolder) view.getTag();
			holder.cb.toggle();
			adapter.getSelected().put(position, holder.cb.isChecked());
			if (holder.cb.isChecked() == true)
			{
				checkNum++;
			} else
			{
				checkNum--;
			}
			// 如果全都没选中，就设置按钮不可用
			if (checkNum == 0)
			{
				// For example, check two rows (checkNum 2) and then uncheck both: checkNum reaches
				// 0 and the button is disabled and greyed.
				ok.setEnabled(false);
				ok.setTextColor(this.getResources().getColor(R.color.qian_white));
			} else
			{
				// 反之，按钮可用
				ok.setEnabled(true);
				ok.setTextColor(this.getResources().getColor(R.color.titlebg));
			}
		}
	}
	// Button的点击事件
	public void btnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.addevice_link:
			// Opens the system wireless settings so the phone can join the device network.
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.change_wifi:
			final TextDialog textDialog = new TextDialog(this);
			textDialog.setText("提示", "请先确保手机已连接上设备的WIFI并设备处于内网模式下，才可以进行切换！");
			textDialog.setOnPositiveListener("确定", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(Inweb.this, Exchangemode.class));
					textDialog.dismiss();
				}
			});
			textDialog.setOnNegativeListener("取消", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					textDialog.dismiss();
				}
			});
			textDialog.show();
			break;

		case R.id.addevice_changeap:
			startActivity(new Intent(this, Inwebchgemm.class));
			break;

		case R.id.addevice_allchoose:
			// Marks every position selected; with 4 entries, checkNum becomes 4 and the confirm
			// button is enabled.
			for (int i = 0; i < adapter.getList().size(); i++)
			{
				adapter.getSelected().put(i, true);
			}
			ok.setEnabled(true);
			checkNum = adapter.getList().size();
			ok.setTextColor(this.getResources().getColor(R.color.titlebg));
			// Redraws the rows so the checkboxes show the new selection.
			adapter.Listinit();
			break;
		case R.id.addevice_setok:
			final TextDialog confirmDialog = new TextDialog(this);
			confirmDialog.setText("提示", "确定要删除吗？");
			confirmDialog.setOnPositiveListener("确认", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Leaves delete mode before deleting, so a reload shows the normal view.
					in_quxiao.setVisibility(View.GONE);
					in_add.setVisibility(View.VISIBLE);
					setlay.setVisibility(View.GONE);
					// Each selected position deletes every stored row whose value matches that
					// entry's value.
					for (int i = 0; i < adapter.getList().size(); i++)
					{
						if (adapter.getSelected().get(i))
						{
							// 转义双引号，防止拼接出错误的条件
							String value = String.valueOf(adapter.getList().get(i).getValue()).replace("\"", "\"\"");
							// The where clause is built from text; a value a"b becomes
							// value="a""b" after the doubling above.
							db.deleteByWhere(InuserClass.class,"value=\"" + value + "\"");
						}
					}
					// Reloads from the database and then syncs the delete button, in case the list
					// is now empty.
					adapter.Listinit();
					Showdel();
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setOnNegativeListener("取消", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			break;

		case R.id.intitle_back:
			finish();
			break;
		case R.id.intitle_add: // 添加设备
			// Request code 1 is the one onActivityResult handles; CLEAR_TOP reuses an AddDevice
			// already on the stack.
			Intent intent = new Intent(this, AddDevice.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		case R.id.intitle_del: // 删除设备
			// Entering delete mode: the add and delete icons give way to the cancel text and the
			// bottom bar.
			in_add.setVisibility(View.GONE);
			in_del.setVisibility(View.GONE);
			in_quxiao.setVisibility(View.VISIBLE);
			setlay.setVisibility(View.VISIBLE);
			// The count and the selection map both start empty, so the confirm button starts
			// disabled.
			checkNum = 0;
			ok.setEnabled(false);
			ok.setTextColor(this.getResources().getColor(R.color.qian_white));
			for (int i = 0; i < adapter.getList().size(); i++)
			{
				adapter.getSelected().put(i, false);
			}
			adapter.Listinit();
			break;
		case R.id.intitle_quxiao:// 取消删除设备
			// Cancel restores normal mode; Showdel then decides whether in_del comes back, because
			// the list may be empty.
			in_quxiao.setVisibility(View.GONE);
			in_add.setVisibility(View.VISIBLE);
			setlay.setVisibility(View.GONE);
			adapter.Listinit();
			Showdel();
			break;
		}
	}
	// 显示删除按钮
	public void Showdel()
	{
		// in_del and tips are always in opposite states.
		if (adapter.getList().isEmpty())
		{
			in_del.setVisibility(View.GONE);
			tips.setVisibility(View.VISIBLE);
		} else
		{
			in_del.setVisibility(View.VISIBLE);
			tips.setVisibility(View.GONE);
		}
	}
	// 查询当前是否存在该设备
	private boolean read_renew(String device)
	{
		boolean exists = false;
		// 转义双引号，防止拼接出错误的条件
		String value = String.valueOf(device).replace("\"", "\"\"");
		// The match is exact on the value column; any matching row counts as existing.
		List<InuserClass> list = db.findAllByWhere(InuserClass.class, " value=\"" + value + "\"");
		if (list.size() > 0)
			exists = true;
		return exists;
	}
	private void acquireWakeLock()
	{
		// The null check makes repeated calls do nothing while a lock is held.
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running while the screen is off; ON_AFTER_RELEASE
			// affects the screen timeout when it is released.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Inweb");
			if (mWakeLock != null)
			{
				mWakeLock.acquire();
			}
		}
	}
	private void releaseWakeLock()
	{
		if (mWakeLock != null)
		{
			mWakeLock.release();
			// Cleared so a later acquireWakeLock can take a new lock.
			mWakeLock = null;
		}
	}

	@Override
	protected void onDestroy() // activity销毁
	{
		super.onDestroy();
		releaseWakeLock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) // activity回调
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Only request code 1, started from the add button, is handled; other codes are ignored.
		case 1: // 添加设备后，数据重新填入数据库
			if (resultCode == RESULT_OK)
			{
				// AddDevice must return device_value, device_name and leixing; the leixing int
				// becomes the type used to pick the screen.
				Bundle bundle = data.getExtras();
				String de_value = bundle.getString("device_value");
				String de_name = bundle.getString("device_name");
				int de_leixing = bundle.getInt("leixing");
				// Devices are told apart by value alone: a second add with the same value shows a
				// toast and saves nothing.
				if (!read_renew(de_value))
				{
					// 从数据库中查询不到该设备则保存设备信息
					InuserClass user = new InuserClass();
					user.setLxing(de_leixing);
					user.setName(de_name);
					user.setValue(de_value);
					db.save(user);
					adapter.Listinit();
					Showdel();
				} else
				{
					Toast.makeText(this, "该设备已存在", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back finishes the activity and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			ret = true;
		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
