/*
 * Spins an ImageView's drawable as a busy indicator in one of two modes chosen from XML
 * attributes. In stepwise mode the view posts itself as a Runnable and turns its image matrix by a
 * fixed angle per step; otherwise it uses an infinitely repeating RotateAnimation. A global layout
 * listener registered after inflation starts the spin while the view is visible and shown, and
 * requests a stop otherwise. A stepwise stop is deferred: a flag is raised, and the next scheduled
 * step clears the running state, so a start arriving in between just cancels the stop.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.allaza.agephonelibrary.R;

public class ProgressIndicator extends ImageView implements Runnable, ViewTreeObserver.OnGlobalLayoutListener
{
	private static final int DEFAULT_ROTATE_DURATION = 1250;
	private static final int DEFAULT_ROTATE_STEPS = 12;
	
	
	private Matrix rotationMatrix = new Matrix();
	private RotateAnimation rotateAnimationOrNull = null;
	boolean useStepwiseAnimation = true;
	private int rotationAnimationStepCount     = DEFAULT_ROTATE_STEPS;
	private int rotationAnimationDuration      = DEFAULT_ROTATE_DURATION;
	/**
	 * Recomputed in onFinishInflate from the XML values; with the defaults, 1250 / 12 in integer
	 * division gives 104 ms per step.
	 */
	private int rotationAnimationStepDuration = 	DEFAULT_ROTATE_DURATION / DEFAULT_ROTATE_STEPS;
	
	private boolean isAnimationRunning = false;
	private boolean stopAnimation = false;
	private boolean layoutListenerInstalled = false;
	
	
	public ProgressIndicator(Context context)
	{
		this(context, null);
	}
	
	public ProgressIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.progressIndicatorStyle);
	}
	
	public ProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator);
        
        useStepwiseAnimation = array.getBoolean(R.styleable.ProgressIndicator_useStepwiseAnimation,true);
        rotationAnimationStepCount = array.getInt(R.styleable.ProgressIndicator_animationStepCount, DEFAULT_ROTATE_STEPS);
        rotationAnimationDuration = array.getInt(R.styleable.ProgressIndicator_animationDurationInMS, DEFAULT_ROTATE_DURATION);
        array.recycle();
	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		
		if( useStepwiseAnimation )
		{
			if( rotationAnimationStepCount <= 0 )
			{
				throw new InflateException(
						"Rotation animation step count has to be a positive value");
			}
			else
			{
				// Example: a duration of 1000 and 8 steps give 125 ms between steps, each turning
				// the image 45 degrees.
				rotationAnimationStepDuration = rotationAnimationDuration / rotationAnimationStepCount;
			}
		}
		else
		{
			rotateAnimationOrNull = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
			rotateAnimationOrNull.setDuration( rotationAnimationDuration );
			rotateAnimationOrNull.setRepeatCount( RotateAnimation.INFINITE );
		}

		// Registered only after inflation, so the mode-specific fields above are set before the
		// first layout callback can start the animation.
		super.getViewTreeObserver().addOnGlobalLayoutListener( this );
		layoutListenerInstalled = true;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if( layoutListenerInstalled )
		{
			ViewTreeObserver observer = super.getViewTreeObserver();
			// Removing first keeps a single registration when the same observer is still in use;
			// adding again covers a different observer after re-attachment.
			observer.removeOnGlobalLayoutListener( this );
			observer.addOnGlobalLayoutListener( this );
		}
	}
	
	public void startAnimation()
	{
		if( isAnimationRunning )
		{	// if it is already running then it might be we are still stopping the animation
			// cancel the stopping
			if( stopAnimation )
			{	// reset the stopping
				stopAnimation = false;
			}
			
			return;
		}
		
		isAnimationRunning = true;
		stopAnimation = false;
		
		if (useStepwiseAnimation)
		{
			this.updateStepwiseRotation();
		}
		else
		{
			super.setAnimation( rotateAnimationOrNull );
		}
	}
	
	private void stopAnimation() // don't override to avoid confusion about functionality
	{
		stopAnimation = true;
		
		if (!useStepwiseAnimation)
			this.setAnimation(null);
	}

    @Override
    public void run()
    {
        this.updateStepwiseRotation();
    }
	
	int rotationStepCount = 0;
	private void updateStepwiseRotation()
	{
		// A pending stop takes effect here, one step later, by not rescheduling; resetting the
		// step count makes the next start begin at zero degrees.
		if( stopAnimation )
		{
			isAnimationRunning = false;
			stopAnimation = false;
			rotationStepCount = 0;
			return;
		}
		
		// rotate the image
		float degree = (float)(rotationStepCount % rotationAnimationStepCount)/(float)rotationAnimationStepCount;
		
		// The value is a fraction of one turn: with 12 steps, step 3 gives 0.25, which is 90
		// degrees. Before the view is measured the matrix update is skipped, but the step still
		// advances.
		int width = getWidth();
		int height = getHeight();
		
		if (width > 0 && height > 0)
		{
			// get drawable size
			int dWidth  = this.getDrawable().getIntrinsicWidth();
			int dHeight = this.getDrawable().getIntrinsicHeight();
			float scaleX = 1;
			float scaleY = 1;
			float dRenderWidth = (float)dWidth;
			float dRenderHeight = (float)dHeight;
			
			// image size
			int viewWidth  = width - getPaddingLeft() - getPaddingRight();
			int viewHeight = height - getPaddingTop() - getPaddingBottom();
			float sizeX = (float)viewWidth;
			float sizeY = (float)viewHeight;
			
			float dx = sizeX * 0.5f;
			float dy = sizeY * 0.5f;
			
			// These offsets move the drawable's center onto the center of the padded content area,
			// which is also the rotation pivot.
			float dxR = dx - dWidth * 0.5f;
			float dyR = dy - dHeight * 0.5f;
			
			// update the matrix to rotate the center
			super.setScaleType(ImageView.ScaleType.MATRIX);
			rotationMatrix.reset();
			rotationMatrix.postTranslate(dxR, dyR);
			rotationMatrix.postRotate(degree * 360, dx, dy);
			
			// scale the image to fit in its bounds
			float scaleXc = sizeX / dRenderWidth;
			float scaleYc = sizeY / dRenderHeight;
			// The drawable is shrunk uniformly only when it overflows. For example, a 48x48
			// content area and a 96x64 drawable give ratios 0.5 and 0.75, so both axes scale by
			// 0.5.
			if (Math.min(scaleXc, scaleYc) < 1f)
			{
				scaleX = Math.min(scaleXc, scaleYc);
				scaleY = scaleX;
				
				rotationMatrix.postScale(scaleX, scaleY, dx, dy);
			}
			
			super.setImageMatrix(rotationMatrix);
		}
		
		// increase rotationStepCount
		rotationStepCount++;
		// Wraps the counter into 0 to stepCount-1 so it stays bounded on long runs.
		if (rotationStepCount >= rotationAnimationStepCount)
		{
			// loop around the rotation point
			rotationStepCount -= rotationAnimationStepCount;
		}
		
		// Reschedules only while attached; after detachment the loop ends and onDetachedFromWindow
		// clears the flags.
		if(ViewCompat.isAttachedToWindow( this ))
		{
			super.postDelayed(this, rotationAnimationStepDuration);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		super.removeCallbacks(this);
		// Detaching also drops a continuous animation, so either mode restarts on the next layout.
		isAnimationRunning = false;
		stopAnimation = false;
		
		if( layoutListenerInstalled )
			super.getViewTreeObserver().removeOnGlobalLayoutListener( this );
	}

	
	//ViewTreeObserver.OnGlobalLayoutListener methods
	@Override
	public void onGlobalLayout()
	{
		// isShown also requires every ancestor to be visible, so hiding a parent stops the
		// animation too.
		if (super.getVisibility() == View.VISIBLE && super.isShown())
		{
			if (!isAnimationRunning)
				startAnimation();
		}
		else
		{
			if (isAnimationRunning)
				stopAnimation();
		}
	}
}
