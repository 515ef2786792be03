/*
 * Base fragment that inflates its layout resource into a view implementing
 * FragmentContentViewInterface and keeps that view behind soft references. Each time the layout is
 * inflated, the view is handed to subclasses through onContentViewLoaded. onCreateView reuses the
 * held view while it survives, inflates again only after the reference is cleared, and detaches
 * the view from any old parent before returning it. onDestroyView also detaches it so it can be
 * attached again later. Menu callbacks are forwarded to the content view, while the lifecycle
 * overrides only log.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.allaza.AGEphone.Activity.UserInterface.LayoutManager;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.lang.ref.SoftReference;

public abstract class BaseFragment extends Fragment
{
    private static final String LOG_TAG_BASE = "BaseFragment";
    private String fragmentTag = null;
    private int layoutResourceId = 0;
    /**
     * Built once as "BaseFragment " followed by the tag, so each subclass logs under its own
     * module name.
     */
    private String logModule;

    public interface FragmentContentViewInterface extends SocketViewInterface
    {
        void initialize(Context context);

        void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

        boolean onContextItemSelected(MenuItem item);

        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

        boolean onOptionsItemSelected(MenuItem item);

        void onOptionsMenuClosed(Menu menu);
    }

    /**
     * Soft references let the garbage collector drop the view under memory pressure; onCreateView
     * then inflates a fresh one, and onContentViewLoaded runs again for it.
     */
    private SoftReference<View> layoutReference;
    private SoftReference<FragmentContentViewInterface> contentViewReference;

    public BaseFragment(String fragmentTag, int layoutResourceId)
    {
        super();
        this.fragmentTag = fragmentTag;
        this.layoutResourceId = layoutResourceId;

        this.logModule = String.format("%s %s",
        		BaseFragment.LOG_TAG_BASE,
        		fragmentTag);

        ManagedLog.d(this.logModule, "Constructed");
    }

    /**
     * Lets callers inflate the layout ahead of onCreateView, which then reuses it instead of
     * inflating again.
     */
    protected void initialize(Context context)
    {
        inflateLayout(context);
    }

    @Override
    public void onAttach(Activity activity)
    {
        ManagedLog.d(this.logModule, "onAttach(%s)", String.valueOf(activity));

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ManagedLog.d(this.logModule, "onCreate()");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ManagedLog.d(this.logModule, "onCreateView()");

        View result = null;
        result = layoutReference != null ? layoutReference.get() : null;

        if (result == null)
        {
            ManagedLog.d(this.logModule, "(Re)Loading layout...");
            // The inflater and container are not used; the layout is built through LayoutManager
            // and initialised with the main activity's display context.
            result = inflateLayout(GlobalClassAccess.getMainActivity().getDisplayContext());
        }
        else
        {
            ManagedLog.d(this.logModule, "Reusing layout...");
        }

        // A view can have only one parent, and adding a view that still has a parent throws, so a
        // reused view is first removed from its previous container.
        if (result.getParent() != null)
        {
            ((ViewGroup)result.getParent()).removeView(result);
        }

        return result;
    }

    @Override
    public void onDestroyView()
    {
        ManagedLog.d(this.logModule, "onDestroyView()");

        super.onDestroyView();

        if (layoutReference != null)
        {
            View view = layoutReference.get();
            if (view != null)
            {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof ViewGroup)
                {
                    ((ViewGroup)parent).removeView(view);
                }
            }
        }
    }

    @Override
    public void onStart()
    {
        ManagedLog.d(this.logModule, "onStart()");

        super.onStart();
    }

    @Override
    public void onResume()
    {
        ManagedLog.d(this.logModule, "onResume()");

        super.onResume();
    }

    @Override
    public void onPause()
    {
        ManagedLog.d(this.logModule, "onPause()");

        super.onPause();
    }

    @Override
    public void onStop()
    {
        ManagedLog.d(this.logModule, "onStop()");

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        ManagedLog.d(this.logModule, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        ManagedLog.d(this.logModule, "onDetach()");

        super.onDetach();
    }

    protected abstract void onContentViewLoaded(FragmentContentViewInterface contentView);

    /**
     * The layout root must implement FragmentContentViewInterface or the cast throws
     * ClassCastException. The context goes only to the content view's initialize, which runs
     * before onContentViewLoaded so subclasses receive an initialised view.
     */
    protected View inflateLayout(Context context)
    {
        View result = LayoutManager.inflateLayout(layoutResourceId, null);
        layoutReference = new SoftReference<>(result);
        FragmentContentViewInterface contentView = (FragmentContentViewInterface)result;
        contentViewReference = new SoftReference<>(contentView);
        contentView.initialize(context);
        onContentViewLoaded(contentView);
        return result;
    }
    
    /**
     * Expects a layout to have been inflated already, since contentViewReference is null before
     * then.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        FragmentContentViewInterface contentView = contentViewReference.get();
        contentView.onCreateContextMenu(menu, v, menuInfo);
    }
    
    /**
     * The |= operator always calls the content view, even when super already handled the item, and
     * the result is true if either of them did.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean result = false;
        result = super.onContextItemSelected(item);

        FragmentContentViewInterface contentView = contentViewReference.get();
        result |= contentView.onContextItemSelected(item);

        return result;
    }
    
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        FragmentContentViewInterface contentView = contentViewReference.get();
        contentView.onCreateOptionsMenu(menu, inflater);
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        result = super.onOptionsItemSelected(item);

        FragmentContentViewInterface contentView = contentViewReference.get();
        result |= contentView.onOptionsItemSelected(item);

        return result;
    }

    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Returns null once the garbage collector has cleared the soft reference, so callers must
     * handle that.
     */
    public FragmentContentViewInterface getContentView()
    {
        return contentViewReference.get();
    }

    public String getFragmentTag()
    {
        return fragmentTag;
    }
}
