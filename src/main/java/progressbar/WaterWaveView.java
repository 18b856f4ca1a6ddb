/*
 * Draws a round gauge: an outlined circle holds the scaled value, a unit label and a divider line,
 * and while the wave runs, a moving sine wave fills the circle up to the current level. init reads
 * the layout attributes and builds the paints. setprogress sets the target fraction mWateLevel,
 * and each onDraw moves currentLevel one step toward it. A Handler sends message 0 every 60 ms
 * while mStarted is true; each message calls invalidate, so every frame advances tick and the
 * easing. startWave, stopWave and attach/detach start or drop that message chain, and
 * onSaveInstanceState keeps only tick.
 */
package progressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.example.device_system.R;

import java.text.DecimalFormat;

public class WaterWaveView extends View {

	private Context mContext;
	private int mWaveSTROKEWidth = 1;
	private int mCircleSTROKEWidth = 2;
	private int mCircleColor = 0xFFFFFFFF;
	private int mWaveColor = 0xFFFFFFFF;

	/**
	 * Wave phase added per tick: the sine term works out to sin(2π(tick*0.043 + i/width)), so one
	 * wave period spans the full width and the wave shifts 0.043 of a period per frame (about 23
	 * frames, roughly 1.4 s at 60 ms, per cycle).
	 */
	private final float waveFrequency = 0.043f;
	private int mAlpha = 50;
	/**
	 * Wave height in pixels: each column's crest runs from top - mAmplitude (sin = 1) down to top
	 * (sin = -1). The same value lowers stalevel so the crest, not the trough, lands at the
	 * current level.
	 */
	private float mAmplitude = 20;
    /**
     * Target fill as a fraction of mValuemax, set by setprogress; onDraw eases currentLevel toward
     * it.
     */
    private float mWateLevel = 0;
	private float mValuemax;//设置的参数的最大值

	private Paint mCirclePaint;//外画笔
	private Paint mWavePaint;//画浪的画笔
	private Paint mTextPaint;//画参数的画笔
	private Paint mDanweiPaint;//画单位的画笔
	private Paint Linepaint;//画直线的画笔
    private Path mPath;//画浪的Path
    
 	private long tick = 0;//浪的相位计数
    private float currentLevel = 0;
	
    private boolean mStarted = false;//是否开始动画
    private Handler mHandler;
    
	private Rect mTextBounds;//参数文字的边界
	private String mbaoliu;//保留位数
	private String mdanwei;//单位

	private Rect rDanwei;
	private float mtextsize;
	private float mdanweisize;
	private DecimalFormat mFormat;
	
	public WaterWaveView(Context context) {
		super(context);
		mContext = context;
		init(null);
	}
	
	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	 public WaterWaveView (Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        mContext = context;
			init(attrs);
	 }
	
	 /**
	  * Attribute indices follow the WaterWaveView styleable: 0 max value, 1 DecimalFormat pattern,
	  * 2 unit, 3 value text size, 4 unit text size.
	  */
	 private void init(AttributeSet attrs) {
		if(attrs!=null){
		    TypedArray type = mContext.obtainStyledAttributes(attrs,R.styleable.WaterWaveView);
		    // An attribute the layout leaves out takes the same default as a view made in code.
		    mbaoliu = type.hasValue(1) ? type.getString(1) : "##0.0";
		    mdanwei = type.hasValue(2) ? type.getString(2) : "L/min";
		    mValuemax = type.getFloat(0,0);
		    mtextsize = type.getDimension(3,DimenUtils.dip2px(mContext, 30));
		    mdanweisize = type.getDimension(4,DimenUtils.dip2px(mContext, 20));   	
		    type.recycle();
		}else{
			mValuemax = 0;//设置的参数的最大值
		    mbaoliu = "##0.0";
			mdanwei = "L/min";
			mtextsize = DimenUtils.dip2px(mContext, 30);
			mdanweisize = DimenUtils.dip2px(mContext, 20);   
		}
		
	   	//初始化画笔
		mCirclePaint = new Paint();
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStrokeWidth(mCircleSTROKEWidth);
		
		mWavePaint = new Paint();
		mWavePaint.setStrokeWidth(mWaveSTROKEWidth);
		mWavePaint.setColor(mWaveColor);
		mWavePaint.setAlpha(mAlpha);
		
        mPath = new Path();
        // The format is built once from mbaoliu, so the pattern is fixed after construction; with
        // "##0.0", 12.34 shows as "12.3".
        mFormat =  new DecimalFormat(mbaoliu);
        /**
         * 动态执行invalidate,
         */
        mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					invalidate();
	                if (mStarted) {
	                	mHandler.sendEmptyMessageDelayed(0,60);
	                }
				}
			}
        };
        
		mTextBounds = new Rect();
		
		rDanwei = new Rect();
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/HAMMERTHIN.TTF");
        
        mTextPaint = new Paint();
        mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTextSize(mtextsize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStrokeWidth(4);
		mTextPaint.setTypeface(typeFace);
		
		mDanweiPaint = new Paint();
		mDanweiPaint.setColor(0xFFFFFFFF);
		mDanweiPaint.setTextSize(mdanweisize);
		mDanweiPaint.setAntiAlias(true);	 
		mDanweiPaint.setTypeface(typeFace);
		
		Linepaint = new Paint();
		Linepaint.setColor(0xFFFFFFFF);
		Linepaint.setAlpha(180);
		Linepaint.setStrokeWidth(2);
	 }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measure(widthMeasureSpec, true);
		int h = measure(heightMeasureSpec, false);
		if(w<h){
			setMeasuredDimension(w, w);			
		}else{
			setMeasuredDimension(h, h);		
		}
	}
	
	/**
	 * EXACTLY takes the given size. Otherwise the size is the suggested minimum plus padding, and
	 * under AT_MOST the width is raised to the available size while the height is capped at it.
	 */
	private int measure(int measureSpec, boolean isWidth) {
        int result = 0;
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = isWidth?getPaddingLeft() + getPaddingRight():getPaddingTop() + getPaddingBottom();
		if(specMode == MeasureSpec.EXACTLY){
			result = specSize;
		}else{
			result = isWidth?getSuggestedMinimumWidth():getSuggestedMinimumHeight();
			result += padding;
			if(specMode == MeasureSpec.AT_MOST){
				if(isWidth)result = Math.max(result, specSize);
				else result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    int width = this.getWidth();
	    int height = this.getHeight();
	    int rad = width/2;
	    
	    // Steps 0.0087 per frame and clamps at the target so it never overshoots. Going from 0 to
	    // 1 takes 115 frames, about 6.9 s at 60 ms per frame.
	    if(currentLevel > mWateLevel){
	    	currentLevel -= 0.0087f;
	    	if(currentLevel < mWateLevel)currentLevel = mWateLevel;
	    }else if(currentLevel < mWateLevel){
	    	currentLevel += 0.0087f;
	    	if(currentLevel > mWateLevel)currentLevel = mWateLevel;
	    }    
		// Shows the eased level, not the target: currentLevel 0.25 with max 40 prints "10.0".
		String text = mFormat.format(currentLevel*mValuemax);
		
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		mDanweiPaint.getTextBounds(mdanwei, 0, mdanwei.length(), rDanwei);

		// The value sits just above the divider line at (unitHeight+height)/2, and the unit is
		// drawn two unit-heights below the centre.
		canvas.drawText(text, (width-mTextBounds.width())/2, (rDanwei.height()+height)/2-mTextBounds.height()/2, mTextPaint);
		canvas.drawText(mdanwei, (width-rDanwei.width())/2, height/2+rDanwei.height()*2, mDanweiPaint);
		canvas.drawLine(width*3/16, (rDanwei.height()+height)/2, width*13/16, (rDanwei.height()+height)/2,Linepaint);
		//画外面的虚空圆
		canvas.drawCircle(width/2, height/2, rad, mCirclePaint);
		
		// The wave is skipped before layout gives a size, and while stopped, so a stopped gauge
		// shows only text and outline.
		if(mStarted && (width != 0) && (height != 0)){
			canvas.save();// 与画浪结束时的restore配对
			//画浪
			/**
			 * 先按水位用反正弦求出圆弧的角度并画出圆弧，
			 * 再逐列画出波浪线，超出圆的部分截到圆边上。
			 * 当level<=0.5时  x=(r-2r*l)/r
			 * 当level>0.5时   x=(2r*l-r)/r
			 * 角度 = asin(x)*180/PI
			 * */
			float stalevel = (height*currentLevel-mAmplitude)/height;
            float lastarc;
            RectF ovalF = new RectF(0,0,width,height);
            // Outlines the circle below the still-water line. asin gives that chord's angle from
            // horizontal: with stalevel 0.4 and rad 100, asin(0.2) is about 11.5°, so the arc
            // starts 11.5° below 3 o'clock and sweeps about 157°. No arc is drawn for stalevel ≤ 0
            // or within one amplitude of full.
            if(stalevel>0 && stalevel<=0.5){
            	 lastarc = (float) (Math.asin((rad-(rad*2)*stalevel)/rad)*180/Math.PI);
         	    canvas.drawArc(ovalF, lastarc ,180-2*lastarc, false, mWavePaint);
            }else if(stalevel>0.5 &&stalevel<=1-mAmplitude/height){
            	 lastarc = (float) (Math.asin(((rad*2)*stalevel-rad)/rad)*180/Math.PI);
            	canvas.drawArc(ovalF, 360-lastarc, 180+2*lastarc, false, mWavePaint);
            }
     	    // Wraps the phase counter to 0 so it stays in int range when onSaveInstanceState casts
     	    // it.
     	    if (tick >= 8388607) {
                tick = 0;
            }
            tick ++;
       	    mPath.reset();
    	    // top is the trough line. The d/u values are half-widths of the circle's chords at the
    	    // crest line (currentLevel) and the trough line (stalevel). The u formulas flip the
    	    // sign inside asin, which does not change the cosine.
    	    float top = (float) ((rad*2)*(1-stalevel));
    	    float dmove = (float) (rad*Math.cos(Math.asin(((rad*2)*(1-currentLevel)-rad)/rad)));
    	    float djing =  (float) (rad*Math.cos(Math.asin(((rad*2)*(1-stalevel)-rad)/rad)));
    	    float umove =  (float) (rad*Math.cos(Math.asin((rad-(rad*2)*(1-currentLevel))/rad)));
    	    float ujing =   (float) (rad*Math.cos(Math.asin((rad-(rad*2)*(1-stalevel))/rad)));
    	    float yuany;
    	    float startX;float endX;
    	    float overyuan;
    	    // Below the centre the crest chord is the wider one, so columns span it, and columns
    	    // inside the narrower trough chord reach top unclipped. Above the centre the trough
    	    // chord is wider, and columns inside the crest chord are unclipped.
    	    if(currentLevel<=0.5f){
    	    	startX = width/2-dmove; endX = width/2+dmove;
    	    	overyuan = djing;
    	    }else{
    	    	startX = width/2-ujing; endX = width/2+ujing;
    	    	overyuan = umove;
    	    }
    	    // One vertical line per pixel column. Columns past the overyuan chord are clipped to
    	    // the circle edge yuany, so the wave never leaves the circle.
    	    for(float i=startX;i<endX;i++){
    	    	float startY = (float) (top - mAmplitude/2 - mAmplitude/2 * Math.sin(Math.PI * (2.0f * (tick * width * waveFrequency + i)) / width));
    	    	if(i>=width/2-overyuan && i<=width/2+overyuan)canvas.drawLine(i, startY, i, top,mWavePaint);
    	    	else{
    	    		if(currentLevel<=0.5f){
        		    	yuany = (float) (height/2+Math.sqrt(rad*rad-(i-width/2)*(i-width/2)));
        		    	// In the lower half a column is drawn from its crest down to the circle's
        		    	// edge, and only where the crest is still inside the circle.
        		    	if(startY<=yuany)canvas.drawLine(i, startY, i, yuany,mWavePaint);
    		    	}else if(currentLevel>0.5&& currentLevel<=1){
        		    	yuany = (float) (height/2-Math.sqrt(rad*rad-(i-width/2)*(i-width/2)));
        		    	// In the upper half the column starts at whichever is lower, its crest or
        		    	// the circle's upper edge, and runs down to top.
        		    	if(startY>=yuany)canvas.drawLine(i, startY, i, top,mWavePaint);
        		    	else canvas.drawLine(i, yuany, i, top,mWavePaint);
        		    }
        	    }
         	}
            canvas.restore();
		}
	}
	
	public void setprogress(float value){
		// Maps a raw value to a fill fraction: value 10 with max 40 gives 0.25. No redraw is
		// requested here, so the change shows only on the next frame drawn by the running wave or
		// another invalidate.
		mWateLevel = value/mValuemax;
	}
	
	public void setMaxvalue(float max){
		// Only the shown text uses the new max on the next draw; a mWateLevel already computed
		// with the old max is kept.
		mValuemax = max;
	}
	
    @Override  
    public Parcelable onSaveInstanceState() {  
        Parcelable superState = super.onSaveInstanceState();  
        // Only the wave phase is saved; level, target and the started flag are not.
        SavedState ss = new SavedState(superState);  
        ss.tick = (int) tick;
        return ss;  
    }  
    
    @Override  
    public void onRestoreInstanceState(Parcelable state) {  
        SavedState ss = (SavedState) state;  
        super.onRestoreInstanceState(ss.getSuperState());   
      tick = ss.tick;  
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);   //使用软件绘制层
		}
		// A wave that was running when the view left its window goes on again.
		mHandler.removeMessages(0);
		if (mStarted) mHandler.sendEmptyMessage(0);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// A detached view stops redrawing, and mStarted is kept for its next attach.
    	mHandler.removeMessages(0);
    }
    
    public void startWave() {
        // A second call while running does nothing, which keeps a single message chain. The first
        // call resets the phase and sends the first frame at once.
        if (!mStarted) {
            tick = 0;
        	mStarted = true;
        	mHandler.sendEmptyMessage(0);
        }
    }

    public void stopWave() {
        // Resets the phase and drops the pending frame, so the wave disappears on the next redraw.
        if (mStarted) {
            tick = 0;  
        	mStarted = false;
            mHandler.removeMessages(0);
        }
    }
	

    /**
     * Carries tick across state saves, written after the parent state and read back in the same
     * order.
     */
    static class SavedState extends BaseSavedState {  
    	  
        int tick;  
  
        SavedState(Parcelable superState) {  
            super(superState);  
        }  
  
        private SavedState(Parcel in) {  
            super(in);  
            tick = in.readInt();
        }  
  
        @Override  
        public void writeToParcel(Parcel out, int flags) {  
            super.writeToParcel(out, flags);  
            out.writeInt(tick);
        }  
  
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {  
            @Override  
            public SavedState createFromParcel(Parcel in) {  
                return new SavedState(in);  
            }  
  
            @Override  
            public SavedState[] newArray(int size) {  
                return new SavedState[size];  
            }  
        };  
    } 
	
}
