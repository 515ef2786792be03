/*
 * Lays out its child views as a vertical list, placing a separately created bullet view to the
 * left of each child. During onMeasure the bullet views are removed, then re-added (reused where
 * possible, otherwise created) so the child list holds all content children first and one bullet
 * per content child after them. onLayout relies on that order: content child i pairs with bullet
 * i, and each row is as tall as the taller of the two. A bullet comes either from an ImageView
 * showing a drawable resource or from an inflated layout resource, chosen once from the XML
 * attributes.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;

public class BulletListLayout extends ViewGroup {

    private static final int DEFAULT_BULLET_INDICATION_LAYOUT_RESOURCE_ID = R.layout.bullet_list_default_bullet;
    /**
     * Exactly one of this and the drawable id is non-zero after construction; when the drawable id
     * is non-zero, bullets are ImageViews.
     */
    private int bulletIndicationLayoutResourceId = 0;
    private int bulletIndicationDrawableResourceId = 0;
    /**
     * Bullet views in row order; index i belongs to content child i.
     */
    private LinkedList<View> bulletIndications = new LinkedList<View>();

    /**
     * Created in code without attributes, so the default bullet layout is used.
     */
    public BulletListLayout(Context context) {
        super(context);
        bulletIndicationLayoutResourceId = DEFAULT_BULLET_INDICATION_LAYOUT_RESOURCE_ID;
    }

    public BulletListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BulletListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.BulletListLayout);

        // Setting both attributes is rejected at inflation time, because only one bullet source
        // can apply.
        if(styleAttributes.hasValue(R.styleable.BulletListLayout_bulletLayoutResourceId) &&
           styleAttributes.hasValue(R.styleable.BulletListLayout_bulletDrawableResourceId)) {
            throw new InflateException("Do not specify both bulletLayoutResourceId and bulletDrawableResourceId, only one is allowed!");
        }
        if(styleAttributes.hasValue(R.styleable.BulletListLayout_bulletLayoutResourceId)) {
            bulletIndicationLayoutResourceId = styleAttributes.getResourceId(R.styleable.BulletListLayout_bulletLayoutResourceId, bulletIndicationLayoutResourceId);
        }
        else if(styleAttributes.hasValue(R.styleable.BulletListLayout_bulletDrawableResourceId)) {
            bulletIndicationDrawableResourceId = styleAttributes.getResourceId(R.styleable.BulletListLayout_bulletDrawableResourceId, bulletIndicationDrawableResourceId);
        }
        // Covers no attribute given and an attribute resolving to 0; both fall back to the default
        // bullet layout.
        if(bulletIndicationLayoutResourceId == 0 &&
           bulletIndicationDrawableResourceId == 0) {
            bulletIndicationLayoutResourceId = DEFAULT_BULLET_INDICATION_LAYOUT_RESOURCE_ID;
        }

        styleAttributes.recycle();
    }

    //********************************************************************
    // this implementation only supports simple layouts without any margin support
    //********************************************************************
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        ManagedLog.debugPrint("TEST", "width: %s", MeasureSpec.toString(widthMeasureSpec));
        ManagedLog.debugPrint("TEST", "height: %s", MeasureSpec.toString(heightMeasureSpec));

        // remove the current bullet views, then associate one bullet view with each child
        for (View bulletIndication : this.bulletIndications) {
            // Bullets are removed first so getChildCount() below counts only content children.
            removeView(bulletIndication);
        }

        LinkedList<View> oldBulletIndications = new LinkedList<>();

        // Earlier bullets are kept for reuse, so a re-measure with the same row count creates no
        // new views.
        oldBulletIndications.addAll(this.bulletIndications);
        bulletIndications.clear();

        int count = getChildCount();
        LayoutInflater layoutInflater = null;
        for (int index = 0; index < count; index++) {
            // Reuses the next earlier bullet; null means every earlier one is used and a new
            // bullet must be created.
            View child = oldBulletIndications.pollFirst();
            if(child == null) {
                if(bulletIndicationDrawableResourceId != 0) {
                    ImageView bulletIndication = new ImageView(getContext());
                    bulletIndication.setImageResource(bulletIndicationDrawableResourceId);
                    child = bulletIndication;
                }
                else
                {
                    if(layoutInflater == null) {
                        layoutInflater = LayoutInflater.from(getContext());
                    }
                    // Inflated without a parent; addView below attaches it with default layout
                    // parameters.
                    child = layoutInflater.inflate(bulletIndicationLayoutResourceId, null, false);
                }
            }
            // Appended after all content children, which keeps content at indices 0 to count-1.
            addView(child);
            this.bulletIndications.add(child);
        }

        // variables to store the measured dimension
        int measuredWidth = 0;
        // Height starts from vertical padding and grows by one row height per child.
        int measuredHeight = getPaddingTop() + getPaddingBottom();

        // measure the content within the width left after the horizontal padding
        int restingWidth = widthSize - (getPaddingLeft() + getPaddingRight());
        // Example: width 300 with left and right padding 10 each leaves 280 for the bullet and
        // content together.
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(restingWidth, MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for(int index = 0; index < count; index++) {
            View content = getChildAt(index);
            View bulletIndication = bulletIndications.get(index);

            // measure the bullet indication
            bulletIndication.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int bulletWidth = bulletIndication.getMeasuredWidth();
            int bulletHeight = bulletIndication.getMeasuredHeight();

            // measure content with the remaining width
            int widthForContent = restingWidth - bulletWidth;
            // Content gets the width left after the bullet, in the parent's width mode; a 20-pixel
            // bullet leaves 260 of 280. Negative values are clamped to 0.
            int childWidthMeasureSpecForContent = View.MeasureSpec.makeMeasureSpec(Math.max(0, widthForContent), widthMode);
            content.measure(childWidthMeasureSpecForContent, childHeightMeasureSpec);

            int contentWidth = content.getMeasuredWidth();
            int contentHeight = content.getMeasuredHeight();

            // add this widget's height
            measuredWidth = Math.max(measuredWidth, bulletWidth + (getPaddingLeft() + getPaddingRight()) + contentWidth);
            // Row height is the taller of bullet and content, e.g. bullet 24 and content 40 adds
            // 40.
            measuredHeight += Math.max(bulletHeight, contentHeight);
        }

        // set the dimension of this container
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Places rows top to bottom using the sizes from onMeasure and ignores the given bounds.
     */
    protected void onLayout(boolean changed, int l,int t,int r,int b) {
        int top = getPaddingTop();

        // layout all children vertically
        int count = getChildCount() - bulletIndications.size();
        // Subtracting the bullet count leaves the number of content children, since bullets follow
        // them in the child list.
        for(int index = 0; index < count; index++) {
            View content = getChildAt(index);
            View bulletIndication = bulletIndications.get(index);
            int childHeight = Math.max(bulletIndication.getMeasuredHeight(), content.getMeasuredHeight());

            // Both views in a row are stretched to the row height so they share top and bottom
            // edges.
            bulletIndication.layout(getPaddingLeft(), top, getPaddingLeft() + bulletIndication.getMeasuredWidth(), top + childHeight);
            // Content starts at the bullet's right edge, so a wider bullet shifts the content
            // right.
            content.layout(bulletIndication.getRight(), top, bulletIndication.getRight() + content.getMeasuredWidth(), top + childHeight);

            top += childHeight;
        }
    }
}
