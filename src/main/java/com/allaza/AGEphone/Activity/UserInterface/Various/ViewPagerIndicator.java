/*
 * Draws page dots for an attached ViewPager. setViewPager moves this view's page-change listener
 * from the old pager to the new one and redraws. onDraw reads the page count from the pager's
 * adapter on every draw, and only onPageSelected asks for a redraw. A missing pager or adapter
 * counts as zero pages.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots below a view pager, one per page, the current page's dot filled. Nothing is drawn
 * for a single page.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener
{
    private static final int COLOR_CURRENT_PAGE = Color.WHITE;
    /**
     * Non-current dots are white at alpha 96 of 255.
     */
    private static final int COLOR_OTHER_PAGE = Color.argb(96, 255, 255, 255);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager)
    {
        // Detaching from the previous pager stops it from invalidating this view after a switch.
        if (this.viewPager != null)
        {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null)
        {
            viewPager.addOnPageChangeListener(this);
        }
        invalidate();
    }

    private int getPageCount()
    {
        PagerAdapter adapter = (viewPager != null) ? viewPager.getAdapter() : null;
        return (adapter != null) ? adapter.getCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int pageCount = getPageCount();
        // Zero or one page draws nothing; this also keeps viewPager from being dereferenced below
        // while it is null.
        if (pageCount <= 1)
        {
            return;
        }

        // Each dot gets four radii of width, capped by half the height. A 400x20 view with 5 pages
        // gives radius min(10, 20) = 10 and spacing 40, so the first center is (400 - 160) / 2 =
        // 120 and the centers run from 120 to 280.
        float radius = Math.min(getHeight() / 2f, getWidth() / (pageCount * 4f));
        float spacing = radius * 4f;
        float firstCenterX = (getWidth() - spacing * (pageCount - 1)) / 2f;
        float centerY = getHeight() / 2f;
        int currentPage = viewPager.getCurrentItem();

        for (int i = 0; i < pageCount; i++)
        {
            paint.setColor((i == currentPage) ? COLOR_CURRENT_PAGE : COLOR_OTHER_PAGE);
            canvas.drawCircle(firstCenterX + i * spacing, centerY, radius, paint);
        }
    }

    /**
     * Scroll progress does not move the dots; only onPageSelected redraws them.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
