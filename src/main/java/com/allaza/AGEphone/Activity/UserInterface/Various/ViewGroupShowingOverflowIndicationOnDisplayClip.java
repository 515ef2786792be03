/*
 * Wraps its children in a frame that cuts off content taller than the parent allows and shows an
 * overflow indication docked at the bottom. The indication is either a layout given by the
 * overflowIndicationLayout attribute or a default "..." button. It is added as an extra child in
 * onFinishInflate, and its height becomes the frame's minimum height. onMeasure first measures the
 * children without a height limit to detect overflow, then shows or hides the indication. A touch
 * down on the frame, or a click on it or on the indication, sets userUsedUnclipButton; from then
 * on the frame measures normally and the listeners are removed.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

public class ViewGroupShowingOverflowIndicationOnDisplayClip extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener
{
	/**
	 * Tag passed to every ManagedLog call in this class.
	 */
	private static String LOG_MODULE = ViewGroupShowingOverflowIndicationOnDisplayClip.class.getSimpleName();

	/**
	 * Layout resource read from the XML attributes; 0 means none was given, which selects the
	 * default button.
	 */
	private int overflowIndicationResourceId = 0;

	private View overflowIndication;

	/**
	 * Once true it stays true, so onMeasure skips the overflow check for the rest of this view's
	 * life.
	 */
	private boolean userUsedUnclipButton = false;

	public ViewGroupShowingOverflowIndicationOnDisplayClip(Context context)
	{
		super(context);
		// No XML inflation runs for this constructor, so onFinishInflate is called here to build
		// the indication; the resource id is still 0, which gives the default button.
		onFinishInflate();
	}

	public ViewGroupShowingOverflowIndicationOnDisplayClip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context, attrs);
	}

	public ViewGroupShowingOverflowIndicationOnDisplayClip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs)
	{
		TypedArray ta;
		ta = context.obtainStyledAttributes(attrs, R.styleable.ViewGroupShowingOverflowIndicationOnDisplayClip);
		overflowIndicationResourceId = ta.getResourceId(
				R.styleable.ViewGroupShowingOverflowIndicationOnDisplayClip_overflowIndicationLayout,
				overflowIndicationResourceId);
		// Returns the TypedArray to the system pool; it must not be used after this.
		ta.recycle();
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		if (overflowIndicationResourceId != 0)
		{
			// Inflated without a parent, so the resource root's layout params are not applied;
			// addView below supplies its own.
			this.overflowIndication = LayoutInflater.from(super.getContext()).inflate(overflowIndicationResourceId,
					null);
		}
		else
		{
			Button overflowButton = new Button(super.getContext());
			overflowButton.setText("...");
			overflowButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			overflowButton.setTextColor(Color.WHITE);
			overflowButton.setTypeface(null, Typeface.BOLD);
			overflowButton.setBackgroundResource(R.drawable.error_assistant_overflow_indication_background);

			this.overflowIndication = overflowButton;
		}
		LayoutParams layoutParams;
		// Full width at its own height, pinned bottom-center so it overlays the lowest part of the
		// clipped content.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addView(overflowIndication, layoutParams);
		// call measure here to determine minimum size of container, actual measurement will be done in onMeasure
		overflowIndication.measure(MeasureSpec.makeMeasureSpec(UserInterface.getDisplayWidth(), MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(UserInterface.getDisplayHeight(), MeasureSpec.UNSPECIFIED));
		// The frame can never be shorter than the indication, so the indication stays fully
		// visible when it is shown.
		setMinimumHeight(overflowIndication.getMeasuredHeight());
		setOnTouchListener(this);
		setOnClickListener(this);
		// clicking the overflow indication itself unclips the layout as well
		overflowIndication.setOnClickListener(this);
		ManagedLog.e(LOG_MODULE, "minimum height: %d", overflowIndication.getMeasuredHeight());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (!super.isInEditMode())
		{
			ManagedLog
					.e(LOG_MODULE, "onMeasure(%d, %s, %d, %s) %s", MeasureSpec.getSize(widthMeasureSpec),
							UserInterface.measureSpecModeToString(widthMeasureSpec),
							MeasureSpec.getSize(heightMeasureSpec),
							UserInterface.measureSpecModeToString(heightMeasureSpec),
							super.getId() != View.NO_ID ? super.getContext().getResources().getResourceName(
									super.getId()) : "no id");
			ManagedLog.e(LOG_MODULE, "userUsedUnclipButton: %b", userUsedUnclipButton);
		}

		// After unclipping, the indication is gone and the children get the parent's spec
		// unchanged.
		if (userUsedUnclipButton)
		{
			// when overflow button has been clicked don't clip anymore
			overflowIndication.setVisibility(View.GONE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			// Only AT_MOST and EXACTLY carry a height bound that could cut content off.
			if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY)
			{
				ManagedLog
						.e(LOG_MODULE,
								"we allow the children to have any height but will cut them off and display the overflow indication if larger than allowed");

				// hide indication to have a clean measurement -> we need to measure later whether the indicator is needed
				overflowIndication.setVisibility(View.GONE);

				// measure children with unspecified height
				int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
				// Measuring with UNSPECIFIED lets the frame report the full content height, e.g.
				// 500 when the parent allows 300.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.UNSPECIFIED));

				// Example: 500 > 300, so the indication is made visible and the frame is
				// remeasured with the original spec, capping it at 300 with the indication at its
				// bottom; content of 200 keeps the unbounded measurement.
				if (super.getMeasuredHeight() > parentHeight)
				{
					ManagedLog.e(LOG_MODULE, "showing overflow");
					overflowIndication.setVisibility(View.VISIBLE);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
				else
				{
					ManagedLog.e(LOG_MODULE, "view fits inside available space, not showing overflow");
					overflowIndication.setVisibility(View.GONE);
				}
			}
			else
			{
				ManagedLog.e(LOG_MODULE, "parent allows any height, no special treatment");
				overflowIndication.setVisibility(View.GONE);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		ManagedLog.e(LOG_MODULE, "measured height: %d", super.getMeasuredHeight());
	}

	// for user not knowing, tapping into the container will call the same method
	@Override
	public void onClick(View view)
	{
		unclipLayoutIfApplicable();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			unclipLayoutIfApplicable();
		}
		// Returning false lets the event continue, so the click listener still fires; the flag
		// check in unclipLayoutIfApplicable makes that second call change nothing.
		return false;
	}

	/**
	 * Public so callers can unclip directly; requestLayout makes onMeasure run again with the new
	 * flag. The listeners are cleared on every call, so later taps reach normal handling.
	 */
	public void unclipLayoutIfApplicable()
	{
		if (!userUsedUnclipButton)
		{
			userUsedUnclipButton = true;
			overflowIndication.setVisibility(View.GONE);
			requestLayout();
		}
		setOnTouchListener(null);
		setOnClickListener(null);
		overflowIndication.setOnClickListener(null);
	}

	public boolean hasUserUsedUnclipButton()
	{
		return userUsedUnclipButton;
	}

	private int minHeight = 0;

	@Override
	public void setMinimumHeight(int minHeight)
	{
		this.minHeight = minHeight;
		super.setMinimumHeight(minHeight);
	}

	@Override
	public int getMinimumHeight()
	{
		// Returns the value last stored by setMinimumHeight: the indication's height after
		// onFinishInflate, 0 before it.
		return minHeight;
	}
}
