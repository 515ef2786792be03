package com.allaza.AGEphone.Messaging;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTypesTest {
    /**
     * SipService.handleEvent and NotificationManager.handleEvent switch on the category of every
     * event handed to them; an event type without one ends in a NullPointerException there.
     */
    @Test
    public void everyEventTypeHasACategoryAndAGroup() {
        for (MessagingTypes.EventType eventType : MessagingTypes.EventType.values()) {
            assertNotNull(eventType.toString(), MessagingTypes.mappingEventTypeToEventCategory.get(eventType));
            assertNotNull(eventType.toString(), MessagingTypes.mappingEventTypeToEventGroup.get(eventType));
        }
    }
}
