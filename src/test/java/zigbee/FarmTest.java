package zigbee;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.DeviceList;
import app.Phone;
import standin.FarmDevice;
import xlistview.XListView;

/** The ZigBee farm against the relay's farm stand-in 800000000001: groups 1-3 with valves 101-102, 201-203, 301-302. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {
	private final Phone phone = new Phone();
	private final FarmDevice farm = (FarmDevice) phone.store.made.get("800000000001");
	private PinnedHeaderExpandableAdapter adapter;

	@After
	public void tearDown() {
		phone.close();
	}

	/** Waits for the groups and valves and their first status. */
	private void loaded() {
		adapter = (PinnedHeaderExpandableAdapter) ((ExpandableListView) phone.view(R.id.explistview)).getExpandableListAdapter();
		// Three groups alone do not prove the first status answer was applied, so the wait also
		// needs a battery above zero on valve 101.
		phone.host.waitUntil(() -> adapter.getGroupCount() == 3 && ((Zigchid) adapter.getChild(0, 0)).getDliang() > 0, 8000);
	}

	/** The row of group g (c -1) or of its valve c, scrolled into view. */
	private View row(int g, int c) {
		ExpandableListView list = phone.view(R.id.explistview);
		// A valve row is only in the flat list while its group is expanded.
		if (c >= 0) list.expandGroup(g);
		int flat = list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, c));
		list.setSelection(flat);
		phone.host.run(60);
		// getChildAt counts from the first visible row, so the flat position is offset by it.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean on(View row, int id) {
		return ((ToggleButton) row.findViewById(id)).isChecked();
	}

	/** Taps the view of the row, then waits until the answer to a switch it sent is handled. */
	private void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Waits until pressenable is false again after the click.
		phone.host.waitUntil(() -> !adapter.pressenable, 8000);
	}

	private FarmDevice.Valve valve(int g, int v) {
		return farm.groups.get(g).valves.get(v);
	}

	@Test
	public void readsSwitchesAndTimesTheValvesOfItsGroups() {
		DeviceList.open(phone, 4, FarmActivity.class);
		loaded();
		assertEquals("农业灌溉组网", phone.text(R.id.device_etitle));
		assertEquals(View.GONE, phone.view(R.id.zigfarm_noweb).getVisibility());
		for (int g = 0; g < 3; g++) {
			assertEquals("分组" + (g + 1), text(row(g, -1), R.id.grouptext));
			assertFalse(on(row(g, -1), R.id.group_tb));
		}
		assertEquals("电磁阀301", text(row(2, 0), R.id.childtext));
		View unreachable = row(2, 1);
		assertEquals("电磁阀302", text(unreachable, R.id.childtext));
		// Tapping the row opens its detail section, checked on the next line.
		unreachable.findViewById(R.id.re_childclick).performClick();
		assertEquals(View.VISIBLE, unreachable.findViewById(R.id.zibee_childsec).getVisibility());
		assertEquals("电量：53%", text(unreachable, R.id.childdliang));
		assertEquals("不在线", text(unreachable, R.id.childonline));
		assertEquals("无", text(unreachable, R.id.childtime));

		tap(row(0, 0), R.id.child_tb);
		assertTrue(valve(0, 0).on && on(row(0, 0), R.id.child_tb));

		// An empty entry gives the same range toast for a single valve's timer and for a group's
		// timer.
		for (View timer : new View[] { row(0, 1).findViewById(R.id.child_bttime), row(1, -1).findViewById(R.id.group_bttime) }) {
			timer.performClick();
			((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText("");
			phone.tapDialog(R.id.dialoged_positive);
			phone.toast("输入参数值范围有误");
		}
		row(0, 1).findViewById(R.id.child_bttime).performClick();
		((TextView) phone.dialog().findViewById(R.id.dialoged_content)).setText("30");
		phone.tapDialog(R.id.dialoged_positive);
		assertEquals("定时开：30min", text(row(0, 1), R.id.child_bttimevalue));
		tap(row(0, 1), R.id.child_tb);
		assertTrue(valve(0, 1).on);
		assertEquals(30, valve(0, 1).minutes);
		phone.host.waitUntil(() -> ((Zigchid) adapter.getChild(0, 1)).getShowtime() == 30, 12000); // the next status poll
		row(0, 1).findViewById(R.id.re_childclick).performClick();
		assertEquals("30min", text(row(0, 1), R.id.childtime));
		assertEquals("在线", text(row(0, 1), R.id.childonline));
		assertEquals("电量：83%", text(row(0, 1), R.id.childdliang));

		tap(row(1, -1), R.id.group_tb);
		for (int v = 0; v < 3; v++) assertTrue(valve(1, v).on && on(row(1, v), R.id.child_tb));

		// Group 3 holds the unreachable valve 302, so switching the group turns 301 on, leaves 302
		// off and gives the partial-failure toast.
		row(2, -1).findViewById(R.id.group_tb).performClick();
		phone.toast("部分电磁阀操作失败");
		assertTrue(valve(2, 0).on && on(row(2, 0), R.id.child_tb));
		assertFalse(valve(2, 1).on || on(row(2, 1), R.id.child_tb));
		tap(row(2, 1), R.id.child_tb);
		phone.toast("该电磁阀操作失败");
		assertFalse(valve(2, 1).on || on(row(2, 1), R.id.child_tb));

		phone.back();
		phone.waitFor(menu.Menudevice.class);
		((XListView) phone.view(R.id.xListView)).performItemClick(null, 6, 6);
		phone.waitFor(FarmActivity.class);
		loaded(); // the next read shows what was switched
		assertTrue(on(row(0, 0), R.id.child_tb) && on(row(1, -1), R.id.group_tb) && on(row(1, 2), R.id.child_tb));
		assertEquals("定时开：30min", text(row(0, 1), R.id.child_bttimevalue));
		assertFalse(on(row(2, 1), R.id.child_tb));

		synchronized (phone.store) { // group 2 leaves the network, and valve 301 reports a new battery
			// Removing index 1 shifts group 3 down, so valve(1, 0) on the next line is valve 301.
			farm.groups.remove(1);
			valve(1, 0).battery = 50;
		}
		// Valve 301 is still read at group index 2, so the list keeps the departed group with its
		// three valves, as the child counts below confirm.
		phone.host.waitUntil(() -> ((Zigchid) adapter.getChild(2, 0)).getDliang() == 50, 12000);
		assertEquals(3, adapter.getChildrenCount(1));
		assertEquals(2, adapter.getChildrenCount(2));
	}
}
