package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

/**
 * Static wrapper around one LayoutInflater. initialize() must run before inflating, and after
 * dispose() inflation throws until initialize() is called again.
 */
public class LayoutManager
{
    protected static LayoutInflater layoutInflater;
    protected static boolean isInitialized;
    protected static boolean isLayoutInflatingProcessActive;

    public static void initialize(Context context)
    {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isInitialized = true;
    }


    public static void dispose()
    {
        layoutInflater = null;
        isInitialized = false;
    }

    /**
     * This method has to be used to inflate Layouts in the application. It is a wrapper method which adds the calculation
     * of the text size of the TextViews in the Layout after it was inflated in a synchronous way. For reasons of compatibility it has the
     * same interface then the {@link LayoutInflater#inflate(int, ViewGroup)} method.
     */
    public static <T extends View> T inflateLayout(@LayoutRes int resource, @Nullable ViewGroup root)
    {
        T newView;
        // Only the outermost call runs the text size calculation, once, after the whole tree
        // exists, including layouts inflated from within it. Nested calls just inflate.
        if (!isLayoutInflatingProcessActive)
        {
            isLayoutInflatingProcessActive = true;
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment.
            newView = (T) layoutInflater.inflate(resource, root);
            TextSizeManager.calculateIfNecessary();
            isLayoutInflatingProcessActive = false;
        }
        else
        {
            newView = (T) layoutInflater.inflate(resource, root);
        }
        return newView;
    }

    /**
     * This method has to be used to inflate Layouts in the application. It is a wrapper method which adds the calculation
     * of the text size of the TextViews in the Layout after it was inflated in a synchronous way. For reasons of compatibility it has the
     * same interface then the {@link LayoutInflater#inflate(int, ViewGroup, boolean)} method.
     *
     * @param resource The layout res id
     * @param root The view group handling the layout
     * @param attachToRoot if true, will attach to the root layout, otherwise not.
     * @return The view returned by {@link LayoutInflater#inflate(int, ViewGroup, boolean)}.
     */
    public static <T extends View> T inflateLayout(@LayoutRes int resource, @Nullable ViewGroup root, boolean attachToRoot)
    {
        // Same nesting rule as the two-argument version.
        T newView;
        if (!isLayoutInflatingProcessActive)
        {
            isLayoutInflatingProcessActive = true;
            newView = (T) layoutInflater.inflate(resource, root, attachToRoot);
            TextSizeManager.calculateIfNecessary();
            isLayoutInflatingProcessActive = false;
        }
        else
        {
            newView = (T) layoutInflater.inflate(resource, root, attachToRoot);
        }
        return newView;
    }
}
