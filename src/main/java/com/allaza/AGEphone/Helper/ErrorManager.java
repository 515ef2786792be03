/*
 * Routes reported errors and exceptions through a policy that maps each severity, optionally per
 * tag, to a sorted list of procedures: logging, crash reports, notifications, dialogs or a thrown
 * exception. The static entry points format the message, resolve the procedures from the current
 * ErrorPolicy and run them one by one in handleBasicError. Dialogs and notifications created under
 * a tag are kept in static maps, so a later error with the same tag, a dismissal or dispose can
 * remove them. A default instance and an all-NOTHING default policy stay active until
 * initializeBasics installs a built policy, and dispose restores them. In-app messaging carries
 * dialog requests from other processes to the activity process, and handleServiceError keeps
 * per-instance state that decides whether a service error is shown or downgraded to a warning.
 */
package com.allaza.AGEphone.Helper;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.InitializationManager.InitializationElementType;
import com.allaza.AGEphone.Messaging.ErrorIntent;
import com.allaza.AGEphone.Messaging.InAppMessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.agephonelibrary.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Can be used to inform the user about errors. Also enables logging for debugging (to console and online).
 */
public class ErrorManager
implements InAppMessagingSystem.InAppMessagingListener, InitializationManager.InitializationElement
{
    /**
     * Tags chosen by handleServiceError for service errors. Procedures run under a tag replace the
     * dialog and notification left by the previous error with the same tag, and hideNetworkError
     * clears everything held under the network tag.
     */
    public static final String ERROR_TAG_NETWORK = "NETWORK";
    public static final String ERROR_TAG_SIP = "SIP";

    /**
     * Used both as the listener key when registering and as the message identifier when sending;
     * onMessage drops any message carrying a different identifier.
     */
    private static final String INAPPMESSAGING_ERROR_MANAGER_IDENTIFIER = "ErrorManager";
    /**
     * These bundle keys are written in handleBasicError and read back in onMessage, so both sides
     * must keep using the same strings.
     */
    private static final String INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_EVENT_TYPE = "ErrorEventType";
    private static final String INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_MESSAGE = "ErrorMessage";
    private static final String INAPPMESSAGING_MESSAGE_IDENTIFIER_INITIATING_OBJECT = "InitiatingObject";
    private static final String INAPPMESSAGING_MESSAGE_IDENTIFIER_MESSAGE_TYPE = "MessageType";
    private static final String INAPPMESSAGING_MESSAGE_IDENTIFIER_TAG = "Tag";
    
    private static final String LOG_TAG = "ErrorManager";

    /**
     * Maps a tag to the last dialog shown for it. Because the reference is weak, the dialog can be
     * garbage collected; get() then returns null and clearTaggedDialog only drops the entry. Like
     * the notification map, this is static, shared by every instance and not synchronized.
     */
    private static HashMap<String, WeakReference<Dialog>> taggedCreatedDialogs = new HashMap<String, WeakReference<Dialog>>();
    /**
     * Maps a tag to the notification id returned by addErrorNotification, which is later passed to
     * the system NotificationManager to cancel that entry.
     */
    private static HashMap<String, Integer> taggedCreatedNotifications = new HashMap<String, Integer>();

    /**
     * Declaration order matters: ErrorPolicy sorts each procedure list by the enum's natural
     * order, so procedures always run in this order. Logging therefore comes first,
     * NOTIFICATION_BAR_ENTRY runs before INFORMATION_DIALOG, and THROW_EXCEPTION runs after
     * everything else in its list.
     */
    public static enum ErrorProcedure
    {
        NOTHING,
        LOG_OUTPUT,
        LOG_OUTPUT_WITH_STACKTRACE,
        CRASHLYTICS_REPORT,
        NOTIFICATION_BAR_ENTRY,
        INFORMATION_DIALOG,
        THROW_EXCEPTION
    }

    /**
     * Only WAITING_FOR_FIX reduces output, through isKnownIssueWithReducedErrorOutput. FIXED can
     * make retrieveErrorProcedures add a crash report when the policy asks for that.
     */
    public static enum KnownIssueState
    {
        ADDITIONAL_INFORMATION_NEEDED,
        WAITING_FOR_FIX,
        FIXED
    }

    /**
     * The ErrorEventType is an attribute used to categorize errors and the ErrorManager is configured by an ErrorPolicy which in turn has a role in the logical flow of the ErrorManager (error handling methods and an initialization method)
     */
    public static enum ErrorEventType
    {
        /**
         * The explicit int values are separate from ordinals. fromInt matches on these values,
         * while sorting and switch statements rely on declaration order.
         */
        BUG(0),
        BUG_TRIVIAL(1),
        CRITICAL_ERROR(2),
        ERROR(3),
        WARNING(4);

        private static final String LOG_TAG = "ErrorEventType";
        public static final ErrorEventType DEFAULT_VALUE = ErrorEventType.ERROR;

        private final int intValue;
        
        ErrorEventType(final int newIntValue)
        {
            intValue = newIntValue;
        }
        
        public int toInt()
        {
            return intValue;
        }

        public static int toInt(ErrorEventType data)
        {
            return data.intValue;
        }

        /**
         * Scans values() linearly. An unknown number logs a warning and returns ERROR instead of
         * throwing, so fromInt(9) gives ERROR.
         */
        public static ErrorEventType fromInt(int intValue)
        {
            for (ErrorEventType data : values())
            {
                if (intValue == data.intValue)
                {
                    return data;
                }
            }
            
            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);

            return DEFAULT_VALUE;
        }

        /**
         * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
         * null. Both are caught and ERROR is returned, so "INFO" or a missing bundle value in
         * onMessage both become ERROR.
         */
        public static ErrorEventType safeValueOf(String errorEventTypeString)
        {
            ErrorEventType errorEventType = DEFAULT_VALUE;

            try
            {
                errorEventType = ErrorEventType.valueOf(errorEventTypeString);
            }
            catch (Exception ex)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + errorEventTypeString + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);
            }
            
            return errorEventType;
        }
    }

    /**
     * There is only one constant, and it is also the default, so every int or name this enum
     * accepts, valid or not, resolves to it.
     */
    public static enum ErrorTypeDetail
    {
        IP_ADDRESS_FOR_DESIRED_NETWORK_TYPE_LOST(0);

        private static final String LOG_TAG = "ErrorTypeDetail";
        public static final ErrorTypeDetail DEFAULT_VALUE = ErrorTypeDetail.IP_ADDRESS_FOR_DESIRED_NETWORK_TYPE_LOST;

        private final int intValue;
        
        ErrorTypeDetail(final int newIntValue)
        {
            intValue = newIntValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(ErrorTypeDetail data)
        {
            return data.intValue;
        }

        public static ErrorTypeDetail fromInt(int intValue)
        {
            for (ErrorTypeDetail data : values())
            {
                if (intValue == data.intValue)
                {
                    return data;
                }
            }

            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);

            return DEFAULT_VALUE;
        }

        /**
         * Works like ErrorEventType.safeValueOf. handleServiceError calls it only with a non-null
         * string, and any string ends up as the single constant.
         */
        public static ErrorTypeDetail safeValueOf(String errorTypeDetailString)
        {
            ErrorTypeDetail errorTypeDetail = DEFAULT_VALUE;

            try
            {
                errorTypeDetail = ErrorTypeDetail.valueOf(errorTypeDetailString);
            }
            catch (Exception ex)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + errorTypeDetailString + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);
            }

            return errorTypeDetail;
        }
    }
    
    /**
     * Service error categories arrive as ints in intents. handleServiceError gives
     * LOG_TYPE_NETWORK special priority and files every other type under the SIP tag.
     */
    public static enum ErrorType
    {
        LOG_TYPE_DEBUG                  (0),
        LOG_TYPE_NETWORK                (1),
        LOG_TYPE_POWER                  (2),
        LOG_TYPE_SIP_REGISTRATION       (3),
        LOG_TYPE_SIP_MANAGER_ERROR      (4),
        LOG_TYPE_SIP_PROTOCOL_ERROR     (5),
        LOG_TYPE_JAVA_ERROR             (6),
        LOG_TYPE_SOUND                  (7);
    
        private static final String LOG_TAG = "ErrorType";
        public static final ErrorType DEFAULT_VALUE = ErrorType.LOG_TYPE_DEBUG;
        
        private final int intValue;
        
        ErrorType(final int newIntValue)
        {
            intValue = newIntValue;
        }
        
        public int toInt()
        {
            return intValue;
        }

        /**
         * Decimal text of the int value; for example LOG_TYPE_SOUND gives "7".
         */
        public String toIntString() {
            return String.valueOf(intValue);
        }
        
        public static int toInt(ErrorType data)
        {
            return data.intValue;
        }
        
        /**
         * An unknown number logs a warning and returns LOG_TYPE_DEBUG; for example fromInt(8)
         * gives LOG_TYPE_DEBUG.
         */
        public static ErrorType fromInt(int intValue)
        {
            for (ErrorType data : values())
            {
                if (intValue == data.intValue)
                {
                    return data;
                }
            }
            
            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);
            
            return DEFAULT_VALUE;
        }
        
        /**
         * Both an unknown name and null fall back to LOG_TYPE_DEBUG after a warning.
         */
        public static ErrorType safeValueOf(String errorTypeString)
        {
            ErrorType errorType = DEFAULT_VALUE;
            
            try
            {
                errorType = ErrorType.valueOf(errorTypeString);
            }
            catch (Exception ex)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + errorTypeString + "\" is not a valid value. " + "Using default value instead: " + DEFAULT_VALUE);
            }
            
            return errorType;
        }
    }
    
    /**
     * Static fields initialise in textual order. This default instance and the maps above exist
     * before the static block runs, and the block must finish before errorPolicy is assigned
     * further down, or errorPolicy would start out null.
     */
    private static ErrorManager DEFAULT_INSTANCE = new ErrorManager();
    private static ErrorPolicy DEFAULT_ERROR_POLICY;
    /**
     * Every event type is mapped to NOTHING because the ErrorPolicy constructor throws when any
     * event type has no procedure. The crash-report flag stays false, so building this policy
     * never asks AGEphoneProfile about crash reporting.
     */
    static
    {
        ErrorPolicyBuilder defaultErrorPolicyBuilder = new ErrorPolicyBuilder();
        defaultErrorPolicyBuilder.addErrorProcedure(ErrorEventType.WARNING, ErrorProcedure.NOTHING);
        defaultErrorPolicyBuilder.addErrorProcedure(ErrorEventType.ERROR, ErrorProcedure.NOTHING);
        defaultErrorPolicyBuilder.addErrorProcedure(ErrorEventType.CRITICAL_ERROR, ErrorProcedure.NOTHING);
        defaultErrorPolicyBuilder.addErrorProcedure(ErrorEventType.BUG_TRIVIAL, ErrorProcedure.NOTHING);
        defaultErrorPolicyBuilder.addErrorProcedure(ErrorEventType.BUG, ErrorProcedure.NOTHING);
        DEFAULT_ERROR_POLICY = new ErrorPolicy(defaultErrorPolicyBuilder);
    }

    /**
     * These are the active instance and policy read by every static method. initializeBasics
     * replaces them, and dispose restores the defaults by comparing the instance's identity with
     * DEFAULT_INSTANCE.
     */
    private static ErrorManager instance = DEFAULT_INSTANCE;
    private static ErrorPolicy errorPolicy = DEFAULT_ERROR_POLICY;

    /**
     * The previous and current service error categories used by handleServiceError's priority
     * rule; both stay null until the first service error is handled.
     */
    private ErrorType lastErrorType;
    private ErrorType currentErrorType;
    private String currentErrorMessage;
    /**
     * Status code of the last service error that was not downgraded by the network priority rule;
     * it is compared to detect repeated DTMF errors.
     */
    private int lastStatusCode = 0;
    /**
     * While true, the next service error starts a fresh sequence: it becomes the last error and
     * clears both tagged dialogs. initializeOld and clearLastErrorType set it, and
     * handleServiceError consumes it.
     */
    private boolean clearFlag = true;
    private boolean isInitializedOld = false;

    /**
     * Thrown by the THROW_EXCEPTION procedure with the formatted log message as its text.
     */
    public static class ErrorManagerRuntimeException extends RuntimeException
    {
        private static final long serialVersionUID = -3042667866002791447L;

        public ErrorManagerRuntimeException(String errorMessage)
        {
            super(errorMessage);
        }
    }
    
    /**
     * Built only from an ErrorPolicyBuilder. If a tag has its own map, that map replaces the
     * general procedures completely for errors carrying the tag.
     */
    public static class ErrorPolicy
    {
        private boolean alwaysSendCrashlyticsReportWithLogForFixedKnownIssues;
        private Map<ErrorEventType, List<ErrorProcedure>> errorProcedures = new HashMap<ErrorManager.ErrorEventType, List<ErrorProcedure>>();
        private Map<String, Map<ErrorEventType, List<ErrorProcedure>>> errorProceduresForSpecificTags = new HashMap<String, Map<ErrorEventType,List<ErrorProcedure>>>();

        /**
         * Copies the builder's sets into lists sorted by enum order, so execution order does not
         * depend on HashSet iteration. Tag entries go through addErrorProcedure and are sorted in
         * a second pass once all are added. checkConsistency runs last and can throw, in which
         * case no policy is produced.
         */
        private ErrorPolicy(ErrorPolicyBuilder errorPolicyBuilder)
        {
            for (Entry<ErrorEventType, Set<ErrorProcedure>> errorProcedure : errorPolicyBuilder.errorProcedures.entrySet())
            {
                List<ErrorProcedure> errorProcedureList = new LinkedList<ErrorProcedure>();
                for (ErrorProcedure errorProcedureElement : errorProcedure.getValue())
                {
                    errorProcedureList.add(errorProcedureElement);
                }
                Collections.sort(errorProcedureList);
                errorProcedures.put(errorProcedure.getKey(), errorProcedureList);
            }

            for (Entry<String, Map<ErrorEventType, Set<ErrorProcedure>>> errorProceduresForTagBuilder : errorPolicyBuilder.errorProceduresForSpecificTags.entrySet())
            {
                String tag = errorProceduresForTagBuilder.getKey();
                Map<ErrorEventType, Set<ErrorProcedure>> errorProceduresForTag = errorProceduresForTagBuilder.getValue();

                for (Entry<ErrorEventType, Set<ErrorProcedure>> errorProcedure : errorProceduresForTag.entrySet())
                {
                    ErrorEventType errorEventType = errorProcedure.getKey();
                    for (ErrorProcedure errorProcedureElement : errorProcedure.getValue())
                    {
                        addErrorProcedure(tag, errorEventType, errorProcedureElement);
                    }
                }
            }

            for (Map<ErrorEventType, List<ErrorProcedure>> errorProceduresForTag : errorProceduresForSpecificTags.values())
            {
                for (Entry<ErrorEventType, List<ErrorProcedure>> errorProceduresForTagEntry : errorProceduresForTag.entrySet())
                {
                    List<ErrorProcedure> errorProceduresList = errorProceduresForTagEntry.getValue();
                    Collections.sort(errorProceduresList);
                }
            }

            // The flag is copied before checkConsistency so that check can switch it off when
            // crash reporting is unavailable.
            alwaysSendCrashlyticsReportWithLogForFixedKnownIssues = errorPolicyBuilder.alwaysSendCrashlyticsReportWithLogForFixedKnownIssues;

            checkConsistency();
        }

        /**
         * Creates the tag map and the list on demand and appends without removing duplicates; the
         * values arrive from builder sets, which already hold each procedure once.
         */
        private void addErrorProcedure(String tag, ErrorEventType errorEventType, ErrorProcedure errorProcedure) throws NullPointerException
        {
            if (tag == null || errorEventType == null || errorProcedure == null)
            {
                throw new NullPointerException();
            }

            Map<ErrorEventType, List<ErrorProcedure>> errorProceduresForTag = errorProceduresForSpecificTags.get(tag);
            if (errorProceduresForTag == null)
            {
                errorProceduresForTag = new HashMap<ErrorEventType, List<ErrorProcedure>>();
                errorProceduresForSpecificTags.put(tag, errorProceduresForTag);
            }

            List<ErrorProcedure> errorProcedures = errorProceduresForTag.get(errorEventType);
            if (errorProcedures == null)
            {
                errorProcedures = new LinkedList<ErrorProcedure>();
                errorProceduresForTag.put(errorEventType, errorProcedures);
            }

            errorProcedures.add(errorProcedure);
        }
        
        /**
         * Runs the same check on the general map and on each tag map, so every tag map must also
         * cover every event type. A tag given only a WARNING procedure makes construction throw.
         * The crash-report flag is silently cleared with a warning when crash reporting is off.
         */
        private void checkConsistency() throws RuntimeException
        {
            checkConsistency(errorProcedures);

            for (Entry<String, Map<ErrorEventType, List<ErrorProcedure>>> errorProceduresForTagEntry : errorProceduresForSpecificTags.entrySet())
            {
                checkConsistency(errorProceduresForTagEntry.getValue());
            }

            if (alwaysSendCrashlyticsReportWithLogForFixedKnownIssues && !AGEphoneProfile.useCrashlytics())
            {
                alwaysSendCrashlyticsReportWithLogForFixedKnownIssues = false;
                ManagedLog.w(LOG_TAG, "Crashlytics is not available, will not be used for fixed known issues");
            }
        }

        /**
         * For each event type, a missing list throws. So does a list whose size differs from its
         * set, and so does NOTHING or THROW_EXCEPTION together with anything else, such as
         * {LOG_OUTPUT, THROW_EXCEPTION}. Because the builder drops CRASHLYTICS_REPORT when crash
         * reporting is off, a type configured only with it has no list here and also throws.
         */
        private void checkConsistency(Map<ErrorEventType, List<ErrorProcedure>> errorProcedures) throws RuntimeException
        {
            for (ErrorEventType errorEventType : ErrorEventType.values())
            {
                List<ErrorProcedure> errorProceduresForEventType = errorProcedures.get(errorEventType);
                if (errorProceduresForEventType == null)
                {
                    throw new RuntimeException(String.format("There was no procedure specified for ErrorEventType.%s, if no action should take place you have to specify ErrorProcedure.NOTHING", errorEventType));
                }
                else
                {
                    Set<ErrorProcedure> errorProceduresForEventTypeAsSet = new HashSet<ErrorManager.ErrorProcedure>(errorProceduresForEventType);

                    if (errorProceduresForEventType.size() != errorProceduresForEventTypeAsSet.size())
                    {
                        throw new RuntimeException(String.format("Error procedures have been defined multiple times!"));
                    }

                    for (ErrorProcedure errorProcedure : errorProceduresForEventTypeAsSet)
                    {
                        switch (errorProcedure)
                        {
                        case NOTHING:
                            if (errorProceduresForEventTypeAsSet.size() > 1)
                            {
                                throw new RuntimeException("ErrorProcedure.NOTHING can not be combined with other error procedures");
                            }
                            break;
                        case THROW_EXCEPTION:
                            if (errorProceduresForEventTypeAsSet.size() > 1)
                            {
                                throw new RuntimeException("ErrorProcedure.THROW_EXCEPTION can not be combined with other error procedures");
                            }
                            break;
                        }
                    }
                }
            }
        }

        /**
         * A tag with its own map uses it; any other tag, including null, uses the general map. The
         * result is a new ArrayList, so callers may remove entries without changing the policy.
         * For a FIXED known issue with the flag set, CRASHLYTICS_REPORT is added and the list
         * re-sorted, so [LOG_OUTPUT, INFORMATION_DIALOG] becomes [LOG_OUTPUT, CRASHLYTICS_REPORT,
         * INFORMATION_DIALOG]. The combination rules are not rechecked, so [NOTHING] becomes
         * [NOTHING, CRASHLYTICS_REPORT].
         */
        List<ErrorProcedure> retrieveErrorProcedures(KnownIssueType knownIssueTypeOrNull, ErrorEventType errorEventType, String tag)
        {
            List<ErrorProcedure> errorProcedures;

            Map<ErrorEventType, List<ErrorProcedure>> errorProceduresForTag = errorProceduresForSpecificTags.get(tag);
            if (errorProceduresForTag != null)
            {
                errorProcedures = errorProceduresForTag.get(errorEventType);
            }
            else
            {
                errorProcedures = this.errorProcedures.get(errorEventType);
            }

            List<ErrorProcedure> errorProceduresList;
            if(errorProcedures != null)
            {
                errorProceduresList = new ArrayList<ErrorManager.ErrorProcedure>(errorProcedures);
            }
            else
            {
                errorProceduresList = new ArrayList<ErrorManager.ErrorProcedure>();
            }

            if (knownIssueTypeOrNull != null && knownIssueTypeOrNull.getState() == KnownIssueState.FIXED)
            {
                if (alwaysSendCrashlyticsReportWithLogForFixedKnownIssues && !errorProceduresList.contains(ErrorProcedure.CRASHLYTICS_REPORT))
                {
                    errorProceduresList.add(ErrorProcedure.CRASHLYTICS_REPORT);
                    Collections.sort(errorProceduresList);
                }
            }

            return errorProceduresList;
        }
    }

    /**
     * Collects procedures in sets, so adding one twice has no effect. Nothing is validated until
     * the ErrorPolicy constructor reads these fields directly and checks them.
     */
    public static class ErrorPolicyBuilder
    {
        private boolean alwaysSendCrashlyticsReportWithLogForFixedKnownIssues = false;
        private Map<ErrorEventType, Set<ErrorProcedure>> errorProcedures = new HashMap<ErrorManager.ErrorEventType, Set<ErrorProcedure>>();
        private Map<String, Map<ErrorEventType, Set<ErrorProcedure>>> errorProceduresForSpecificTags = new HashMap<String, Map<ErrorEventType,Set<ErrorProcedure>>>();

        /**
         * Null arguments throw. A procedure rejected by isErrorProcedureValid is skipped silently,
         * and the builder is returned either way so calls can be chained.
         */
        public ErrorPolicyBuilder addErrorProcedure(ErrorEventType errorEventType, ErrorProcedure errorProcedure) throws NullPointerException
        {
            if (errorEventType == null || errorProcedure == null)
            {
                throw new NullPointerException();
            }

            if(!isErrorProcedureValid(errorProcedure))
            {
                return this;
            }

            Set<ErrorProcedure> errorProcedures = this.errorProcedures.get(errorEventType);
            if (errorProcedures == null)
            {
                errorProcedures = new HashSet<ErrorProcedure>();
                this.errorProcedures.put(errorEventType, errorProcedures);
            }

            errorProcedures.add(errorProcedure);

            return this;
        }

        /**
         * Same as the untagged variant, but fills the map of one tag; that tag's map must later
         * cover every event type to pass the consistency check.
         */
        public ErrorPolicyBuilder addErrorProcedure(String tag, ErrorEventType errorEventType, ErrorProcedure errorProcedure) throws NullPointerException
        {
            if (tag == null || errorEventType == null || errorProcedure == null)
            {
                throw new NullPointerException();
            }

            if(!isErrorProcedureValid(errorProcedure))
            {
                return this;
            }

            Map<ErrorEventType, Set<ErrorProcedure>> errorProceduresForTag = errorProceduresForSpecificTags.get(tag);
            if (errorProceduresForTag == null)
            {
                errorProceduresForTag = new HashMap<ErrorEventType, Set<ErrorProcedure>>();
                errorProceduresForSpecificTags.put(tag, errorProceduresForTag);
            }

            Set<ErrorProcedure> errorProcedures = errorProceduresForTag.get(errorEventType);
            if (errorProcedures == null)
            {
                errorProcedures = new HashSet<ErrorProcedure>();
                errorProceduresForTag.put(errorEventType, errorProcedures);
            }

            errorProcedures.add(errorProcedure);

            return this;
        }

        /**
         * When set, known issues in state FIXED always get a crash report in addition to their
         * configured procedures; the policy turns this off if crash reporting is unavailable.
         */
        public ErrorPolicyBuilder alwaysSendCrashlyticsReportWithLogForFixedKnownIssues(boolean alwaysSendCrashlyticsReportWithLogForFixedKnownIssues)
        {
            this.alwaysSendCrashlyticsReportWithLogForFixedKnownIssues = alwaysSendCrashlyticsReportWithLogForFixedKnownIssues;

            return this;
        }

        /**
         * Only CRASHLYTICS_REPORT depends on configuration: it is accepted only while
         * AGEphoneProfile.useCrashlytics() is true. Every other procedure is accepted.
         */
        private static boolean isErrorProcedureValid(ErrorProcedure errorProcedure)
        {
            switch (errorProcedure)
            {
            case CRASHLYTICS_REPORT:
                return AGEphoneProfile.useCrashlytics();
            default:
                return true;
            }
        }
    }
    
    /**
     * Short form without known issue, tag or extra message; the exception's own message becomes
     * the text.
     */
    public static void handleException(ErrorEventType errorEventType, String initiatingObject, Exception exception)
    {
        handleExceptionWithTag(errorEventType, null, initiatingObject, exception);
    }

    public static void handleExceptionWithTag(ErrorEventType errorEventType, String tag, String initiatingObject, Exception exception)
    {
        handleExceptionWithTag(null, errorEventType, tag, initiatingObject, exception, null);
    }

    /**
     * The extra message is formatted eagerly here, so its placeholders must match args; the result
     * is then carried as plain text.
     */
    public static void handleException(ErrorEventType errorEventType, String initiatingObject, Exception exception, String errorMessageToHandle, Object... args)
    {
        handleExceptionWithTag(null, errorEventType, null, initiatingObject, exception, String.format(errorMessageToHandle, args));
    }

    /**
     * Known-issue forms pass the issue type on, so a WAITING_FOR_FIX issue keeps only its logging
     * and NOTHING procedures, and a FIXED one may gain a crash report.
     */
    public static void handleKnownException(KnownIssueType knownIssueType, ErrorEventType errorEventType, String initiatingObject, Exception exception)
    {
        handleKnownExceptionWithTag(knownIssueType, errorEventType, null, initiatingObject, exception);
    }

    public static void handleKnownExceptionWithTag(KnownIssueType knownIssueType, ErrorEventType errorEventType, String tag, String initiatingObject, Exception exception)
    {
        handleExceptionWithTag(knownIssueType, errorEventType, tag, initiatingObject, exception, null);
    }

    public static void handleKnownException(KnownIssueType knownIssueType, ErrorEventType errorEventType, String initiatingObject, Exception exception, String errorMessageToHandle, Object... args)
    {
        handleExceptionWithTag(knownIssueType, errorEventType, null, initiatingObject, exception, String.format(errorMessageToHandle, args));
    }

    /**
     * A crash report is sent here with the real exception, so it keeps the original stack trace.
     * It is then removed so handleBasicError does not send a second, text-only report. If nothing
     * else remains, the method returns before building any text; otherwise exception must be
     * non-null, because its message is read.
     */
    private static void handleExceptionWithTag(final KnownIssueType knownIssueTypeOrNull, final ErrorEventType errorEventType, String tag, String initiatingObject, Exception exception, String errorMessageToHandleOrNull)
    {
        boolean isKnownIssueWithReducedErrorOutput = KnownIssueType.isKnownIssueWithReducedErrorOutput(knownIssueTypeOrNull);

        List<ErrorProcedure> errorProcedures = errorPolicy.retrieveErrorProcedures(knownIssueTypeOrNull, errorEventType, tag);

        if (errorProcedures.contains(ErrorProcedure.CRASHLYTICS_REPORT))
        {
            ManagedLog.v(LOG_TAG, "error procedure exception handling: %s", ErrorProcedure.CRASHLYTICS_REPORT);
            
            if (isKnownIssueWithReducedErrorOutput)
            {
                ManagedLog.d(LOG_TAG, "Skipping crashlytics report error procedure as error is already known");
            }
            else
            {
                writeCrashlyticsReport(exception, errorMessageToHandleOrNull);
            }
            
            errorProcedures.remove(ErrorProcedure.CRASHLYTICS_REPORT);
        }

        if (errorProcedures.isEmpty())
        {
            return;
        }
        
        // For example, the extra message "Load failed" and the exception message "timeout" give
        // "Load failed\ntimeout"; debug builds then add a newline and the full stack trace.
        String errorMessageToHandle = errorMessageToHandleOrNull != null ? errorMessageToHandleOrNull + "\n" : "";
        errorMessageToHandle += exception.getMessage();

        if (AGEphoneProfile.isDebug())
        {
            errorMessageToHandle += "\n";

            StringWriter errorStringWriter = new StringWriter();

            exception.printStackTrace(new PrintWriter(errorStringWriter));

            errorMessageToHandle += errorStringWriter.toString();
        }

        // Passing the resolved list skips a second policy lookup, and the "%s" format keeps
        // percent signs in the exception text from being read as format specifiers.
        handleErrorWithTag(errorProcedures, knownIssueTypeOrNull, errorEventType, tag, initiatingObject, "%s", errorMessageToHandle);
    }

    /**
     * No tag and no known issue, so the general policy for the event type decides what happens.
     */
    public static void handleError(ErrorEventType errorEventType, String initiatingObject, String errorMessageToHandle, Object ... args)
    {
        handleErrorWithTag(null, null, errorEventType, null, initiatingObject, errorMessageToHandle, args);
    }

    public static void handleKnownError(KnownIssueType knownIssueType, ErrorEventType errorEventType, String initiatingObject, String errorMessageToHandle, Object ... args)
    {
        handleErrorWithTag(null, knownIssueType, errorEventType, null, initiatingObject, errorMessageToHandle, args);
    }

    /**
     * String.format throws an IllegalFormatException when the message and args do not match, for
     * example a bare trailing "%" with no args. Dialog and log text are currently the same string.
     */
    private static void handleErrorWithTag(final List<ErrorProcedure> errorProceduresToHandleOrNull, KnownIssueType knownIssueTypeOrNull, ErrorEventType errorEventType, String tag, String initiatingObject, String errorMessageToHandle, Object ... args)
    {
        String dialogMessage = String.format(errorMessageToHandle, args);
        String logMessage = dialogMessage;

        handleBasicError(errorProceduresToHandleOrNull, knownIssueTypeOrNull, errorEventType, tag, initiatingObject, dialogMessage, logMessage);
    }

    /**
     * The first switch performs logging and NOTHING. For every other procedure it skips to the
     * next one when the issue is WAITING_FOR_FIX, so known issues are still logged but show no UI
     * and send no report. The second switch carries out the remaining actions. THROW_EXCEPTION
     * ends the loop, after every procedure sorted before it has run.
     */
    private static void handleBasicError(final List<ErrorProcedure> errorProceduresToHandleOrNull, KnownIssueType knownIssueTypeOrNull, final ErrorEventType errorEventType, final String tag, String initiatingObject, final String dialogMessage, String logMessage)
    {
        boolean isKnownIssueWithReducedErrorOutput = KnownIssueType.isKnownIssueWithReducedErrorOutput(knownIssueTypeOrNull);

        List<ErrorProcedure> errorProcedures = errorProceduresToHandleOrNull != null ? errorProceduresToHandleOrNull : errorPolicy.retrieveErrorProcedures(knownIssueTypeOrNull, errorEventType, tag);
        for (ErrorProcedure errorProcedure : errorProcedures)
        {
            ManagedLog.v(LOG_TAG, "error procedure: %s", errorProcedure);

            switch (errorProcedure)
            {
            case NOTHING:
                break;
            case LOG_OUTPUT:
                ManagedLog.e(initiatingObject, logMessage);
                break;
            case LOG_OUTPUT_WITH_STACKTRACE:
                ManagedLog.e(initiatingObject, logMessage);

                // The new Throwable captures the current stack. Frames whose class name ends with
                // "ErrorManager" are removed so the printed trace starts at the caller; frames of
                // nested classes such as ErrorManager$ErrorPolicy end differently and stay.
                final Throwable logTrace = new Throwable(logMessage);
                adjustThrowableToNotContainLinesOfSpecificClass(logTrace, LOG_TAG);

                ManagedLog.e(initiatingObject, Log.getStackTraceString(logTrace));
                break;
            default:
                // continue jumps past the second switch, so a reduced-output known issue gets no
                // report, dialog, notification or exception.
                if (isKnownIssueWithReducedErrorOutput)
                {
                    ManagedLog.d(LOG_TAG, "Skipping procedure as error is already known");
                    continue;
                }
            }
            
            switch (errorProcedure)
            {
            case CRASHLYTICS_REPORT:
                // Passing null makes writeCrashlyticsReport build a Throwable from the text. On
                // the exception path this case does not occur, because handleExceptionWithTag has
                // already removed the procedure.
                writeCrashlyticsReport(null, logMessage);
                break;
            case THROW_EXCEPTION:
                throw new ErrorManagerRuntimeException(logMessage);
            case INFORMATION_DIALOG:
                // The dialog can only be shown in the activity process. Any other process packs
                // the details into a bundle, possibly with a null tag, and onMessage rebuilds the
                // dialog in the activity process.
                if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
                {
                    showInformationDialog(errorEventType, tag, initiatingObject, dialogMessage);
                }
                else
                {
                    // Inform the activity process via InAppMessaging
                    Bundle messageData = new Bundle();
                    messageData.putString(INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_EVENT_TYPE, errorEventType.toString());
                    messageData.putString(INAPPMESSAGING_MESSAGE_IDENTIFIER_MESSAGE_TYPE, ErrorProcedure.INFORMATION_DIALOG.toString());
                    messageData.putString(INAPPMESSAGING_MESSAGE_IDENTIFIER_TAG, tag);
                    messageData.putString(INAPPMESSAGING_MESSAGE_IDENTIFIER_INITIATING_OBJECT, initiatingObject);
                    messageData.putString(INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_MESSAGE, dialogMessage);

                    InAppMessagingSystem.sendMessageToActivity(INAPPMESSAGING_ERROR_MANAGER_IDENTIFIER, messageData);
                }

                break;
            case NOTIFICATION_BAR_ENTRY:
                // Clearing first leaves at most one notification per tag, but it also dismisses
                // the tag's dialog. Because NOTIFICATION_BAR_ENTRY sorts before
                // INFORMATION_DIALOG, a dialog from the same list is shown afterwards and
                // survives. Untagged notifications are not tracked, so dispose cannot remove them.
                if (tag != null)
                {
                    clearTaggedErrorProcedures(tag);
                }
                int notificationId = com.allaza.AGEphone.Service.NotificationManager.addErrorNotification(dialogMessage, (NotificationManager) ApplicationBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
                if (tag != null)
                {
                    taggedCreatedNotifications.put(tag, notificationId);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Without an exception, a Throwable is built from the message and stripped of this class's
     * frames; with one, the exception is reported as is, with the message alongside.
     */
    private static void writeCrashlyticsReport(Throwable exceptionOrNull, String errorMessageToHandleOrNull)
    {
        if (exceptionOrNull == null)
        {
            final Throwable throwable = new Throwable(errorMessageToHandleOrNull);
            adjustThrowableToNotContainLinesOfSpecificClass(throwable, LOG_TAG);
            CrashlyticsHelper.logException(throwable);
        }
        else
        {
            CrashlyticsHelper.logException(exceptionOrNull, errorMessageToHandleOrNull);
        }
    }

    /**
     * Matches class names by suffix, so "com.allaza.AGEphone.Helper.ErrorManager" and any other
     * class whose name ends in "ErrorManager" are removed. The remaining frames keep their order.
     */
    private static void adjustThrowableToNotContainLinesOfSpecificClass(Throwable throwable, String className)
    {
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();

        List<StackTraceElement> adjustedStackTraceElementsList = new LinkedList<StackTraceElement>();
        for (StackTraceElement stackTraceElement : stackTraceElements)
        {
            if (!stackTraceElement.getClassName().endsWith(className))
            {
                adjustedStackTraceElementsList.add(stackTraceElement);
            }
        }

        throwable.setStackTrace(adjustedStackTraceElementsList.toArray(new StackTraceElement[adjustedStackTraceElementsList.size()]));
    }
    
    /**
     * Reports a fixed text through the general policy for the given event type.
     */
    public static void handleNullPointer(ErrorEventType errorEventType, String initiatingObject)
    {
        handleError(errorEventType, initiatingObject, "Nullpointer was passed");
    }
    
    /**
     * dispose runs first, so earlier tagged UI is cleared and the defaults are in place. The
     * policy is built before the instance is replaced; if checkConsistency throws, both the
     * default instance and the default policy remain active.
     */
    public static void initializeBasics(ErrorPolicyBuilder errorPolicyBuilder)
    {
        dispose();

        errorPolicy = new ErrorPolicy(errorPolicyBuilder);
        instance = new ErrorManager();
    }

    /**
     * Registers whichever instance is current, so this must follow initializeBasics; dispose
     * unregisters only a non-default instance.
     */
    public static void initializeDetailsPossiblyUsingRelationsToOtherComponents()
    {
        InAppMessagingSystem.registerListener(INAPPMESSAGING_ERROR_MANAGER_IDENTIFIER, instance);
    }

    /**
     * Tagged dialogs and notifications are cleared on every call. Only a non-default instance is
     * marked disposed, unregistered and replaced by the defaults, so a second call only clears.
     */
    public static void dispose()
    {
        clearTaggedErrorProcedures();
        if (instance != DEFAULT_INSTANCE)
        {
            disposeOld();
            InAppMessagingSystem.unregisterListener(instance);
            instance = DEFAULT_INSTANCE;
            errorPolicy = DEFAULT_ERROR_POLICY;
        }
    }

    /**
     * The bundle must carry a message type, initiating object and message, and only
     * INFORMATION_DIALOG is recognised. A missing event type becomes ERROR and a missing tag stays
     * null. Any exception is swallowed, and anything not handled is reported as a BUG, which in
     * turn follows the current BUG policy.
     */
    @Override
    public void onMessage(String messageIdentifier, Bundle messageData)
    {
        if (!INAPPMESSAGING_ERROR_MANAGER_IDENTIFIER.equals(messageIdentifier))
        {
            return;
        }

        boolean errorHandeled = false;

        try
        {
            final ErrorEventType finalErrorEventType = ErrorEventType.safeValueOf(messageData.getString(INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_EVENT_TYPE));
            final String messageType = messageData.getString(INAPPMESSAGING_MESSAGE_IDENTIFIER_MESSAGE_TYPE);
            final String finalInitiatingObject = messageData.getString(INAPPMESSAGING_MESSAGE_IDENTIFIER_INITIATING_OBJECT);
            final String finalMessage = messageData.getString(INAPPMESSAGING_MESSAGE_IDENTIFIER_ERROR_MESSAGE);
            final String finalTag = messageData.getString(INAPPMESSAGING_MESSAGE_IDENTIFIER_TAG);

            if (messageType != null && finalInitiatingObject != null && finalMessage != null)
            {
                if (ErrorProcedure.INFORMATION_DIALOG.toString().equals(messageType))
                {
                    showInformationDialog(finalErrorEventType, finalTag, finalInitiatingObject, finalMessage);
                    errorHandeled = true;
                }
            }
        }
        catch (Exception ex)
        {
        }

        if (!errorHandeled)
        {
            handleError(ErrorEventType.BUG, INAPPMESSAGING_ERROR_MANAGER_IDENTIFIER, "Missing or invalid message data for error message");
        }
    }

    /**
     * Off the main thread, the same call is posted to the main looper and this invocation returns
     * at once, so the dialog appears later. On the main thread, the title is the localized name of
     * the event type and any earlier dialog under the same tag is dismissed first.
     */
    private static void showInformationDialog(final ErrorEventType finalErrorEventType, final String finalTag, final String finalInitiatingObject, final String finalMessage)
    {
        if (!ApplicationBase.isOnMainThread())
        {
            ManagedLog.i(LOG_TAG, "Currently not on the UI thread, will postpone displaying the information dialog");

            Handler handler = new Handler(ApplicationBase.getContext().getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showInformationDialog(finalErrorEventType, finalTag, finalInitiatingObject, finalMessage);
                }
            });

            return;
        }

        String errorEventTypeName = "";
        switch (finalErrorEventType)
        {
        case BUG:
            errorEventTypeName = StringFormatter.getString(R.string.bug);
            break;
        case BUG_TRIVIAL:
            errorEventTypeName = StringFormatter.getString(R.string.bug_trivial);
            break;
        case CRITICAL_ERROR:
            errorEventTypeName = StringFormatter.getString(R.string.critical_error);
            break;
        case ERROR:
            errorEventTypeName = StringFormatter.getString(R.string.error);
            break;
        case WARNING:
            errorEventTypeName = StringFormatter.getString(R.string.warning);
            break;
        }
        String title = errorEventTypeName;

        if (finalTag != null)
        {
            clearTaggedDialog(finalTag);
        }

        // The OK listener does nothing, so cleanup relies on the dismiss listener below. A null
        // dialog is neither tracked nor given a listener.
        Dialog dialog = GlobalClassAccess.getMainActivity().showMessageBox(title, finalMessage, null, null, StringFormatter.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }, null, null);

        // The dismiss listener clears the tag only while the map has no entry for it or still
        // holds this dialog, so dismissing an older dialog does not clear a newer one under the
        // same tag. When it does clear, the tag's notification is cancelled too.
        if (finalTag != null && dialog != null)
        {
            taggedCreatedDialogs.put(finalTag, new WeakReference<Dialog>(dialog));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    WeakReference<Dialog> currentDialogOrNull = taggedCreatedDialogs.get(finalTag);
                    if (currentDialogOrNull == null || currentDialogOrNull.get() == dialog)
                    {
                        clearTaggedErrorProcedures(finalTag);
                    }
                }

            });
        }
    }

    /**
     * Dismisses the tag's dialog and cancels its notification; a null tag or a tag with nothing
     * recorded does nothing.
     */
    public static void clearTaggedErrorProcedures(String tag)
    {
        ManagedLog.v(LOG_TAG, "clearTaggedErrorProcedures(%s)", tag);

        clearTaggedDialog(tag);
        clearTaggedNotificationInNotificationBar(tag);
    }

    /**
     * Clears every tracked tag; dispose relies on this to leave no tracked dialog or notification
     * behind.
     */
    public static void clearTaggedErrorProcedures()
    {
        ManagedLog.v(LOG_TAG, "clearTaggedErrorProcedures()");

        // Iterate over copies, as clearing removes the entries from the maps
        for (String tag : new ArrayList<String>(taggedCreatedDialogs.keySet()))
        {
            clearTaggedDialog(tag);
        }

        for (String tag : new ArrayList<String>(taggedCreatedNotifications.keySet()))
        {
            clearTaggedNotificationInNotificationBar(tag);
        }
    }

    /**
     * The entry is removed even if the dialog was already collected or is no longer showing, so
     * stale entries do not pile up; dismiss is called only on a dialog that is still showing.
     */
    private static void clearTaggedDialog(String tag)
    {
        if (tag != null)
        {
            WeakReference<Dialog> dialogOrNull = taggedCreatedDialogs.get(tag);
            if (dialogOrNull != null)
            {
                ManagedLog.v(LOG_TAG, "clearTaggedDialog(%s)", tag);
                Dialog dialog = dialogOrNull.get();
                taggedCreatedDialogs.remove(tag);
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * The entry is removed before the notification is cancelled by its stored id through the
     * system NotificationManager, not through the app's own NotificationManager class used when
     * creating it.
     */
    private static void clearTaggedNotificationInNotificationBar(String tag)
    {
        if (tag != null)
        {
            Integer taggedNotificationOrNull = taggedCreatedNotifications.get(tag);
            if (taggedNotificationOrNull != null)
            {
                ManagedLog.v(LOG_TAG, "clearTaggedNotificationInNotificationBar(%s)", tag);
                taggedCreatedNotifications.remove(tag);

                NotificationManager notificationManager = (NotificationManager) ApplicationBase.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(taggedNotificationOrNull);
            }
        }
    }
    
    /**
     * Works on the current instance, so it belongs after initializeBasics. Setting clearFlag makes
     * the first service error afterwards start fresh, and InitializationManager is told this
     * element is ready.
     */
    public static void initializeOld()
    {
        instance.clearFlag = true;
        instance.isInitializedOld = true;

        InitializationManager.elementHasBeenInitialized(instance);
    }
    
    /**
     * Only the current instance's flag is reset and InitializationManager told; the listener, the
     * policy and the tagged UI are left untouched.
     */
    public static void disposeOld()
    {
        instance.isInitializedOld = false;

        InitializationManager.elementHasBeenDisposed(instance);
    }
    
    /**
     * Resetting the code to 0 means the next DTMF error is not treated as a repetition. The method
     * is synchronized on the class.
     */
    public static synchronized void clearLastErrorCode()
    {
        try
        {
            if (instance != null)
            {
                instance.lastStatusCode = 0;
            }
            else 
            {
                ManagedLog.w(LOG_TAG, "clearLastErrorCode() Tried to access ErrorManager, but ErrorManager was not initialized");
            }
        }
        catch (Exception ex)
        {
            ManagedLog.e(LOG_TAG, "clearLastErrorCode() Exception caught!");
            ex.printStackTrace();
        }
    }
    
    /**
     * Setting clearFlag makes the next service error start fresh, and the current type becomes the
     * last, so hideNetworkError's check still sees the latest category.
     */
    public static synchronized void clearLastErrorType()
    {
        try
        {
            if (instance != null)
            {
                instance.clearFlag = true;
                instance.lastErrorType = instance.currentErrorType;
            }
            else 
            {
                ManagedLog.w(LOG_TAG, "clearLastErrorType() Tried to access ErrorManager, but ErrorManager was not initialized");
            }
        }
        catch (Exception ex)
        {
            ManagedLog.e(LOG_TAG, "clearLastErrorType() Exception caught!");
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads type, status code and message from a service intent, picks the tag, and may downgrade
     * the event from ERROR to WARNING so the WARNING policy applies. Calls from other processes
     * are reported as an error but still processed.
     */
    public static void handleServiceError(Intent serviceIntent)
    {
        if (ApplicationBase.getProcessType() != ApplicationBase.ProcessType.ACTIVITY)
        {
            handleError(ErrorEventType.ERROR, LOG_TAG, "This method currently only should be called from the activity process");
        }

        try
        {
            // General
            ErrorType errorType = ErrorType.fromInt(MessagingSystem.getInt(serviceIntent, "errorType"));
            int statusCode = MessagingSystem.getInt(serviceIntent, "statusCode");
            String errorTypeDetailOrNullString = serviceIntent.getStringExtra("errorTypeDetail");

            // Message depends on type details
            String popupMessage;
            // Any detail string, valid or not, yields the one localized detail message; only
            // without a detail is the intent's popupMessage text used.
            if (errorTypeDetailOrNullString != null)
            {
                ErrorTypeDetail errorTypeDetail = ErrorTypeDetail.safeValueOf(errorTypeDetailOrNullString);

                // Currently only one specific case
                switch (errorTypeDetail)
                {
                default:
                    popupMessage = StringFormatter.getString(R.string.ip_address_for_desired_network_type_lost);
                }
            }
            else
            {
                popupMessage = MessagingSystem.getString(serviceIntent, "popupMessage");
            }

            ErrorEventType errorEventType = ErrorEventType.ERROR;

            String tag;
            // Network errors go under the network tag; every other type, including LOG_TYPE_DEBUG
            // from an unknown int, goes under the SIP tag.
            if (errorType == ErrorType.LOG_TYPE_NETWORK)
            {
                tag = ERROR_TAG_NETWORK;
            }
            else
            {
                tag = ERROR_TAG_SIP;
            }

            // A network error that has not been cleared outranks later non-network errors. For
            // example, with lastErrorType LOG_TYPE_NETWORK and clearFlag false, a SIP error
            // becomes a WARNING, and neither the types nor the status code are updated.
            if (instance.lastErrorType == ErrorType.LOG_TYPE_NETWORK && errorType != ErrorType.LOG_TYPE_NETWORK && !instance.clearFlag)
            {
                ManagedLog.i(LOG_TAG, "[NOTIFICATION] handleServiceError() Skipped displaying error dialog because the previous error of type LOG_TYPE_NETWORK takes priority.");
                errorEventType = ErrorEventType.WARNING;
            }
            else
            {
                // A pending clear is consumed here: this error becomes the last one and both
                // tagged dialogs are dismissed. Otherwise the previous current type moves into
                // last.
                if (instance.clearFlag)
                {
                    ManagedLog.i(LOG_TAG, "handleServiceError() clearing last error");

                    instance.clearFlag = false;
                    instance.lastErrorType = errorType;

                    clearTaggedDialog(ERROR_TAG_NETWORK);
                    clearTaggedDialog(ERROR_TAG_SIP);
                }
                else
                {
                    instance.lastErrorType = instance.currentErrorType;
                }

                instance.currentErrorType = errorType;

                // For DTMF repetitive error messages
                if (statusCode == SipTypes.SIP_MANAGER_ERROR_CODE_DTMF_2833_UNSUPPORTED_BY_REMOTE)
                {
                    // A DTMF error with the same status code as the previous service error is
                    // downgraded to WARNING. Since lastStatusCode is updated on every pass through
                    // this branch, any other code in between makes the next DTMF error count as
                    // new again.
                    if (statusCode == instance.lastStatusCode)
                    {
                        ManagedLog.i(LOG_TAG, "[NOTIFICATION] handleServiceError() skipping repetetive DTMF error");
                        errorEventType = ErrorEventType.WARNING;
                    }
                }
                instance.lastStatusCode = statusCode;
            }

            // The hide flag forces WARNING whatever the earlier rules decided, so the WARNING
            // policy applies to this error.
            if (ErrorIntent.getHideFromUser(serviceIntent))
            {
                ManagedLog.i(LOG_TAG, "[NOTIFICATION] handleServiceError() Error should not be displayed to the user.");
                errorEventType = ErrorEventType.WARNING;
            }

            String logMessage = "[NOTIFICATION] handleServiceError() Status: ";
            logMessage += "this.lastErrorType = " + instance.lastErrorType;
            logMessage += ", this.currentErrorType = " + instance.currentErrorType;
            logMessage += ", this.lastErrorMessage = " + instance.currentErrorMessage;
            logMessage += ", this.currentErrorMessage = " + instance.currentErrorMessage;
            ManagedLog.v(LOG_TAG, logMessage);

            // The "%s" format keeps the popup text literal. The chosen tag lets a tag-specific
            // policy override the general one and replace that tag's earlier dialog and
            // notification.
            handleErrorWithTag(null, null, errorEventType, tag, LOG_TAG, "%s", popupMessage);
        }
        catch (InvalidParameterException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void hideNetworkError()
    {
        if (instance == null)
        {
            ManagedLog.e(LOG_TAG, "[NOTIFICATION] hideNetworkError() " + "instance is null");
            (new NullPointerException()).printStackTrace();
            return;
        }

        ManagedLog.v(LOG_TAG, "[NOTIFICATION] hideNetworkError() currentErrorType = " + instance.currentErrorType + ", lastErrorType = " + instance.lastErrorType);

        // Cleanup happens only if the current or last type is network. It then marks the state for
        // a fresh start and removes the network dialog and notification; SIP-tagged items stay.
        if (instance.currentErrorType == ErrorType.LOG_TYPE_NETWORK || instance.lastErrorType == ErrorType.LOG_TYPE_NETWORK)
        {
            ManagedLog.v(LOG_TAG, "[NOTIFICATION] hideNetworkError() hiding error notification");
            clearLastErrorType();
            clearTaggedErrorProcedures(ERROR_TAG_NETWORK);
        }
        else
        {
            ManagedLog.v(LOG_TAG, "[NOTIFICATION] hideNetworkError() skipped hiding error notification");
        }
    }
    
    //
    // InitializationManager

    @Override
    public InitializationElementType getInitializationElementType()
    {
        // The type under which InitializationManager knows this element.
        return InitializationElementType.ERROR_MANAGER;
    }

    @Override
    public InitializationElementType[] getInitializationDependencies()
    {
        // Initialization and runtime both depend on the dialog manager, because errors may be
        // shown as dialogs.
        return new InitializationElementType[] { InitializationElementType.DIALOG_MANAGER }; 
    }

    @Override
    public InitializationElementType[] getWorkingDependencies()
    {
        // Used for dialog handling

        return new InitializationElementType[] { InitializationElementType.DIALOG_MANAGER };
    }

    @Override
    public boolean isInitialized()
    {
        // Reflects the current instance; after dispose this is the default instance, whose flag is
        // only true if initializeOld ran while it was current.
        return instance != null && instance.isInitializedOld;
    }

    @Override
    public void rollbackInitialization()
    {
        // Dispose this instance

        disposeOld();
    }

    /**
     * Each constant carries a state. WAITING_FOR_FIX restricts handling to logging and NOTHING,
     * and FIXED can add a crash report when the policy asks for it. ADDITIONAL_INFORMATION_NEEDED
     * is handled like an error without a known issue.
     */
    public static enum KnownIssueType
    {
        SOUND_WIZARD_ILLEGAL_ARGUMENT_EXCEPTION
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/198"
        ),

        NO_PURCHASE_CONNECTOR_DURING_AGEPHONE_INITIALIZATION
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/211"
        ),


        NO_PURCHASE_CONNECTOR_DURING_AGEPHONE_DISPOSING
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/223"
        ),


        GLOBAL_CLASS_ACCESS_REFERENCE_ALREADY_UNSET
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/159"
        ),


        NPE_IN_FILE_STORAGE_SUPERVISOR
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/195",
            "https://issues.example/tracker/issue/248"
        ),


        INVALID_ACCESS_OF_SETTINGSACCESSOR
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/156",
            "https://issues.example/tracker/issue/189",
            "https://issues.example/tracker/issue/210",
            "https://issues.example/tracker/issue/231",
            "https://issues.example/tracker/issue/252",
            "https://issues.example/tracker/issue/264",
            "https://issues.example/tracker/issue/266"
        ),


        USAGE_OF_UNINITIALIZED_SETTINGS_ACCESSOR
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/301"
        ),


        CURRENT_PROFILE_PATH_NOT_IN_SETTINGS_DATABASE
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/172"
        ),


        NOT_INITIALIZED_EXCEPTION_IN_CALL_HISTORY_ACCESSOR
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/203"
        ),


        NOT_INITIALIZED_EXCEPTION_IN_CONTACT_ACCESSOR
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/101"
        ),


        NPE_IN_SETTINGS_ACCESSOR_READ_PROFILE_SETTING_DEFAULT_VALUES
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/224"
        ),


        APPLICATION_BASE_SESSION_USAGE_NOT_THREADSAFE
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/192"
        ),


        SETTINGS_TEMPLATE_REPOSITORY_ALREADY_INITIALIZED
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/205"
        ),


        NO_CURRENT_PROFILE_IN_CALL_HISTORY_VIEW_ON_STATE_CHANGED
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/225"
        ),


        NO_CURRENT_PROFILE_IN_CALL_INFO_UTILS_ON_INCOMING_CALL
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/257"
        ),

        CURRENT_GENERAL_SETTINGS_LIFECYCLE_ISSUE
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/235"
        ),


        SETTINGS_ACCESSOR_PROFILE_DEFINITION_MISMATCH
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/194"
        ),

        NO_SETTINGS_VIEW
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/239"
        ),

        QUICK_INFO_VIEW_ANIMATION_INITIALIZATION_MISSING
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/232"
        ),


        INTERSTITIAL_MANAGER_LIFECYCLE_ISSUES
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/226"
        ),


        WEAR_NULL_VALUES_IN_SEND_MESSAGE_CALLBACKS
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/188"
        ),


        SQLITEEXCEPTION_WHEN_ACCESSING_DATABASE
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/253"
        ),


        PREDICTIVE_DIALING_VIEW_ASYNC_CALLBACK_WHEN_DISPOSED
        (
            KnownIssueState.FIXED,
            "https://issues.example/tracker/issue/233"
        ),


        NPE_IN_PURCHASE_CONNECTOR_REQUEST_PURCHASE
        (
            KnownIssueState.ADDITIONAL_INFORMATION_NEEDED,
            "https://issues.example/tracker/issue/272"
        ),

        BACKGROUND_SETTINGS_CLASS_REGISTERED_OUTSIDE_MAIN_ACTIVITY_LIFETIME
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/258"
        ),

        MAIN_ACTIVITY_UNAVAILABLE_ON_SERVICE_CONNECTED_EVENT
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/305"
        ),


        NPE_DIALTEXTVIEW_BASE_CONSTRUCTOR_ADJUSTS_TEXT_WATCHERS
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/269"
        ),


        DISPLAY_ORIENTATION_SETTINGS_BASE_EXCEPTION
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issue/190"
        ),


        EXCEPTION_ON_HIDE_AGEPHONE_CRM_PASSWORD_DIALOG
        (
            KnownIssueState.FIXED,
            "https://issues.example/library/issues/155"
        ),


        ILLEGAL_ARGUMENT_EXCEPTION_IN_TAB_FRAGMENT_MANAGER
        (
            KnownIssueState.WAITING_FOR_FIX,
            "https://issues.example/tracker/issues/403/"
        );

        /**
         * Set once by the constructor and read by getState and isKnownIssueWithReducedErrorOutput.
         */
        private KnownIssueState state;

        private KnownIssueType(KnownIssueState state, String ... linkToTicket)
        {
            this.state = state;
        }

        public KnownIssueState getState()
        {
            return state;
        }

        /**
         * Null and every state except WAITING_FOR_FIX return false, so only issues waiting for a
         * fix have their output reduced.
         */
        public static boolean isKnownIssueWithReducedErrorOutput(KnownIssueType knownIssueTypeOrNull)
        {
            if (knownIssueTypeOrNull == null)
            {
                return false;
            }

            return knownIssueTypeOrNull.state == KnownIssueState.WAITING_FOR_FIX;
        }
    }
 }
