/*
 * Quick-settings view for the NTT profile that can fill in a missing SIP account from a
 * provisioning server. Each time the view opens, it shows or hides the carrier plan row based on a
 * profile boolean. If the profile then lacks valid account information, it sends a provisioning
 * request to the server address typed in the domain widget. The result arrives in
 * onRequestProvisioningDataResult: valid data is held in provisioningData and offered in a
 * confirmation dialog tracked by currentDialog. OK activates this view's profile and writes the
 * data as one asynchronous profile update, while dismissing the dialog clears both fields.
 */
package com.allaza.AGEphone.NTT;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsQuickView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.EditTextSettingWidget;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.NTT.Provisioning.NttProvisioningData;
import com.allaza.AGEphone.NTT.Provisioning.NttProvisioningHttpClient;
import com.allaza.AGEphone.NTT.Provisioning.OnRequestProvisioningDataResultListener;
import com.allaza.AGEphone.NTT.RateCompare.NttSpecificSettings;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsUpdateCollections;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

/**
 * QuickSettings for Japan NTT carrier.
 *
 */
@SuppressWarnings("nls")
public class NttQuickSettings extends SettingsQuickView implements OnRequestProvisioningDataResultListener {

  /* Debug */
  private static final String LOG_TAG = "NttQuickSettings";

  /* Members */
  private Dialog currentDialog = null;
  /**
   * Holds the data behind the open confirmation dialog, so the OK handler reads it when it is
   * clicked; the dialog's dismiss listener resets it to null.
   */
  private NttProvisioningData provisioningData = null;




  public NttQuickSettings(Context context) {
    super(context);
  }

  public NttQuickSettings(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
  }


  @Override
  public void onViewOpen() {
    super.onViewOpen();

    // Defaults to false when the profile value cannot be read, so the carrier plan row is hidden
    // (GONE) rather than left in its inflated state.
    boolean bEnableRateCompare;

    try {
      bEnableRateCompare =
          ApplicationBase.getSettingsAccessor().readProfileBooleanValue(getProfileUniqueId(),
              NttSpecificSettings.NTT_SPECIFIC_ENABLE_RATE_COMPARE.getIndexedPath());
    } catch (Exceptions.SettingBaseException e) {
      e.printStackTrace();
      bEnableRateCompare = false;
    }

    if( bEnableRateCompare )
      this.findViewById(R.id.CarrierPlan).setVisibility( View.VISIBLE );
    else
      this.findViewById(R.id.CarrierPlan).setVisibility( View.GONE );

    // Runs on every open, so each opening sends a fresh request for as long as the account
    // information stays incomplete.
    sendNttProvisioningRequestIfEmpty();
  }


  @Override
  public void onViewClose() {
    super.onViewClose();
  }


  /**
   * Builds CurrentAccountSettings for this view's profile and requests provisioning only when
   * hasValidAccountInformation reports false. The server address is the domain widget's current
   * text, which may differ from the saved value.
   */
  private void sendNttProvisioningRequestIfEmpty() {
    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
    CurrentAccountSettings currentAccountSettings =
      new CurrentAccountSettings(this.getProfileUniqueId(),settingsAccessor);

    if( !currentAccountSettings.hasValidAccountInformation() ) {
      try {
        // The widget registered for the domain path must be an EditTextSettingWidget, and only
        // SettingBaseException is caught below.
        EditTextSettingWidget serverAddressWidget =
            (EditTextSettingWidget) super.getSettingWidget(
                settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN)
            );
        String serverAddress = serverAddressWidget.getTextView().getText().toString();

        ManagedLog.d(LOG_TAG,"sendNttProvisioningRequestIfEmpty() sending provisioning request to serverAddress="+ serverAddress);
        NttProvisioningHttpClient nttProvisioningHttpClient =
            new NttProvisioningHttpClient(serverAddress,"","" );
        // The listener is registered before the request starts, so the result is routed to
        // onRequestProvisioningDataResult on this view.
        nttProvisioningHttpClient.setOnRequestProvisioningDataResultListener( this );
        nttProvisioningHttpClient.requestProvisioningData();
      } catch (Exceptions.SettingBaseException e) {
        ErrorManager.handleException( ErrorManager.ErrorEventType.ERROR,LOG_TAG,e );
      }
    }
    else {
      ManagedLog.d( LOG_TAG,"sendNttProvisioningRequestIfEmpty() All user data exists, skipping provisioning" );
    }
  }



  @Override
  public void onRequestProvisioningDataResult(NttProvisioningData provisioningData) {
    // Valid data always replaces any confirmation already on screen, so only one provisioning
    // dialog is tracked at a time.
    if( provisioningData.isValid ) {
      ManagedLog.d( LOG_TAG, "onRequestProvisioningDataResult() Received valid provisioning data" );

      if( currentDialog != null ) {
        // currentDialog is nulled right after dismiss, so the old dialog's dismiss listener no
        // longer matches and cannot clear the data stored next.
        currentDialog.dismiss();
        currentDialog = null;
      }

      // Stored in the field rather than captured by the listener, so the dismiss listener can drop
      // it when the dialog goes away.
      this.provisioningData = provisioningData;

      DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
      messageBoxData.titleResourceId = R.string.ntt_provisioning_confirmation_dialog_heading;
      messageBoxData.message = StringFormatter.getString(
        R.string.ntt_provisioning_confirmation_dialog_text,
        provisioningData.sipDomain,
        provisioningData.sipExtension
      );

      /* Set OnClickListener on "OK" button to apply provisioning data */
      messageBoxData.positiveButtonTextResourceId = R.string.ok;
      messageBoxData.positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ProfileUniqueIdentifier profileUniqueIdentifier = NttQuickSettings.this.getProfileUniqueId();

          /* Activate profile on which this QuickSettings is displayed first,
           * then apply provisioning data to its settings. */
          SettingsProfileRepository.activateProfile(profileUniqueIdentifier,false);
          // The stored field is passed as it stands, which is the data shown in this dialog while
          // the dialog is still current.
          applyProvisioningData( NttQuickSettings.this.provisioningData );

          return;
        }
      };

      /* Set cancel button text and set onDismissListener for this dialog */
      messageBoxData.negativeButtonTextResourceId = R.string.cancel;
      messageBoxData.onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // The identity check limits clearing to the dialog still being tracked; a replaced
          // dialog's late dismiss leaves the newer dialog and its data intact.
          if( dialog == currentDialog ) {
            currentDialog = null;
            NttQuickSettings.this.provisioningData = null;
          }
        }
      };

      // The returned dialog is what the dismiss listener compares against, so it must be assigned
      // here for the data to be cleared later.
      currentDialog = DialogManager.showMessageBox( messageBoxData );
    }
    else {
      ManagedLog.d( LOG_TAG, "onRequestProvisioningDataResult() Did not receive valid provisioning data (error code=%d)",provisioningData.responseCode );

      /* No dialog for response codes ID_SUCCESS and ID_INVALID */
      if( provisioningData.responseCode == NttProvisioningData.ID_SUCCESS || provisioningData.responseCode == NttProvisioningData.ID_INVALID )
        return;

      // Error boxes use an empty title and are not kept in currentDialog, so a later valid result
      // does not dismiss them.
      String dialogTitle = "";
      String dialogMessage;

      // A result of ID_EMPTY_LIST gets its own message. Every other code is inserted into the
      // generic error text; a code of 42, for example, is passed to ntt_provisioning_error_code as
      // the format argument.
      if( provisioningData.responseCode == NttProvisioningData.ID_EMPTY_LIST ) {
        dialogMessage = StringFormatter.getString( R.string.ntt_provisioning_error_no_free_slots );
      }
      else {
        dialogMessage =
          StringFormatter.getString(
            R.string.ntt_provisioning_error_code,
            provisioningData.responseCode
          );
      }

      DialogManager.showMessageBox( dialogTitle, dialogMessage );
    }

    return;
  }


  /**
   * Applies provisioning data to ProfileSettings of current profile.
   *
   * @param provisioningData Provisioning data (must be valid)
   */
  private void applyProvisioningData( NttProvisioningData provisioningData ) {
    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

    // The base view's collection supplies the pending global and profile updates, but only its
    // profile part is passed on and written.
    GlobalAndProfileSettingsUpdateCollections settingUpdates =
            createSettingUpdateCollection(settingsAccessor);


    ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdates = retrieveSettingValuesFromProvisioningData(provisioningData,settingUpdates.getProfileSettingsCollections());
    try {
      // The write is started asynchronously. Only a SettingBaseException raised while starting it
      // is caught here.
      settingsAccessor.writeSettingRegularValuesAsynchronous(
          profileSettingUpdates
      );
    } catch (Exceptions.SettingBaseException e) {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR,LOG_TAG,e);
    }

    return;
  }


  /**
   * Copies the given profile updates into a new collection and adds or replaces four account
   * entries for this view's profile: domain, user ID (extension), authentication ID (user name)
   * and password. Paths already present in the input are overwritten with the provisioning values.
   */
  private ProfileSettings.ProfileSettingsUpdateCollection retrieveSettingValuesFromProvisioningData(NttProvisioningData nttProvisioningData, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues) {

    ProfileSettings.ProfileSettingsUpdateCollection profileSettingsUpdateCollection;

    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

    ProfileUniqueIdentifier currentProfileUniqueIdentifier = this.getProfileUniqueId();
    profileSettingsUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection(profileSettingValues);

    try {
      profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(currentProfileUniqueIdentifier, settingsAccessor.getIndexedPath( SettingPaths.ProfileSettingPath.ACCOUNT_DOMAIN ),nttProvisioningData.sipDomain);
      profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(currentProfileUniqueIdentifier, settingsAccessor.getIndexedPath( SettingPaths.ProfileSettingPath.ACCOUNT_USER_ID ),nttProvisioningData.sipExtension);
      profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(currentProfileUniqueIdentifier, settingsAccessor.getIndexedPath( SettingPaths.ProfileSettingPath.ACCOUNT_AUTHENTICATION_ID ),nttProvisioningData.userName);
      profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(currentProfileUniqueIdentifier, settingsAccessor.getIndexedPath( SettingPaths.ProfileSettingPath.ACCOUNT_PASSWORD ),nttProvisioningData.password);
    } catch (Exceptions.SettingBaseException e) {
      ErrorManager.handleException( ErrorManager.ErrorEventType.ERROR,LOG_TAG,e );
      // Rebuilds the collection from the input, so entries added before the failure are dropped
      // and none of the four values is written.
      profileSettingsUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection(profileSettingValues);
    }
    catch (NullPointerException e1){
      ErrorManager.handleKnownException(ErrorManager.KnownIssueType.INVALID_ACCESS_OF_SETTINGSACCESSOR,
        ErrorManager.ErrorEventType.ERROR,LOG_TAG,e1);
      // A NullPointerException, logged as an invalid settings accessor access, gets the same
      // fallback: an unmodified copy of the input.
      profileSettingsUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection(profileSettingValues);
    }
    return profileSettingsUpdateCollection;
  }
}
