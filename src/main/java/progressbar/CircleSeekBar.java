/*
 * Arc gauge. The constructor reads the maximum (default 100) and the unit text from attributes and
 * prepares four paints. onDraw fits a square into the view, draws a faint 270-degree track, draws
 * the progress arc scaled by value/max clamped to 0..1, and prints the value and the unit at the
 * center. The setters store the new value or style and call invalidate to redraw.
 */
package progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.example.device_system.R;

import java.text.DecimalFormat;

/**
 * 圆弧显示条：270度的圆弧按 数值/最大值 画出进度(超出范围时画满或不画)，中间显示数值和单位。
 * 最大值和单位取自布局属性 app:arcmax、app:arcunit。
 */
public class CircleSeekBar extends View {

	private float mMax;
	private String mDanwei;
	private float mProgress;
	private boolean danweishow = true;
	private Paint mBackPaint, mArcPaint, mTextPaint, mDanweiPaint;
	private RectF mOval = new RectF();
	/**
	 * "##0.#" prints at least one integer digit and at most one decimal, using half-even rounding:
	 * 3.14 becomes "3.1", 5.0 becomes "5" and 0.25 becomes "0.2".
	 */
	private DecimalFormat mFormat = new DecimalFormat("##0.#");

	public CircleSeekBar(Context context) {
		this(context, null);
	}

	public CircleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
		mMax = type.getFloat(R.styleable.CircleSeekBar_arcmax, 100);
		mDanwei = type.getString(R.styleable.CircleSeekBar_arcunit);
		type.recycle();
		// A missing unit attribute gives null, which is replaced with "" so drawText always
		// receives a string.
		if (mDanwei == null) {
			mDanwei = "";
		}
		// 12dp is 24px at density 2.0. Both arcs use this same width, so the progress arc covers
		// the track exactly.
		int stroke = DimenUtils.dip2px(context, 12);
		//底弧
		mBackPaint = new Paint();
		mBackPaint.setAntiAlias(true);
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(stroke);
		// An alpha of 0x40 makes the track white at about a quarter opacity.
		mBackPaint.setColor(0x40FFFFFF);
		//进度弧
		mArcPaint = new Paint();
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mArcPaint.setColor(0xFFFFFFFF);
		//数值和单位
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mDanweiPaint = new Paint();
		mDanweiPaint.setAntiAlias(true);
		mDanweiPaint.setColor(0xFFFFFFFF);
		mDanweiPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float half = mArcPaint.getStrokeWidth() / 2;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		// Insetting by half the stroke keeps the stroke inside the square. For example, a 200x300
		// view gives size 200 and top 50, and with a 24px stroke the oval runs from (12,62) to
		// (188,238).
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		// 从左下(135度)顺时针到右下，共270度
		canvas.drawArc(mOval, 135, 270, false, mBackPaint);
		// Example with max 100: a value of 45 gives rate 0.45 and a 121.5-degree sweep, 150 is
		// clamped to the full 270, and a negative value draws no arc.
		float rate = mProgress / mMax;
		if (rate > 1) {
			rate = 1;
		} else if (rate < 0) {
			rate = 0;
		}
		canvas.drawArc(mOval, 135, 270 * rate, false, mArcPaint);

		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Text sizes scale with the gauge. A 200px gauge uses 40px digits and a 20px unit, with
		// baselines about 13px and 50px below the center.
		mTextPaint.setTextSize(size / 5);
		mDanweiPaint.setTextSize(size / 10);
		canvas.drawText(mFormat.format(mProgress), cx, cy + size / 15, mTextPaint);
		if (danweishow) {
			canvas.drawText(mDanwei, cx, cy + size / 4, mDanweiPaint);
		}
	}

	public void setProgress(float value) {
		mProgress = value;
		invalidate();
	}

	public void setProgressShader(Shader shader) {
		mArcPaint.setShader(shader);
		invalidate();
	}

	public void setdanweishow(boolean show) {
		danweishow = show;
		invalidate();
	}
}
