/*
 * Linear layout showing a contact's first and last name, each with an optional phonetic reading.
 * The four text views are resolved once inflation finishes. updateName copies the names from a
 * ContactData. It hides each phonetic line whose value is empty.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.agephonelibrary.R;

/**
 * View showing a contact's first and last name together with their phonetic readings.
 */
public class ContactNameIndicationView extends LinearLayout {
    private static final String LOG_TAG = "ContactNameIndicationView";

    private TextView firstName;
    private TextView firstNamePhonetic;
    private TextView lastName;
    private TextView lastNamePhonetic;

    public ContactNameIndicationView(Context context) {
        super(context);
    }

    public ContactNameIndicationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactNameIndicationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        // Lookups are skipped in the layout editor preview. The fields stay null there, so
        // updateName works only at runtime.
        if(!isInEditMode()) {
            firstName = UserInterface.findSubViewWithAssertion(this, R.id.FirstName);
            firstNamePhonetic = UserInterface.findSubViewWithAssertion(this, R.id.FirstNamePhonetic);
            lastName = UserInterface.findSubViewWithAssertion(this, R.id.LastName);
            lastNamePhonetic = UserInterface.findSubViewWithAssertion(this, R.id.LastNamePhonetic);
        }
    }

    /**
     * Must run after onFinishInflate has resolved the views. The names are set even when empty;
     * only the phonetic lines are hidden. A hidden phonetic line keeps its previous text.
     */
    public void updateName(ContactData contactData){
        firstName.setText(contactData.getFirstName());
        lastName.setText(contactData.getLastName());

        if (TextUtils.isEmpty(contactData.getPhoneticFirstName())) {
            firstNamePhonetic.setVisibility(View.GONE);
        } else {
            firstNamePhonetic.setText(contactData.getPhoneticFirstName());
            firstNamePhonetic.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(contactData.getPhoneticLastName())) {
            lastNamePhonetic.setVisibility(View.GONE);
        } else {
            lastNamePhonetic.setText(contactData.getPhoneticLastName());
            lastNamePhonetic.setVisibility(View.VISIBLE);
        }
    }
}
