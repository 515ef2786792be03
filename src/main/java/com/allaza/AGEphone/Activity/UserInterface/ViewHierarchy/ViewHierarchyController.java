/*
 * Keeps a static registry of trees of sub views rooted at base views, with each base view attached
 * to one socket. initialize must run before any call that uses the maps; after dispose, those
 * calls throw NullPointerException. addToHierarchy links a socket and a base view and asks the
 * base view to register its sub views. Registering a sub view records its parent, depth and base
 * view, then asks the new sub view to register its own children, so the tree grows recursively.
 * The maps are WeakHashMaps keyed by views, so entries for unreachable views drop out on their
 * own, and unregisterViewHierarchy removes a whole tree at once.
 */
package com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ViewHierarchyController
{
    /**
     * this mapping structure creates a simple tree like view hierarchy:
     *
     * mappingSubViewsOfSubView maps a SubView to the set of its SubViews
     *
     * mappingSubViewToLevelOfSubView maps the SubView to its level (BaseView=1, BaseView's child = 2, BaseView's child's child = 3, .....)
     *
     */
    private static Map<SubViewInterface, Set<SubViewInterface>> mappingSubViewsOfSubView;
    /**
     * Child-to-parent link; base views have no entry here, so getParentOfSubView returns null for
     * them.
     */
    private static Map<SubViewInterface, SubViewInterface> mappingSubViewToParentSubView;
    private static Map<SubViewInterface, Integer> mappingSubViewToLevelOfSubView;
    /**
     * Each sub view maps to the base view at the root of its tree; a base view maps to itself.
     */
    private static Map<SubViewInterface, BaseViewInterface> mappingSubViewToBaseView;


    /**
     * Weak references, so this set does not keep base views alive; entries whose referent is
     * cleared are pruned in unregisterViewHierarchy.
     */
    private static Set<WeakReference<BaseViewInterface>> baseViews;

    /**
     * mapping of the BaseView to the attached ViewHolder
     */
    private static Map<BaseViewInterface, SocketViewInterface> mappingBaseViewToViewHolder;

    /**
     * Reverse of mappingBaseViewToViewHolder, used to find the tree when a socket is unregistered.
     */
    private static Map<SocketViewInterface, BaseViewInterface> mappingViewHolderToBaseView;

    @SuppressWarnings("synthetic-access")
    public static void initialize()
    {
        // Replaces any earlier maps, so calling initialize again discards all registrations.
        baseViews = new HashSet<WeakReference<BaseViewInterface>>();

        mappingSubViewsOfSubView = new WeakHashMap<SubViewInterface, Set<SubViewInterface>>();
        mappingSubViewToParentSubView = new WeakHashMap<SubViewInterface, SubViewInterface>();
        mappingSubViewToLevelOfSubView = new WeakHashMap<SubViewInterface, Integer>();
        mappingSubViewToBaseView = new WeakHashMap<SubViewInterface, BaseViewInterface>();


        mappingBaseViewToViewHolder = new WeakHashMap<BaseViewInterface, SocketViewInterface>();

        mappingViewHolderToBaseView = new WeakHashMap<SocketViewInterface, BaseViewInterface>();

    }

    public static void dispose()
    {
        baseViews = null;

        mappingSubViewsOfSubView = null;
        mappingSubViewToParentSubView = null;
        mappingSubViewToLevelOfSubView = null;
        mappingSubViewToBaseView = null;

        mappingBaseViewToViewHolder = null;

        mappingViewHolderToBaseView = null;
    }

    /**
     * Registers newSubView as a child of currentSubView. The parent must already have a level and
     * a base view, and that base view must already have a socket from addToHierarchy; otherwise a
     * RuntimeException is thrown after the child set has been updated. Example: a base view has
     * level 1, so its child gets 2 and a grandchild 3.
     */
    @SuppressWarnings("synthetic-access")
    public static void registerSubView(SubViewInterface currentSubView, SubViewInterface newSubView)
    {
        // register direct child
        Set<SubViewInterface> setOfSubViews = mappingSubViewsOfSubView.get(currentSubView);

        if (setOfSubViews == null)
        {
            setOfSubViews = new HashSet<SubViewInterface>();
            mappingSubViewsOfSubView.put(currentSubView, setOfSubViews);
        }

        setOfSubViews.add(newSubView);


        // register level of child
        Integer levelOfSubView = mappingSubViewToLevelOfSubView.get(currentSubView);

        if (levelOfSubView == null)
        {
            throw new RuntimeException("the current base view was not handled before or not added as real BaseView");
        }

        mappingSubViewToLevelOfSubView.put(newSubView, levelOfSubView + 1);


        // register base view of child

        BaseViewInterface baseView = mappingSubViewToBaseView.get(currentSubView);

        if (baseView == null)
        {
            throw new RuntimeException();
        }

        mappingSubViewToParentSubView.put(newSubView, currentSubView);
        mappingSubViewToBaseView.put(newSubView, baseView);


        // register ViewHolder of the child
        SocketViewInterface viewHolder = mappingBaseViewToViewHolder.get(baseView);

        if (viewHolder == null)
        {
            throw new RuntimeException();
        }

        // Recursion step: the new child registers its own sub views through the same socket, which
        // leads back into this method.
        newSubView.registerSubViews(viewHolder);
    }

    /**
     * Entry point for a tree's first level. Seeding the base view with level 1 and a self-mapping
     * lets the cast call below reuse the general path unchanged.
     */
    @SuppressWarnings("synthetic-access")
    public static void registerSubView(BaseViewInterface currentBaseView, SubViewInterface newSubView)
    {
        // WeakReference uses identity equality, so each call adds another entry for the same base
        // view; unregistering removes all of them.
        baseViews.add(new WeakReference<BaseViewInterface>(currentBaseView));
        mappingSubViewToLevelOfSubView.put(currentBaseView, 1);

        mappingSubViewToBaseView.put(newSubView, currentBaseView);
        mappingSubViewToBaseView.put(currentBaseView, currentBaseView);


        // same mechanism as for SubViews, since it will be exactly the same as when one SubView registers another SubView

        registerSubView((SubViewInterface) currentBaseView, newSubView);
    }

    public static void registerViewHierarchy(SocketViewInterface viewHolder)
    {
        viewHolder.registerViewHierarchy();
    }

    /**
     * Must run before any sub view of this base view is registered, since registerSubView looks up
     * the socket stored here.
     */
    @SuppressWarnings("synthetic-access")
    public static void addToHierarchy(SocketViewInterface viewHolder, BaseViewInterface baseView)
    {
        mappingBaseViewToViewHolder.put(baseView, viewHolder);
        mappingViewHolderToBaseView.put(viewHolder, baseView);
        baseView.registerSubViews(viewHolder);
    }


    /**
     * Finds a base view only when the given View is the same object that was passed as the socket
     * to addToHierarchy; otherwise it returns null.
     */
    public static BaseViewInterface getBaseView(View viewContainer)
    {
        return mappingViewHolderToBaseView.get(viewContainer);
    }

    public static BaseViewInterface getBaseView(SubViewInterface view)
    {
        return mappingSubViewToBaseView.get(view);
    }

    /**
     * Throws for a view that was never registered, or whose entry dropped out after it became
     * unreachable.
     */
    public static int getSubViewLevel(SubViewInterface subView)
    {
        Integer result = mappingSubViewToLevelOfSubView.get(subView);

        if (result == null)
        {
            throw new RuntimeException("specified view was not added before");
        }

        return result;
    }

    public static SubViewInterface getParentOfSubView(SubViewInterface subView)
    {
        return mappingSubViewToParentSubView.get(subView);
    }

    /**
     * Returns the stored set itself, or null for a view without children.
     */
    public static Set<SubViewInterface> getChildrenOfSubView(SubViewInterface subView)
    {
        return mappingSubViewsOfSubView.get(subView);
    }

    public static void unregisterViewHierarchy(SocketViewInterface viewHolder)
    {
        // For an unknown socket, baseView is null, the tree walk below does nothing, and only the
        // null removals run.
        BaseViewInterface baseView = mappingViewHolderToBaseView.get(viewHolder);

        // remove mapping of ViewHolder to BaseView
        mappingViewHolderToBaseView.remove(viewHolder);

        // remove mapping of BaseView to ViewHolder
        mappingBaseViewToViewHolder.remove(baseView);

        // unregister this BaseView and all already collected ones
        Set<WeakReference<BaseViewInterface>> tmpBaseViews = new HashSet<WeakReference<BaseViewInterface>>();

        // Matches are collected first and removed afterwards, because removing from baseViews
        // while iterating over it would throw ConcurrentModificationException.
        for (WeakReference<BaseViewInterface> entry : baseViews)
        {
            BaseViewInterface tmpBaseView = entry.get();

            if (tmpBaseView != null)
            {
                if (tmpBaseView == baseView)
                {
                    tmpBaseViews.add(entry);
                }

                // Other live base views are kept; only cleared references and those pointing to
                // this base view are collected.
                continue;
            }


            tmpBaseViews.add(entry);
        }

        for (WeakReference<BaseViewInterface> baseViewFromTmpBaseViews : tmpBaseViews)
        {
            baseViews.remove(baseViewFromTmpBaseViews);
        }


        // unregister all SubViews

        Set<SubViewInterface> subViews = new HashSet<SubViewInterface>();
        // Work-list walk: each step removes one view's four entries and queues its children, until
        // the queue is empty and the whole tree under the base view is gone.
        SubViewInterface parent = baseView;

        while (parent != null)
        {
            Set<SubViewInterface> set = mappingSubViewsOfSubView.get(parent);


            if (set != null)
            {
                subViews.addAll(set);
            }

            mappingSubViewsOfSubView.remove(parent);
            mappingSubViewToParentSubView.remove(parent);
            mappingSubViewToBaseView.remove(parent);
            mappingSubViewToLevelOfSubView.remove(parent);

            if (!subViews.isEmpty())
            {
                // Takes any queued view; the order does not matter, because each view's children
                // are queued when that view is removed.
                parent = subViews.iterator().next();
                subViews.remove(parent);
            }
            else
            {
                parent = null;
            }
        }
    }
}
