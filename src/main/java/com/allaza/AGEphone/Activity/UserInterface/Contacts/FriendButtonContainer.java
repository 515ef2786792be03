/*
 * A grid of friend buttons showing one page of contacts from the application contact status. After
 * inflation the child views are collected as FriendButtons, and reloadContacts assigns consecutive
 * contact indices to them starting at page times child count. It reloads when the page is set,
 * when attached to a window, and when the current contact source changes or is updated. The source
 * callback is registered only while the view is attached.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.gridlayout.widget.GridLayout;

import com.allaza.AGEphone.Activity.ApplicationStatus.ApplicationContactStatus;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FriendButtonContainer extends GridLayout implements ContactAccessor.CurrentContactSourceChangedCallback {
    private int page = 0;
    private List<FriendButton> friendButtons = new LinkedList<>();


    public FriendButtonContainer(Context context) {
        super(context);
    }

    public FriendButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every child must be a FriendButton; any other child type makes the cast throw
        // ClassCastException.
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            friendButtons.add((FriendButton) getChildAt(i));
        }
    }

    public void setPage(int page) {
        this.page = page;

        reloadContacts();
    }

    public void reloadContacts() {
        ApplicationContactStatus applicationContactStatus = GlobalClassAccess.getMainActivity().getActivityApplicationStatus().getContactStatus();

        // The start index is the page times the number of children, for example page 2 with 8
        // buttons gives contacts 16 to 23.
        int contactIndex = page*getChildCount();
        for(FriendButton friendButton : friendButtons) {
            friendButton.initialize(contactIndex, applicationContactStatus.getContact(contactIndex));
            contactIndex++;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reloading on attach covers source changes that happened while detached; removal on
        // detach stops updates to a view no longer shown.
        reloadContacts();

        ContactAccessor.addCurrentContactSourceChangedCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ContactAccessor.removeCurrentContactSourceChangedCallback(this);
    }

    @Override
    public void onCurrentContactSourceChanged(boolean isStartupOrShutdown, ContactSourceInterface oldContactSource, ContactSourceInterface currentContactSource) {
        reloadContacts();
    }

    @Override
    public void onCurrentContactSourceUpdated(Set<String> changedSettingPaths) {
        reloadContacts();
    }
}
