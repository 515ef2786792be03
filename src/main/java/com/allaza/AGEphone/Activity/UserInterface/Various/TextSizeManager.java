/*
 * Keeps a static registry of text components whose text must be resized to fit their views.
 * Components with an equal-size group name go into a per-group set, with a reverse map from
 * component to group; all other components go into a single set. registerForTextSizeUpdate queues
 * a component and immediately runs calculateIfNecessary. That method fits each queued single
 * component on its own. For each group touched by the queue, it fits every member and then gives
 * all members the smallest resulting size. initialize clears everything, and dispose logs and
 * clears anything still registered.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.text.TextUtils;
import android.view.View;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextComponent;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TextSizeManager
{
    private static final String LOG_TAG = "TextSizeManager";

    /**
     * Group name to member set; a group's entry is removed once its last member is removed, so no
     * empty sets stay.
     */
    private static Map<String, Set<CustomTextComponent.CustomTextComponentInterface>> textComponentGroups = new HashMap<String, Set<CustomTextComponent.CustomTextComponentInterface>>();
    /**
     * Reverse index of textComponentGroups, giving a component's group without scanning every set;
     * both maps must be changed together.
     */
    private static Map<CustomTextComponent.CustomTextComponentInterface, String> textComponentsInGroups = new HashMap<CustomTextComponent.CustomTextComponentInterface, String>();
    private static Set<CustomTextComponent.CustomTextComponentInterface> singleTextComponents = new HashSet<CustomTextComponent.CustomTextComponentInterface>();

    /**
     * Lets calculateIfNecessary return quickly when nothing is queued; it is set on registration
     * and reset before resizing.
     */
    private static boolean hasTextComponentsToUpdate = false;
    private static Set<CustomTextComponent.CustomTextComponentInterface> textComponentsToUpdate = new HashSet<CustomTextComponent.CustomTextComponentInterface>();

    public static interface TextSizeGroupElement
    {
        public float calculateTextSize();
        public void updateGroupTextSize(float textSize);
        public float getGroupTextSize();
    }

    /**
     * Clears every collection but leaves hasTextComponentsToUpdate as it is; with an empty queue a
     * later calculation simply resizes nothing.
     */
    public static void initialize()
    {
        textComponentGroups.clear();
        textComponentsInGroups.clear();
        singleTextComponents.clear();
        textComponentsToUpdate.clear();
    }

    public static void dispose()
    {
        // check if there are still elements in one of the sets or maps -> it's an error, when there are still elements there

        if(textComponentGroups.isEmpty() == false)
        {
            // log output for debugging
            for(String group : textComponentGroups.keySet())
            {
                ManagedLog.d(LOG_TAG, "Text component group still registered: %s", group);
                
                for(CustomTextComponent.CustomTextComponentInterface component : textComponentGroups.get(group))
                {
                    ManagedLog.d(LOG_TAG, "  Text component in group: %s (%s)", String.valueOf(component), String.valueOf(component.getText()));
                }
            }
            
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still text component groups registered!");
            textComponentGroups.clear();
        }

        // Cleared without any warning because it only mirrors the group map, whose leftovers were
        // already reported above.
        textComponentsInGroups.clear();

        if(singleTextComponents.isEmpty() == false)
        {
            // log output for debugging
            for(CustomTextComponent.CustomTextComponentInterface component : singleTextComponents)
            {
                ManagedLog.d(LOG_TAG, "Single text component still registered: %s (%s)", String.valueOf(component), String.valueOf(component.getText()));
            }

            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still single text components registered!");
            singleTextComponents.clear();
        }

        if(textComponentsToUpdate.isEmpty() == false)
        {
            // log output for debugging
            for(CustomTextComponent.CustomTextComponentInterface component : textComponentsToUpdate)
            {
                ManagedLog.d(LOG_TAG, "Text component to update still registered: %s (%s)", String.valueOf(component), String.valueOf(component.getText()));
            }
            
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "There are still text components to update registered!");
            textComponentsToUpdate.clear();
        }
    }

    public static void addTextComponent(CustomTextComponent.CustomTextComponentInterface component)
    {
        // add to the map and check all groups
        String groupName = component.getEqualSizeGroupName();

        // --------------------------------
        // check if the component is part of a group

        if(TextUtils.isEmpty(groupName))
        {
            // A null or empty group name makes the component stand alone; adding it twice has no
            // effect because sets hold no duplicates.
            singleTextComponents.add(component);
            return;
        }

        // --------------------------------
        // check all groups

        Set<CustomTextComponent.CustomTextComponentInterface> currentGroup;

        // add to the map
        if (textComponentGroups.containsKey(groupName))
        {
            // The group's set is created on the first member and reused for later members with the
            // same name.
            currentGroup = textComponentGroups.get(groupName);
        }
        else
        {
            currentGroup = new HashSet<CustomTextComponent.CustomTextComponentInterface>();
            textComponentGroups.put(groupName, currentGroup);
        }

        // add to the group set
        currentGroup.add(component);

        // add to reference map -> for a faster access if a component is removed
        textComponentsInGroups.put(component, groupName);
    }

    /**
     * Removing a component that was never added changes nothing, since each remove on the maps and
     * sets is then a no-op.
     */
    public static void removeTextComponent(CustomTextComponent.CustomTextComponentInterface component)
    {
        // remove from textComponentsInGroups map
        String groupName = textComponentsInGroups.remove(component);
        // check if a set has to be removed, because the set is now empty
        if (groupName != null)
        {
            // Not null as long as the two group maps were only changed through addTextComponent
            // and this method.
            Set<CustomTextComponent.CustomTextComponentInterface> currentGroup = textComponentGroups.get(groupName);

            currentGroup.remove(component);

            if (currentGroup.isEmpty())
            {
                textComponentGroups.remove(groupName);
            }
        }

        singleTextComponents.remove(component);

        // Also drops any pending resize, so a removed component is never resized afterwards.
        textComponentsToUpdate.remove(component);
    }

    public static void registerForTextSizeUpdate(CustomTextComponent.CustomTextComponentInterface componentToUpdate)
    {
        // notify that there is a component to update it's text size
        hasTextComponentsToUpdate = true;

        textComponentsToUpdate.add(componentToUpdate);

        // The flag has just been set, so the calculation always runs right away.
        calculateIfNecessary();
    }

    /**
     * Returns false when nothing was queued and true after resizing; queued components that are in
     * no group are handled like single components.
     */
    public static boolean calculateIfNecessary()
    {
        // check if there is a component, which wants to change it's text size
        if (hasTextComponentsToUpdate == false)
        {
            return false;
        }

        // check which components (single or groups) must be resized
        Set<String> nameOfGroupsToChange = new HashSet<String>();
        Set<CustomTextComponent.CustomTextComponentInterface> temporaryCurrentGroup = new HashSet<CustomTextComponent.CustomTextComponentInterface>();
        for(CustomTextComponent.CustomTextComponentInterface element : textComponentsToUpdate)
        {
            if (textComponentsInGroups.containsKey(element))
            {
                // Several queued members of one group collapse into a single group name, so each
                // group is recalculated only once.
                nameOfGroupsToChange.add(textComponentsInGroups.get(element));               
            }
            else
            {
                temporaryCurrentGroup.add(element);
            }
        }       

        // Reset before the resizing starts, so a registration made while resizing is queued afresh
        // instead of being discarded by this clear.
        hasTextComponentsToUpdate = false;
        textComponentsToUpdate.clear();

        // Calculate text size for single components
        for(CustomTextComponent.CustomTextComponentInterface textComponent: temporaryCurrentGroup)
        {
            // Debug builds log each component's resource name, or "(no id tag)" when the view has
            // no id.
            if (AGEphoneProfile.isDebug())
            {
                int resourceId = textComponent.getId();
                String resourceName = "(no id tag)";
                if (resourceId != View.NO_ID)
                {
                    resourceName = ApplicationBase.getContext().getResources().getResourceName(resourceId);
                }
                ManagedLog.v(LOG_TAG, "Resizing single component: %s", resourceName);
            }

            Helper.adjustTextSizeToFitView(textComponent);
        }

        // Calculate text size for groups
        for(String name: nameOfGroupsToChange)
        {
            // The single-component set is reused here as a copy of the current group's members.
            temporaryCurrentGroup.clear();
            for(CustomTextComponent.CustomTextComponentInterface textComponent: textComponentGroups.get(name))
            {
                temporaryCurrentGroup.add(textComponent);
            }

            // Starts at 100, which also caps the result: member sizes 24, 18 and 30 give 18 for
            // the whole group, while members all above 100 give 100.
            float minimumSize = 100.0f;
            for(CustomTextComponent.CustomTextComponentInterface textComponent: temporaryCurrentGroup)
            {
                if (AGEphoneProfile.isDebug())
                {
                    int resourceId = textComponent.getId();
                    String resourceName = "(no id tag)";
                    if (resourceId != View.NO_ID)
                    {
                        resourceName = ApplicationBase.getContext().getResources().getResourceName(resourceId);
                    }
                    ManagedLog.v(LOG_TAG, "Resizing group component: %s, %s", name, resourceName);
                }

                // calculate text size
                Helper.adjustTextSizeToFitView(textComponent);
                // Each member is first fitted on its own, and its resulting size feeds the running
                // minimum.
                minimumSize = Math.min(minimumSize, textComponent.getTextSize());
            }

            // set minimum text size to all components in the group
            for(CustomTextComponent.CustomTextComponentInterface textComponent: temporaryCurrentGroup)
            {
                // Applying the smallest fitted size to every member makes the whole group share
                // one text size.
                textComponent.setTextSize(minimumSize);
            }
        }

        return true;
    }
}
