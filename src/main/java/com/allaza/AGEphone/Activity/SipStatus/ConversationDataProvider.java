/*
 * Read-only view of a conversation: its type, its id, its member count, call data looked up by
 * index, and its name as a PendingOperation.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Helper.PendingOperation;

public interface ConversationDataProvider {

    ConversationManager.ConversationType getConversationType();
    int getConversationId();
    int getMemberCount();
    CallDataProvider getCallData(int i);
    PendingOperation<String> getConversationName();
}
