/*
 * Tests the in-memory collection of template setting entries. A second entry for the same template
 * and path must throw DuplicateEntryException and leave the first value reachable through both
 * lookups. clear() must empty the collection so that a later lookup throws EntryNotFoundException.
 * RunningSettings supplies the loaded settings used to resolve the SIP port path.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.RunningSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateSettingsDatabaseEntryCollectionTest {

    private static final String TEMPLATE = "standard_sip_server";

    @Test
    public void aRepeatedTemplateSettingIsRefusedAndTheFirstStaysInBothIndices() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            // The indexed path comes from the running accessor, so it is resolved only inside the
            // open RunningSettings.
            IndexedPath port = settings.accessor().getIndexedPath(ProfileSettingPath.SIP_PORT);
            // filled as the settings accessor fills it from the templates
            TemplateSettingsDatabaseEntryCollection collection = new TemplateSettingsDatabaseEntryCollection();
            collection.addEntry(new TemplateSettingsDatabaseEntry(-1, TEMPLATE, port, "5060"));

            try {
                // Same template and path with a different value: the refusal shows that a
                // differing value does not avoid the duplicate check.
                collection.addEntry(new TemplateSettingsDatabaseEntry(-1, TEMPLATE, port, "5080"));
                fail("a second entry for the same template and path was accepted");
            } catch (DuplicateEntryException expected) {
                // refused
            }

            // Both the unique-key lookup and the template-plus-path lookup still give 5060, so the
            // refused add changed neither index.
            assertEquals("5060", collection.getEntry(TemplateSettingsDatabaseEntry.createUniqueKey(TEMPLATE, port)).getValue());
            assertEquals("5060", collection.getEntry(TEMPLATE, port).getValue());
        }
    }

    @Test
    public void aClearedCollectionNoLongerFindsATemplateSetting() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            IndexedPath port = settings.accessor().getIndexedPath(ProfileSettingPath.SIP_PORT);
            TemplateSettingsDatabaseEntryCollection collection = new TemplateSettingsDatabaseEntryCollection();
            collection.addEntry(new TemplateSettingsDatabaseEntry(-1, TEMPLATE, port, "5060"));

            collection.clear();

            try {
                // After clear(), the lookup throws instead of returning an entry.
                collection.getEntry(TEMPLATE, port);
                fail("a cleared entry was still found");
            } catch (EntryNotFoundException expected) {
                // gone
            }
        }
    }
}
