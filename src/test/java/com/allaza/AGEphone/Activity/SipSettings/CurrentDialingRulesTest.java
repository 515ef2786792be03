/*
 * Adds one dialing rule to the current profile and checks which rule getFirstMatchingRule picks
 * for three numbers. RunningSettings supplies the settings accessor and is closed by the try
 * block. The new rule is not awaited by a callback: the test polls a newly built
 * CurrentDialingRules until its count reaches 3, then builds another one for the checks.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialBehavior;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialingRuleData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentDialingRulesTest {

    @Test
    public void theFirstMatchingRuleDecidesHowADialledNumberIsCalled() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier profile = accessor.readCurrentProfileUniqueId();

            // The condition type is DIGIT_COUNT, so the "at least 10 digits" test decides the
            // match; the string and regular expression conditions are passed with empty values.
            DialingRuleData longNumbers = new DialingRuleData(0, "Long numbers", DialBehavior.AGEPHONE, "",
                    SipTypes.AutoAnswerMode.NONE, CurrentDialingRule.ConditionType.DIGIT_COUNT,
                    new CurrentDialingRule.DigitCountCondition(CurrentDialingRule.DigitCountOperator.GREATER_OR_EQUAL, 10),
                    new CurrentDialingRule.StringComparisonCondition(CurrentDialingRule.StringComparisonOperator.BEGINS_WITH, ""),
                    new CurrentDialingRule.RegularExpressionCondition(""));
            CurrentDialingRules.addNewDialingRule(accessor, profile, longNumbers);
            // A count of 3 means two rules were present before plus the new one; addNewDialingRule
            // returns before the rule can be read, so the test waits for it.
            RunningSettings.idleUntil(() -> new CurrentDialingRules(profile, accessor).getDialingRuleCount() == 3);

            CurrentDialingRules rules = new CurrentDialingRules(profile, accessor);
            // the emergency numbers of the resources come first and go to the device's phone app
            CurrentDialingRule emergency = rules.getFirstMatchingRule("112");
            assertEquals(DialBehavior.DEVICE_DIALER, emergency.getDialBehavior());
            // dashes are ignored: 03-1234-5678 has ten digits
            assertEquals("Long numbers", rules.getFirstMatchingRule("03-1234-5678").getName());
            // 5551234 has seven digits, below the ten the new rule needs, and no other rule takes
            // it, so there is no match and null comes back.
            assertNull(rules.getFirstMatchingRule("5551234"));
        }
    }
}
