/*
 * Walks through the company pages reached from the menu after login. It checks each page's title
 * and some of its text, and uses the back button to return. Each of the four product series opens
 * a detail screen and then its shared "more products" screen, and the loop backs out of both each
 * time.
 */
package menu;

import static org.junit.Assert.*;

import com.example.device_system.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Phone;

/** The company pages: home, intro, the four product series with their "more" screen, contact. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
	private final Phone phone = new Phone();

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void introProductSeriesAndContact() {
		phone.login("tester", "123456");
		phone.tap(R.id.menu_hk).waitFor(Menuhome.class);
		assertEquals("海川", phone.text(R.id.menu_etitle2));

		phone.tap(R.id.menuhome_reintro).waitFor(Menuhomeintro.class);
		assertEquals("公司简介", phone.text(R.id.menu_etitle2));
		assertTrue(phone.text(R.id.menuhome_intro1).contains("海川示例集团"));
		assertTrue(phone.text(R.id.menuhome_intro2).contains("水泵物联网系统"));
		phone.tap(R.id.bt_mback2).waitFor(Menuhome.class);

		phone.tap(R.id.menuhome_repro).waitFor(Menuhomepro.class);
		assertEquals("产品介绍", phone.text(R.id.menu_etitle2));
		// `rows` and `series` are parallel arrays: index i pairs a product row with its expected
		// title.
		int[] rows = { R.id.menu_home_repro1, R.id.menu_home_repro2, R.id.menu_home_repro3, R.id.menu_home_repro4 };
		String[] series = { "水泵变频器系列", "水泵控制器系列", "压力传感器系列", "水泵控制开关、保护器系列" };
		for (int i = 0; i < 4; i++) {
			phone.tap(rows[i]).waitFor(Menuhomeproshow.class);
			assertEquals(series[i], phone.text(R.id.menu_etitle2));
			// Each series is checked with a phrase chosen by the same index.
			assertTrue(series[i], phone.shows(i == 0 ? "恒压供水" : i == 1 ? "缺相" : i == 2 ? "标准信号" : "缺水"));
			phone.tap(R.id.menuhome_promore).waitFor(Menuhomepromore.class);
			assertEquals("更多产品", phone.text(R.id.menu_etitle2));
			assertTrue(phone.shows("智能电动阀"));
			// The first back press returns to the series screen, and the second returns to the
			// product list.
			phone.tap(R.id.bt_mback2).waitFor(Menuhomeproshow.class);
			phone.tap(R.id.bt_mback2).waitFor(Menuhomepro.class);
		}
		phone.tap(R.id.bt_mback2).waitFor(Menuhome.class);

		phone.tap(R.id.menuhome_relink).waitFor(Menuhomelink.class);
		assertEquals("联系我们", phone.text(R.id.menu_etitle2));
		assertTrue(phone.shows("电话：000-00000000"));
	}
}
