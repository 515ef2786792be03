/*
 * Shows the details of one contact. The contact's unique id comes from saved instance state first
 * and the intent extra otherwise. A pending load of that contact is started, and its callbacks run
 * on the main thread. Each callback first adjusts the activity's own views, then forwards to
 * ContactIndication, which fills the picture and the detail groups. A view flipper shows its first
 * child until the load finishes, then the second. On the first finish, the action bar title is
 * replaced with a custom name view. The id is saved with the instance state, so a recreated
 * activity, such as after a theme switch, reloads the same contact. Two TextView subclasses exist
 * only to pick default style attributes.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.ContactPictureImageView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.agephonelibrary.R;

/**
 * An activity that displays the details of the contact passed in the intent.
 *
 * Supported intent extras:
 * - "contactUniqueId": The unique contact identifier of the contact
 */
public class ContactDetailsViewerActivity extends BaseActivity implements PendingOperation.PendingOperationUpdatedOrFinishedCallback<ContactData> {
    private static final String LOG_TAG = "ContactDetailsViewerActivity";

    private ViewFlipper loadingViewFlipper;

    /**
     * Stays null when onCreate finds no contact id; the same holds for contactIndication.
     */
    private ContactData.PendingContactData pendingContactData = null;

    private ContactIndication contactIndication = null;
    private ContactNameIndicationView actionBarNameIndication;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.view_agephonecrm_contact_details);

        loadingViewFlipper = (ViewFlipper) super.findViewById(R.id.ViewFlipper);
        loadingViewFlipper.setInAnimation(this, R.anim.fade_in);
        loadingViewFlipper.setOutAnimation(this, R.anim.fade_out);
        // Child 0 is shown while the contact loads; onPendingOperationFinished switches to child
        // 1.
        loadingViewFlipper.setDisplayedChild(0);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Contact Details");
        }

        Intent intent = getIntent();
        ContactData.ContactUniqueIdentifier contactUniqueIdentifier = null;

        // Saved state takes precedence over the intent extra, so after recreation the id stored by
        // onSaveInstanceState wins.
        if(savedInstanceState != null ){
            String contactUniqueIdAsString = savedInstanceState.getString("contactUniqueId");
            contactUniqueIdentifier = contactUniqueIdAsString != null ? new ContactData.ContactUniqueIdentifier(contactUniqueIdAsString) : null;
        }


        if(contactUniqueIdentifier == null && intent != null) {
            String contactUniqueIdAsString = intent.getStringExtra("contactUniqueId");
            contactUniqueIdentifier = contactUniqueIdAsString != null ? new ContactData.ContactUniqueIdentifier(contactUniqueIdAsString) : null;
        }

        if(contactUniqueIdentifier == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No contact was given, will close activity...");
            finish();
        }
        else {
            // Created after setContentView because its constructor looks up views in the inflated
            // layout. It is also created before the callback is registered, since every callback
            // forwards to it.
            contactIndication = new ContactIndication();

            pendingContactData = new ContactData.PendingContactData(contactUniqueIdentifier);
            // Callbacks arrive on the main thread, so the handlers below can touch views directly.
            pendingContactData.addCallbackTriggeredOnMainThread(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under the same key that onCreate reads back.
        savedInstanceState.putString("contactUniqueId", pendingContactData.getCurrentValue().getUniqueContactIdentifier().toString());
    }

    @Override
    public void onPendingOperationUpdated(PendingOperation<ContactData> pendingOperation, ContactData intermediaryResult) {
        contactIndication.onPendingOperationUpdated(pendingOperation, intermediaryResult);
    }

    @Override
    public void onPendingOperationFinished(PendingOperation<ContactData> pendingOperation, ContactData result){
        ActionBar actionBar = getSupportActionBar();
        // The custom-view check makes the name view inflate only on the first finish; later
        // finishes reuse actionBarNameIndication.
        if(actionBar != null && actionBar.getCustomView() == null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflator.inflate(R.layout.view_agephonecrm_phonetic_name_indication, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, params);

            // ContactIndication.onPendingOperationFinished writes the contact's name into this
            // view.
            actionBarNameIndication = UserInterface.findSubViewWithAssertion(view, R.id.NameView);
        }

        loadingViewFlipper.setDisplayedChild(1);

        // Forwarded after the action bar setup, so the name view exists when ContactIndication
        // fills it.
        contactIndication.onPendingOperationFinished(pendingOperation, result);
    }

    /**
     * Binds one ContactData to fixed views that are resolved once, then collapses each group whose
     * value is empty.
     */
    public class ContactIndication implements PendingOperation.PendingOperationUpdatedOrFinishedCallback<ContactData> {
        private ContactPictureImageView picture;
        private ViewGroup titleGroup;
        private ViewGroup organizationGroup;
        private ViewGroup titleAndOrganizationGroup;
        private ViewGroup departmentGroup;
        private ViewGroup phoneGroup;
        private ViewGroup emailGroup;
        private ViewGroup addressGroup;
        private TextView titleCombined;
        private TextView organizationCombined;
        private TextView title;
        private TextView organization;
        private TextView department;
        private TextView phone;
        private TextView email;
        private TextView address;

        public ContactIndication(){
            // Needs the activity's content view to be set already; MainLayout is looked up in it.
            View view = findViewById(R.id.MainLayout);

            picture = UserInterface.findSubViewWithAssertion(view, R.id.Picture);

            titleAndOrganizationGroup = UserInterface.findSubViewWithAssertion(view, R.id.TitleAndOrganizationGroup);
            titleGroup = UserInterface.findSubViewWithAssertion(view, R.id.TitleGroup);
            organizationGroup = UserInterface.findSubViewWithAssertion(view, R.id.OrganizationGroup);
            departmentGroup = UserInterface.findSubViewWithAssertion(view, R.id.DepartmentGroup);
            phoneGroup = UserInterface.findSubViewWithAssertion(view, R.id.PhoneGroup);
            emailGroup = UserInterface.findSubViewWithAssertion(view, R.id.EmailGroup);
            addressGroup = UserInterface.findSubViewWithAssertion(view, R.id.AddressGroup);

            // Title and Organization ids occur under more than one parent, so each lookup is
            // scoped to its group to get distinct views.
            titleCombined = UserInterface.findSubViewWithAssertion(titleAndOrganizationGroup, R.id.Title);
            organizationCombined = UserInterface.findSubViewWithAssertion(titleAndOrganizationGroup, R.id.Organization);
            title = UserInterface.findSubViewWithAssertion(titleGroup, R.id.Title);
            organization = UserInterface.findSubViewWithAssertion(organizationGroup, R.id.Organization);
            department = UserInterface.findSubViewWithAssertion(departmentGroup, R.id.Department);
            phone = UserInterface.findSubViewWithAssertion(phoneGroup, R.id.Phone);
            email = UserInterface.findSubViewWithAssertion(emailGroup, R.id.Email);
            address = UserInterface.findSubViewWithAssertion(addressGroup, R.id.Address);
        }

        @Override
        public void onPendingOperationUpdated(PendingOperation<ContactData> pendingOperation, ContactData intermediaryResult) {
            // Intermediate results refresh only the picture; the text fields wait for the final
            // result.
            picture.updateContactData(pendingOperation);
        }

        @Override
        public void onPendingOperationFinished(PendingOperation<ContactData> pendingOperation, ContactData result){
            ContactData contactData = result;

            actionBarNameIndication.updateName(contactData);

            picture.updateContactData(pendingOperation);

            // When both values are present, they share the combined row and the separate groups
            // are hidden and cleared. Otherwise each value shows alone if non-empty. Example:
            // title "Manager" with an empty organization hides the combined row, shows titleGroup
            // with "Manager" and hides organizationGroup.
            if(!TextUtils.isEmpty(contactData.getJobTitle()) && !TextUtils.isEmpty(contactData.getOrganization())){
                titleAndOrganizationGroup.setVisibility(View.VISIBLE);

                titleCombined.setText(contactData.getJobTitle());
                organizationCombined.setText(contactData.getOrganization());

                titleGroup.setVisibility(View.GONE);
                organizationGroup.setVisibility(View.GONE);

                setGroupVisibilityAndText("", title, titleGroup);
                setGroupVisibilityAndText("", organization, organizationGroup);
            }
            else {
                titleAndOrganizationGroup.setVisibility(View.GONE);

                titleCombined.setText("");
                organizationCombined.setText("");

                setGroupVisibilityAndText(contactData.getJobTitle(), title, titleGroup);
                setGroupVisibilityAndText(contactData.getOrganization(), organization, organizationGroup);
            }
            setGroupVisibilityAndText(contactData.getDepartment(), department, departmentGroup);

            // Several numbers or addresses become one multi-line text; an empty list joins to ""
            // and hides the group.
            setGroupVisibilityAndText(TextUtils.join("\n", contactData.getPhoneNumbers()), phone, phoneGroup);
            setGroupVisibilityAndText(TextUtils.join("\n", contactData.getEmailAddresses()), email, emailGroup);

            ContactData.PostalAddress postalAddress = contactData.getPostalAddress();

            String addressStreet = postalAddress.getStreet();

            // Shown only if street, zip code, city or country is non-empty; a street suffix alone
            // does not count. trim removes only leading and trailing whitespace. Example: street
            // "Main St", suffix "5" and everything else empty give "Main St 5\n \n", which trims
            // to "Main St 5".
            String printedAddress = !TextUtils.isEmpty(addressStreet) || !TextUtils.isEmpty(postalAddress.getZipCode()) || !TextUtils.isEmpty(postalAddress.getCity()) || !TextUtils.isEmpty(postalAddress.getCountry())
                    ? String.format("%s %s\n%s %s\n%s", addressStreet, postalAddress.getStreetSuffix(), postalAddress.getZipCode(), postalAddress.getCity(), postalAddress.getCountry()).trim()
                    : null;
            setGroupVisibilityAndText(printedAddress, address, addressGroup);
        }

        /**
         * Empty or null clears the text and sets GONE, so the group takes no space; otherwise the
         * text is set and the group shown.
         */
        private void setGroupVisibilityAndText(String value, TextView textView, ViewGroup viewGroup){
            if(TextUtils.isEmpty(value)) {
                textView.setText("");
                viewGroup.setVisibility(View.GONE);
            }
            else {
                textView.setText(value);
                viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The two-argument constructor supplies headlineTextViewStyle as the default style attribute,
     * so a theme can style every instance at once.
     */
    public static class HeadlineTextView extends TextView {
        public HeadlineTextView(Context context) {
            this(context, null);
        }

        public HeadlineTextView(Context context, AttributeSet attrs) {
            this(context, attrs, R.attr.headlineTextViewStyle);
        }

        public HeadlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    /**
     * Same pattern as HeadlineTextView, using dataTextViewStyle as the default style attribute.
     */
    public static class DataTextView extends TextView {
        public DataTextView(Context context) {
            this(context, null);
        }

        public DataTextView(Context context, AttributeSet attrs) {
            this(context, attrs, R.attr.dataTextViewStyle);
        }

        public DataTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
