/*
 * Checks that ContactDeserializer, registered with Gson for Contact, fills the contact's fields
 * from snake_case keys, reads a JSON null organization as an empty string, and accepts an unknown
 * key without failing.
 */
package com.allaza.agephonecrmapi.api.v8;

import static org.junit.Assert.assertEquals;

import com.allaza.agephonecrmapi.Contact;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactDeserializerTest {
    @Test
    public void crmContactJsonFillsSnakeCaseFieldsAndKeepsDefaultsForNulls() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Contact.class, new ContactDeserializer()).create();
        Contact contact = gson.fromJson(
                "{\"id\":7,\"first_name\":\"Hanako\",\"last_name\":\"Sato\",\"mobile\":\"09012345678\","
                        + "\"mobile_is_favorite\":true,\"organization\":null,\"unknown_key\":1}", Contact.class);
        assertEquals(7, contact.getId());
        assertEquals("Hanako", contact.getFirstName());
        assertEquals("Sato", contact.getLastName());
        assertEquals("09012345678", contact.getMobile());
        assertEquals(true, contact.getMobileIsFavorite());
        // The explicit null for organization comes back as an empty string, not as null.
        assertEquals("", contact.getOrganization());
    }
}
