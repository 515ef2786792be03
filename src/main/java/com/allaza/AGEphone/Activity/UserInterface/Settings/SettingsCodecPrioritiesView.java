/*
 * Lets the user order the audio codecs for one connectivity type, WiFi or mobile, which a layout
 * attribute picks in the constructor. The constructor resolves two setting paths for that type:
 * the codec count and the indexed codec list entries. fillSettingDataForDatabaseQuery asks for the
 * count plus that many entries. updateUsedSettings turns the stored identifiers into codecs and
 * splits the available codecs into used and unused lists for the drag-and-drop adapter.
 * fillSettingDataWithStoredSettings writes back the items above the adapter divider as the new
 * count and entries. adjustErrorMessage turns a minimum-count validation failure into an "empty
 * codec list" message.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.SipSettings.SipCodecSettings;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetErrorComponents;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.MinimumIntegerValueCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own setting widget and error-message override, so the settings framework calls back
 * into it for the two paths it exposes.
 */
public class SettingsCodecPrioritiesView extends SettingsSubView implements SettingWidgetInterface, SettingWidgetErrorComponents.SettingWidgetErrorOverride
{
    private static final String LOG_TAG = "SettingsCodecPrioritiesView";
    /**
     * Chosen once in the constructor and used there to pick between the WiFi and 3G setting paths.
     */
    private ConnectivityType connectivityType;

    /**
     * Path of the stored codec count; element 0 of the setting identifiers.
     */
    private IndexedPath settingIndexedPathCodecCount;
    /**
     * Base path of the codec list; createIndexedPath(i) gives the path of the i-th codec in
     * priority order.
     */
    private BasicPath settingBasicPathCodecListEntry;
    /**
     * Display name taken from the list-entry definition; it is returned for every identifier in
     * getSettingName.
     */
    private String settingName;

    /**
     * String form of the count path, compared in adjustErrorMessage against the identifier carried
     * by an error description.
     */
    private String settingIdentifierCodecCount;



    /**
     * Found in onFinishInflate, so the methods that use its adapter or enabled state need
     * inflation to have finished.
     */
    private CodecsViewList codecsViewList;

    /**
     * Each constant carries an int code, and conversions from ints or names fall back to WIFI
     * instead of failing.
     */
    public enum ConnectivityType
    {
        WIFI(0),
        MOBILE(1);


        private static final String LOG_TAG = "ConnectivityType";

        public static final ConnectivityType DEFAULT_VALUE = WIFI;

        private final int intValue;

        private ConnectivityType(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(ConnectivityType data)
        {
            return data.intValue;
        }

        /**
         * Linear search over the constants; an unmatched code such as 7 logs a warning and returns
         * WIFI.
         */
        public static ConnectivityType fromInt(int intValue)
        {
            for(ConnectivityType data: ConnectivityType.values())
            {
                if ( intValue == data.intValue )
                    return data;
            }

            ConnectivityType data = DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + data);
            return data;
        }

        /**
         * Any exception from valueOf, including the one thrown for a null name, is caught and
         * logged, and WIFI is returned.
         */
        public static ConnectivityType safeValueOf(String valueString)
        {
            ConnectivityType data = DEFAULT_VALUE;

            try
            {
                data = ConnectivityType.valueOf(valueString);
            }
            catch(Exception e)
            {
                ManagedLog.w(LOG_TAG, "safeValueOf() \"" + valueString + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }

            return data;
        }
    }

    /**
     * Reads the connectivityType attribute, falls back to WIFI, then resolves the paths and the
     * setting name; a failure in any step is reported and construction continues.
     */
    public SettingsCodecPrioritiesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);



            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.com_allaza_AGEphone_Activity_UserInterface_Settings_SettingsCodecPrioritiesView);

            String connectivityTypeValue = attributes.getString(R.styleable.com_allaza_AGEphone_Activity_UserInterface_Settings_SettingsCodecPrioritiesView_connectivityType);

            // The typed array is recycled as soon as the one string has been read from it.
            attributes.recycle();

            // A missing attribute is reported as a bug but still yields a working WIFI view.
            if(connectivityTypeValue == null)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Connectivity type not specified");

                connectivityTypeValue = ConnectivityType.WIFI.toString();
            }



        try
        {
            connectivityType = ConnectivityType.safeValueOf(connectivityTypeValue);
        }
        catch (IllegalArgumentException e)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Unknown connectivity type in use (%s)", connectivityTypeValue);

            // default

            connectivityType = ConnectivityType.WIFI;
        }


        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        SettingPaths.ProfileSettingPath settingPathIndexCodecCount = null;
        SettingPaths.ProfileSettingPath settingPathKeyCodecs = null;

        // MOBILE is backed by the 3G setting paths and WIFI by the WiFi ones.
        switch (connectivityType)
        {
            case MOBILE:
                settingPathIndexCodecCount = SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_COUNT;
                settingPathKeyCodecs = SettingPaths.ProfileSettingPath.MEDIA_3G_CODEC_LIST_ENTRY;
                break;
            case WIFI:
                settingPathIndexCodecCount = SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_COUNT;
                settingPathKeyCodecs = SettingPaths.ProfileSettingPath.MEDIA_WIFI_CODEC_LIST_ENTRY;
                break;
        }

        settingIdentifierCodecCount = SettingsPath.get(settingPathIndexCodecCount);


        // If either lookup throws, the affected path fields stay null, and the name lookup below
        // receives that null.
        try
        {
            settingIndexedPathCodecCount = settingsAccessor.getIndexedPath(settingPathIndexCodecCount);
            settingBasicPathCodecListEntry  = settingsAccessor.getBasicPath(settingPathKeyCodecs);
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
        }

        try
        {
            settingName = settingsAccessor.getSettingsValidator().getProfileSettingElemenDefinition(settingBasicPathCodecListEntry).getSettingName();
        }
        catch (Exceptions.SettingConsistencyException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            // An empty name keeps getSettingName non-null when the list-entry definition cannot be
            // found.
            settingName = "";
        }
    }

    @Override
    public void onFinishInflate()
    {

        // The view registers as a setting widget before the superclass handles the end of
        // inflation.
        registerSettingWidget(this);

        super.onFinishInflate();

        codecsViewList = (CodecsViewList) UserInterface.findSubViewWithAssertion(this, R.id.SettingsCodecsViewList);
    }



    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.codecs);
    }



    /**
     * Every available codec that is not in use goes below the divider. Example: available {G722,
     * PCMU, PCMA}, in use [PCMA, G722] gives [PCMA, G722] above and [PCMU] below. The order of the
     * unused codecs follows the set's iteration order. A codec in use that is missing from the
     * available set stays in the used list, because remove on an absent element changes nothing.
     */
    private void updateData(List<SipCodecSettings.Codec> codecsInUse, Set<SipCodecSettings.Codec> availableCodecs)
    {
        List<SipCodecSettings.Codec> codecsNotInUse = new LinkedList<SipCodecSettings.Codec>();

        List<SipCodecSettings.Codec> tempArray = new ArrayList<SipCodecSettings.Codec>(availableCodecs);

        for (SipCodecSettings.Codec codec: codecsInUse)
        {
            tempArray.remove(codec);
        }

        for (SipCodecSettings.Codec codec: tempArray)
        {
            codecsNotInUse.add(codec);
        }

        CodecsViewList.DragAndDropAdapter adapter = (CodecsViewList.DragAndDropAdapter) codecsViewList.getAdapter();

        adapter.fillData(codecsInUse, tempArray);
    }


    /**
     * The items above the divider, in their on-screen order, are the enabled codecs in priority
     * order.
     */
    private List<SipCodecSettings.Codec> getCodecsInUseList()
    {
        CodecsViewList.DragAndDropAdapter adapter = (CodecsViewList.DragAndDropAdapter) codecsViewList.getAdapter();

        ManagedLog.i(LOG_TAG, "adapter size" + adapter.getDividerIndex());

        return adapter.getItemsAboveDivider();
    }



    @Override
    public void highlightSettingWidget(IndexedPath settingsIdentifier) {

    }

    @Override
    public void unhighlightSettingWidget(IndexedPath settingsIdentifier) {

    }

    @Override
    public void unhighlightSettingWidget(MixedPath settingsIdentifier) {

    }

    @Override
    public void onSettingWidgetViewOpened() {

    }

    @Override
    public void onSettingWidgetViewClosed() {

    }

    /**
     * Locking and unlocking only toggle the list's enabled state; the stored data is untouched.
     */
    @Override
    public void lockSettingWidget() {
        codecsViewList.setEnabled(false);
    }

    @Override
    public void unlockSettingWidget() {
        codecsViewList.setEnabled(true);
    }

    @Override
    public int getSettingIdentifierCount() {
        return 2;
    }

    /**
     * Index 0 is the count path and 1 is the list-entry base path, matching
     * getSettingIdentifierCount; any other index throws.
     */
    @Override
    public MixedPath getSettingIdentifier(int settingIdentifierIndex) throws IndexOutOfBoundsException
    {
        switch(settingIdentifierIndex)
        {
            case 0:
                return new MixedPath(settingIndexedPathCodecCount);

            case 1:
                return new MixedPath(settingBasicPathCodecListEntry);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Validation messages are never suppressed for this widget.
     */
    @Override
    public boolean skipErrorMessage(IndexedPath settingIdentifier, ValidityCheckFailedException validityCheckFailedException) {
        return false;
    }

    @Override
    public String getSettingName(IndexedPath settingIdentifier)
    {
        return settingName;
    }

    /**
     * The number of entry paths to query depends on a count read up front, either the stored value
     * or the profile default. Example: a count of 3 queues the count path plus entries 0, 1 and 2.
     * If a read or path creation throws, the queries added so far remain in the collection.
     */
    @Override
    public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingValues, boolean useDefaultValues)
    {
        try
        {
            int count;

            if(useDefaultValues == false)
            {
                count = ApplicationBase.getSettingsAccessor().readProfileIntValue(profileUniqueIdentifier, settingIndexedPathCodecCount);
            }
            else
            {
                count = ApplicationBase.getSettingsAccessor().readProfileIntDefaultValue(profileUniqueIdentifier, settingIndexedPathCodecCount);
            }

            profileSettingValues.addOrReplaceProfileSettingQueryForValue(profileUniqueIdentifier, settingIndexedPathCodecCount);

            for (int i = 0; i < count; i++)
            {
                profileSettingValues.addOrReplaceProfileSettingQueryForValue(profileUniqueIdentifier, settingBasicPathCodecListEntry.createIndexedPath(i));
            }
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e, "Invalid path setup");
        }
    }

    /**
     * The count is written first, then each codec's internal identifier at its position, so entry
     * 0 holds the highest-priority codec.
     */
    @Override
    public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {
        List<SipCodecSettings.Codec> codecsInUse = getCodecsInUseList();

        int count = codecsInUse.size();

        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingIndexedPathCodecCount, count);

        for ( int i = 0; i < count; i++)
        {
            try
            {
                profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueIdentifier, settingBasicPathCodecListEntry.createIndexedPath(i), codecsInUse.get(i).getInternalIdentifier());
            }
            catch (SettingPathInconsistencyException e)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid path setup");
                // On a path error the loop stops, and the entries written before it stay in the
                // collection together with the full count.
                break;
            }
        }
    }

    /**
     * Stored identifiers that no longer map to a codec are reported and skipped. Example: a count
     * of 3 where entry 1 is unknown yields two codecs in use. Any settings read failure leaves the
     * adapter as it was.
     */
    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, ProfileSettings.ProfileSettingsValueCollection profileSettingValues)
    {
        try
        {
            List<SipCodecSettings.Codec> codecsInUse = new LinkedList<SipCodecSettings.Codec>();


            int codecsCount = profileSettingValues.getIntValue(profileUniqueIdentifier, settingIndexedPathCodecCount);


            for ( int i = 0; i < codecsCount; i++)
            {
                String internalId = profileSettingValues.getStringValue(profileUniqueIdentifier, settingBasicPathCodecListEntry.createIndexedPath(i));

                try
                {
                    codecsInUse.add(SipCodecSettings.Codec.fromInternalIdentifier(internalId));
                }
                catch (ObjectNotAccessibleException e)
                {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e, "Database stores invalid codec");
                }
            }

            updateData(codecsInUse, SipCodecSettings.getAvailableCodecSet());
        }

        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Only a failed minimum-value check on this view's count path is changed: the shown value is
     * blanked and the message says the list cannot be empty.
     */
    @Override
    public void adjustErrorMessage(SettingWidgetErrorComponents.SettingWidgetErrorDescription errorDescription, ValidityCheckFailedException validityCheckFailedException)
    {
        if (validityCheckFailedException.getValidityCheckThatFailed() instanceof MinimumIntegerValueCheck)
        {
            if (settingIdentifierCodecCount.equals(errorDescription.settingIdentifier))
            {
                {
                    errorDescription.settingValue = "";
                    errorDescription.errorMessage = StringFormatter.getString(R.string.codec_list_cannot_be_empty);
                }
            }
        }
    }
}
