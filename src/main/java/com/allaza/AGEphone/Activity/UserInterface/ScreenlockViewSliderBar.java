/*
 * A horizontal slide-to-trigger control. It draws a target bitmap at targetSliderFactor of the
 * view's width, plus a slider head and a stretching strip that runs from the view edge to the
 * head. A drag starts with ACTION_DOWN near the head's rest position. ACTION_MOVE moves the head,
 * and the handler fires once the head's leading edge reaches the target, which also ends the drag.
 * Moving outside the view vertically, UP, CANCEL, or hiding the view ends the drag without firing.
 * The head size is recomputed in onMeasure and onLayout from the slider bitmap's aspect ratio and
 * the view size. Sliding from the right mirrors the factors.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allaza.agephonelibrary.R;

/**
 * Custom view to implement screen unlock "widget".
 */
public class ScreenlockViewSliderBar extends View implements View.OnTouchListener {

	/**
	 * Event listener interface, which is notified if the lock screen is
	 * unlocked.
	 */
	public interface ScreenlockSliderTriggerHandler {
		void handleSliderTriggered();
	}

	// ------------------------------------------------------
	// Members.
	// ------------------------------------------------------
	/**
	 * True if user has started touching the lock handle
	 */
	private boolean touchIsActive = false;
	/**
	 * The x position in pixels of the latest touch while a drag is active. onDraw uses it to place
	 * the head.
	 */
	private float touchPositionX;

	private ScreenlockSliderTriggerHandler screenlockSliderTriggerHandler;

	/**
	 * This comes from the isSlidingFromLeft attribute and defaults to true. When false, the
	 * constructor mirrors the origin and target factors.
	 */
	private boolean isSlidingFromLeft;

	/**
	 * The origin and target are fractions of the view width: the head rests at the origin, and
	 * reaching the target fires the handler.
	 */
	private float originSliderFactor = 0.125f;
	private float targetSliderFactor = 0.875f;
	/**
	 * Half the head width as a fraction of the view width. The starting value is replaced by
	 * setDimensionData.
	 */
	private float factorFromOriginToSliderHead = 0.1f;

	private Bitmap slider;
	private Bitmap sliderStretchingArea;
	private Bitmap target;

	/**
	 * This rectangle is reused for every bitmap drawn in onDraw, so drawing allocates no new Rect
	 * objects.
	 */
	private Rect temporaryRect = new Rect();
	
	private float sliderAspectRatio;
	
	/**
	 * The head's drawn width in pixels: the view height times the slider bitmap's aspect ratio.
	 */
	private int sliderHeadWidth;

	// ------------------------------------------------------
	// Constructor / setup.
	// ------------------------------------------------------

	/**
	 * Constructor used by Android when the view is inflated from XML.
	 * 
	 * @param context
	 */
	public ScreenlockViewSliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The attributes are read into fields here, and the TypedArray is recycled at the end of
		// the constructor.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScreenlockSliderBar);

		isSlidingFromLeft = a.getBoolean(R.styleable.ScreenlockSliderBar_isSlidingFromLeft, true);

		// When an attribute is absent, the accept-style drawables in the second argument are used.
		slider = BitmapFactory.decodeResource(context.getResources(),
				a.getResourceId(R.styleable.ScreenlockSliderBar_sliderTexture, R.drawable.jog_tab_accept));
		sliderStretchingArea = BitmapFactory.decodeResource(context.getResources(),
				a.getResourceId(R.styleable.ScreenlockSliderBar_sliderStretchingAreaTexture, R.drawable.jog_tab_stretch_green));
		target = BitmapFactory.decodeResource(context.getResources(),
				a.getResourceId(R.styleable.ScreenlockSliderBar_targetTexture, R.drawable.jog_tab_target_green));

		// For example, sliding from the right turns the origin 0.125 into 0.875 and the target
		// 0.875 into 0.125.
		if (!isSlidingFromLeft) {
			originSliderFactor = 1.0f - originSliderFactor;
			targetSliderFactor = 1.0f - targetSliderFactor;
		}
		
		a.recycle();
	}

	@Override
	public void onFinishInflate() {
		this.setOnTouchListener(this);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This is repeated in onLayout, where getWidth and getHeight hold the laid-out size.
		setDimensionData();
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		
		setDimensionData();
	}

	private void setDimensionData() {
		sliderAspectRatio = (float)slider.getWidth()/(float)slider.getHeight();
		// For example, a 60x100 slider bitmap gives an aspect ratio of 0.6. In a 500x100 view the
		// head is 60 px wide and this factor is 0.5*60/500 = 0.06.
		factorFromOriginToSliderHead = 0.5f*(getHeight()*sliderAspectRatio)/getWidth();
		sliderHeadWidth = (int)(getHeight()*sliderAspectRatio);
	}

	// ------------------------------------------------------
	// Member functions
	// ------------------------------------------------------

	/**
	 * The user needs to subclass an event handler, which is called if the
	 * screen gets unlocked. Only if this event handler is set, the screen
	 * gets unlocked.
	 * 
	 * @param screenlockSliderTriggerHandler
	 *            Instance of the screen lock event listener.
	 */
	public void setScreenlockSliderTriggerHandler(ScreenlockSliderTriggerHandler screenlockSliderTriggerHandler) {
		this.screenlockSliderTriggerHandler = screenlockSliderTriggerHandler;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean stopTouch = false;

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// The touch position is normalised to the view width: 0 is the left edge and 1 the
			// right. While dragging it can fall outside 0..1.
			float touchPosition = motionEvent.getX() / getWidth();

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// With origin 0.125 and factor 0.06, a down at 0.15 (a distance of 0.025) starts a
				// drag; a down at 0.2 (a distance of 0.075) does not.
				if (Math.abs(touchPosition - originSliderFactor) < factorFromOriginToSliderHead) {
					touchIsActive = true;
				}
			} else if (touchIsActive && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				// Moving above or below the view cancels the drag without firing.
				if (motionEvent.getY() < 0 || motionEvent.getY() > getHeight()) {
					stopTouch = true;
				} else {
					// Without a handler the head still follows the finger, but the drag never
					// fires or ends here.
					if (screenlockSliderTriggerHandler != null) {

						// The leading edge of the head is checked against the target. For example,
						// sliding from the left, 0.82 + 0.06 = 0.88 >= 0.875 fires.
						if ((isSlidingFromLeft && (touchPosition + factorFromOriginToSliderHead >= targetSliderFactor)) || (!isSlidingFromLeft && (touchPosition - factorFromOriginToSliderHead <= targetSliderFactor))) {
							stopTouch = true;
							screenlockSliderTriggerHandler.handleSliderTriggered();
						}
					}
				}
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			stopTouch = true;
		}

		// touchIsActive is cleared only after this point, so the redraw requested here runs with
		// the drag already over and draws the head back at its origin.
		if (touchIsActive) {
			touchPositionX = motionEvent.getX();
			invalidate();
		}

		if (stopTouch) {
			touchIsActive = false;
		}

		// Every event is consumed, so after ACTION_DOWN the MOVE, UP and CANCEL events keep
		// arriving here.
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding the view drops any drag in progress, so the head is back at its origin when the
		// view shows again.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			touchIsActive = false;
		}

		super.setVisibility(visibility);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The target is drawn at its natural bitmap size, centred on the target position
		// horizontally and on the view height vertically.
		int newTargetPosition = (int) (getWidth() * targetSliderFactor);

		temporaryRect.set(newTargetPosition - target.getWidth() / 2, getHeight() / 2 - target.getHeight() / 2, newTargetPosition + target.getWidth() / 2, getHeight() / 2
				+ target.getHeight() / 2);
		canvas.drawBitmap(target, null, temporaryRect, null);

		// While a drag is active the head follows the finger; otherwise it sits at the origin.
		float sliderPositionX = touchIsActive ? touchPositionX : originSliderFactor * getWidth();

		if (isSlidingFromLeft) {
			// The stretching strip fills the space from the left edge up to the head's left side.
			temporaryRect.set(0, 0, (int) sliderPositionX - sliderHeadWidth / 2, getHeight());

			canvas.drawBitmap(sliderStretchingArea, null, temporaryRect, null);

			temporaryRect.set((int) sliderPositionX - sliderHeadWidth / 2, 0, (int) sliderPositionX + sliderHeadWidth / 2, getHeight());

			canvas.drawBitmap(slider, null, temporaryRect, null);
		} else {
			// The stretching strip fills the space from the head's right side to the right edge.
			temporaryRect.set((int) sliderPositionX + sliderHeadWidth / 2, 0, getWidth(), getHeight());

			canvas.drawBitmap(sliderStretchingArea, null, temporaryRect, null);

			temporaryRect.set((int) sliderPositionX - sliderHeadWidth / 2, 0, (int) sliderPositionX + sliderHeadWidth / 2, getHeight());

			canvas.drawBitmap(slider, null, temporaryRect, null);
		}
	}
}
