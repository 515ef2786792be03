/*
 * Base for fragments shown on top of an assistant step. Each keeps its parent fragment's tag in
 * its argument bundle and forwards dispose and handleErrorUpdated to the ErrorAssistantFragment
 * found under that tag. setArguments with the tag has to run before the fragment is added.
 * onCreate reads the tag back and closes the activity when no matching parent exists.
 */
package com.allaza.agephone.errorassistant;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.allaza.AGEphone.Helper.ErrorManager;

public abstract class ErrorAssistantCustomFragment extends ErrorAssistantFragment
{
    private static final String LOG_TAG = "ErrorAssistantCustomFragment";
    private static final String ARGUMENTS_IDENTIFIER_PARENT_FRAGMENT_TAG = "parentFragmentTag";

    /**
     * A value set by the constructor is overwritten in onCreate from the arguments, so only the
     * argument bundle carries the tag across recreation.
     */
    public String parentFragmentTag;

    public ErrorAssistantCustomFragment()
    {
    }

    public ErrorAssistantCustomFragment(final String newParentFragmentTag)
    {
        this.parentFragmentTag = newParentFragmentTag;
    }

    public void setArguments(final String newParentFragmentTag)
    {
        // Starts from an empty bundle; use the two-argument form to keep other arguments alongside
        // the tag.
        this.setArguments(new Bundle(), newParentFragmentTag);
    }

    public void setArguments(final Bundle arguments, final String newParentFragmentTag)
    {
        arguments.putString(ErrorAssistantCustomFragment.ARGUMENTS_IDENTIFIER_PARENT_FRAGMENT_TAG, newParentFragmentTag);
        // Fragment.setArguments is rejected once the fragment's state is saved, so the tag must be
        // set before the fragment is added.
        this.setArguments(arguments);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final FragmentActivity fragmentActivity = this.getActivity();

        // get parent fragment from arguments
        this.parentFragmentTag = this.getArguments().getString(ErrorAssistantCustomFragment.ARGUMENTS_IDENTIFIER_PARENT_FRAGMENT_TAG);
        // The parent is checked once at creation; if no fragment carries the tag, the whole
        // assistant activity is closed.
        if (this.getParentFragmentOrNull() == null)
        {
            // parent fragment not found
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantCustomFragment.LOG_TAG, "Invalid fragment setup (%s)", this.parentFragmentTag);
            fragmentActivity.finish();
        }
    }

    protected ErrorAssistantFragment getParentFragmentOrNull()
    {
        final FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        // The tag matches the one passed to replace in ErrorAssistantActivity.changeStepFragment,
        // so a custom fragment finds the step fragment beneath it.
        final Fragment parentFragment = fragmentManager.findFragmentByTag(this.parentFragmentTag);
        if ((parentFragment != null) && (parentFragment instanceof ErrorAssistantFragment))
        {
            return (ErrorAssistantFragment) parentFragment;
        } else
        {
            return null;
        }
    }

    @Override
    public void dispose(final boolean willQuit, final boolean wasCanceled)
    {
        final ErrorAssistantFragment parentFragment = this.getParentFragmentOrNull();
        if (parentFragment != null)
        {
            // The custom fragment releases nothing itself; the parent's dispose receives the flags
            // unchanged, and without a parent the call does nothing.
            parentFragment.dispose(willQuit, wasCanceled);
        }
    }

    @Override
    public void handleErrorUpdated(final Intent startingIntent)
    {
        // delegate to parent
        final ErrorAssistantFragment parentFragment = this.getParentFragmentOrNull();
        if (parentFragment != null)
        {
            parentFragment.handleErrorUpdated(startingIntent);
        }
    }

    public String getParentFragmentTag()
    {
        return this.parentFragmentTag;
    }
}
