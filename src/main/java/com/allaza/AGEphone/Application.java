/*
 * Wires the app's concrete classes into ApplicationBase and adds in-app purchase, ad and wearable
 * behaviour on top. Each get*Class hook returns the imported class itself, and the create* methods
 * build the call history accessor and database helper. The error policy depends on the profile's
 * debug flag. In the activity process, onCreate initializes PurchaseConnector with three catalog
 * items. Later, additionalStartUsageLogic waits for the main activity's startup callback, applies
 * the current ad-free state and registers the two listeners below. Those listeners then switch
 * interstitial ads and set the active-conversation limit to 1 or 2 whenever ownership changes.
 */
package com.allaza.AGEphone;

import android.content.Context;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Starter;
import com.allaza.AGEphone.ContentProvider.DatabaseHelper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Service.ServiceLibraryEventHandler;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Service.SipServiceBroadcastReceiver;
import com.allaza.agephone.ads.InterstitialReceiver;
import com.allaza.agephone.billing.PurchaseConnector;
import com.allaza.agephone.billing.PurchaseItemCatalog;
import com.allaza.agephone.billing.PurchaseItemChangeListeners;
import com.allaza.agephone.billing.TransferTrialItem;
import com.allaza.agephone.wear.WearManager;

public class Application extends ApplicationBase {
    private final static String LOG_TAG = "Application";

    /**
     * Owned means interstitial ads are disabled, and not owned means they are enabled. This is the
     * same mapping as the one-time check in the startup callback, so the state stays consistent
     * after a purchase or a refund.
     */
    private PurchaseItemChangeListeners.AdFreePurchaseItemChangeListener adFreePurchaseItemChangeListener =
            (isOwned) -> {
                if(isOwned) {
                    ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "onAdFreePurchaseItemChange already owns adfree.");
                    InterstitialReceiver.disable();
                }
                else {
                    ManagedLog.dTagged(LOG_TAG, "IN_APP_PURCHASE", "onAdFreePurchaseItemChange not owned adfree.");
                    InterstitialReceiver.enable();
                }
            };

    /**
     * The limit is 2 when transfer is available and 1 otherwise. For example, buying transfer sets
     * the profile maximum to 2 and the global limit to 2. The user limit also becomes 2 only if
     * activeCallControlAvailable is still false after the global call.
     */
    private PurchaseItemChangeListeners.TransferAvailabilityListener transferAvailabilityListener =
            (isAvailable) -> {
                if(isAvailable) {
                    ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Transfer is available, changing maximum conversation count");
                    AGEphoneProfile.setMaximumActiveConversation(2);
                    // The flag starts false and is passed to
                    // setGlobalMaximumActiveConversationCountLimit to receive a result. The user
                    // limit is written only when that result stays false.
                    ReturnParameters.BooleanReturnParameter activeCallControlAvailable = new ReturnParameters.BooleanReturnParameter(false);
                    GlobalClassAccess.getConversationManager().setGlobalMaximumActiveConversationCountLimit(2, activeCallControlAvailable);
                    if(activeCallControlAvailable.isFalse()) {
                        GlobalClassAccess.getConversationManager().setUserActiveConversationCountLimit(2);
                    }
                }
                else {
                    ManagedLog.iTagged(LOG_TAG, "IN_APP_PURCHASE", "Transfer is not available, changing maximum conversation count");
                    AGEphoneProfile.setMaximumActiveConversation(1);
                    ReturnParameters.BooleanReturnParameter activeCallControlAvailable = new ReturnParameters.BooleanReturnParameter(false);
                    GlobalClassAccess.getConversationManager().setGlobalMaximumActiveConversationCountLimit(1, activeCallControlAvailable);
                    if(activeCallControlAvailable.isFalse()) {
                        GlobalClassAccess.getConversationManager().setUserActiveConversationCountLimit(1);
                    }
                }
            };

    public Application() {
        super("AGEphone");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Billing is set up only in the activity process; other process types skip it. The two
        // string IDs name the ad-free and transfer items, and the trial item is added without an
        // ID.
        if(getProcessType() == ProcessType.ACTIVITY) {
            PurchaseConnector.getInstance().initialize((new PurchaseItemCatalog.PurchaseItemCatalogBuilder())
                    .addAdFreePurchaseItem("com_allaza_agephone_inappbilling_adfree")
                    .addTransferPurchaseItem("com_allaza_agephone_inappbilling_transfer")
                    .addTransferTrialPurchaseItem());
        }
    }

    @Override
    protected AGEphoneProfile getApplicationProfile() {
        // A new profile object is built on each call rather than cached here.
        return new AGEphoneAppliedProfile();
    }

    @Override
    protected Class<? extends AGEphone> getActivityClass() {
        // These hooks give the base class the concrete classes to use. Each one returns the
        // imported class itself, not a subclass.
        return AGEphone.class;
    }

    @Override
    protected Class<? extends Starter> getActivityStarterClass() {
        return Starter.class;
    }

    @Override
    protected Class<? extends ActivityBroadcastReceiver> getActivityBroadcastReceiverClass() {
        return ActivityBroadcastReceiver.class;
    }

    @Override
    protected Class<? extends SipService> getServiceClass() {
        return SipService.class;
    }

    @Override
    public CallHistoryAccessor createCallHistoryAccessor(Context context) {
        // A new accessor is built for each call and bound to the context that was passed in.
        return new AGEphoneCallHistoryAccessor(context);
    }

    @Override
    protected Class<? extends SipServiceBroadcastReceiver> getServiceBroadcastReceiverClass() {
        return SipServiceBroadcastReceiver.class;
    }

    @Override
    protected Class<? extends ServiceLibraryEventHandler> getServiceLibraryEventHandlerClass() {
        return ServiceLibraryEventHandler.class;
    }

    @Override
    public DatabaseHelper createDatabaseHelper() {
        // The helper is built from the application context, not from any caller's context.
        return AGEphoneCallHistoryProvider.createDatabaseHelper(getApplicationContext());
    }

    @Override
    protected void setupErrorPolicy(ErrorManager.ErrorPolicyBuilder errorPolicyBuilder) {
        // In debug builds, every event type gets both an information dialog and a log with a stack
        // trace. In release builds, each type is only logged, without a dialog or a stack trace.
        if(AGEphoneProfile.isDebug()) {

            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG, ErrorManager.ErrorProcedure.INFORMATION_DIALOG);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG, ErrorManager.ErrorProcedure.LOG_OUTPUT_WITH_STACKTRACE);

            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG_TRIVIAL, ErrorManager.ErrorProcedure.INFORMATION_DIALOG);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG_TRIVIAL, ErrorManager.ErrorProcedure.LOG_OUTPUT_WITH_STACKTRACE);

            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.CRITICAL_ERROR, ErrorManager.ErrorProcedure.INFORMATION_DIALOG);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.CRITICAL_ERROR, ErrorManager.ErrorProcedure.LOG_OUTPUT_WITH_STACKTRACE);

            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.ERROR, ErrorManager.ErrorProcedure.INFORMATION_DIALOG);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.ERROR, ErrorManager.ErrorProcedure.LOG_OUTPUT_WITH_STACKTRACE);

            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.WARNING, ErrorManager.ErrorProcedure.INFORMATION_DIALOG);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.WARNING, ErrorManager.ErrorProcedure.LOG_OUTPUT_WITH_STACKTRACE);
        }
        else {
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG, ErrorManager.ErrorProcedure.LOG_OUTPUT);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.BUG_TRIVIAL, ErrorManager.ErrorProcedure.LOG_OUTPUT);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.CRITICAL_ERROR, ErrorManager.ErrorProcedure.LOG_OUTPUT);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.ERROR, ErrorManager.ErrorProcedure.LOG_OUTPUT);
            errorPolicyBuilder.addErrorProcedure(ErrorManager.ErrorEventType.WARNING, ErrorManager.ErrorProcedure.LOG_OUTPUT);
        }

        // This is set in both debug and release modes.
        errorPolicyBuilder.alwaysSendCrashlyticsReportWithLogForFixedKnownIssues(true);
    }

    @Override
    protected void additionalStartUsageLogic() {
        super.additionalStartUsageLogic();

        // The wearable connection is attempted in every process type, before the process check.
        WearManager.getInstance().startConnectionIfApplicable(this);
        if(getProcessType() == ProcessType.ACTIVITY) {
            // This work is deferred until the main activity reports that startup has completed.
            // The current ad-free state is applied first, so ads are correct even before any
            // change event arrives. The listeners are registered next, and then the transfer trial
            // item.
            GlobalClassAccess.getMainActivity().addStartupCompletedCallback((activity) -> {
                if(PurchaseConnector.getInstance().isAdFreeOwned()) {
                    InterstitialReceiver.disable();
                }
                else {
                    InterstitialReceiver.enable();
                }
                PurchaseConnector.getInstance().addAdFreePurchaseItemChangeListener(adFreePurchaseItemChangeListener);
                PurchaseConnector.getInstance().addTransferPurchaseItemChangeListener(transferAvailabilityListener);
                TransferTrialItem.initialize(PurchaseConnector.getInstance());
            });
        }
    }

    @Override
    protected void additionalStopUsageLogic() {
        // Teardown runs in the reverse order of start: the wearable connection is stopped before
        // the base stop logic, whereas start calls the base logic first.
        WearManager.getInstance().stopConnectionIfConnected();
        super.additionalStopUsageLogic();
    }
}
