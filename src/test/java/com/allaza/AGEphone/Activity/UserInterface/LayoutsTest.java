/*
 * Inflates each layout in LAYOUTS into a fresh FrameLayout on a plain Activity that carries the
 * app's theme. First it names the process, runs the application's onCreate and activates an empty
 * user interface. A RuntimeException from one layout does not stop the loop. Its innermost cause
 * is recorded against the layout's name, so one run lists every layout that fails. The activity is
 * destroyed and the user deactivated before the collected list is compared with an empty one. The
 * failure message therefore shows every failing entry.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app inflates in the app's theme on the running activity side: each view class it names exists
 * and every resource it refers to (strings, drawables, colours, dimensions, styles, custom attributes) resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * The app's layouts but the settings pages (SettingsPagesTest opens them in the settings screen) and two that need
     * more than the activity side: view_dial (its action buttons draw on the main screen's display context) and
     * view_answering_machine_recorder (its sound effects load from the assets).
     */
    private static final int[] LAYOUTS = {
            R.layout.billing_purchase_item_row, R.layout.billing_purchase_main, R.layout.brastel_main,
            R.layout.bullet_list_default_bullet, R.layout.dialog_agephone_crm_password,
            R.layout.dialog_context_menu_choose_application_to_dial, R.layout.dialog_context_menu_conversation,
            R.layout.dialog_context_menu_operation, R.layout.dialog_empty, R.layout.dialog_friend_button_context_menu,
            R.layout.dialog_multi_line_context_menu, R.layout.dialog_new_call_context_menu,
            R.layout.dialog_new_call_context_menu_sip_standard, R.layout.dialog_predictive_list_item,
            R.layout.dialog_predictive_list_title, R.layout.dialog_profile_management_profile_name,
            R.layout.dialog_profile_management_template_selection_entry,
            R.layout.dialog_profile_management_template_selection_group_headline,
            R.layout.dialog_quit_activity_confirmation, R.layout.dialog_ready_mode_explanation_title,
            R.layout.dialog_ready_mode_list_item, R.layout.dialog_ready_mode_list_view,
            R.layout.dialog_sound_wizard_explanation, R.layout.dialog_sound_wizard_failure,
            R.layout.dialog_sound_wizard_play, R.layout.dialog_sound_wizard_play_recording,
            R.layout.dialog_sound_wizard_record, R.layout.dialog_sound_wizard_success,
            R.layout.dialog_startup_progress_cancelation, R.layout.dialog_startup_unsupported_device,
            R.layout.dialog_startup_upgrade, R.layout.dialog_startup_version_expired,
            R.layout.error_assistant_activity, R.layout.error_assistant_dialog_initial_support_offer,
            R.layout.error_assistant_failure_fragment, R.layout.error_assistant_register_forbidden_error_description,
            R.layout.error_assistant_register_forbidden_other_suggestions,
            R.layout.error_assistant_register_forbidden_suggestion_invalid_sip_server_data,
            R.layout.error_assistant_register_forbidden_suggestion_invalid_sip_user_data,
            R.layout.error_assistant_register_timeout_error_description,
            R.layout.error_assistant_register_timeout_other_suggestions,
            R.layout.error_assistant_register_timeout_suggestion_invalid_sip_server_data,
            R.layout.error_assistant_register_timeout_suggestion_stun_server,
            R.layout.error_assistant_success_fragment,
            R.layout.error_assistant_success_without_user_interaction_fragment,
            R.layout.error_assistant_suggestion_fragment, R.layout.icon_toast, R.layout.loading_screen,
            R.layout.log_manager, R.layout.log_manager_item, R.layout.main, R.layout.ntt_rate_compare_info,
            R.layout.ntt_rate_compare_main, R.layout.toast_zrtp_infomation, R.layout.view_agephonecrm_address_book,
            R.layout.view_agephonecrm_address_book_contact_entry,
            R.layout.view_agephonecrm_address_book_loading_entry, R.layout.view_agephonecrm_contact_details,
            R.layout.view_agephonecrm_phonetic_name_indication, R.layout.view_callhistory,
            R.layout.view_callhistory_contents, R.layout.view_callhistory_list_item,
            R.layout.view_callhistory_list_item_contents, R.layout.view_contacts,
            R.layout.view_contacts_friend_button_container, R.layout.view_dial_conversation_list_item,
            R.layout.view_eula, R.layout.view_explanation_bar, R.layout.view_list_loading_progress_indication_entry,
            R.layout.view_media_info, R.layout.view_multi_line, R.layout.view_multi_line_conversation_list_item,
            R.layout.view_multi_line_list_park_slot_item, R.layout.view_multi_line_new_line_item,
            R.layout.view_setting_widget_string_list_list_entry, R.layout.view_setting_widget_string_list_new_entry,
            R.layout.view_settings, R.layout.view_settings_base_spinner_item,
            R.layout.view_settings_codec_priorities_list_item, R.layout.view_settings_dialing_rule_edit,
            R.layout.view_settings_dialing_rules_list_item, R.layout.view_settings_generic_subview_wrapper,
            R.layout.view_settings_park_slot_list_item, R.layout.view_settings_profiles_list_item,
            R.layout.view_settings_profiles_new_item, R.layout.view_starter, R.layout.view_state_switcher_button,
            R.layout.view_task_error_indication, R.layout.view_text_flipper_item_default,
            R.layout.view_topanimator_conversation_status_subview, R.layout.view_topanimator_new_line,
            R.layout.view_topanimator_park_slot_status, R.layout.view_various_background_progress_layer,
            R.layout.view_various_tabhost_button, R.layout.volume_toast,
    };

    @Test
    public void everyLayoutInflates() {
        // The process name is set before onCreate runs, so the application starts as the activity
        // process the class comment names.
        ShadowApplication.setProcessName("com.allaza.AGEphone.Activity");
        RuntimeEnvironment.getApplication().onCreate();
        // An anonymous ApplicationUserInterface with no overrides acts as the active user; the
        // same instance is deactivated at the end.
        ApplicationBase.ApplicationUserInterface user = new ApplicationBase.ApplicationUserInterface() {};
        ApplicationBase.applicationUserGotActivated(user);
        // Idling runs whatever the application's startup and activation queued on the main thread
        // before any activity is built.
        ShadowLooper.idleMainLooper();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The theme is set before the inflater is taken from the activity, so theme attributes in
        // the layouts resolve against Theme_AGEphone.
        activity.setTheme(R.style.Theme_AGEphone);
        LayoutInflater inflater = LayoutInflater.from(activity);

        List<String> failed = new ArrayList<>();
        for (int layout : LAYOUTS) {
            try {
                // A new parent with attachToRoot true lets layouts whose root is a merge tag
                // inflate, because LayoutInflater rejects those without a parent to attach to.
                inflater.inflate(layout, new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // InflateException and similar wrappers are unwound to the innermost cause, which
                // usually names the missing class or resource.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // The resulting entry reads like "view_eula: " followed by the cause's type and
                // message.
                failed.add(activity.getResources().getResourceEntryName(layout) + ": " + cause);
            }
        }
        // Cleanup comes before the assertion, so the activity and user are released whether or not
        // any layout failed.
        controller.destroy();
        ApplicationBase.applicationUserGotDeactivated(user);
        assertEquals("layouts that do not inflate", new ArrayList<String>(), failed);
    }
}
