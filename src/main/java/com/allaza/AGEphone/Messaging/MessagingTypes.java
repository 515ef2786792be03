/*
 * Defines the vocabulary of commands and events the messaging layer passes around as strings: two
 * enums of message kinds, two enums that classify events, and string constants used as keys for
 * the values each message carries. At class load a static block builds fixed lookup tables: each
 * command and event gets an action string made of the application package name, a dot and the
 * constant's name, and each event type gets a group and a category. The block then checks that
 * every event type has a group and throws otherwise, so an EventType added without a group entry
 * stops the class from loading. The to-string methods read the prebuilt tables, while the
 * from-string methods cut off the package-name prefix by length and resolve the rest with
 * Enum.valueOf, so both directions depend on the package name being the same at load time and at
 * call time.
 */
package com.allaza.AGEphone.Messaging;

import com.allaza.AGEphone.ApplicationBase;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; nothing here creates an instance, and all lookup tables exist once
 * the class is first touched and its static block has finished.
 */
public class MessagingTypes {

    /**
     * Each constant becomes an action string of the form package name, dot, constant name, because
     * the static block uses toString(), which for this enum is the declared name. Renaming a
     * constant therefore changes the string that senders must use, and commandTypeFromActionString
     * accepts only names exactly as declared, including case.
     */
    public enum CommandType
    {
        /**
         * Lifecycle commands. The EVENT_CMD_ON_*_RESULT constants in EventType match these only by
         * naming; no code in this class maps a command to its result event.
         */
        COMMAND_SIP_MANAGER_START,
        COMMAND_SIP_MANAGER_STOP,
        COMMAND_SIP_MANAGER_RESTART,

        COMMAND_SIP_MANAGER_ACCOUNT_ADD,

        /**
         * Call commands. Several of them travel with extra values under the IDENTIFIER_* keys
         * below, but which keys belong to which command is not recorded in this class.
         */
        COMMAND_SIP_MANAGER_CALL_DIAL,
        COMMAND_SIP_MANAGER_CALL_ACCEPT_WITH_RESPONSE_CODE_OK,
        COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_BUSY,
        COMMAND_SIP_MANAGER_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE,
        COMMAND_SIP_MANAGER_CALL_IGNORE,
        COMMAND_SIP_MANAGER_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM,
        COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANSWERING_MACHINE,
        COMMAND_SIP_MANAGER_CALL_CONNECT_TO_ANNOUNCE,
        COMMAND_SIP_MANAGER_CALL_CONNECT_TO_OPERATOR,
        COMMAND_SIP_MANAGER_CALL_CONNECT_TO_SCRIPT,
        COMMAND_SIP_MANAGER_CALL_SEND_DTMF,
        COMMAND_SIP_MANAGER_CALL_HANGUP,
        COMMAND_SIP_MANAGER_CALL_HANGUP_ALL,
        COMMAND_SIP_MANAGER_CALL_REDIRECT,
        COMMAND_SIP_MANAGER_CALL_HOLD,
        COMMAND_SIP_MANAGER_CALL_UNHOLD,
        COMMAND_SIP_MANAGER_CALL_HOLD_ALL_EXCEPT,
        COMMAND_SIP_MANAGER_CALL_TRANSFER,
        COMMAND_SIP_MANAGER_CALL_BLIND_TRANSFER,

        COMMAND_SIP_MANAGER_ZRTP_VERIFY_REMOTE_ENDPOINT,
        COMMAND_SIP_MANAGER_ZRTP_UNVERIFY_REMOTE_ENDPOINT,
        COMMAND_SIP_MANAGER_ZRTP_ENROLL_TO_PBX,
        COMMAND_SIP_MANAGER_ZRTP_UNENROLL_FROM_PBX,
        COMMAND_SIP_MANAGER_ZRTP_GET_LIST_OF_ENROLLED_PBXS,

        COMMAND_SIP_MANAGER_CONFERENCE_MUTE,
        COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_START,
        COMMAND_SIP_MANAGER_CONFERENCE_RECORDING_PAUSE,

        /**
         * The EventType results named after these park-slot commands are all grouped PARK_SPECIFIC
         * in the static block.
         */
        COMMAND_SIP_MANAGER_PARK_SLOT_START_MONITORING,
        COMMAND_SIP_MANAGER_PARK_SLOT_STOP_MONITORING,
        COMMAND_SIP_MANAGER_PARK_SLOT_PARK,
        COMMAND_SIP_MANAGER_PARK_SLOT_UNPARK,

        COMMAND_SIP_MANAGER_RTP_STREAM_START,
        COMMAND_SIP_MANAGER_RTP_STREAM_STOP,

        /**
         * The EventType results named after the sound commands, such as volume, wave-file and
         * ringtone results, are all grouped COMMAND_RESULTS.
         */
        COMMAND_SIP_MANAGER_SOUND_SET_ACTIVE_CALL_FOR_SOUND,
        COMMAND_SIP_MANAGER_SOUND_SET_USER_PREFERRED_SPEAKER_ROUTE,
        COMMAND_SIP_MANAGER_SOUND_SET_AND_APPLY_VOLUME,
        COMMAND_SIP_MANAGER_SOUND_START_RECORDING_WAVE_FILE,
        COMMAND_SIP_MANAGER_SOUND_STOP_RECORDING_WAVE_FILE,
        COMMAND_SIP_MANAGER_SOUND_START_PLAYING_WAVE_FILE,
        COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_WAVE_FILE,
        COMMAND_SIP_MANAGER_SOUND_START_PLAYING_RINGTONE,
        COMMAND_SIP_MANAGER_SOUND_STOP_PLAYING_RINGTONE
    };

    /**
     * Declaration order also fixes each constant's ordinal(), so inserting a value anywhere but at
     * the end shifts the ordinal of every value after it. Every value must get a put in
     * mappingEventTypeToEventGroup or class loading fails; a value left out of
     * mappingEventTypeToEventCategory simply gets null from get().
     */
    public enum EventType
    {
        /**
         * Every EVENT_CMD_ON_*_RESULT value is mapped to category SIP_COMMAND_CONFIRMATION, but
         * their groups differ, so the name prefix alone does not tell a maintainer the group.
         */
        EVENT_CMD_ON_START_RESULT,
        EVENT_CMD_ON_STOP_RESULT,
        EVENT_CMD_ON_RESTART_RESULT,

        EVENT_CMD_ON_ACCOUNT_ADD_RESULT,
        EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT,

        EVENT_CMD_ON_CALL_DIAL_RESULT,
        EVENT_CMD_ON_CALL_HANGUP_RESULT,
        EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT,
        EVENT_CMD_ON_CALL_REDIRECT_RESULT,
        EVENT_CMD_ON_CALL_SEND_DTMF_RESULT,

        EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT,
        EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT,
        EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT,
        EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT,
        EVENT_CMD_ON_CALL_IGNORE_RESULT,
        EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT,
        EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT,
        EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT,
        EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT,
        EVENT_CMD_ON_CALL_HOLD_RESULT,
        EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT,
        EVENT_CMD_ON_CALL_UNHOLD_RESULT,
        EVENT_CMD_ON_CALL_TRANSFER_RESULT,
        EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT,
        EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT,

        EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT,
        EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT,
        EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT,
        EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT,
        EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT,

        EVENT_CMD_ON_PARK_SLOT_PARK_RESULT,
        EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT,
        EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT,
        EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT,

        EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT,
        EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT,
        EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT,
        EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT,
        EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT,
        EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT,
        EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT,
        EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT,

        /**
         * Most EVENT_ON_* values are SIP_NOTIFICATION, but EVENT_ON_CALL_FILTERED and the log,
         * transport, error, ready-status, IP-address, wave-file and audio-recorder events map to
         * OTHER_NOTIFICATION.
         */
        EVENT_ON_ACCOUNT_REGISTRATION_PENDING,
        EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL,
        EVENT_ON_ACCOUNT_UNREGISTER,

        EVENT_ON_ACCOUNT_SERVER_SET_SWITCH,

        EVENT_ON_CALL_INCOMING,
        EVENT_ON_CALL_OUTGOING_PLACED,
        EVENT_ON_CALL_CONNECTING,
        EVENT_ON_CALL_ESTABLISHED,
        EVENT_ON_CALL_DISCONNECTED,
        EVENT_ON_CALL_HOLD,
        EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE,
        EVENT_ON_CALL_REPLACED,
        EVENT_ON_CALL_OPERATION_TYPE_CHANGED,
        EVENT_ON_CALL_REMOTE_INFO_UPDATE,
        EVENT_ON_CALL_FILTERED,

        EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE,
        EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE,

        EVENT_ON_ZRTP_PROTOCOL_EVENT,
        EVENT_ON_ZRTP_SECURITY_EVENT,

        EVENT_ON_CONFERENCE_UPDATE,
        EVENT_ON_CONFERENCE_RECORDING,
        EVENT_ON_CONFERENCE_STREAMING,

        EVENT_ON_PARK_SLOT_MONITORING_STARTED,
        EVENT_ON_PARK_SLOT_MONITORING_STOPPED,
        EVENT_ON_PARK_STATUS_UPDATE,

        EVENT_ON_LOG_MESSAGE,
        EVENT_ON_TRANSPORT_STATE_CHANGED,
        EVENT_ON_ERROR,
        EVENT_ON_READY_STATUS_CHANGED,
        EVENT_ON_IP_ADDRESS_CHANGED,
        EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED,
        EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED,

        EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING,
        EVENT_ON_AUDIO_RECORDER_ERROR,

        /**
         * These values and all the remaining ones up to EVENT_UPDATED_MISSED_CALL_COUNT map to
         * group OTHER and category OTHER_NOTIFICATION.
         */
        EVENT_SIP_MANAGER_START_FINISHED,
        EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED,

        EVENT_SOUND_SYSTEM_WAS_INITIALIZED,
        EVENT_SOUND_PLAY_RINGTONE,
        EVENT_SOUND_STOP_RINGTONE,
        EVENT_SOUND_SPEAKER_ROUTING_CHANGED,

        EVENT_APPLICATION_ENTERING_FOREGROUND,
        EVENT_APPLICATION_LEAVING_FOREGROUND,

        EVENT_PUSH_STATUS_CHANGED,

        EVENT_SIP_SERVICE_CREATED,

        EVENT_UPDATED_MISSED_CALL_COUNT,

        // Added last, so the positions of the types above stay (see UnansweredCommandHandler)
        EVENT_CMD_ON_UPDATE_IP_ADDRESS_RESULT
    }

    /**
     * Coarse routing key for events, read through mappingEventTypeToEventGroup; once the class has
     * loaded, each EventType has exactly one group, because the map keeps one value per key and
     * the loop in the static block rejects any missing key.
     */
    public enum EventGroup
    {
        /**
         * Holds the account add and remove results and the three registration events; the
         * server-set switch event goes to OTHER instead.
         */
        ACCOUNT_SPECIFIC,
        CALL_SPECIFIC,
        /**
         * Only EVENT_ON_TRANSPORT_STATE_CHANGED is mapped to this group.
         */
        TRANSPORT_SPECIFIC,
        /**
         * Holds the four park-slot command results and the three park notifications.
         */
        PARK_SPECIFIC,
        /**
         * Holds the start, stop, restart and IP-address-update results, the hangup, hangup-all and
         * redirect results, and all eight sound results; other command results are filed under
         * their subject group or OTHER.
         */
        COMMAND_RESULTS,
        OTHER
    }

    /**
     * A second classification that is independent of the group: whether an event confirms a
     * command, reports SIP activity, or is something else. It cannot be derived from the group;
     * for example EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT is group OTHER but category
     * SIP_COMMAND_CONFIRMATION.
     */
    public enum EventCategory
    {
        SIP_COMMAND_CONFIRMATION,
        SIP_NOTIFICATION,
        OTHER_NOTIFICATION
    }

    /**
     * Key names for the entries that carry the command or event type. Only the literal text
     * matters to a receiver, so changing it breaks agreement with every sender and reader that
     * still uses the old text.
     */
    public static final String COMMAND_TYPE_INTENT_IDENTIFIER = "commandType";
    public static final String EVENT_TYPE_INTENT_IDENTIFIER = "eventType";

    /**
     * Keys for the values that messages carry. Each key is a separate literal, so two constants
     * with the same text would address the same entry.
     */
    public static final String IDENTIFIER_ACCOUNT_ID = "accountId";
    public static final String IDENTIFIER_AUTHENTICATION_ID = "authenticationId";
    public static final String IDENTIFIER_CALLED_NAME = "calledName";
    public static final String IDENTIFIER_CALLED_ADDRESS = "calledAddress";
    public static final String IDENTIFIER_CALLED_ADDRESS_PREFIX = "calledAddressPrefix";
    public static final String IDENTIFIER_DOMAIN = "domain";
    public static final String IDENTIFIER_PASSWORD = "password";
    public static final String IDENTIFIER_REALM = "realm";
    public static final String IDENTIFIER_USER_ID = "userId";
    public static final String IDENTIFIER_DISPLAY_NAME = "displayName";
    public static final String IDENTIFIER_REGISTRATION_EXPIRES = "registrationExpires";
    public static final String IDENTIFIER_REGISTER_RETRY_INTERVAL = "registerRetryInterval";
    public static final String IDENTIFIER_PROXY = "proxy";
    public static final String IDENTIFIER_REGISTRAR = "registrar";
    public static final String IDENTIFIER_SESSION_EXPIRES = "sessionExpires";
    public static final String IDENTIFIER_USE_SESSION_EXPIRES = "useSessionExpires";
    public static final String IDENTIFIER_SIP_SETTINGS = "sipSettings";
    public static final String IDENTIFIER_CUSTOM_DATA = "customData";
    public static final String IDENTIFIER_TRANSPORT_STATUS_CODE = "transportStatusCode";
    public static final String IDENTIFIER_STATUS_CODE = "statusCode";
    public static final String IDENTIFIER_ERROR_TYPE = "errorType";
    public static final String IDENTIFIER_ERROR_TYPE_DETAIL = "errorTypeDetail";
    public static final String IDENTIFIER_STATUS_MESSAGE = "statusMessage";
    public static final String IDENTIFIER_ACCOUNT_WILL_REGISTER = "accountWillRegister";
    public static final String IDENTIFIER_REFERENCE_IDENTIFIER = "referenceIdentifier";
    public static final String IDENTIFIER_SERVER_INDEX = "serverIndex";
    public static final String IDENTIFIER_REGISTER_TYPE = "registerType";
    public static final String IDENTIFIER_HOLD_TYPE = "holdType";
    public static final String IDENTIFIER_GLOBAL_SETTING_OVERRIDES = "globalSettingOverrides";
    public static final String IDENTIFIER_PROFILE_SETTING_OVERRIDES = "profileSettingOverrides";
    public static final String IDENTIFIER_ZRTP_ENROLLED_PBX_ID = "zrtpEnrolledPbxId";
    public static final String IDENTIFIER_ZRTP_ENROLLED_PBX_IDS = "zrtpEnrolledPbxIds";
    public static final String IDENTIFIER_ZRTP_ENROLLED_PBX_NAMES = "zrtpEnrolledPbxNames";
    public static final String IDENTIFIER_ADDITIONAL_PARAMS = "additionalParams";
    public static final String IDENTIFIER_CUSTOM_HEADERS = "customHeaders";
    public static final String IDENTIFIER_SHOW_MAIN_ACTIVITY_AFTER_ACCEPT_CALL = "showMainActivityAfterAcceptCall";
    public static final String IDENTIFIER_DIGITS = "digits";
    public static final String IDENTIFIER_HOLD_ON_CONNECT = "holdOnConnect";
    public static final String IDENTIFIER_SKIP_OUTGOING_CALLING_RULES = "skipOutgoingCallingRules";
    public static final String IDENTIFIER_SUBJECT = "subject";
    public static final String IDENTIFIER_HIDE_FROM_USER = "hideFromUser";
    public static final String IDENTIFIER_SCRIPT_ID = "scriptId";
    public static final String IDENTIFIER_LOOPBACK = "loopback";
    public static final String IDENTIFIER_PARK_PARK_SPECIAL_NUMBER = "parkParkSpecialNumber";
    public static final String IDENTIFIER_PARK_UNPARK_SPECIAL_NUMBER = "parkUnparkSpecialNumber";
    /**
     * The constant name and its text differ in form here (parkSlotId), so when matching keys,
     * search by the text, not by the constant name.
     */
    public static final String IDENTIFIER_PARK_SLOT_IDENTIFIER = "parkSlotId";
    public static final String IDENTIFIER_FILE_NAME = "fileName";
    public static final String IDENTIFIER_SPEAKER_ROUTE = "speakerRoute";
    public static final String IDENTIFIER_VOLUME_SPEAKER = "volumeSpeaker";
    public static final String IDENTIFIER_VOLUME_MICROPHONE = "volumeMicrophone";
    public static final String IDENTIFIER_RECORDER_AUDIO_SESSION_ID = "recorderAudioSessionId";
    public static final String IDENTIFIER_LOG_LEVEL = "logLevel";
    public static final String IDENTIFIER_LOG_MESSAGE = "logMessage";
    public static final String IDENTIFIER_LOCAL_ADDRESS = "localAddress";
    public static final String IDENTIFIER_REMOTE_ADDRESS = "remoteAddress";
    public static final String IDENTIFIER_CALL_ID = "callId";
    public static final String IDENTIFIER_CALL_ID_TARGET = "callIdTarget";
    public static final String IDENTIFIER_CALL_ID_SOURCE = "callIdSource";
    public static final String IDENTIFIER_CALL_ID_OLD = "callIdOld";
    public static final String IDENTIFIER_CALL_ID_NEW = "callIdNew";
    public static final String IDENTIFIER_FILTER_REASON= "filterReason";
    public static final String IDENTIFIER_IS_HOLD = "isHold";
    public static final String IDENTIFIER_IS_RECORDING = "isRecording";
    public static final String IDENTIFIER_IS_STREAMING = "isStreaming";
    public static final String IDENTIFIER_IS_ERROR = "isError";
    public static final String IDENTIFIER_RESPONSE_CODE = "responseCode";
    public static final String IDENTIFIER_NOTIFICATION_MESSAGE = "notificationMessage";
    public static final String IDENTIFIER_USER_MESSAGE = "userMessage";
    public static final String IDENTIFIER_FULL_MESSAGE = "fullMessage";
    public static final String IDENTIFIER_POPUP_MESSAGE = "popupMessage";
    public static final String IDENTIFIER_ZRTP_PROTOCOL_EVENT = "zrtpProtocolEvent";
    public static final String IDENTIFIER_ZRTP_SECURITY_EVENT = "zrtpSecurityEvent";
    public static final String IDENTIFIER_READY_STATE = "readyState";
    public static final String IDENTIFIER_MISSED_CALL_COUNT = "missedCallCount";
    public static final String IDENTIFIER_RECORDING_WAVE_FILE_STATUS = "recordingWaveFileStatus";
    public static final String IDENTIFIER_PLAYING_WAVE_FILE_STATUS = "playingWaveFileStatus";
    public static final String IDENTIFIER_MUTE = "mute";
    public static final String IDENTIFIER_PRIVACY_TYPE = "privacyType";
    public static final String IDENTIFIER_RECORD = "record";
    public static final String IDENTIFIER_RESTART_TYPE = "restartType";
    public static final String IDENTIFIER_RESTART_REASON = "restartReason";
    public static final String IDENTIFIER_RESTART_LAST_ERROR = "restartLastError";
    public static final String IDENTIFIER_UNLOCK_BUTTONS_THAT_CAUSE_LIBRARY_RESTART = "unlockButtonsThatCauseLibraryRestart";
    public static final String IDENTIFIER_CALL_MEDIA_DUMP_DATA = "callMediaDumpData";
    public static final String IDENTIFIER_CONFERENCE_ID = "conferenceId";
    public static final String IDENTIFIER_DISTRIBUTE_INTENT_IF_LIBRARY_IS_OFFLINE = "distributeIntentIfLibraryIsOffline";
    public static final String IDENTIFIER_PUSH_STATUS = "pushStatus";
    public static final String IDENTIFIER_PUSH_TYPE_ID = "pushTypeId";
    public static final String IDENTIFIER_REMOTE_WAKEUP_APPLICATION_SERVER_ADDRESS = "remoteWakeupApplicationServerAddress";
    public static final String IDENTIFIER_SERVICE_WAS_STARTED_BY_PUSH = "serviceWasStartedByPush";
    public static final String IDENTIFIER_CONTAINS_ACCOUNT_DATA = "containsAccountData";
    public static final String IDENTIFIER_CONTAINS_INITIALIZATION_DATA = "containsInitializationData";
    public static final String IDENTIFIER_TRANSPORT_TYPE = "transportType";
    public static final String IDENTIFIER_TRANSPORT_TYPE_NAME = "transportTypeName";
    public static final String IDENTIFIER_TRANSPORT_STATE = "transportState";
    public static final String IDENTIFIER_TRANSPORT_DID_WE_CLEAR_THIS_TRANSPORT = "transportDidWeClearThisTransport";

    /**
     * The int and float forms share the same value; -100 is exactly representable as a float, so
     * an exact == comparison against INVALID_FLOAT is reliable.
     */
    public static final int INVALID_INT = -100;
    public static final float INVALID_FLOAT = -100f;

    /**
     * Created in its declaration, which runs before the static block because static initializers
     * execute in textual order; the block then adds one entry per CommandType.
     */
    private static Map<CommandType, String> mappingCommandTypeToActionString = new HashMap<>();
    /**
     * Starts as null and is created at the start of the event part of the static block, before any
     * event entries are added.
     */
    private static Map<EventType, String> mappingEventTypeToActionString = null;

    /**
     * Public and non-final, so other classes read it directly. Every EventType is a key once class
     * loading succeeds, while get(null) returns null.
     */
    public static Map<EventType, EventGroup> mappingEventTypeToEventGroup = null;

    /**
     * Read in the same way as the group map; get() returns null for any EventType that has no put
     * below.
     */
    public static Map<EventType, EventCategory> mappingEventTypeToEventCategory = null;

    static {

        //add all enum values for the action string to property mapping
        for (CommandType commandType : CommandType.values())
            mappingCommandTypeToActionString.put(commandType, ApplicationBase.getApplicationPackageName() + "." + commandType.toString());

        //add all enum values for the action string to property mapping
        mappingEventTypeToActionString = new HashMap<>();
        // values() returns the constants in declaration order. Each iteration calls
        // getApplicationPackageName() again, so the package name must already be available when
        // this class loads, and the stored strings keep whatever it returned then.
        for (EventType eventType : EventType.values())
            mappingEventTypeToActionString.put(eventType, ApplicationBase.getApplicationPackageName() + "." + eventType.toString());

        //mapping from event types to event groups
        mappingEventTypeToEventGroup = new HashMap<>();

        // Each put files one event under a group. A second put for the same key would replace the
        // first without error, and the completeness loop would not notice, so keep exactly one
        // line per event.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_START_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_STOP_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_RESTART_RESULT, EventGroup.COMMAND_RESULTS);
        // Declared last in EventType but grouped here with the other lifecycle results; the order
        // of the put calls has no effect on the map.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_UPDATE_IP_ADDRESS_RESULT, EventGroup.COMMAND_RESULTS);

        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT, EventGroup.ACCOUNT_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT, EventGroup.ACCOUNT_SPECIFIC);

        // Dial, accept, reject, answer, ignore, the connect-to results, DTMF, hold, unhold and
        // transfers are CALL_SPECIFIC, while hangup, hangup-all and redirect just below go to
        // COMMAND_RESULTS.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_DIAL_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_HANGUP_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_REDIRECT_RESULT, EventGroup.COMMAND_RESULTS);

        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_IGNORE_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_HOLD_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_UNHOLD_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_TRANSFER_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT, EventGroup.CALL_SPECIFIC);

        // ZRTP command results are grouped with call events rather than in a group of their own.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT, EventGroup.CALL_SPECIFIC);

        // Park command results share PARK_SPECIFIC with the park notifications further down.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_PARK_SLOT_PARK_RESULT, EventGroup.PARK_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT, EventGroup.PARK_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT, EventGroup.PARK_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT, EventGroup.PARK_SPECIFIC);

        // All eight sound command results, including the OGG conversion, are COMMAND_RESULTS.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT, EventGroup.COMMAND_RESULTS);
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT, EventGroup.COMMAND_RESULTS);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ACCOUNT_REGISTRATION_PENDING, EventGroup.ACCOUNT_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL, EventGroup.ACCOUNT_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ACCOUNT_UNREGISTER, EventGroup.ACCOUNT_SPECIFIC);

        // Server-set switching is filed under OTHER, not with the other account events.
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ACCOUNT_SERVER_SET_SWITCH, EventGroup.OTHER);


        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_INCOMING, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_OUTGOING_PLACED, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_CONNECTING, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_ESTABLISHED, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_DISCONNECTED, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_HOLD, EventGroup.CALL_SPECIFIC);
        // Unlike the call notifications around it, the hold-all-except completion goes to OTHER.
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_REPLACED, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_OPERATION_TYPE_CHANGED, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_REMOTE_INFO_UPDATE, EventGroup.CALL_SPECIFIC);
        // Filtered calls also go to OTHER rather than CALL_SPECIFIC.
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_FILTERED, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE, EventGroup.CALL_SPECIFIC);

        // ZRTP notifications and the three conference events use CALL_SPECIFIC.
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ZRTP_PROTOCOL_EVENT, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ZRTP_SECURITY_EVENT, EventGroup.CALL_SPECIFIC);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CONFERENCE_UPDATE, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CONFERENCE_RECORDING, EventGroup.CALL_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_CONFERENCE_STREAMING, EventGroup.CALL_SPECIFIC);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_PARK_SLOT_MONITORING_STARTED, EventGroup.PARK_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_PARK_SLOT_MONITORING_STOPPED, EventGroup.PARK_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_PARK_STATUS_UPDATE, EventGroup.PARK_SPECIFIC);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_LOG_MESSAGE, EventGroup.OTHER);
        // This is the only entry in TRANSPORT_SPECIFIC.
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_TRANSPORT_STATE_CHANGED, EventGroup.TRANSPORT_SPECIFIC);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_ERROR, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_READY_STATUS_CHANGED, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_IP_ADDRESS_CHANGED, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_ON_AUDIO_RECORDER_ERROR, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_SIP_MANAGER_START_FINISHED, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_SOUND_PLAY_RINGTONE, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_SOUND_STOP_RINGTONE, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_SOUND_SPEAKER_ROUTING_CHANGED, EventGroup.OTHER);

        // Placed apart from the other command results; it is the only EVENT_CMD_ON_*_RESULT value
        // grouped as OTHER.
        mappingEventTypeToEventGroup.put(EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_APPLICATION_ENTERING_FOREGROUND, EventGroup.OTHER);
        mappingEventTypeToEventGroup.put(EventType.EVENT_APPLICATION_LEAVING_FOREGROUND, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_PUSH_STATUS_CHANGED, EventGroup.OTHER);

        mappingEventTypeToEventGroup.put(EventType.EVENT_SIP_SERVICE_CREATED, EventGroup.OTHER);

        // This is the last group put. If the loop after it throws, the RuntimeException aborts
        // class initialization: the first access fails with ExceptionInInitializerError and later
        // accesses fail with NoClassDefFoundError.
        mappingEventTypeToEventGroup.put(EventType.EVENT_UPDATED_MISSED_CALL_COUNT, EventGroup.OTHER);

        //make sure mappingEventTypeToEventGroup.containskey() is true for all enum values
        for (EventType eventType : EventType.values())
            if (!mappingEventTypeToEventGroup.containsKey(eventType))
                throw new RuntimeException(String.format("enum %s was not added to mappingEventTypeToEventGroup", eventType.toString()));

        //mapping from event types to event categories
        mappingEventTypeToEventCategory = new HashMap<>();

        // The category puts follow the same layout as the group puts; every EVENT_CMD_ON_*_RESULT
        // value in this map is SIP_COMMAND_CONFIRMATION.
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_START_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_STOP_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_RESTART_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_UPDATE_IP_ADDRESS_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ACCOUNT_ADD_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ACCOUNT_REMOVE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_DIAL_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_HANGUP_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_HANGUP_ALL_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_REDIRECT_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_ACCEPT_WITH_RESPONSE_CODE_OK_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_BUSY_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_REJECT_WITH_RESPONSE_CODE_DECLINE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_ANSWER_WITH_RESPONSE_CODE_CUSTOM_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_IGNORE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANSWERING_MACHINE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_ANNOUNCE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_OPERATOR_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_CONNECT_TO_SCRIPT_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_SEND_DTMF_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_HOLD_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_HOLD_ALL_EXCEPT_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_UNHOLD_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_TRANSFER_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_BLIND_TRANSFER_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        // The media-dump result is a command confirmation here, although its group above is OTHER.
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_CALL_GET_MEDIA_DUMP_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ZRTP_VERIFY_REMOTE_ENDPOINT_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ZRTP_UNVERIFY_REMOTE_ENDPOINT_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ZRTP_ENROLL_TO_PBX_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ZRTP_UNENROLL_FROM_PBX_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_ZRTP_GET_LIST_OF_ENROLLED_PBXS_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_PARK_SLOT_PARK_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_PARK_SLOT_UNPARK_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_PARK_SLOT_START_MONITORING_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_PARK_SLOT_STOP_MONITORING_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_SET_AND_APPLY_VOLUME_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_START_RECORDING_WAVE_FILE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_STOP_RECORDING_WAVE_FILE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_START_PLAYING_WAVE_FILE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_WAVE_FILE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_START_PLAYING_RINGTONE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_STOP_PLAYING_RINGTONE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_CMD_ON_SOUND_CONVERT_WAVE_FILE_TO_OGG_FILE_RESULT, EventCategory.SIP_COMMAND_CONFIRMATION);

        // The registration events and the server-set switch event are SIP_NOTIFICATION.
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ACCOUNT_REGISTRATION_PENDING, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ACCOUNT_UNREGISTER, EventCategory.SIP_NOTIFICATION);

        // This is SIP_NOTIFICATION here while its group is OTHER, so code that branches on group
        // and code that branches on category treat it differently.
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ACCOUNT_SERVER_SET_SWITCH, EventCategory.SIP_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_INCOMING, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_OUTGOING_PLACED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_CONNECTING, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_ESTABLISHED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_DISCONNECTED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_HOLD, EventCategory.SIP_NOTIFICATION);
        // This is SIP_NOTIFICATION although its group is OTHER.
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_HOLD_ALL_EXCEPT_COMPLETE, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_REPLACED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_OPERATION_TYPE_CHANGED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_REMOTE_INFO_UPDATE, EventCategory.SIP_NOTIFICATION);
        // This is the only call event mapped to OTHER_NOTIFICATION, in line with its OTHER group.
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_FILTERED, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANSWERING_MACHINE, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CALL_WAS_CONNECTED_TO_ANNOUNCE, EventCategory.SIP_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ZRTP_PROTOCOL_EVENT, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ZRTP_SECURITY_EVENT, EventCategory.SIP_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CONFERENCE_UPDATE, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CONFERENCE_RECORDING, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_CONFERENCE_STREAMING, EventCategory.SIP_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_PARK_SLOT_MONITORING_STARTED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_PARK_SLOT_MONITORING_STOPPED, EventCategory.SIP_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_PARK_STATUS_UPDATE, EventCategory.SIP_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_LOG_MESSAGE, EventCategory.OTHER_NOTIFICATION);
        // Transport state changes are OTHER_NOTIFICATION, although their group is
        // TRANSPORT_SPECIFIC.
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_TRANSPORT_STATE_CHANGED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_ERROR, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_READY_STATUS_CHANGED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_IP_ADDRESS_CHANGED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_RECORDING_WAVE_FILE_STATUS_CHANGED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_PLAYING_WAVE_FILE_STATUS_CHANGED, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_AUDIO_RECORDER_STARTED_RECORDING, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_ON_AUDIO_RECORDER_ERROR, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_SIP_MANAGER_START_FINISHED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_SIP_MANAGER_RESTART_COMMANDS_COMPLETED, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_SOUND_SYSTEM_WAS_INITIALIZED, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_SOUND_PLAY_RINGTONE, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_SOUND_STOP_RINGTONE, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_SOUND_SPEAKER_ROUTING_CHANGED, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_APPLICATION_ENTERING_FOREGROUND, EventCategory.OTHER_NOTIFICATION);
        mappingEventTypeToEventCategory.put(EventType.EVENT_APPLICATION_LEAVING_FOREGROUND, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_PUSH_STATUS_CHANGED, EventCategory.OTHER_NOTIFICATION);

        mappingEventTypeToEventCategory.put(EventType.EVENT_SIP_SERVICE_CREATED, EventCategory.OTHER_NOTIFICATION);

        // This is the final category put; any EventType added later needs a line here as well as
        // in the group map.
        mappingEventTypeToEventCategory.put(EventType.EVENT_UPDATED_MISSED_CALL_COUNT, EventCategory.OTHER_NOTIFICATION);

        //checks the event group mapping again, not the event category mapping
        for (EventType eventType : EventType.values())
            if (!mappingEventTypeToEventGroup.containsKey(eventType))
                throw new RuntimeException(String.format("enum %s was not added to mappingEventTypeToEventGroup", eventType.toString()));
    }

    /**
     * Returns the string built at class load rather than one derived from the current package
     * name. The result is non-null for every CommandType and null for a null argument, since the
     * map holds no null key.
     */
    public static String commandTypeToActionString(CommandType commandType)
    {
        return mappingCommandTypeToActionString.get(commandType);
    }

    /**
     * Inverse of commandTypeToActionString: it skips the first package-name-length-plus-one
     * characters, treating them as the prefix and its dot, and resolves the remainder by exact
     * constant name. The skipped characters are not compared with the package name, so only the
     * position of the split decides the result.
     */
    public static CommandType commandTypeFromActionString(String actionString) throws InvalidParameterException
    {
        String commandTypeString;
        try {
            // If the package name is p.q (length 3), substring(4) turns
            // p.q.COMMAND_SIP_MANAGER_STOP into COMMAND_SIP_MANAGER_STOP. A null argument raises
            // NullPointerException here, and that exception is not caught.
            commandTypeString = actionString.substring(ApplicationBase.getApplicationPackageName().length() + 1);
        }
        catch(IndexOutOfBoundsException e)
        {
            // Reached when the input is shorter than the prefix plus its dot, because substring
            // then throws StringIndexOutOfBoundsException, a subclass of
            // IndexOutOfBoundsException. It is rethrown without a message or cause;
            // InvalidParameterException extends IllegalArgumentException.
            throw new InvalidParameterException();
        }

        // An input exactly one character longer than the package name leaves an empty remainder.
        // That, or any text that is not a declared name (lower case, for example), makes valueOf
        // throw IllegalArgumentException, so a caller that catches IllegalArgumentException
        // handles both failure paths.
        return Enum.valueOf(CommandType.class, commandTypeString);
    }

    /**
     * Performs the same table lookup as commandTypeToActionString, over EventType; the string
     * comes from class load time.
     */
    public static String eventTypeToActionString(EventType eventType)
    {
        return mappingEventTypeToActionString.get(eventType);
    }

    /**
     * Mirrors commandTypeFromActionString for events with the same length-based split: short input
     * gives InvalidParameterException, an unknown or empty remainder gives
     * IllegalArgumentException from valueOf, and null gives NullPointerException.
     */
    public static EventType eventTypeFromActionString(String actionString) throws InvalidParameterException
    {
        String eventTypeString;
        try {
            // With package name p.q, substring(4) turns p.q.EVENT_ON_ERROR into EVENT_ON_ERROR.
            eventTypeString = actionString.substring(ApplicationBase.getApplicationPackageName().length() + 1);
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new InvalidParameterException();
        }

        // A command action string passed here always fails, because every CommandType name starts
        // with COMMAND_ and every EventType name starts with EVENT_.
        return Enum.valueOf(EventType.class, eventTypeString);
    }
}
