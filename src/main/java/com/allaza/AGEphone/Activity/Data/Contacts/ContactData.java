/*
 * Models a contact as a serializable value object and handles loading it asynchronously. Builder
 * and the constructors fill the fields, replace null name-like strings with "" and derive a short
 * name for log output. PendingContactData wraps a lookup by unique identifier or by phone number
 * through ContactAccessor, moving from CREATED to LOADING to FINISHED_LOADING and passing the
 * result to callbacks registered before completion. Picture loading is cached per instance:
 * loadContactPictureOrDefault builds on loadContactPictureOrNull and falls back to the default
 * bitmap. Custom serialization writes the non-serializable picture Uri as a string and restores it
 * on read.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.VibrationTimer;
import com.allaza.agephonelibrary.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ContactData implements Serializable {

    //==========================================================================
    // region - classes
    //==========================================================================

    public static class ContactUniqueIdentifier implements Serializable {
        /**
         * An empty string marks an identifier as invalid.
         */
        private String internalIdentifier = "";

        /**
         * Used for the ContactData field default, which gives a new contact an invalid identifier.
         */
        private ContactUniqueIdentifier() {
        }

        public ContactUniqueIdentifier(String platformSpecificIdentifier) {
            this.internalIdentifier = platformSpecificIdentifier;
        }

        /**
         * Keeps the Uri's string form; toUri parses it back.
         */
        public ContactUniqueIdentifier(Uri uri) {
            this.internalIdentifier = uri.toString();
        }

        @Override
        public String toString() {
            return this.internalIdentifier;
        }

        public Uri toUri() {
            return Uri.parse(this.internalIdentifier);
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so a null passed to the String
         * constructor also counts as invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(this.internalIdentifier);
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ContactUniqueIdentifier)) {
                return false;
            }

            // Objects.equals lets two identifiers with null strings compare equal instead of
            // throwing.
            return Objects.equals(this.internalIdentifier, ((ContactUniqueIdentifier) obj).internalIdentifier);
        }
    }

    /**
     * Setters turn null strings into "" and a null address or vibrate mode into its default. The
     * unique identifier, picture Uri and ringtone Uri are passed through unchanged and may stay
     * null.
     */
    public static class Builder {

        /**
         * Stays null unless set, unlike the invalid-identifier default of ContactData's own field.
         */
        private ContactUniqueIdentifier uniqueContactIdentifier = null;
        private String firstName = "";
        private String lastName = "";
        private List<String> phoneNumbers = new LinkedList<>();
        private String phoneticFirstName = "";
        private String phoneticLastName = "";
        private String jobTitle = "";
        private String organization = "";
        private String department = "";
        private String groupName = "";

        private PostalAddress postalAddress = new PostalAddress();
        private List<String> emailAddresses = new LinkedList<>();

        private Uri pictureUri = null;
        private String ringtoneUri = null;
        private VibrationTimer.VibrateMode vibrateMode = VibrationTimer.VibrateMode.DEFAULT_VALUE;
        private boolean isFavorite = false;
        /**
         * Defaults to false; generateDisplayName returns "" for a contact built without
         * setIsValid(true).
         */
        private boolean isValid = false;

        public void setUniqueContactIdentifier(ContactUniqueIdentifier uniqueIdentifier) {
            this.uniqueContactIdentifier = uniqueIdentifier;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName != null ? firstName : "";
        }

        public void setLastName(String lastName) {
            this.lastName = lastName != null ? lastName : "";
        }

        /**
         * The provided display name is assigned to the {@link #firstName}, the last name is cleared.
         */
        public void setDisplayName(String displayName) {
            this.firstName = displayName != null ? displayName : "";
            this.lastName = "";
        }

        public void setPhoneticFirstName(String phoneticFirstName) {
            this.phoneticFirstName = phoneticFirstName != null ? phoneticFirstName : "";
        }

        public void setPhoneticLastName(String phoneticLastName) {
            this.phoneticLastName = phoneticLastName != null ? phoneticLastName : "";
        }

        public void setJobTitle(String jobTitle) {
            this.jobTitle = jobTitle != null ? jobTitle : "";
        }

        public void setOrganization(String organization) {
            this.organization = organization != null ? organization : "";
        }

        public void setDepartment(String department) {
            this.department = department != null ? department : "";
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName != null ? groupName : "";
        }

        public void setPostalAddress(PostalAddress postalAddress) {
            this.postalAddress = postalAddress != null ? postalAddress : new PostalAddress();
        }

        public void addPhoneNumber(String phoneNumber) {
            this.addPhoneNumber(phoneNumber, true);
        }

        /**
         * With clearMinuses, "030-123-45 " becomes "03012345". Null input and values that are
         * empty after cleaning are dropped. Without clearMinuses nothing is trimmed, so " " is
         * kept as is. Duplicates are kept.
         */
        public void addPhoneNumber(String phoneNumber, boolean clearMinuses) {
            if (phoneNumber != null) {
                if (clearMinuses) {
                    phoneNumber = phoneNumber.replaceAll("-", "").trim();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    this.phoneNumbers.add(phoneNumber);
                }
            }
        }

        /**
         * Trims the address and drops it if nothing is left; null is ignored and duplicates are
         * kept.
         */
        public void addEmailAddress(String emailAddress) {
            if (emailAddress != null) {
                emailAddress = emailAddress.trim();
                if (!TextUtils.isEmpty(emailAddress)) {
                    this.emailAddresses.add(emailAddress);
                }
            }
        }

        public void setPictureUri(Uri pictureUri) {
            this.pictureUri = pictureUri;
        }

        public void setRingtoneUri(String ringtoneUri) {
            this.ringtoneUri = ringtoneUri;
        }

        public void setVibrateMode(VibrationTimer.VibrateMode vibrateMode) {
            this.vibrateMode = vibrateMode != null ? vibrateMode : VibrationTimer.VibrateMode.DEFAULT_VALUE;
        }

        public void setIsFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
        }

        public void setIsValid(boolean isValid) {
            this.isValid = isValid;
        }

        /**
         * The builder's lists and address are handed over by reference, so adding numbers or
         * addresses to the builder after build() also changes the built contact.
         */
        public ContactData build() {
            return new ContactData(this);
        }
    }

    public static class PostalAddress implements Serializable {
        private String street = "";
        private String streetSuffix = "";
        private String city = "";
        private String state = "";
        private String zipCode = "";
        private String country = "";

        public PostalAddress() {
        }

        /**
         * Each field is assigned and then checked; a null argument throws NullPointerException
         * with a message naming that field, so the constructor never completes with a null field.
         */
        public PostalAddress(String street, String streetSuffix, String city, String state, String zipCode, String country) {
            this.street = street;
            Objects.requireNonNull(street, "street is null");
            this.streetSuffix = streetSuffix;
            Objects.requireNonNull(streetSuffix, "streetSuffix is null");
            this.city = city;
            Objects.requireNonNull(city, "city is null");
            this.state = state;
            Objects.requireNonNull(state, "state is null");
            this.zipCode = zipCode;
            Objects.requireNonNull(zipCode, "zipCode is null");
            this.country = country;
            Objects.requireNonNull(country, "country is null");
        }

        public String getStreet() {
            return this.street;
        }

        public String getStreetSuffix() {
            return this.streetSuffix;
        }

        public String getCity() {
            return this.city;
        }

        private String getState() {
            return this.state;
        }

        public String getZipCode() {
            return this.zipCode;
        }

        public String getCountry() {
            return this.country;
        }

    }

    /**
     * Starts in LOADING and CUSTOM mode with an empty contact. startLoadingContactData does
     * nothing in LOADING, so in the shown code a call to onPendingOperationFinished is the only
     * way to finish it.
     */
    public static class ManualPendingContactData extends PendingContactData {
        public ManualPendingContactData() {
            super(PendingContactData.Status.LOADING, new ContactData());
        }
    }

    /**
     * Pending {@link ContactData} that is resolved by a lookup either by unique identifier or by phone number.
     */
    public static class PendingContactData extends PendingOperation<ContactData> implements PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult> {

        /**
         * Interface definition for a callback that is called, after a contact lookup has finished.
         */
        public interface PendingContactLookupCallback {
            /**
             * lookupSucceeded is false when the identifier was invalid or the lookup result
             * reported failure; contactData is the current or looked-up value.
             */
            void onPendingContactLookupResult(boolean lookupSucceeded, ContactData contactData);
        }

        /**
         * In the shown code the status only moves forward: startLoadingContactData moves CREATED
         * to LOADING, and onPendingOperationFinished or a constructor sets FINISHED_LOADING.
         */
        protected enum Status {
            CREATED,
            LOADING,
            FINISHED_LOADING
        }

        /**
         * Selects which ContactAccessor lookup startLoadingContactData runs; EMPTY and CUSTOM
         * start none.
         */
        protected enum Mode {
            EMPTY,
            CUSTOM,
            SPECIFIC_CONTACT_LOOKUP_BY_ID,
            SPECIFIC_CONTACT_LOOKUP_BY_PHONE_NUMBER
        }

        /**
         * Holds callbacks registered before completion; the list is emptied after they are
         * notified in onPendingOperationFinished.
         */
        private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingContactLookupCallback> callbacks = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();

        private Status status = Status.CREATED;
        private Mode mode;
        /**
         * Starts true and is replayed to callbacks added after completion.
         */
        private boolean noErrorsDuringLookup = true;

        private String phoneNumberOrNull = null;

        /**
         * An empty contact that is finished at once and reports a successful lookup to later
         * callbacks.
         */
        public PendingContactData() {
            super(new ContactData());
            this.mode = Mode.EMPTY;
            this.status = Status.FINISHED_LOADING;
        }

        /**
         * Wraps the result of an already finished lookup.
         */
        public PendingContactData(ContactData initialContactData) {
            super(initialContactData);
            this.mode = Mode.SPECIFIC_CONTACT_LOOKUP_BY_ID;
            this.status = Status.FINISHED_LOADING;
            // Hands the given data to the base operation's finish handling right away, since no
            // lookup will follow.
            super.onOperationFinished(initialContactData);
        }

        /**
         * Looks up the contact by phone number; the lookup is only started right away if
         * {@code startLoadingOperation} is <code>true</code>.
         */
        public PendingContactData(String phoneNumber, boolean startLoadingOperation, PendingContactLookupCallback callbackOrNull) {
            // When startLoadingOperation is false the status stays CREATED, so
            // startLoadingContactDataIfNotYetStarted can start the lookup later.
            super(new ContactData());

            this.mode = Mode.SPECIFIC_CONTACT_LOOKUP_BY_PHONE_NUMBER;
            phoneNumberOrNull = phoneNumber;

            // Registered before starting so it is already in the list when the result arrives.
            if (callbackOrNull != null) {
                callbacks.add(callbackOrNull);
            }

            if (startLoadingOperation) {
                startLoadingContactData();
            }
        }

        public PendingContactData(String phoneNumber) {
            this(phoneNumber, true, null);
        }

        /**
         * Looks up the contact by phone number and starts the lookup right away.
         */
        public PendingContactData(String phoneNumber, PendingContactLookupCallback callbackOrNull) {
            this(phoneNumber, true, callbackOrNull);
        }

        /**
         * Looks up the contact by unique identifier; the lookup is only started right away if
         * {@code startLoadingOperation} is <code>true</code>. An invalid identifier finishes immediately
         * and reports a failed lookup to {@code callbackOrNull}.
         */
        public PendingContactData(ContactUniqueIdentifier uniqueIdentifier, boolean startLoadingOperation, PendingContactLookupCallback callbackOrNull) {
            // Seeds a placeholder contact that carries only the identifier, because
            // startLoadingContactData reads the identifier back through getCurrentValue().
            // uniqueIdentifier must not be null, since isValid is called on it.
            super(new ContactData(
                uniqueIdentifier,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                new LinkedList<String>(),
                new ContactData.PostalAddress(),
                new LinkedList<String>(),
                null,
                null,
                VibrationTimer.VibrateMode.DEFAULT_VALUE,
                false,
                false)
            );


            if (uniqueIdentifier.isValid()) {
                this.mode = Mode.SPECIFIC_CONTACT_LOOKUP_BY_ID;

                if (callbackOrNull != null) {
                    callbacks.add(callbackOrNull);
                }

                if (startLoadingOperation) {
                    startLoadingContactData();
                }
            } else {
                // An invalid identifier finishes with a failure flag and no lookup. The callback
                // runs synchronously on the calling thread, before the constructor returns.
                this.mode = Mode.EMPTY;
                this.status = Status.FINISHED_LOADING;
                this.noErrorsDuringLookup = false;
                if (callbackOrNull != null) {
                    callbackOrNull.onPendingContactLookupResult(false, getCurrentValue());
                }
            }
        }

        public PendingContactData(ContactUniqueIdentifier uniqueIdentifier) {
            this(uniqueIdentifier, true, null);
        }

        /**
         * Looks up the contact by unique identifier and starts the lookup right away.
         */
        public PendingContactData(ContactUniqueIdentifier uniqueIdentifier, PendingContactLookupCallback callbackOrNull) {
            this(uniqueIdentifier, true, callbackOrNull);
        }

        /**
         * CUSTOM mode never starts a lookup; the caller chooses the initial status and contact.
         */
        protected PendingContactData(Status status, ContactData contactData) {
            super(contactData);
            this.mode = Mode.CUSTOM;
            this.status = status;
        }


        /**
         * Convenience method similar to {@link #addCallback(PendingContactLookupCallback, boolean)} with <code>true</code> given as last parameter.
         */
        public boolean addCallback(final PendingContactLookupCallback callback) {
            return addCallback(callback, true);
        }

        /**
         * Adds a callback that is triggered after the lookup for {@link ContactData} has finished.
         * If the lookup has already finished, the callback is invoked right away, or posted to the main
         * {@link Looper} when on the main thread and {@code runCallbackAsynchronousIfResultIsAvailable} is <code>true</code>.
         *
         * @return <code>true</code> if the callback was queued because the lookup has not finished yet, otherwise <code>false</code>
         */
        public boolean addCallback(final PendingContactLookupCallback callback, boolean runCallbackAsynchronousIfResultIsAvailable) {

            // A null callback is ignored and reported as not queued.
            if (callback == null) {
                return false;
            }

            // Before completion the callback is queued, and the result of the list's add is
            // returned.
            if (status != Status.FINISHED_LOADING) {
                return callbacks.add(callback);
            } else {
                // When called on the main thread, posting defers the callback until the current
                // main-thread task ends, so it never runs inside the caller's own code. Off the
                // main thread it runs synchronously on the calling thread.
                if (ApplicationBase.isOnMainThread() && runCallbackAsynchronousIfResultIsAvailable) {
                    // asynchronous invocation
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPendingContactLookupResult(noErrorsDuringLookup, getCurrentValue());
                        }
                    });
                } else {
                    callback.onPendingContactLookupResult(noErrorsDuringLookup, getCurrentValue());
                }
            }
            // Finished case: returns false even though the callback has run or is already posted.
            return false;
        }

        public void startLoadingContactDataIfNotYetStarted() {
            if(!hasStartedLoading()) {
                startLoadingContactData();
            }
        }

        /**
         * Starts the lookup for the current mode, or notifies the registered callbacks again
         * on the main thread if the lookup has already finished.
         */
        public void startLoadingContactData() {
            // LOADING matches no case, so repeated calls while a lookup runs never start a second
            // one.
            switch (status) {
                case CREATED:
                    status = Status.LOADING;

                    // EMPTY and CUSTOM match no case here, so a CREATED object in those modes
                    // moves to LOADING without a lookup ever being started.
                    switch (mode) {
                        case SPECIFIC_CONTACT_LOOKUP_BY_ID:
                            // This object is itself the finished callback, so the result arrives
                            // on the main thread through onPendingOperationFinished.
                            ContactAccessor.specificContactLookupByIdOrDefault(getCurrentValue().getUniqueContactIdentifier())
                                .addCallbackTriggeredOnMainThread(this);
                            break;
                        case SPECIFIC_CONTACT_LOOKUP_BY_PHONE_NUMBER:
                            ContactAccessor.specificContactLookupByPhoneNumberOrDefault(phoneNumberOrNull)
                                .addCallbackTriggeredOnMainThread(this);
                            break;
                    }
                    break;

                case FINISHED_LOADING:
                    // Only callbacks still in the list are notified; onPendingOperationFinished
                    // empties it, and addCallback stops queuing once finished, so this often
                    // notifies none.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (PendingContactLookupCallback callback : callbacks) {
                                callback.onPendingContactLookupResult(noErrorsDuringLookup, getCurrentValue());
                            }
                        }
                    });

                    break;
            }
        }

        @Override
        public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> sender, ContactAccessor.SpecificContactLookupResult result) {

            // Status and flag are set before notifying, so a callback that calls addCallback or
            // hasFinishedLoading sees the finished state instead of being queued into a list that
            // is about to be cleared.
            this.status = Status.FINISHED_LOADING;
            this.noErrorsDuringLookup = result.lookupSucceeded;
            super.onOperationFinished(result.contactData);

            for (PendingContactLookupCallback callback : callbacks) {
                callback.onPendingContactLookupResult(result.lookupSucceeded, result.contactData);
            }

            // Clearing prevents a second notification from startLoadingContactData and drops
            // references to the callbacks.
            callbacks.clear();
        }

        public boolean hasFinishedLoading() {
            return status == Status.FINISHED_LOADING;
        }

        /**
         * True for both LOADING and FINISHED_LOADING, including objects that were created already
         * finished.
         */
        public boolean hasStartedLoading() {
            return status != Status.CREATED;
        }
    }

    //endregion

    //==========================================================================
    // region - variables
    //==========================================================================

    private static final String LOG_TAG = "ContactData";

    /**
     * Defaults to an invalid, empty identifier; the Builder and the long constructor can replace
     * it with null.
     */
    private ContactUniqueIdentifier uniqueContactIdentifier = new ContactUniqueIdentifier();
    private String firstName = "";
    private String lastName = "";
    private List<String> phoneNumbers = new LinkedList<>();
    private String phoneticFirstName = "";
    private String phoneticLastName = "";
    private String jobTitle = "";
    private String organization = "";
    private String department = "";
    private String groupName = "";

    private PostalAddress postalAddress = new PostalAddress();
    private List<String> emailAddresses = new LinkedList<>();

    /**
     * {@link Uri} is not serializable, it is stored as {@link String} instead.
     */
    private transient Uri pictureUri = null;
    /**
     * The constructors copy this field without a null check, so it may be null despite the ""
     * default.
     */
    private String ringtoneUri = "";
    private VibrationTimer.VibrateMode vibrateMode = VibrationTimer.VibrateMode.DEFAULT_VALUE;
    private boolean isFavorite = false;
    private boolean isValid = false;

    /**
     * Computed only by the two field-filling constructors; the no-argument constructor leaves it
     * "", and later changes to the name fields do not update it.
     */
    private String fullNameForLogOutput = "";

    /**
     * Per-instance caches of the picture operations; being transient, a deserialized contact
     * starts new lookups on first request.
     */
    private transient PendingOperation<ContactAccessor.PictureLookupResult> loadContactPictureOperationOrNull = null;
    private transient PendingOperation<Bitmap> loadContactPictureOrDefaultOperationOrNull = null;

    //endregion

    //==========================================================================
    // region - constructors
    //==========================================================================

    public ContactData() {

    }

    /**
     * Copies the builder's fields, then replaces null names with "" before building the log name.
     * That order matters: with firstName null and lastName "Doe", the log name becomes "Doe"
     * instead of "null Doe".
     */
    protected ContactData(Builder builder) {
        this.uniqueContactIdentifier = builder.uniqueContactIdentifier;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.phoneticFirstName = builder.phoneticFirstName;
        this.phoneticLastName = builder.phoneticLastName;
        this.jobTitle = builder.jobTitle;
        this.organization = builder.organization;
        this.department = builder.department;
        this.groupName = builder.groupName;

        this.phoneNumbers = builder.phoneNumbers;

        this.postalAddress = builder.postalAddress;

        this.emailAddresses = builder.emailAddresses;

        this.pictureUri = builder.pictureUri;
        this.ringtoneUri = builder.ringtoneUri;

        this.isFavorite = builder.isFavorite;
        this.vibrateMode = builder.vibrateMode;
        this.isFavorite = builder.isFavorite;
        this.isValid = builder.isValid;

        checkForNullValues();
        generateFullNameForLogOutput();
    }

    /**
     * Convenience constructor, to simply copy all arguments passed into constructor directly to object variables.
     */
    public ContactData(ContactUniqueIdentifier uniqueIdentifier,
                       String firstName,
                       String lastName,
                       String phoneticFirstName,
                       String phoneticLastName,
                       String jobTitle,
                       String organization,
                       String department,
                       String groupName,
                       List<String> phoneNumbers,
                       PostalAddress postalAddress,
                       List<String> emailAddresses,
                       Uri pictureUri,
                       String ringtoneUri,
                       VibrationTimer.VibrateMode vibrateMode,
                       boolean isFavorite,
                       boolean isValid) {
        // Stores all arguments as given. Only the eight name and organization strings are
        // normalized afterwards; lists, address, identifier and Uris may stay null.
        this.uniqueContactIdentifier = uniqueIdentifier;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneticFirstName = phoneticFirstName;
        this.phoneticLastName = phoneticLastName;
        this.jobTitle = jobTitle;
        this.organization = organization;
        this.department = department;
        this.groupName = groupName;

        this.phoneNumbers = phoneNumbers;

        this.postalAddress = postalAddress;

        this.emailAddresses = emailAddresses;

        this.pictureUri = pictureUri;
        this.ringtoneUri = ringtoneUri;

        this.isFavorite = isFavorite;
        this.vibrateMode = vibrateMode;
        this.isFavorite = isFavorite;
        this.isValid = isValid;

        checkForNullValues();
        generateFullNameForLogOutput();
    }

    // endregion

    //==========================================================================
    // region - private methods
    //==========================================================================

    private void checkForNullValues() {
        // Covers only the eight string fields; ringtoneUri, the lists, the address and the
        // identifier are left as they are.
        this.firstName = this.checkForNullValue(this.firstName);
        this.lastName = this.checkForNullValue(this.lastName);
        this.phoneticFirstName = this.checkForNullValue(this.phoneticFirstName);
        this.phoneticLastName = this.checkForNullValue(this.phoneticLastName);
        this.jobTitle = this.checkForNullValue(this.jobTitle);
        this.organization = this.checkForNullValue(this.organization);
        this.department = this.checkForNullValue(this.department);
        this.groupName = this.checkForNullValue(this.groupName);
    }

    private String checkForNullValue(String value) {
        if (value == null) {
            // A null here is reported to ErrorManager as a bug, then replaced with "" so callers
            // never get a null string.
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Null value encountered where inappropriate!");
            value = "";
        }

        return value;
    }

    private void generateFullNameForLogOutput() {
        // trim removes the separating space when one part is empty: "Anna" and "" give "Anna", and
        // two empty parts give "".
        this.fullNameForLogOutput = (this.firstName + " " + this.lastName).trim();
    }

    // endregion

    //==========================================================================
    // region - public methods
    //==========================================================================

    public ContactUniqueIdentifier getUniqueContactIdentifier() {
        return uniqueContactIdentifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneticFirstName() {
        return phoneticFirstName;
    }

    public String getPhoneticLastName() {
        return phoneticLastName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getOrganization() {
        return organization;
    }

    public String getDepartment() {
        return department;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public String getGroupName() {
        return groupName;
    }

    public PostalAddress getPostalAddress() {
        return postalAddress;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public VibrationTimer.VibrateMode getVibrateMode() {
        return vibrateMode;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getFullNameForLogOutput() {
        return this.fullNameForLogOutput;
    }

    public String generateDisplayName() {
        // Invalid contacts always give "", whatever names they hold. Otherwise the resource format
        // receives firstName and lastName in that order, and the result is trimmed of surrounding
        // whitespace.
        if (isValid) {
            return String.format(StringFormatter.getString(R.string.display_name_format_string), firstName, lastName).trim();
        }
        return "";
    }

    public Bitmap getDefaultContactPicture() {
        return UserInterface.getDefaultContactBitmap(true);
    }

    /**
     * The first call decides the outcome and later calls return the same cached operation. With no
     * picture Uri, an already finished failed result carrying CrmInvalidParameterError is cached.
     */
    public PendingOperation<ContactAccessor.PictureLookupResult> loadContactPictureOrNull() {

        if (loadContactPictureOperationOrNull != null) {
            return loadContactPictureOperationOrNull;
        }

        if (pictureUri == null) {
            return loadContactPictureOperationOrNull = new PendingOperation.FinishedOperation<>(ContactAccessor.PictureLookupResult.failed(null, new CrmErrors.CrmInvalidParameterError("Invalid contact picture uri is in use")));
        }

        return loadContactPictureOperationOrNull = triggerContactPictureLookup();
    }

    /**
     * Separate protected step so a subclass can supply its own picture lookup; it is called at
     * most once per instance through loadContactPictureOrNull.
     */
    protected PendingOperation<ContactAccessor.PictureLookupResult> triggerContactPictureLookup() {
        return ContactAccessor.contactPictureLookup(this);
    }

    public PendingOperation<Bitmap> loadContactPictureOrDefault() {
        if (loadContactPictureOrDefaultOperationOrNull != null) {
            return loadContactPictureOrDefaultOperationOrNull;
        }

        // always fall back to the default contact picture
        final Bitmap defaultPicture = getDefaultContactPicture();

        // The builder is seeded with the default bitmap as its initial value.
        final PendingOperation.Builder<Bitmap> pendingOperationBuilder = new PendingOperation.Builder<>(defaultPicture);

        // resolve with the loaded picture, or the default one if none was found
        this.loadContactPictureOrNull().addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.PictureLookupResult>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<ContactAccessor.PictureLookupResult> sender, ContactAccessor.PictureLookupResult pictureLookupResult) {
                // A failed lookup, including the missing-Uri case, leaves bitmapOrNull null and
                // resolves with the default picture.
                Bitmap pictureResult = pictureLookupResult.bitmapOrNull != null ? pictureLookupResult.bitmapOrNull : defaultPicture;
                pendingOperationBuilder.handleOperationFinished(pictureResult);
            }
        });

        // Cached, so repeated calls share one operation and one underlying picture lookup.
        return loadContactPictureOrDefaultOperationOrNull = pendingOperationBuilder.build();
    }

    @Override
    public String toString() {
        // super.hashCode() gives the identity hash, so distinct instances with equal fields still
        // print differently; lists and other details are left out.
        String debugDescription = "ContactData@" + super.hashCode() + "(";
        debugDescription = debugDescription + "valid: " + this.isValid;
        debugDescription = debugDescription + ", id: " + this.uniqueContactIdentifier;
        debugDescription = debugDescription + ", firstName: " + this.firstName;
        debugDescription = debugDescription + ", lastName: " + this.lastName;
        debugDescription = debugDescription + ")";

        return debugDescription;
    }

    // endregion

    //==========================================================================
    // region - serialization
    //==========================================================================

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the non-transient fields first and then the picture Uri as a string or null;
        // readObject must read them back in the same order.
        out.defaultWriteObject();
        out.writeObject(pictureUri != null ? pictureUri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Read right after the default fields to match the write order; a null string leaves
        // pictureUri null, and the transient picture caches start as null.
        String pictureUriStringOrNull = (String) in.readObject();
        if (pictureUriStringOrNull != null) {
            this.pictureUri = Uri.parse(pictureUriStringOrNull);
        }
    }

    // endregion


}
