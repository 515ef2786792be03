package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the objects needed to determine whether an action button is to be enabled
 * or disabled depending on other factors than just the settings and visibility of that button.<br/>
 * <br/>
 * These conditions are called sub conditions because they define parts of the state deciding
 * whether a button should be displayed or enabled / clickable.
 */
public class ActionButtonSubConditions
{
    private static final String LOG_TAG = "ActionButtonSubConditions";

    /**
     * Defines enumerations uniquely identifying a sub condition value.
     */
    public enum SubConditionType
    {
        /**
         * Static values.<br/>
         * Define supported values in {@link SubConditionStaticType}.
         */
        STATIC,

        /**
         * The user can enter phone numbers in the dial view.<br/>
         * Define supported values in {@link SubConditionDialInputType}.
         */
        DIAL_INPUT,

        /**
         * Define the state of conversations.<br/>
         * Define supported values in {@link SubConditionConversationStateType}.
         */
        CONVERSATION_STATE,

        /**
         * Define the state of parked calls.<br/>
         * There are no supported values for this type.
         */
        PARK_STATE,

        /**
         * Defines states of sounds played by this application.<br/>
         * Define supported values in {@link SubConditionSoundType}.
         */
        SOUND,

        /**
         * Defines states related to external (CRM = customer relation management) systems.<br/>
         * Define supported values in {@link SubConditionCrmType}.
         */
        CRM,
    }

    /**
     * Static values which are read from the settings of the current profile.<br/>
     * Use static sub conditions if a button is only to be available when a certain feature is
     * configured.
     */
    public enum SubConditionStaticType
    {
        /**
         * Allows to write a condition rule requiring that the current profile has one or more park
         * slots configured.
         */
        HAS_PARK_SLOTS,
    }

    /**
     * Static values specific to the state of the dial view.<br/>
     * Use dial view related sub conditions if a button should adapt to a change of the string input
     * (i.e. the phone number or caller SIP URI to be called).
     */
    public enum SubConditionDialInputType
    {
        /**
         * The dial view does not contain any user input.
         */
        NO_INPUT,

        /**
         * The dial view does contain user input.
         */
        INPUT,

        /**
         * A call attempt can be made (if the user presses the dial button).
         */
        CAN_MAKE_CALL,
    }

    /**
     * Static values specific on the state of conversations (and their underlying call data).
     */
    public enum SubConditionConversationStateType
    {
        /**
         * No conversation.
         */
        NO_CONVERSATION,

        /**
         * Only one conversation.
         */
        SINGLE_CONVERSATION,

        /**
         * More than two conversations.
         */
        MULTIPLE_CONVERSATIONS,

        /**
         * There is exactly one background conversation, and its first call is talking and not on
         * hold.
         */
        ONE_BACKGROUND_CONVERSATION_TALKING,

        /**
         * There is exactly one background conversation, and its first call is dialing.
         */
        ONE_BACKGROUND_CONVERSATION_DIALING,

        /**
         * There is exactly one background conversation, and its first call is ringing.
         */
        ONE_BACKGROUND_CONVERSATION_RINGING,

        /**
         * There is exactly one background conversation, and its first call is on hold.
         */
        ONE_BACKGROUND_CONVERSATION_ON_HOLD,

        /**
         * There is exactly one background conversation, and its first call is on local hold.
         */
        ONE_BACKGROUND_CONVERSATION_ON_LOCAL_HOLD,

        /**
         * There is exactly one background conversation, and its first call is on remote hold.
         */
        ONE_BACKGROUND_CONVERSATION_ON_REMOTE_HOLD,

        /**
         * Active conversation is on local hold.
         */
        ACTIVE_CONVERSATION_ON_LOCAL_HOLD,

        /**
         * Active conversation is not on remote hold.
         */
        ACTIVE_CONVERSATION_NOT_ON_REMOTE_HOLD,

        /**
         * The active conversation is connected to an answering machine.
         */
        CONNECTED_TO_ANSWERING_MACHINE,
    }

    /**
     * Static values specific on the state of sounds played by the application.
     */
    public enum SubConditionSoundType
    {
        /**
         * No ringtone is being played.
         */
        SILENT_RINGTONE,
    }

    /**
     * CRM - customer relation management - means that there is a software integrated into the VOIP
     * phone system.<br/>
     * This sub condition allows to define action buttons depending on the features offered by the
     * current contact source.
     */
    public enum SubConditionCrmType
    {
        /**
         * The current contact source supports picking contacts.
         */
        SUPPORTS_CONTACT_PICKER,
    }


    /**
     * A base (abstract) class for all sub conditions. Implementations can expect the enum identifying
     * the sub condition to be non-null.
     *
     * @param <T>
     *            defines the enum type the implementation is used on.
     */
    public static abstract class BasicSubCondition<T extends Enum<T>>
    {
        /**
         * Stores the enum identifying the sub condition. This value always should be non-null.
         */
        private T condition;

        /**
         * Identifies the type of sub condition.<br/>
         * The {@link SubConditionType} can be used to determine the concrete type of the sub
         * condition object.
         */
        private SubConditionType subConditionType;


        /**
         * Constructor requiring the enum uniquely identifying the sub condition.
         *
         * @param condition
         *            must be non-null. Defines the the condition.
         * @param subConditionType
         *            defines the condition type. Can be used to identify the implementation.
         */
        public BasicSubCondition(T condition, SubConditionType subConditionType)
        {
            this.condition = condition;
            this.subConditionType = subConditionType;
        }


        /**
         * @return the enum identifying the condition. The returned value is non-null.
         */
        public T getCondition()
        {
            return condition;
        }


        /**
         * @return the {@link SubConditionType} of this sub condition.
         */
        public SubConditionType getSubConditionType()
        {
            return subConditionType;
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed. Returns null if the string value is not a valid enum value for any
         *         subclass enum values.
         */
        public static BasicSubCondition<?> getCondition(String conditionString)
        {
            // The first enum whose constant names match wins, tested in this order. Constant names
            // are distinct across all five enums, so the order only matters if a name is later
            // added to two of them. Matching is exact and case-sensitive, e.g. "INPUT" matches but
            // "input" returns null.
            if (StaticSubCondition.isOfConditionType(conditionString))
            {
                return StaticSubCondition.getCondition(conditionString);
            }
            else if (DialInputSubCondition.isOfConditionType(conditionString))
            {
                return DialInputSubCondition.getCondition(conditionString);
            }
            else if (ConversationStateSubCondition.isOfConditionType(conditionString))
            {
                return ConversationStateSubCondition.getCondition(conditionString);
            }
            else if (SoundSubCondition.isOfConditionType(conditionString))
            {
                return SoundSubCondition.getCondition(conditionString);
            }
            else if (CrmSubCondition.isOfConditionType(conditionString))
            {
                return CrmSubCondition.getCondition(conditionString);
            }

            return null;
        }
    }

    /**
     * A class defining a static sub condition.
     */
    public static class StaticSubCondition extends BasicSubCondition<SubConditionStaticType>
    {
        /**
         * Constructor requiring the enum uniquely identifying the sub condition.
         *
         * @param condition
         *            must be non-null defines the condition.
         */
        public StaticSubCondition(SubConditionStaticType condition)
        {
            super(condition, SubConditionType.STATIC);
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed.
         * @throws IllegalArgumentException
         *             if the string value is not a valid enum value of this sub condition type.
         */
        public static StaticSubCondition getCondition(String conditionString)
        {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for null. Callers should check isOfConditionType() first, as
            // the base class factory does.
            SubConditionStaticType condition = SubConditionStaticType.valueOf(conditionString);
            return new StaticSubCondition(condition);
        }

        /**
         * A helper function to determine wether a string represents a static sub condition type.
         *
         * @param conditionString
         *            the string value to be checked for being contained in the list of enum string
         *            values of the implementing class.
         * @return true if (and only if) a string value of a sub condition enum is equal to the
         *         given value.
         */
        public static boolean isOfConditionType(String conditionString)
        {
            try
            {
                // Only IllegalArgumentException is caught. A null string makes valueOf throw
                // NullPointerException, which propagates out of this check.
                SubConditionStaticType.valueOf(conditionString);
                return true;
            }
            catch (IllegalArgumentException exc)
            {
                // thrown by enum conversion method if the string does not represent an enum value of this enum.
                return false;
            }
        }
    }

    /**
     * A class defining a sub condition specific to the state of the dial view.
     */
    public static class DialInputSubCondition extends BasicSubCondition<SubConditionDialInputType>
    {
        /**
         * Constructor defining the regarded state of the dial input view.
         *
         * @param condition
         *            defines the state to be regarded in a condition.
         */
        public DialInputSubCondition(SubConditionDialInputType condition)
        {
            super(condition, SubConditionType.DIAL_INPUT);
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed.
         * @throws IllegalArgumentException
         *             if the string value is not a valid enum value of this sub condition type.
         */
        public static DialInputSubCondition getCondition(String conditionString)
        {
            SubConditionDialInputType condition = SubConditionDialInputType.valueOf(conditionString);
            return new DialInputSubCondition(condition);
        }

        /**
         * A helper function to determine wether a string represents a sub condition type specific
         * on the dial input view state.
         *
         * @param conditionString
         *            the string value to be checked for being contained in the list of enum string
         *            values of the implementing class.
         * @return true if (and only if) a string value of a sub condition enum is equal to the
         *         given value.
         */
        public static boolean isOfConditionType(String conditionString)
        {
            try
            {
                SubConditionDialInputType.valueOf(conditionString);
                return true;
            }
            catch (IllegalArgumentException exc)
            {
                // thrown by enum conversion method if the string does not represent an enum value of this enum.
                return false;
            }
        }
    }

    /**
     * A class defining a sub condition specific to the state of conversations.
     */
    public static class ConversationStateSubCondition extends BasicSubCondition<SubConditionConversationStateType>
    {
        /**
         * Constructor defining the regarded state of conversations and their underlying call data.
         *
         * @param condition
         *            defines the state to be regarded in a condition.
         */
        public ConversationStateSubCondition(SubConditionConversationStateType condition)
        {
            super(condition, SubConditionType.CONVERSATION_STATE);
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed.
         * @throws IllegalArgumentException
         *             if the string value is not a valid enum value of this sub condition type.
         */
        public static ConversationStateSubCondition getCondition(String conditionString)
        {
            SubConditionConversationStateType condition = SubConditionConversationStateType.valueOf(conditionString);
            return new ConversationStateSubCondition(condition);
        }

        /**
         * A helper function to determine wether a string represents a sub condition type specific
         * on the conversation state.
         *
         * @param conditionString
         *            the string value to be checked for being contained in the list of enum string
         *            values of the implementing class.
         * @return true if (and only if) a string value of a sub condition enum is equal to the
         *         given value.
         */
        public static boolean isOfConditionType(String conditionString)
        {
            try
            {
                SubConditionConversationStateType.valueOf(conditionString);
                return true;
            }
            catch (IllegalArgumentException exc)
            {
                // thrown by enum conversion method if the string does not represent an enum value of this enum.
                return false;
            }
        }
    }

    /**
     * A class defining a sub condition specific to the sound state.<br/>
     * This sub condition allows making button rules depending on the sound state of the application
     * (such as the state of the ringtone).
     */
    public static class SoundSubCondition extends BasicSubCondition<SubConditionSoundType>
    {
        /**
         * Constructor defining the regarded sound state.
         *
         * @param condition
         *            defines the state to be regarded in a condition.
         */
        public SoundSubCondition(SubConditionSoundType condition)
        {
            super(condition, SubConditionType.SOUND);
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed.
         * @throws IllegalArgumentException
         *             if the string value is not a valid enum value of this sub condition type.
         */
        public static SoundSubCondition getCondition(String conditionString)
        {
            SubConditionSoundType condition = SubConditionSoundType.valueOf(conditionString);
            return new SoundSubCondition(condition);
        }

        /**
         * A helper function to determine wether a string represents a sub condition type specific
         * on the sound state.
         *
         * @param conditionString
         *            the string value to be checked for being contained in the list of enum string
         *            values of the implementing class.
         * @return true if (and only if) a string value of a sub condition enum is equal to the
         *         given value.
         */
        public static boolean isOfConditionType(String conditionString)
        {
            try
            {
                SubConditionSoundType.valueOf(conditionString);
                return true;
            }
            catch (IllegalArgumentException exc)
            {
                // thrown by enum conversion method if the string does not represent an enum value of this enum.
                return false;
            }
        }
    }

    /**
     * The sub condition defining the state related to the integrated CRM system.<br/>
     * This sub condition takes a value from {@link SubConditionCrmType} so that action buttons can
     * be configured to only be available if the said feature is offered.
     */
    public static class CrmSubCondition extends BasicSubCondition<SubConditionCrmType>
    {
        /**
         * Constructor defining the regarded state of the CRM connection (i.e. to make rules
         * depending on the CRM system's feature offering).
         *
         * @param condition
         *            defines the state to be regarded in a condition.
         */
        public CrmSubCondition(SubConditionCrmType condition)
        {
            super(condition, SubConditionType.CRM);
        }

        /**
         * Static factory method creating and returning a sub condition from its string value.
         *
         * @param conditionString
         *            the string value representing a sub condition enum in the implementing class.
         * @return the newly created condition that represents the sub condition of the string value
         *         passed.
         * @throws IllegalArgumentException
         *             if the string value is not a valid enum value of this sub condition type.
         */
        public static CrmSubCondition getCondition(String conditionString)
        {
            SubConditionCrmType condition = SubConditionCrmType.valueOf(conditionString);
            return new CrmSubCondition(condition);
        }

        /**
         * A helper function to determine wether a string represents a sub condition type specific
         * on the CRM state.
         *
         * @param conditionString
         *            the string value to be checked for being contained in the list of enum string
         *            values of the implementing class.
         * @return true if (and only if) a string value of a sub condition enum is equal to the
         *         given value.
         */
        public static boolean isOfConditionType(String conditionString)
        {
            try
            {
                SubConditionCrmType.valueOf(conditionString);
                return true;
            }
            catch (IllegalArgumentException exc)
            {
                // thrown by enum conversion method if the string does not represent an enum value of this enum.
                return false;
            }
        }
    }

    /**
     * A callback invoked if a watched sub condition value may have changed.
     */
    public interface SubConditionChangeCallback
    {
        public void onSubConditionChanged();
    }

    /**
     * A base (abstract) class for all sub condition sets. The sub condition set is the part of logic
     * evaluating the defined rules, i.e. the code that watches for changes that might change the
     * state of the rules and / or checks whether the sub condition set value(s) are matched.
     *
     * @param <T>
     *            defines the enum type the implementation is used for.
     */
    public static abstract class BasicSubConditionSet<T extends Enum<T>> implements SubConditionChangeCallback
    {
        /**
         * Stores all sub conditions to be fulfilled.<br/>
         * A set is used because there is no need for a value to be fulfilled twice; duplicates are
         * filtered automatically.
         */
        protected Set<T> subConditionsToFulfill = new HashSet<T>();

        /**
         * Stores the callback to be invoked if the data assigned to a watched sub condition
         * changes.<br/>
         * Defaults to null.
         */
        private SubConditionChangeCallback subConditionChangeCallback = null;


        /**
         * Initiates watching for value changes.
         *
         * @param subConditionChangeCallback
         *            the callback to be invoked in case the value changes.
         */
        public void startSubConditionWatching(SubConditionChangeCallback subConditionChangeCallback)
        {
            // The callback must be stored before onStartSubConditionWatching() runs, because
            // implementations use getSubConditionChangeCallback() as their registration key.
            this.subConditionChangeCallback = subConditionChangeCallback;
            onStartSubConditionWatching();
        }

        /**
         * Stops watching for value changes.
         */
        public void stopSubConditionWatching()
        {
            // The order matters: implementations look up their registration by the current
            // callback, so it must still be set while onStopSubConditionWatching() runs.
            onStopSubConditionWatching();
            subConditionChangeCallback = null;
        }

        /**
         * Allows to add a sub condition to this sub condition set.
         *
         * @param subCondition
         *            the sub condition to be processed.
         */
        public void addSubCondition(T subCondition)
        {
            // Adding a value that is already present has no effect, so getSubConditionCount()
            // counts distinct values.
            this.subConditionsToFulfill.add(subCondition);
        }

        /**
         * @return the amount of sub conditions to be fulfilled.
         */
        public int getSubConditionCount()
        {
            return subConditionsToFulfill.size();
        }

        /**
         * @return a callback to invoke in case the data assigned to a watched sub condition changes.<br/>
         * To prevent more null checks, this method returns a dummy callback (this object) if no
         * callback is set. The dummy callback only logs a warning.
         */
        protected SubConditionChangeCallback getSubConditionChangeCallback()
        {
            if (subConditionChangeCallback == null)
            {
                // the callback is only set between startSubConditionWatching() and stopSubConditionWatching().
                ManagedLog.w("ActionButtonSubConditions", "subConditionChangeCallback is null, returning dummy callback");
                // Returning this makes change events that arrive outside the watching period end
                // in onSubConditionChanged() below. That method only logs them.
                return this;
            }

            return subConditionChangeCallback;
        }

        /**
         * Dummy callback used if no callback is set; only logs a warning.
         */
        public void onSubConditionChanged()
        {
            ManagedLog.w("ActionButtonSubConditions", "onSubConditionChanged() This is just a DUMMY callback!");
        }

        /**
         * Evaluates the actual state of the values assigned to the sub conditions to be fulfilled.
         *
         * @return true if the sub conditions of this set are met.
         */
        public abstract boolean areConditionsMet();


        /**
         * Starts watching for value state changes. Gets called from
         * {@link BasicSubConditionSet#startSubConditionWatching(SubConditionChangeCallback)}.
         */
        protected abstract void onStartSubConditionWatching();

        /**
         * Stops watching for value state changes. Gets called from
         * {@link BasicSubConditionSet#stopSubConditionWatching()}.<br/>
         * Eventual callbacks created in {@link #onStartSubConditionWatching()} should be removed
         * here.
         */
        protected abstract void onStopSubConditionWatching();
    }

    /**
     * Reads the park slot count from the current profile each time it is evaluated. Nothing is
     * watched, so a settings change is only picked up at the next evaluation triggered by some
     * other set.
     */
    public static class StaticSubConditionSet extends BasicSubConditionSet<SubConditionStaticType>
    {
        /*
         * DUMMY callback wrappers (onStartSubConditionWatching() & onStopSubConditionWatching()
         * methods).
         */

        @Override
        public void onStartSubConditionWatching()
        {
            // the static sub condition is not watched for changes.
        }

        @Override
        public void onStopSubConditionWatching()
        {
            // the static sub condition is not watched for changes.
        }

        @Override
        public boolean areConditionsMet()
        {
            // Starts as met, so a set with no values passes. Any failing value makes it false.
            boolean conditionMet = true;
            for (SubConditionStaticType type : subConditionsToFulfill)
            {
                switch (type)
                {
                    case HAS_PARK_SLOTS:
                    {
                        int parkSlotCount = 0;
                        try
                        {
                            // If there is no current profile, the count stays 0 and the condition
                            // fails without logging. Other setting errors are logged as warnings
                            // and also leave 0.
                            parkSlotCount = ApplicationBase.getSettingsAccessor().readCurrentProfileIntValue(SettingPaths.ProfileSettingPath.PARK_SLOT_COUNT);
                        }
                        catch (SettingsAccessor.NoCurrentProfileException exc)
                        {
                            // ignored
                        }
                        catch (Exceptions.SettingBaseException exc)
                        {
                            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, exc);
                        }

                        // Zero or a negative count both count as "no park slots".
                        if (parkSlotCount <= 0)
                        {
                            conditionMet = false;
                        }
                    }
                    // HAS_PARK_SLOTS falls through to here, and this case does nothing.
                    default:
                    break;
                }
            }

            return conditionMet;
        }
    }

    /**
     * The set of sub conditions dependent on the state of the dial input.<br/>
     * That is, the sub condition checking state changes depending on whether the dial view does
     * have entered text.
     */
    public static class DialInputSubConditionSet extends BasicSubConditionSet<SubConditionDialInputType> implements DialView.DialViewListener
    {
        /**
         * Shadows the outer LOG_TAG inside this class.
         */
        private static final String LOG_TAG = "DialInputSubConditionSet";

        /**
         * Maps each change callback to the sub condition set that registered as dial view listener
         * for it, so that only one instance per callback watches the dial view.
         */
        private static Map<SubConditionChangeCallback, DialInputSubConditionSet> controllingDialInputSubConditionSet = new HashMap<SubConditionChangeCallback, DialInputSubConditionSet>();

        /**
         * Stores whether the dial input was empty at the last check. The change callback is only
         * invoked if the emptiness of the dial input changes.<br/>
         * Initialized with dummy value true.
         */
        private boolean dialInputIsEmpty = true;


        /*
         * Internal methods.
         */

        @Override
        public boolean areConditionsMet()
        {
            FragmentDial.DialViewInterface dialView = UserInterface.getDialView();
            // When the dial view is unavailable, every dial input condition fails, including
            // NO_INPUT.
            if (dialView.isValid() == false)
            {
                ManagedLog.wTagged(LOG_TAG, "ActionButton", "Dial view is not available");
                return false;
            }

            String dialNumber = UserInterface.getDialView().getRealDialView().getDialNumber();
            boolean conditionMet = true;
            for (SubConditionDialInputType type : subConditionsToFulfill)
            {
                ManagedLog.vTagged(LOG_TAG,"ActionButton", "checking condition: %s (number: \"%s\")", type, dialNumber);

                switch (type)
                {
                    case INPUT:
                        // Adding INPUT and NO_INPUT to the same set can never be met, because they
                        // test opposite results of the same check.
                        conditionMet &= !TextUtils.isEmpty(dialNumber);
                    break;
                    case NO_INPUT:
                        conditionMet &= TextUtils.isEmpty(dialNumber);
                    break;
                    case CAN_MAKE_CALL:
                        // Depends only on the call manager, not on the dial text.
                        conditionMet &= GlobalClassAccess.getCallManager().canMakeCall();
                    break;
                }
                ManagedLog.vTagged(LOG_TAG,"ActionButton", "overall result: %b", conditionMet);
            }

            return conditionMet;
        }

        /**
         * Starts observing the dial input for changes of its emptiness.
         */
        public void onStartSubConditionWatching()
        {
            // Another set already watches the dial view for this callback, so this instance
            // registers nothing. Its own dialInputIsEmpty then stays unused.
            if (controllingDialInputSubConditionSet.containsKey(super.getSubConditionChangeCallback()) == true)
            {
                return;
            }
            ManagedLog.d(LOG_TAG, "starting to watch for sub condition changes");

            // The registration is recorded before the listener is added. A later stop call with
            // the same callback therefore finds this instance.
            controllingDialInputSubConditionSet.put(super.getSubConditionChangeCallback(), this);

            FragmentDial.DialViewInterface dialView = UserInterface.getDialView();

            // Seeds the last known emptiness so that the first text change fires the callback only
            // on a real empty/non-empty transition.
            if (dialView.isValid() == true)
            {
                String dialNumber = dialView.getRealDialView().getDialNumber();
                dialInputIsEmpty = TextUtils.isEmpty(dialNumber);
            }
            else
            {
                // unable to get dial input, setting default state.
                dialInputIsEmpty = true;
            }

            dialView.addDialViewListener(this);
        }

        /**
         * Stops observing dial view changes.
         */
        public void onStopSubConditionWatching()
        {
            // Only the instance that registered for this callback may unregister. Other instances
            // return here, so the shared dial view listener stays in place.
            if (this != controllingDialInputSubConditionSet.get(super.getSubConditionChangeCallback()))
            {
                return;
            }

            controllingDialInputSubConditionSet.remove(super.getSubConditionChangeCallback());

            ManagedLog.d(LOG_TAG, "stopping to watch for sub condition changes");
            UserInterface.getDialView().removeDialViewListener(this);
        }

        @Override
        public void onDialViewNumberInputChanged(String dialField)
        {
            boolean isEmpty = TextUtils.isEmpty(dialField);
            // Only transitions of emptiness fire the callback. For example, "" to "1" fires, "1"
            // to "12" does not, and "1" to "" fires again.
            if (dialInputIsEmpty == isEmpty)
            {
                // no change in sub condition, ignoring.
                return;
            }

            dialInputIsEmpty = isEmpty;
            super.getSubConditionChangeCallback().onSubConditionChanged();
        }
    }

    /**
     * The set of sub conditions dependent on the state of conversations and their underlying call
     * data.
     */
    public static class ConversationStateSubConditionSet extends BasicSubConditionSet<SubConditionConversationStateType> implements ConversationManager.ActivateConversationChangeListener, ConversationManager.ConversationStateListener, CallManager.CallStateListener
    {
        /**
         * The log tag to be used.
         */
        private static final String LOG_TAG = "BackgroundConversationSubConditionSet";

        /**
         * Maps each change callback to the sub condition set that registered the listeners for it,
         * so that only one instance per callback watches for conversation and call changes.
         */
        private static Map<SubConditionChangeCallback, ConversationStateSubConditionSet> controllingSubConditionSet = new HashMap<SubConditionChangeCallback, ConversationStateSubConditionSet>();

        @Override
        public boolean areConditionsMet()
        {
            boolean conditionMet = true;

            GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
            // Without a valid conversation manager, every conversation condition fails.
            if (conversationManager.isValid() == false)
            {
                return false;
            }

            for (SubConditionConversationStateType type : subConditionsToFulfill)
            {
                ManagedLog.vTagged(LOG_TAG, "ActionButton", "checking condition: %s", type);

                switch (type)
                {
                    case NO_CONVERSATION:
                        // All counts use the unfiltered conversation list.
                        conditionMet &= (conversationManager.getUnfilteredConversationCount() == 0);
                    break;
                    case SINGLE_CONVERSATION:
                        conditionMet &= (conversationManager.getUnfilteredConversationCount() == 1);
                    break;
                    case MULTIPLE_CONVERSATIONS:
                        // Strictly more than two. With exactly two conversations, neither
                        // SINGLE_CONVERSATION nor MULTIPLE_CONVERSATIONS is met.
                        conditionMet &= (conversationManager.getUnfilteredConversationCount() > 2);
                    break;
                    case ONE_BACKGROUND_CONVERSATION_TALKING:
                    case ONE_BACKGROUND_CONVERSATION_DIALING:
                    case ONE_BACKGROUND_CONVERSATION_RINGING:
                    case ONE_BACKGROUND_CONVERSATION_ON_HOLD:
                    case ONE_BACKGROUND_CONVERSATION_ON_LOCAL_HOLD:
                    case ONE_BACKGROUND_CONVERSATION_ON_REMOTE_HOLD:
                    {
                        ConversationData activeConversationData = conversationManager.getActiveConversation();
                        ConversationData consultationConversationData = null;
                        // Picks the single background conversation. With no active conversation
                        // and one in total, it takes index 0. With an active conversation and two
                        // in total, it takes the other one. In every other case, it scans all
                        // non-active conversations.
                        if ((activeConversationData == null) && (conversationManager.getUnfilteredConversationCount() == 1))
                        {
                            consultationConversationData = conversationManager.getUnfilteredConversationDataByIndex(0);
                        }
                        else
                        {
                            if ((activeConversationData != null) && (conversationManager.getUnfilteredConversationCount() == 2))
                            {
                                // The other conversation is taken without a validity check here.
                                // The check at the end of this block rejects it if it is invalid.
                                for (int i = 0; i < 2; i++)
                                {
                                    ConversationData conversationData = GlobalClassAccess.getConversationManager().getUnfilteredConversationDataByIndex(i);
                                    if (conversationData != activeConversationData)
                                    {
                                        consultationConversationData = conversationData;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // Only valid non-active conversations count. If exactly one is
                                // found, it is the background conversation. If a second is found,
                                // the result is reset to null. For example, three conversations
                                // with no active one and two of them valid gives null.
                                boolean multipleMatchFound = false;
                                for (int i = 0; i < conversationManager.getUnfilteredConversationCount(); i++)
                                {
                                    ConversationData conversationData = GlobalClassAccess.getConversationManager().getUnfilteredConversationDataByIndex(i);
                                    if ((conversationData != activeConversationData) && (conversationData.isValid() == true))
                                    {
                                        if (multipleMatchFound == true)
                                        {
                                            // multiple matches found, there is no single background conversation.
                                            consultationConversationData = null;
                                            break;
                                        }
                                        consultationConversationData = conversationData;
                                        multipleMatchFound = true;
                                    }
                                }
                            }
                        }

                        // Covers zero conversations, more than one candidate, and an invalid
                        // candidate. In each case, all ONE_BACKGROUND_CONVERSATION values fail.
                        if ((consultationConversationData == null) || (consultationConversationData.isValid() == false))
                        {
                            conditionMet &= false;
                            break;
                        }

                        // Only the first call of the background conversation decides its state.
                        CallDataProvider consultationCallData = consultationConversationData.getCallData(0);
                        switch (type)
                        {
                            case ONE_BACKGROUND_CONVERSATION_TALKING:
                                // Talking alone is not enough: a talking call that is also on hold
                                // does not match.
                                conditionMet &= (consultationCallData.isTalking() && (consultationCallData.isHold() == false));
                            break;
                            case ONE_BACKGROUND_CONVERSATION_DIALING:
                                conditionMet &= consultationCallData.isDialing();
                            break;
                            case ONE_BACKGROUND_CONVERSATION_RINGING:
                                conditionMet &= consultationCallData.isRinging();
                            break;
                            case ONE_BACKGROUND_CONVERSATION_ON_HOLD:
                                // ON_HOLD tests isHold(), while the LOCAL and REMOTE variants test
                                // their specific hold flags.
                                conditionMet &= consultationCallData.isHold();
                            break;
                            case ONE_BACKGROUND_CONVERSATION_ON_LOCAL_HOLD:
                                conditionMet &= consultationCallData.isLocalHold();
                            break;
                            case ONE_BACKGROUND_CONVERSATION_ON_REMOTE_HOLD:
                                conditionMet &= consultationCallData.isRemoteHold();
                            break;
                        }
                    }
                    break;
                    case ACTIVE_CONVERSATION_ON_LOCAL_HOLD:
                    case ACTIVE_CONVERSATION_NOT_ON_REMOTE_HOLD:
                    {
                        ConversationData activeConversation = conversationManager.getActiveConversation();
                        // Without an active conversation, both ACTIVE_CONVERSATION values fail,
                        // including NOT_ON_REMOTE_HOLD.
                        if (activeConversation == null)
                        {
                            conditionMet &= false;
                            break;
                        }

                        // Only the first call of the active conversation is checked.
                        CallDataProvider activeConversationCallData = activeConversation.getCallData(0);
                        switch (type)
                        {
                            case ACTIVE_CONVERSATION_ON_LOCAL_HOLD:
                                conditionMet &= activeConversationCallData.isLocalHold();
                            break;
                            case ACTIVE_CONVERSATION_NOT_ON_REMOTE_HOLD:
                                conditionMet &= (activeConversationCallData.isRemoteHold() == false);
                            break;
                        }
                    }
                    break;
                    case CONNECTED_TO_ANSWERING_MACHINE:
                    {
                        // without an active conversation this condition is not evaluated.
                        ConversationData activeConversation = conversationManager.getActiveConversation();
                        // Unlike the other active conversation checks, conditionMet is left
                        // unchanged here. Without an active conversation, this value therefore
                        // counts as met.
                        if (activeConversation != null)
                        {
                            conditionMet &= activeConversation.getCallData(0).isConnectedToAnsweringMachine();
                        }
                    }
                    break;
                }

                ManagedLog.vTagged(LOG_TAG, "ActionButton", "overall result: %b", conditionMet);
            }

            return conditionMet;
        }

        /**
         * Starts observing conversation and call state changes.
         */
        public void onStartSubConditionWatching()
        {
            // Same single-registration scheme as the dial input set. The first instance started
            // with a callback registers all three listeners, and later ones return.
            if (controllingSubConditionSet.containsKey(super.getSubConditionChangeCallback()) == true)
            {
                return;
            }
            // Recorded before the listeners are added, so the matching stop call can identify this
            // instance as the one that registered.
            controllingSubConditionSet.put(super.getSubConditionChangeCallback(), this);

            ManagedLog.d(LOG_TAG, "starting to watch for sub condition changes");

            GlobalClassAccess.getConversationManager().addActiveConversationChangedListener(this);
            GlobalClassAccess.getConversationManager().addConversationStateListener(this);
            GlobalClassAccess.getCallManager().addCallStateListener(this);
        }

        /**
         * Stops observing conversation and call state changes.
         */
        public void onStopSubConditionWatching()
        {
            // Only the registering instance removes the listeners. Others leave them in place for
            // the shared callback.
            if (this != controllingSubConditionSet.get(super.getSubConditionChangeCallback()))
            {
                return;
            }

            controllingSubConditionSet.remove(super.getSubConditionChangeCallback());

            ManagedLog.d(LOG_TAG, "stopping to watch for sub condition changes");

            GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
            GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
            GlobalClassAccess.getCallManager().removeCallStateListener(this);
        }

        @Override
        public void handleCallStateUpdate(int callID, CallDataProvider netphoneCallState, CallManager.CallStateChangeType changeType)
        {
            // Every call state change is forwarded without filtering. The callback then
            // re-evaluates the conditions.
            super.getSubConditionChangeCallback().onSubConditionChanged();
        }

        @Override
        public void handleConversationStateUpdate(int conversationID, ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType)
        {
            super.getSubConditionChangeCallback().onSubConditionChanged();
        }

        @Override
        public void handleActiveConversationChanged(ConversationData oldActiveConversationData, ConversationData newActiveConversationData)
        {
            super.getSubConditionChangeCallback().onSubConditionChanged();
        }
    }

    /**
     * The set of sub conditions dependent on the state of playing sounds.
     */
    public static class SoundSubConditionSet extends BasicSubConditionSet<SubConditionSoundType> implements CallManager.CallStateListener
    {
        /**
         * The receiver to watch for application internal events.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Either ringtone event, start or stop, triggers a re-evaluation. The state itself
                // is read in areConditionsMet().
                SoundSubConditionSet.this.getSubConditionChangeCallback().onSubConditionChanged();
            }
        };


        @Override
        public boolean areConditionsMet()
        {
            // Starts as false, so a set without values is not met. Each value overwrites the
            // result instead of combining it; with SILENT_RINGTONE as the only value, the result
            // is that single check.
            boolean conditionMet = false;

            for (SubConditionSoundType type : subConditionsToFulfill)
            {
                switch (type)
                {
                    case SILENT_RINGTONE:
                        conditionMet = (GlobalClassAccess.getServiceConnector().isPlayingRingtone() == false);
                    break;
                }
            }

            return conditionMet;
        }

        /**
         * Starts observing the value of the ringtone state changing.
         */
        public void onStartSubConditionWatching()
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_PLAY_RINGTONE));
            intentFilter.addAction(MessagingTypes.eventTypeToActionString(MessagingTypes.EventType.EVENT_SOUND_STOP_RINGTONE));

            // Registered with the application context and unregistered on stop. Each start
            // therefore needs a matching stop.
            ApplicationBase.getContext().registerReceiver(receiver, intentFilter);

            GlobalClassAccess.getCallManager().addCallStateListener(this);
        }

        /**
         * Stops observing the ringtone state changing.
         */
        public void onStopSubConditionWatching()
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so stop must only follow a start.
            ApplicationBase.getContext().unregisterReceiver(receiver);
            GlobalClassAccess.getCallManager().removeCallStateListener(this);
        }

        @Override
        public void handleCallStateUpdate(int callID, CallDataProvider netphoneCallState, CallManager.CallStateChangeType changeType)
        {
            // Only incoming calls are forwarded, since a ringtone may start with them. Other call
            // state changes are ignored here.
            if (changeType == CallManager.CallStateChangeType.INCOMING)
            {
                // incoming call, the conditions get checked again.
                super.getSubConditionChangeCallback().onSubConditionChanged();
            }
        }
    }

    /**
     * The set of sub conditions dependent on the state of the integrated CRM system.
     */
    public static class CrmSubConditionSet extends BasicSubConditionSet<SubConditionCrmType> implements ContactAccessor.CurrentContactSourceChangedCallback
    {
        @Override
        public boolean areConditionsMet()
        {
            // Starts as false and each value overwrites the result. With SUPPORTS_CONTACT_PICKER
            // as the only value, the result is whether the current contact source supports
            // picking.
            boolean conditionMet = false;

            for (SubConditionCrmType type : subConditionsToFulfill)
            {
                switch (type)
                {
                    case SUPPORTS_CONTACT_PICKER:
                        conditionMet = ContactAccessor.getCurrentContactSource().supportsPickingContacts();
                    break;
                }
            }

            return conditionMet;
        }

        @Override
        public void onStartSubConditionWatching()
        {
            ContactAccessor.addCurrentContactSourceChangedCallback(this);
        }

        @Override
        public void onStopSubConditionWatching()
        {
            ContactAccessor.removeCurrentContactSourceChangedCallback(this);
        }

        @Override
        public void onCurrentContactSourceUpdated(Set<String> changedSettingPaths)
        {
            // nothing changes for this sub condition here as the contact source has not been changed.
        }

        @Override
        public void onCurrentContactSourceChanged(boolean isLocalChange, ContactSourceInterface oldContactSource, ContactSourceInterface newContactSource)
        {
            // the contact source changed, its support for a contact picker might differ.
            super.getSubConditionChangeCallback().onSubConditionChanged();
        }
    }

    /**
     * Stores the group of sub condition sets to be processed and allows processing them in one go.
     */
    public static class SubConditionCollection
    {
        /**
         * Stores the sub condition set (holding the sub conditions to be fulfilled) for each
         * condition type.
         */
        private Map<SubConditionType, BasicSubConditionSet<?>> subConditions = new HashMap<SubConditionType, BasicSubConditionSet<?>>();


        /**
         * Allows processing the given sub conditions and adding or assigning them to the collection.
         *
         * @param conditions
         *            the set of conditions to be processed.
         */
        public void addSubConditions(Set<BasicSubCondition<?>> conditions)
        {
            // Groups the conditions into one set per SubConditionType, and adding the same value
            // twice keeps it once. PARK_STATE has no case, and none of the sub condition classes
            // here produce it.
            for (BasicSubCondition<?> condition : conditions)
            {
                switch (condition.getSubConditionType())
                {
                    case STATIC:
                    {
                        // The cast relies on each SubConditionType key only ever holding the set
                        // class created for it below.
                        StaticSubConditionSet subConditionSet = (StaticSubConditionSet)subConditions.get(condition.getSubConditionType());
                        StaticSubCondition staticCondition = (StaticSubCondition)condition;
                        if (subConditionSet == null)
                        {
                            subConditionSet = new StaticSubConditionSet();
                            subConditions.put(condition.getSubConditionType(), subConditionSet);
                        }

                        subConditionSet.addSubCondition(staticCondition.getCondition());
                    }
                    break;
                    case DIAL_INPUT:
                    {
                        DialInputSubConditionSet subConditionSet = (DialInputSubConditionSet)subConditions.get(condition.getSubConditionType());
                        DialInputSubCondition dialInputCondition = (DialInputSubCondition)condition;
                        if (subConditionSet == null)
                        {
                            subConditionSet = new DialInputSubConditionSet();
                            subConditions.put(condition.getSubConditionType(), subConditionSet);
                        }

                        subConditionSet.addSubCondition(dialInputCondition.getCondition());
                    }
                    break;
                    case CONVERSATION_STATE:
                    {
                        ConversationStateSubConditionSet subConditionSet = (ConversationStateSubConditionSet)subConditions.get(condition.getSubConditionType());
                        ConversationStateSubCondition conversationStateCondition = (ConversationStateSubCondition)condition;
                        if (subConditionSet == null)
                        {
                            subConditionSet = new ConversationStateSubConditionSet();
                            subConditions.put(condition.getSubConditionType(), subConditionSet);
                        }

                        subConditionSet.addSubCondition(conversationStateCondition.getCondition());
                    }
                    break;
                    case SOUND:
                    {
                        SoundSubConditionSet subConditionSet = (SoundSubConditionSet)subConditions.get(condition.getSubConditionType());
                        SoundSubCondition soundCondition = (SoundSubCondition)condition;
                        if (subConditionSet == null)
                        {
                            subConditionSet = new SoundSubConditionSet();
                            subConditions.put(condition.getSubConditionType(), subConditionSet);
                        }

                        subConditionSet.addSubCondition(soundCondition.getCondition());
                    }
                    break;
                    case CRM:
                    {
                        CrmSubConditionSet subConditionSet = (CrmSubConditionSet)subConditions.get(condition.getSubConditionType());
                        CrmSubCondition crmCondition = (CrmSubCondition)condition;
                        if (subConditionSet == null)
                        {
                            subConditionSet = new CrmSubConditionSet();
                            subConditions.put(condition.getSubConditionType(), subConditionSet);
                        }

                        subConditionSet.addSubCondition(crmCondition.getCondition());
                    }
                    break;
                }
            }
        }

        /**
         * @return true if (and only if) all sub condition sets matched their sub conditions.<br/>
         * If there are no sub conditions to be checked, this method always returns true.
         */
        public boolean areConditionsMet()
        {
            // Stops at the first set that is not met. HashMap iteration order is unspecified, so
            // sets must not depend on being evaluated in any order.
            for (BasicSubConditionSet<?> subConditionSet : subConditions.values())
            {
                if (subConditionSet.areConditionsMet() == false)
                {
                    return false;
                }
            }

            return true;
        }

        /**
         * @return the count of sub conditions to be checked.
         */
        public int getSubConditionCount()
        {
            int subConditionCount = 0;

            // Sums distinct values per type. For example, INPUT and CAN_MAKE_CALL plus
            // HAS_PARK_SLOTS gives 3.
            for (BasicSubConditionSet<?> subConditionSet : subConditions.values())
            {
                subConditionCount += subConditionSet.getSubConditionCount();
            }

            return subConditionCount;
        }

        /**
         * Starts watching all sub condition sets, invoking the given callback on changes.
         */
        public void startSubConditionWatching(SubConditionChangeCallback callback)
        {
            // Every set receives the same callback. The dial input and conversation sets use it as
            // the key that prevents a second registration.
            for (BasicSubConditionSet<?> subConditionSet : subConditions.values())
            {
                subConditionSet.startSubConditionWatching(callback);
            }
        }

        /**
         * Stops watching all sub condition sets.
         */
        public void stopSubConditionWatching()
        {
            // Must run after startSubConditionWatching(). Otherwise the sound set unregisters a
            // receiver that was never registered, and the other sets look up a missing callback.
            for (BasicSubConditionSet<?> subConditionSet : subConditions.values())
            {
                subConditionSet.stopSubConditionWatching();
            }
        }
    }
}
