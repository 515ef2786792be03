/*
 * Renders one contact entry, choosing among four alternative layout groups by whether a phone
 * number and phonetic names are to be shown. Each fill first hides and blanks all four groups and
 * resets their first-name padding, then shows and fills exactly one, so a reused view never keeps
 * text from its previous contact. The contact picture loads asynchronously, and the latest load is
 * remembered so that a callback from an earlier contact's load cannot overwrite the picture. The
 * first-name padding default is captured once, on the first fill of any instance, and shared by
 * all entry views.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.agephonelibrary.R;

public class ContactEntryView extends LinearLayout {

	/**
	 * Left padding of the FirstNameGroup view, read on the first fill by any instance; -1 means it
	 * has not been read yet. Because it is static, every entry view restores this same value when
	 * it clears a group.
	 */
	private static int defaultSpacingBetweenFirstAndLastName = -1;

	/**
	 * Picture load started by the latest fill; callbacks of earlier loads are ignored.
	 */
	private PendingOperation<Bitmap> currentPictureLoad;

	public ContactEntryView(Context context) {
		super(context);
	}

	public ContactEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up child views by id, so the layout must already be inflated. Clearing must come
	 * before filling: the four groups are alternatives, and without the clear a group shown for an
	 * earlier contact would stay visible beside the new one.
	 */
	public void fillWithContactData(ContactData contactData) {
		if(defaultSpacingBetweenFirstAndLastName<0) {
			defaultSpacingBetweenFirstAndLastName = findViewById(R.id.FirstNameGroup).getPaddingLeft();
		}

		clearOldData();
		fillNewData(contactData);
	}

	/**
	 * All four groups are hidden every time, because which group the previous fill showed is not
	 * tracked.
	 */
	private void clearOldData() {
		clearOldDataForNoPhoneNumberOrPhoneticNamesGroup();
		clearOldDataForPhoneNumberButNoPhoneticNamesGroup();
		clearOldDataForNoPhoneNumberButPhoneticNamesGroup();
		clearOldDataForPhoneNumberAndPhoneticNamesGroup();
	}

	private void clearOldDataForNoPhoneNumberOrPhoneticNamesGroup() {
		View contactEntryContainer = findViewById(R.id.NoPhoneNumberOrPhoneticNamesGroup);
		contactEntryContainer.setVisibility(GONE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText("");
		// The plain-name groups restore padding on the FirstName text view, while the phonetic
		// groups restore it on FirstNameGroup.
		setDefaultPaddingForFirstNameComponent(contactEntryContainer, R.id.FirstName);
	}

	private void clearOldDataForPhoneNumberButNoPhoneticNamesGroup() {
		View contactEntryContainer = findViewById(R.id.PhoneNumberButNoPhoneticNamesGroup);
		contactEntryContainer.setVisibility(GONE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.PhoneNumber)).setText("");
		setDefaultPaddingForFirstNameComponent(contactEntryContainer, R.id.FirstName);
	}

	private void clearOldDataForNoPhoneNumberButPhoneticNamesGroup() {
		View contactEntryContainer = findViewById(R.id.NoPhoneNumberButPhoneticNamesGroup);
		contactEntryContainer.setVisibility(GONE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.LastNamePhonetic)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstNamePhonetic)).setText("");
		setDefaultPaddingForFirstNameComponent(contactEntryContainer, R.id.FirstNameGroup);
	}

	private void clearOldDataForPhoneNumberAndPhoneticNamesGroup() {
		View contactEntryContainer = findViewById(R.id.PhoneNumberAndPhoneticNamesGroup);
		contactEntryContainer.setVisibility(GONE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.LastNamePhonetic)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.FirstNamePhonetic)).setText("");
		((TextView)contactEntryContainer.findViewById(R.id.PhoneNumber)).setText("");
		setDefaultPaddingForFirstNameComponent(contactEntryContainer, R.id.FirstNameGroup);
	}

	/**
	 * Sets the shared default as left padding and zeroes the other three sides, so any top, right
	 * or bottom padding from the layout is dropped on each clear.
	 */
	private void setDefaultPaddingForFirstNameComponent(View componentContainer, int componentId) {
		componentContainer.findViewById(componentId).setPadding(defaultSpacingBetweenFirstAndLastName, 0, 0, 0);
	}

	private void fillNewData(ContactData contactData) {
		final String firstName = contactData.getFirstName();
		final String lastName = contactData.getLastName();
		final String phoneticFirstName = contactData.getPhoneticFirstName();
		final String phoneticLastName = contactData.getPhoneticLastName();
		// Phonetic names are shown only if the activity-wide switch is on and at least one
		// phonetic part is non-empty (TextUtils.isEmpty also treats null as empty). For example,
		// an empty phonetic first name with a set phonetic last name still selects a phonetic
		// group, and the first-name phonetic field is then left blank.
		final boolean showPhoneticNames = AddressBookViewerActivity.showPhoneticNames && (!TextUtils.isEmpty(phoneticFirstName) || !TextUtils.isEmpty(phoneticLastName));
		// The number likewise needs the activity switch and a non-empty list. Only the first entry
		// is displayed.
		final boolean showPhoneNumber = AddressBookViewerActivity.showPhoneNumber && !contactData.getPhoneNumbers().isEmpty();

		final ImageView contactImage = (ImageView)findViewById(R.id.Picture);
		final PendingOperation<Bitmap> pictureLoad = contactData.loadContactPictureOrDefault();
		// The load is stored before the callback is registered, so the identity check already
		// matches when this load's callback runs.
		currentPictureLoad = pictureLoad;
		pictureLoad
				.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<Bitmap>() {
					@Override
					public void onPendingOperationUpdated(PendingOperation<Bitmap> pendingOperation, Bitmap intermediaryResult) {
						// Intermediate results are treated like final ones. Each partial bitmap is
						// displayed as it arrives, subject to the same staleness check.
						onPendingOperationFinished(pendingOperation, intermediaryResult);
					}

					@Override
					public void onPendingOperationFinished(PendingOperation<Bitmap> pendingOperation, Bitmap finalResult) {
						// A newer fill has replaced currentPictureLoad, so this result belongs to
						// a previous contact and must not overwrite the current picture.
						if(currentPictureLoad != pictureLoad) {
							return;
						}
						contactImage.setImageBitmap(finalResult);
					}
				});
		

		// The two flags select exactly one of four groups: number with phonetic names, number
		// only, phonetic names only, or neither.
		if(showPhoneNumber) {
			final String primaryPhoneNumber = contactData.getPhoneNumbers().get(0);
			if(showPhoneticNames) {
				fillNewDataForPhoneNumberAndPhoneticNamesGroup(contactData, firstName, lastName, primaryPhoneNumber);
			} else {
				fillNewDataForPhoneNumberButNoPhoneticNamesGroup(firstName, lastName, primaryPhoneNumber);
			}
		} else {
			if(showPhoneticNames) {
				fillNewDataForNoPhoneNumberButPhoneticNamesGroup(contactData, firstName, lastName);
			} else {
				fillNewDataForNoPhoneNumberOrPhoneticNamesGroup(firstName, lastName);
			}
		}
	}

	private void fillNewDataForNoPhoneNumberOrPhoneticNamesGroup(String firstNameToUse, String lastNameToUse) {
		View contactEntryContainer = findViewById(R.id.NoPhoneNumberOrPhoneticNamesGroup);
		contactEntryContainer.setVisibility(VISIBLE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText(lastNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText(firstNameToUse);
	}

	private void fillNewDataForPhoneNumberButNoPhoneticNamesGroup(String firstNameToUse, String lastNameToUse, String phoneNumberToUse) {
		View contactEntryContainer = findViewById(R.id.PhoneNumberButNoPhoneticNamesGroup);
		contactEntryContainer.setVisibility(VISIBLE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText(lastNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText(firstNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.PhoneNumber)).setText(phoneNumberToUse);
	}

	/**
	 * Phonetic values are read again from contactData rather than passed in. Either one may be
	 * empty, which leaves that field blank.
	 */
	private void fillNewDataForNoPhoneNumberButPhoneticNamesGroup(ContactData contactData, String firstNameToUse, String lastNameToUse) {
		View contactEntryContainer = findViewById(R.id.NoPhoneNumberButPhoneticNamesGroup);
		contactEntryContainer.setVisibility(VISIBLE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText(lastNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.LastNamePhonetic)).setText(contactData.getPhoneticLastName());
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText(firstNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.FirstNamePhonetic)).setText(contactData.getPhoneticFirstName());
	}

	private void fillNewDataForPhoneNumberAndPhoneticNamesGroup(ContactData contactData, String firstNameToUse, String lastNameToUse, String phoneNumberToUse) {
		View contactEntryContainer = findViewById(R.id.PhoneNumberAndPhoneticNamesGroup);
		contactEntryContainer.setVisibility(VISIBLE);
		((TextView)contactEntryContainer.findViewById(R.id.LastName)).setText(lastNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.LastNamePhonetic)).setText(contactData.getPhoneticLastName());
		((TextView)contactEntryContainer.findViewById(R.id.FirstName)).setText(firstNameToUse);
		((TextView)contactEntryContainer.findViewById(R.id.FirstNamePhonetic)).setText(contactData.getPhoneticFirstName());
		((TextView)contactEntryContainer.findViewById(R.id.PhoneNumber)).setText(phoneNumberToUse);
	}

	private void removePaddingForFirstNameComponent(View componentContainer, int componentId) {
		componentContainer.findViewById(componentId).setPadding(0, 0, 0, 0);
	}
}
