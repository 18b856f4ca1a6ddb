/*
 * Draws a dial gauge: five bitmaps are stacked around the centre, and a needle bitmap is rotated
 * by mCurrentAngle. It prints the value that angle stands for, with an optional unit label and
 * line. setProgress maps a value onto 0..180 degrees of mMaxProgress and posts a redraw. Each
 * onDraw moves the angle mVelocity degrees toward the target and calls invalidate again until they
 * match, so the needle animates without a timer.
 */
package progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.example.device_system.R;

import java.text.DecimalFormat;

public class YibiaoView extends View {

	private float mCurrentAngle = 0;
	private float mTargetAngle = 0;
	private float mMaxProgress;
	private float mVelocity;
	private String mDanwei;
	private float mTextsize;
	private float mDanweisize;
	private boolean danweishow;
	private String mBaoliu;
	private DecimalFormat mFormat;
	private Bitmap byuan,zhongyuan,neiyuan,zhizhen,waiyuan;
	private Paint mapPaint,mTextPaint,mDanweiPaint,Linepaint;
	private Context mContext;
	private float value;
    private Rect mTextBounds;
    private Rect rDanwei;
    
	public YibiaoView(Context context) {
		super(context);
		mContext = context;
		init(null);
	}
	
	public YibiaoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	 public YibiaoView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        mContext = context;
			init(attrs);
	 }
	
	 /**
	  * Layout attributes use styleable indices 0 max, 1 start angle, 2 target angle, 3 velocity, 4
	  * format pattern, 5 unit, 6 unit shown, 7 and 8 text sizes. A view from a layout defaults to
	  * max 25 and velocity 2, while one built in code uses 0 and 1. The bitmaps are decoded once
	  * and drawn at their own size.
	  */
	 public  void init(AttributeSet attrs) {
		 if(attrs!=null){
			    TypedArray type = mContext.obtainStyledAttributes(attrs,R.styleable.YibiaoView);
			    mCurrentAngle = type.getFloat(1, 0);
			    mTargetAngle = type.getFloat(2, 0);
			    mMaxProgress = type.getFloat(0, 25);
			    mVelocity = type.getFloat(3, 2);
			    mTextsize = type.getDimension(7,DimenUtils.dip2px(mContext, 30));
			    mDanweisize = type.getDimension(8,DimenUtils.dip2px(mContext, 20));
			    danweishow = type.getBoolean(6,true);
			    // An attribute the layout leaves out takes the same default as a view made in code.
			    mDanwei = type.hasValue(5) ? type.getString(5) : "Bar";
			    mBaoliu = type.hasValue(4) ? type.getString(4) : "##0.0";
			    type.recycle();
		 }else{
		    	mVelocity = 1;
			    mTargetAngle = 0;
			    mCurrentAngle = 0;
			    mMaxProgress = 0;
			    danweishow = true;
			    mTextsize = DimenUtils.dip2px(mContext, 30);
			    mDanweisize = DimenUtils.dip2px(mContext, 20);
			    mDanwei = "Bar";
			    mBaoliu = "##0.0";	
		 }
		 
		 mapPaint = new Paint();
		 mapPaint.setAntiAlias(true);
		 byuan = BitmapFactory.decodeResource(getResources(), R.drawable.pressbyuan);
		 zhizhen = BitmapFactory.decodeResource(getResources(), R.drawable.presszhizhen);
		 zhongyuan = BitmapFactory.decodeResource(getResources(), R.drawable.presszyuan);
		 neiyuan = BitmapFactory.decodeResource(getResources(), R.drawable.pressnyuan);
		 waiyuan = BitmapFactory.decodeResource(getResources(), R.drawable.presswyuan);
		 mFormat =  new DecimalFormat(mBaoliu);
		 
	 	mTextBounds = new Rect();
        rDanwei = new Rect();
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/HAMMERTHIN.TTF");

        //可变值
        mTextPaint = new Paint();
        mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTextSize(mTextsize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(typeFace);
		
		//设置单位
		mDanweiPaint = new Paint();
		mDanweiPaint.setColor(0xFFFFFFFF);
		mDanweiPaint.setTextSize(mDanweisize);
		mDanweiPaint.setAntiAlias(true);	
		mDanweiPaint.setTypeface(typeFace);
		
		Linepaint = new Paint();
		Linepaint.setColor(0xFFFFFFFF);
		Linepaint.setAlpha(150);
		Linepaint.setStrokeWidth(2);
	 }

	@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
		    int width = this.getWidth();
		    int height = this.getHeight();
			
			// Clamped step toward the target: at velocity 2, going from 0° to 90° takes 45 frames.
			if(mCurrentAngle > mTargetAngle){
				mCurrentAngle -= mVelocity;
				if(mCurrentAngle < mTargetAngle)mCurrentAngle = mTargetAngle;
			}else if(mCurrentAngle < mTargetAngle){
				mCurrentAngle += mVelocity;
				if(mCurrentAngle > mTargetAngle)mCurrentAngle = mTargetAngle;
			}     

			//画图
			canvas.drawBitmap(zhongyuan, width/2-zhongyuan.getWidth()/2, height/2-zhongyuan.getHeight()/2, mapPaint);
			canvas.drawBitmap(neiyuan, width/2-neiyuan.getWidth()/2, height/2-neiyuan.getHeight()/2, mapPaint);
			canvas.drawBitmap(waiyuan, width/2-waiyuan.getWidth()/2, height/2-waiyuan.getHeight()/2, mapPaint);
		    // byuan is centred horizontally but top-aligned with zhongyuan; the needle below uses
		    // the same top.
		    canvas.drawBitmap(byuan, width/2-byuan.getWidth()/2, height/2-zhongyuan.getHeight()/2, mapPaint);
		
		    String text;
		    // A value of 111 shows the fixed text "111" once the needle reaches 180°.
		    if(mCurrentAngle==180&&value==111f){
		    	text = "111";
		    }else{
		    	// Converts the angle back to a value: 90° with max 25 gives "12.5".
		    	text = mFormat.format(mCurrentAngle*mMaxProgress/180);
		    }
		    
			mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
			mDanweiPaint.getTextBounds(mDanwei, 0, mDanwei.length(), rDanwei);

			// Text is placed relative to zhongyuan's bottom edge, (zhongyuan height + height)/2,
			// stacking the value above the line and the unit below it.
			canvas.drawText(text, (width-mTextBounds.width())/2, (zhongyuan.getHeight()+height)/2-rDanwei.height()*5/2, mTextPaint);
			if(danweishow){
			canvas.drawText(mDanwei, (width-rDanwei.width())/2, (zhongyuan.getHeight()+height-rDanwei.height())/2, mDanweiPaint);
			canvas.drawLine(width*1/4, (zhongyuan.getHeight()+height)/2-rDanwei.height()*2, width*3/4, (zhongyuan.getHeight()+height)/2-rDanwei.height()*2,Linepaint);
			}	
			canvas.save();
			// Rotates clockwise about a point horizontally centred and one byuan-height below
			// zhongyuan's top; save/restore keeps the rotation off later draws.
			canvas.rotate(mCurrentAngle, width/2, height/2-zhongyuan.getHeight()/2+byuan.getHeight());
		    
		    canvas.drawBitmap(zhizhen, width/2-zhizhen.getWidth()/2, height/2-zhongyuan.getHeight()/2, mapPaint);
		    canvas.restore();
			
			// Self-repeating redraw: each frame asks for another until the angle reaches the
			// target.
			if(mCurrentAngle != mTargetAngle){
				invalidate();
			}
		}
		
		public void setProgress(float value){
			// 111 pins the target at 180°. Other values scale linearly, and results are not
			// limited to 0..180: 30 with max 25 gives 216°. postInvalidate lets this run off the
			// UI thread.
			if(value==111f){
				mTargetAngle = 180;
				this.value=value;
			}else{
				mTargetAngle =(value/mMaxProgress)*180;
				this.value=value;
			}
			postInvalidate();
		}
		
		public void setMaxprogress(float value){
			// Neither the target angle nor the shown text is recalculated until the next
			// setProgress or draw.
			mMaxProgress = value;
		}
		
		public void setdanweishow(boolean danwei){
			// Takes effect on the next draw; no redraw is requested here.
			danweishow=danwei;
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}
