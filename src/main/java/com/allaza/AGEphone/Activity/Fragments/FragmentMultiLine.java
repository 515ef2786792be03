/*
 * Multi-line tab fragment that exposes its MultiLineView through MultiLineViewInterface and falls
 * back to a mock while no real view is held. When a layout is inflated, any mock call data
 * gathered by TabFragmentManager is handed to the real view before the reference is stored.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.os.Bundle;
import android.util.Pair;

import com.allaza.AGEphone.Activity.UserInterface.MultiLine.MultiLineView;

import java.lang.ref.SoftReference;
import java.util.List;

public class FragmentMultiLine extends TabFragment
{
    private static final String LOG_TAG = "FragmentMultiLine";

    /**
     * Declares nothing of its own, so it offers only what TabContentViewInterface declares.
     */
    public interface MultiLineViewInterface extends TabContentViewInterface
    {
    }

    /**
     * Records no calls; isValid always returns false, and handleMockFunctionData ignores its
     * input.
     */
    public static class MultiLineViewMock implements MultiLineViewInterface, TabFragment.TabContentViewMockInterface
    {
        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> tabContentViewFunctionDataList)
        {
        }
    }

    private SoftReference<MultiLineView> multiLineViewReference = new SoftReference<MultiLineView>(null);

    private MultiLineViewMock multiLineViewMock = new MultiLineViewMock();

    public FragmentMultiLine()
    {
        super(TabFragmentType.MULTI_LINE);
    }

    public static FragmentMultiLine instantiate()
    {
        return new FragmentMultiLine();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewLoaded(FragmentContentViewInterface contentView)
    {
        MultiLineView realMultiLineView = (MultiLineView)contentView;

        // A null list means nothing was gathered for the mock, and the real view is then stored
        // without replay.
        List<Pair<String, Object[]>> tabContentViewFunctionDataList = TabFragmentManager.gatherTabContentViewMockFunctionData(multiLineViewMock);
        if (tabContentViewFunctionDataList != null)
        {
            realMultiLineView.handleMockFunctionData(tabContentViewFunctionDataList);
        }

        multiLineViewReference = new SoftReference<MultiLineView>(realMultiLineView);
    }

    /**
     * Never returns null; the mock is returned until a view loads, and again after the garbage
     * collector clears it.
     */
    public MultiLineViewInterface getMultiLineView()
    {
        MultiLineViewInterface result = multiLineViewReference.get();
        return result != null ? result : multiLineViewMock;
    }
}
