package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.allaza.AGEphone.Activity.Fragments.BaseFragment;
import com.allaza.AGEphone.Activity.Fragments.FragmentMultiLine;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.TabHostBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.List;

/**
 * View which shows an overview of all active lines in a list.
 */
public class MultiLineView extends CustomLinearLayout
    implements FragmentMultiLine.MultiLineViewInterface, SocketViewInterface,
    BaseFragment.FragmentContentViewInterface
{
    // log tag for this class
    private static final String LOG_TAG = "MultiLineView";

    // adapter which manages the data to the MultiLineList in the view
    private MultiLineListAdapter conversationListAdapter;

    /**
     * Constructor (called from layouts)
     *
     * @param context
     *            current context
     * @param attrs
     *            attribute set for custom layout elements (may be null)
     */

    public MultiLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor (called from code)
     *
     * @param context
     *            current context
     */
    public MultiLineView(Context context)
    {
        super(context);
    }

    @Override
    public void registerViewHierarchy()
    {
    }

    @Override
    public void openSubView(int index) throws IndexOutOfBoundsException
    {
        // This view has a single page, so only index 0 is accepted and any other index throws.
        if (index != 0)
        {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void onGetFocus()
    {
        // ignore
    }

    @Override
    public void onLoseFocus()
    {
        // ignore
    }

    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        // ignore
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false leaves the menu item unconsumed, so other handlers still get to process
        // it.
        return false;
    }

    @Override
    public boolean handleSettingsHeaderDoneButtonPressed()
    {
        // nothing to do here
        return false;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> functionResults)
    {
        // ignored
    }

    @Override
    public void initialize(Context context)
    {
        // find the ListView which displays all ongoing events and connect it with the list adapter
        CustomListView conversationListView = (CustomListView) UserInterface.findSubViewWithAssertion(this, R.id
                .MultiLineList);
        // The adapter is built from the main activity's display context, not from the context
        // passed in here.
        conversationListAdapter = new MultiLineListAdapter(GlobalClassAccess.getMainActivity().getDisplayContext());
        conversationListView.setAdapter(conversationListAdapter);
    }

    @Override
    public void onAttachedToWindow()
    {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // initialize(Context) must have run before the view is attached, or the adapter is still
        // null here.
        conversationListAdapter.initialize();
    }

    @Override
    public void onDetachedFromWindow()
    {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Paired with initialize() in onAttachedToWindow, so each attach and detach cycle sets the
        // adapter up and tears it down once.
        conversationListAdapter.dispose();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // not supported
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Forwards to the single-argument variant so both menu paths add the same common items.
        onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        TabHostBaseView.addCommonItemsToOptionsMenu(menu);

        // successfully created
        return true;
    }
}
