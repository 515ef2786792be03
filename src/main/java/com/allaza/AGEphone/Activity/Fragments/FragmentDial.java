/*
 * Dial tab fragment that exposes its DialView through DialViewInterface and returns a recording
 * mock while no real view is held. The mock logs a warning for every call. For the setters and
 * deleteDialNumber it also stores the method name and arguments with TabFragmentManager. When a
 * layout is inflated, onContentViewLoaded gathers that data and passes it to the real view before
 * storing the view, so state set early reaches the view once it exists.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.os.Bundle;
import android.util.Pair;

import com.allaza.AGEphone.Activity.UserInterface.Dial.DialView;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.lang.ref.SoftReference;
import java.util.List;

public class FragmentDial extends TabFragment
{
    private static final String LOG_TAG = "FragmentDial";

    public interface DialViewInterface extends TabContentViewInterface
    {
        void setStatusText(String statusText);

        void deleteDialNumber();

        void setDialNumber(String dialNumber);

        String getDialNumber();

        void setHoldButtonEnabledState(boolean enabledState);

        DialView getRealDialView();

        void addDialViewListener(DialView.DialViewListener listener);

        void removeDialViewListener(DialView.DialViewListener listener);
    }

    /**
     * The getters return fixed defaults, an empty dial number and a null DialView, so callers of
     * getRealDialView must check for null. Listener registration is only logged, not recorded, so
     * a listener added here is never passed on to the real view.
     */
    public static class DialViewMock implements DialViewInterface, TabFragment.TabContentViewMockInterface
    {
        @Override
        public void setStatusText(String statusText)
        {
            ManagedLog.w(LOG_TAG, "setStatusText() This is a DialViewMock");
            // Each recorded entry pairs the method name with its arguments, the shape of the
            // Pair<String, Object[]> list that onContentViewLoaded later hands over.
            TabFragmentManager.addTabContentViewMockFunctionData(this, "setStatusText", statusText);
        }

        @Override
        public void deleteDialNumber()
        {
            ManagedLog.w(LOG_TAG, "deleteDialNumber() This is a DialViewMock");
            // Recorded with no arguments, so the entry holds only the method name.
            TabFragmentManager.addTabContentViewMockFunctionData(this, "deleteDialNumber");
        }

        @Override
        public void setDialNumber(String dialNumber)
        {
            ManagedLog.w(LOG_TAG, "setDialNumber() This is a DialViewMock");
            TabFragmentManager.addTabContentViewMockFunctionData(this, "setDialNumber", dialNumber);
        }

        @Override
        public String getDialNumber()
        {
            ManagedLog.w(LOG_TAG, "getDialNumber() This is a DialViewMock");
            return "";
        }

        @Override
        public void setHoldButtonEnabledState(boolean enabledState)
        {
            ManagedLog.w(LOG_TAG, "setHoldButtonEnabledState() This is a DialViewMock");
            TabFragmentManager.addTabContentViewMockFunctionData(this, "setHoldButtonEnabledState", enabledState);
        }

        @Override
        public DialView getRealDialView()
        {
            ManagedLog.w(LOG_TAG, "getRealDialView() This is a DialViewMock");
            return null;
        }

        @Override
        public void addDialViewListener(DialView.DialViewListener listener)
        {
            ManagedLog.w(LOG_TAG, "addDialViewListener() This is a DialViewMock");
        }

        @Override
        public void removeDialViewListener(DialView.DialViewListener listener)
        {
            ManagedLog.w(LOG_TAG, "removeDialViewListener() This is a DialViewMock");
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        /**
         * Only logs; the gathered data is handled by the real DialView in onContentViewLoaded
         * instead.
         */
        @Override
        public void handleMockFunctionData(List<Pair<String, Object[]>> tabContentViewFunctionDataList)
        {
            ManagedLog.w(LOG_TAG, "handleMockFunctionData() This is a DialViewMock");
        }
    }

    /**
     * Starts empty, so getDialView returns the mock until a layout is inflated.
     */
    private SoftReference<DialView> dialViewReference = new SoftReference<DialView>(null);
    private DialViewMock dialViewMock = new DialViewMock();

    public FragmentDial()
    {
        super(TabFragmentType.DIAL);
    }

    public static FragmentDial instantiate()
    {
        return new FragmentDial();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewLoaded(FragmentContentViewInterface contentView)
    {
        DialView realDialView = (DialView)contentView;

        // A null list means no calls were recorded on the mock, and the view is stored without
        // replay.
        List<Pair<String, Object[]>> tabContentViewFunctionDataList = TabFragmentManager.gatherTabContentViewMockFunctionData(dialViewMock);
        if (tabContentViewFunctionDataList != null)
        {
            realDialView.handleMockFunctionData(tabContentViewFunctionDataList);
        }

        dialViewReference = new SoftReference<DialView>(realDialView);
    }

    /**
     * Never returns null. After the garbage collector clears the soft reference, callers fall back
     * to the mock, whose setters record again.
     */
    public DialViewInterface getDialView()
    {
        DialViewInterface result = dialViewReference.get();
        return result != null ? result : dialViewMock;
    }
}
