/*
 * Builds a WaterWaveView and a YibiaoView from an empty AttributeSet inside a started Activity.
 * Each view is then measured, laid out and drawn onto a 400x400 bitmap, and the test passes if
 * none of these steps throws.
 */
package progressbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gauges laid out without their format and unit attributes take the defaults of those made in code. */
@RunWith(RobolectricTestRunner.class)
public class GaugeViewTest {

	@Test
	public void gaugesWithoutFormatOrUnitDraw() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		for (View gauge : new View[] { new WaterWaveView(activity, attrs), new YibiaoView(activity, attrs) }) {
			// EXACTLY specs force a 400x400 size, matching the layout bounds and the bitmap.
			gauge.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
			gauge.layout(0, 0, 400, 400);
			gauge.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		}
	}
}
