/*
 * Provides a configurable call-control button whose XML attributes choose its action, the call
 * states and sub-conditions under which it applies, its icon and background drawables, and its
 * text styling. `initialize` parses these attributes, builds the child views through
 * `adjustLayout`, picks one handler per action type, and registers the button with the static
 * `ActionButtonGroup` loader, which must already be set when the button is inflated. A press-down
 * touch runs the chosen handler, which reads global call, conversation and service state through
 * `GlobalClassAccess` and then plays a sound or issues a call command. The two "more" dialogs are
 * shared state that attach, detach and screen-lock callbacks close and release. The nested
 * `ParkCallDialog` lists empty park slots, rebuilds the list on slot changes, and removes its
 * listeners when dismissed.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.ScreenlockManager;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.ContactsView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.MultiLineContextMenuDialog;
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.NewCallContextMenuDialog;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SpeakerStatusToast;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.Exceptions;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.KeypadVibration;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.ResourceUtils;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

/**
 * Shows a button that can be configured with a specific function (such as hangup)
 */
public class ActionButton extends CustomLinearLayout implements ScreenlockManager.ScreenlockListener {
    /**
     * Each constant is matched by name against the XML `action_type` string through `valueOf`, so
     * the XML must spell it exactly, including case. Each of the 19 values has its own case in
     * `initialize`'s switch; UNHOLD and HOLD share one handler.
     */
    public enum ActionButtonType {
        HANGUP, HOLD, UNHOLD, REDIAL, DIAL, DIAL_3G, PICKUP,
        ADDRESS_BOOK, SWITCH_SPEAKER, SILENT, IGNORE,
        DECLINE, ACCEPT, PARK, TRANSFER, CONNECT_TO_OPERATOR, MORE, CLEAR_INPUT, EMPTY
    }

    private static final String LOG_TAG = "ActionButton";

    /**
     * Always set by `adjustLayout`, even when the text is hidden, so `getTextView` never returns
     * null after construction.
     */
    private CustomTextView text;
    private ImageView icon;
    private ActionButtonType buttonType;
    private boolean isFrameLayout;
    private String actionText;
    private boolean hideText;
    private Drawable backgroundDrawable;
    private Drawable backgroundSelectedDrawable;
    /**
     * Filled from the `call_state_type` attribute, which is split on '|'. Two names joined by '|'
     * give two entries, and a repeated name collapses into one. `getCallStatesWhenButtonIsInUse`
     * returns this same set, not a copy.
     */
    private Set<CallDataProvider.CallState> callStatesWhenButtonIsInUse = new HashSet<>();

    /**
     * Filled from the optional `sub_condition_type` attribute, which is split on '+'. It stays
     * empty when the attribute is absent.
     */
    private ActionButtonSubConditions.SubConditionCollection subConditionsLimitingActionButtonUse = new ActionButtonSubConditions.SubConditionCollection();

    /**
     * These defaults hold only when the matching XML colour attributes are missing; `initialize`
     * passes them to `getColor` as fallbacks.
     */
    private int textColorDefault = Color.rgb(240, 240, 240);
    private int textShadowColorDefault = Color.rgb(100, 100, 100);
    private int textColorSelected = Color.WHITE;
    /**
     * Cached when the view is attached and cleared when it is detached. `getSafeDialViewInterface`
     * falls back to `UserInterface.getDialView()` whenever this is null or not a `DialView`.
     */
    protected FragmentDial.DialViewInterface dialViewInterface;
    /**
     * `initialize` creates this only for SWITCH_SPEAKER buttons, and the dial handler creates it
     * lazily before toggling the speaker. `handleSwitchSpeakerButtonPressed` uses it without a
     * null check, so any path into that method must create it first.
     */
    private SpeakerStatusToast speakerStatusToast;

    /**
     * Icon state list built in `initialize` from the normal and selected icon drawables. It stays
     * null when neither is given, and then `adjustLayout` sets no image.
     */
    private StateListDrawable buttonDrawable;

    /**
     * Read from XML with defaults 0 and 1 and passed unchanged to `CustomTextView` for its minimum
     * and maximum text size.
     */
    private float minimumTextSizeFactor;
    private float maximumTextSizeFactor;

    /**
     * Constructor used by XML inflation; all attribute parsing, view building and registration
     * happen in `initialize`.
     */
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);

    }

    public ActionButton(Context context, AttributeSet attrs, ActionButtonType buttonType) {
        super(context, attrs);
    }


    /**
     * Runs once per inflated button. It fails with a `StartupException` unless the group loader is
     * set, which means the button must be inflated inside an `ActionButtonGroup`. Steps run in a
     * fixed order: read and recycle the TypedArray, validate, parse the type, call states and
     * sub-conditions, build the icon state list, call `adjustLayout` (which needs
     * `buttonDrawable`), choose the handler, set the background, then register with the loader.
     */
    private void initialize(Context context, AttributeSet attrs) {


        if (ActionButtonGroup.actionButtonGroupLoader == null) {
            throw new Exceptions.StartupException("An ActionButton has to be placed inside an ActionButtonGroup");
        }

        // load attributes from XML
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ActionButton);

        String actionTypeString;
        String callStatesTypeString;
        String conditionTypeString;

        this.actionText = typedArray.getString(R.styleable.ActionButton_action_text);
        this.textColorDefault = typedArray.getColor(R.styleable.ActionButton_action_text_color, this.textColorDefault);
        this.textShadowColorDefault = typedArray.getColor(R.styleable.ActionButton_action_text_shadow_color, this.textShadowColorDefault);
        this.textColorSelected = typedArray.getColor(R.styleable.ActionButton_action_text_color_selected, this.textColorSelected);
        // An explicit `hide_text` of false is overridden below when the text is empty, so a button
        // with empty `action_text` always shows its icon alone.
        this.hideText = typedArray.getBoolean(R.styleable.ActionButton_hide_text, false);
        if (TextUtils.isEmpty(this.actionText)) {
            // set hide text automatically to true if no text is provided
            this.hideText = true;
        }
        this.isFrameLayout = typedArray.getBoolean(R.styleable.ActionButton_frame_layout, false);

        Drawable iconDrawable = typedArray.getDrawable(R.styleable.ActionButton_action_icon_texture);
        Drawable selectedIconDrawable = typedArray.getDrawable(R.styleable.ActionButton_action_icon_selected_texture);

        // Tinting happens only when the tint attribute is present. The colour default of white is
        // never used, because `hasValue` already confirmed the attribute exists.
        if (iconDrawable != null && typedArray.hasValue(R.styleable.ActionButton_action_icon_tint_color)) {
            iconDrawable = ResourceUtils.getTintedDrawable(iconDrawable, typedArray.getColor(R.styleable.ActionButton_action_icon_tint_color, Color.WHITE));
        }

        if (selectedIconDrawable != null && typedArray.hasValue(R.styleable.ActionButton_action_icon_tint_color_selected)) {
            selectedIconDrawable = ResourceUtils.getTintedDrawable(selectedIconDrawable, typedArray.getColor(R.styleable.ActionButton_action_icon_tint_color_selected, Color.WHITE));
        }

        // Per-button backgrounds; when either is null, the group's matching background is used
        // further down.
        this.backgroundDrawable = typedArray.getDrawable(R.styleable.ActionButton_background_texture);
        this.backgroundSelectedDrawable = typedArray.getDrawable(R.styleable.ActionButton_background_texture_selected);

        actionTypeString = typedArray.getString(R.styleable.ActionButton_action_type);
        callStatesTypeString = typedArray.getString(R.styleable.ActionButton_call_state_type);
        conditionTypeString = typedArray.getString(R.styleable.ActionButton_sub_condition_type);

        minimumTextSizeFactor = typedArray.getFloat(R.styleable.ActionButton_minimumTextSizeFactorFromScreenHeight, 0);
        maximumTextSizeFactor = typedArray.getFloat(R.styleable.ActionButton_maximumTextSizeFactorFromScreenHeight, 1);

        // Every attribute is read before this point because the TypedArray must not be used after
        // `recycle`.
        typedArray.recycle();

        // now handle the read parameters
        Objects.requireNonNull(this.actionText);
        // A missing `action_text`, `action_type` or `call_state_type` attribute throws a
        // NullPointerException here during inflation. An empty `action_text` passes and just hides
        // the text. An unknown `action_type` name then makes `valueOf` throw an
        // IllegalArgumentException.
        Objects.requireNonNull(actionTypeString);
        Objects.requireNonNull(callStatesTypeString);

        // set the action type
        this.buttonType = ActionButtonType.valueOf(actionTypeString);

        // set the call state in which the button is visible
        if (TextUtils.isEmpty(callStatesTypeString)) {
            // Null was already rejected above, so this branch catches only an empty attribute
            // string.
            throw new Exceptions.StartupException("You have to provide the call states where this button should be visible (%s)", this.buttonType.toString());
        }

        // `split` takes a regex, so the pipe must be escaped. Parts are not trimmed, so a name
        // with spaces around '|' does not match any `CallState` and `valueOf` throws.
        String splittedString[] = callStatesTypeString.split("\\|");
        for (String callStateAsString : splittedString) {
            CallDataProvider.CallState callState = CallDataProvider.CallState.valueOf(callStateAsString);
            this.callStatesWhenButtonIsInUse.add(callState);
        }

        // to set sub condition on action button use
        if (conditionTypeString != null) {
            // Unlike the call states, each '+'-separated part is trimmed before lookup. An unknown
            // name aborts startup with a `StartupException` naming it. The set is handed over only
            // after every part parsed, so the collection never receives a partial list.
            Set<ActionButtonSubConditions.BasicSubCondition<?>> conditionSet = new HashSet<>();
            splittedString = conditionTypeString.split("\\+");
            for (String conditionAsString : splittedString) {
                conditionAsString = conditionAsString.trim();
                ActionButtonSubConditions.BasicSubCondition subCondition = ActionButtonSubConditions.BasicSubCondition.getCondition(conditionAsString);
                if (subCondition != null) {
                    conditionSet.add(subCondition);
                } else {
                    throw new Exceptions.StartupException("Unknown sub condition type in use (%s)", conditionAsString);
                }
            }
            this.subConditionsLimitingActionButtonUse.addSubConditions(conditionSet);
        }

        // set default and selected state if available
        if (iconDrawable != null || selectedIconDrawable != null) {
            this.buttonDrawable = new StateListDrawable();

            if (selectedIconDrawable != null) {
                this.buttonDrawable.addState(ImageButton.PRESSED_SELECTED_STATE_SET, selectedIconDrawable);
                this.buttonDrawable.addState(ImageButton.PRESSED_ENABLED_STATE_SET, selectedIconDrawable);
            }

            if (iconDrawable != null) {
                this.buttonDrawable.addState(ImageButton.ENABLED_STATE_SET, iconDrawable);
                this.buttonDrawable.addState(ImageButton.EMPTY_STATE_SET, iconDrawable);
            }
        }

        // adjust the layout according to the configuration
        adjustLayout();


        // Each case wraps its handler between `interactionEntry` and `interactionExit` so that the
        // whole action is logged as one user interaction. The listener is never registered with
        // `setOnClickListener`; the touch listener below calls it directly.
        View.OnClickListener usedOnClickListener;

        switch (this.buttonType) {
            case HANGUP:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Hangup button pressed");
                        ActionButton.this.handleHangupButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case HOLD:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Hold button pressed");
                        ActionButton.this.handleHoldButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            // UNHOLD deliberately calls the same handler as HOLD, because
            // `handleHoldButtonPressed` toggles between hold and unhold based on the current call.
            case UNHOLD:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                 "Unhold button pressed");
                        ActionButton.this.handleHoldButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case REDIAL:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Redial button pressed");
                        ActionButton.this.handleRedialButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case DIAL:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Dial button pressed");
                        ActionButton.this.handleDialButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case DIAL_3G:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Dial 3G button pressed");
                        ActionButton.this.handleCall3GButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case PICKUP:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Pickup button pressed");
                        ActionButton.this.handlePickupButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case ADDRESS_BOOK:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Address book button pressed");
                        ActionButton.this.handleAddressBookButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case SWITCH_SPEAKER:
                // Created here because `handleSwitchSpeakerButtonPressed` shows it without
                // checking for null.
                this.speakerStatusToast = new SpeakerStatusToast(context);
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Switch speaker button pressed");
                        ActionButton.this.handleSwitchSpeakerButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case SILENT:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Silent button pressed");
                        ActionButton.this.handleSilentButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case IGNORE:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Ignore button pressed");
                        ActionButton.this.handleIgnoreButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case DECLINE:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Decline button pressed");
                        ActionButton.this.handleDeclineButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case ACCEPT:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Accept button pressed");
                        ActionButton.this.handleAcceptButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case PARK:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Park button pressed");
                        ActionButton.this.handleParkButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case TRANSFER:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Transfer button pressed");
                        ActionButton.this.handleTransferButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case CONNECT_TO_OPERATOR:
                usedOnClickListener = (View v) -> {
                    InteractionMonitoring.interactionEntry(
                            ActionButton.LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER,
                            "Connect to operator button pressed");
                    ActionButton.this.handleConnectToOperatorButtonPressed();
                    InteractionMonitoring.interactionExit(
                            ActionButton.LOG_TAG,
                            InteractionMonitoring.InteractionSource.USER);
                };
                break;
            case MORE:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "More button pressed");
                        ActionButton.this.handleMoreButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case CLEAR_INPUT:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Clear input button pressed");
                        // The number must be read before `deleteDialNumber` clears the field.
                        // Typing the special code and pressing this button toggles the debug flag,
                        // and then the input is wiped.
                        ActionButton.handleSpecialHangupButtonCode(getSafeDialViewInterface().getDialNumber());
                        getSafeDialViewInterface().deleteDialNumber();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            case EMPTY:
                usedOnClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER,
                                "Empty button pressed");
                        ActionButton.this.handleEmptyButtonPressed();
                        InteractionMonitoring.interactionExit(
                                ActionButton.LOG_TAG,
                                InteractionMonitoring.InteractionSource.USER);
                    }
                };
                break;
            default:
                // Every enum constant has a case, so this is reached only if a constant is added
                // without one. The throw also makes `usedOnClickListener` definitely assigned,
                // which the touch listener's capture requires.
                throw new RuntimeException();

        }

        // The action fires on ACTION_DOWN, not on release, together with a keypad vibration.
        // Returning false lets the view keep handling the touch so its pressed state, and with it
        // the selected background and icon, still shows.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    KeypadVibration.vibrate();
                    usedOnClickListener.onClick(view);
                }

                return false;
            }
        });

        // Without this the view would not take the full touch sequence, and the pressed state
        // drawables would not activate.
        this.setClickable(true);

        // Same pressed-first ordering as the icon list. A null per-button background is replaced
        // by the group's drawable.
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable backgroundDrawable;
        Drawable backgroundSelectedDrawable;

        if (this.backgroundDrawable != null) {
            // the background override the group background
            backgroundDrawable = this.backgroundDrawable;
        } else {
            backgroundDrawable = ActionButtonGroup.actionButtonGroupLoader
                    .getActionButtonGroupInUse().getActionButtonBackgroundDrawable();
        }

        if (this.backgroundSelectedDrawable != null) {
            // the background override the group background
            backgroundSelectedDrawable = this.backgroundSelectedDrawable;
        } else {
            backgroundSelectedDrawable = ActionButtonGroup.actionButtonGroupLoader
                    .getActionButtonGroupInUse().getActionButtonSelectedBackgroundDrawable();
        }

        stateListDrawable.addState(ImageButton.PRESSED_SELECTED_STATE_SET, backgroundSelectedDrawable);
        stateListDrawable.addState(ImageButton.PRESSED_ENABLED_STATE_SET, backgroundSelectedDrawable);
        stateListDrawable.addState(ImageButton.ENABLED_STATE_SET, backgroundDrawable);
        stateListDrawable.addState(ImageButton.EMPTY_STATE_SET, backgroundDrawable);
        // Calls `super.setBackground` directly, so this state list replaces any background set in
        // XML.
        super.setBackground(stateListDrawable);

        // Registration is the last step, so the loader only receives fully configured buttons.
        ActionButtonGroup.actionButtonGroupLoader.addActionButton(this);
    }

    /**
     * The dial view is resolved once attached, and the button subscribes to lock events so
     * `onScreenLocked` can close its dialogs.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.dialViewInterface = getSafeDialViewInterface();
        ScreenlockManager.addScreenlockListener(this);
    }

    /**
     * The listener is removed before the dialogs are released. Any showing dialog is hidden, and
     * both references are dropped so the next press after re-attachment inflates fresh dialogs.
     * The dial view reference is cleared so later sound calls resolve it again.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ScreenlockManager.removeScreenlockListener(this);

        if (this.moreOptionsForConversationDialog != null && this.moreOptionsForConversationDialog.isShowing()) {
            this.moreOptionsForConversationDialog.hideDialog();
        }
        this.moreOptionsForConversationDialog = null;

        if (this.moreOptionsForNewCallDialog != null && this.moreOptionsForNewCallDialog.isShowing()) {
            this.moreOptionsForNewCallDialog.hideDialog();
        }
        this.moreOptionsForNewCallDialog = null;

        this.dialViewInterface = null;
    }

    /**
     * Only ADDRESS_BOOK buttons react, and only when the profile flag
     * `enableAddressBookButtonCooldown` is set. The button is disabled with its text and icon
     * gone, then restored 500 ms later.
     */
    public void onBecomesActive() {
        ManagedLog.d(LOG_TAG, "onBecomesActive (%s)", this.buttonType);
        // briefly disable and hide the address book button
        if (AGEphoneProfile.enableAddressBookButtonCooldown()
                && this.buttonType == ActionButtonType.ADDRESS_BOOK) {
            this.setEnabled(false);
            if (this.text != null) {
                this.text.setVisibility(GONE);
            }

            if (this.icon != null) {
                this.icon.setVisibility(GONE);
            }

            // The restore runs on the view's handler after 500 ms. A second activation within that
            // window posts a second restore, and each restore just re-enables the button.
            this.postDelayed(() -> {
                ActionButton.this.setEnabled(true);
                if (ActionButton.this.text != null) {
                    ActionButton.this.text.setVisibility(VISIBLE);
                }

                if (ActionButton.this.icon != null) {
                    ActionButton.this.icon.setVisibility(VISIBLE);
                }
            }, 500);
        }
    }

    public void onBecomesInactive() {
        ManagedLog.d(LOG_TAG, "onBecomesInactive (%s)", this.buttonType);

    }

    /**
     * Action button handling functions
     **/

    protected void handleRedialButtonPressed() {
        // Only copies the last dialed number into the dial field; no call is placed until the dial
        // button is pressed.
        ManagedLog.i(LOG_TAG, "handleRedialButtonPressed()");
        String lastDialedNumber = GlobalClassAccess.getCallManager().getLastNumberDialed();
        this.getSafeDialViewInterface().setDialNumber(lastDialedNumber);
    }

    /**
     * Decision order: the override handler may consume the press, then an active real call blocks
     * everything, then a non-idle call state picks accept, block, dial a second call, or speaker
     * toggle, and otherwise an idle state dials the entered number.
     */
    protected void handleDialButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleDialButtonPressed");
        GlobalClassAccess.ServiceConnectorInterface serviceConnectorInterface = GlobalClassAccess.getServiceConnector();
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();
        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        FragmentDial.DialViewInterface dialViewInterface = this.getSafeDialViewInterface();

        // check if some special number is pressed which might trigger another behaviour
        ReturnParameters.BooleanReturnParameter dialKeyPressedEventTreatmentStopRequested = new ReturnParameters.BooleanReturnParameter(false);
        // The override handler receives the current input and may set the flag to claim the press,
        // for example for a special number.
        callManagerInterface.getDialInputOverrideHandler().onDialButtonPressed(
                dialViewInterface, dialViewInterface.getDialNumber(), dialKeyPressedEventTreatmentStopRequested);

        if (dialKeyPressedEventTreatmentStopRequested.isTrue()) {
            // event was handled by the override handler and should not be handled here
            ManagedLog.i(LOG_TAG, "Dial key pressed event handling was stopped");
            return;
        }

        // When the service connector reports a real call active, the typed input is discarded and
        // only the disabled sound plays.
        if (serviceConnectorInterface.getRealCallIsActive()) {
            dialViewInterface.deleteDialNumber();
            this.playDisabledButtonSound();
        } else {
            if (callManagerInterface.getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
                // The first match wins. A ringing active conversation is accepted. An active
                // conversation that is busy and not on hold blocks a new call. Typed digits start
                // a second call. An empty field falls through to the speaker toggle.
                if (activeConversation != null && activeConversation.isRinging()) { // we have a call to accept
                    dialViewInterface.deleteDialNumber();
                    this.playCallButtonPickupSound();
                    callManagerInterface.acceptCall();
                } else if (activeConversation != null && !activeConversation.isHold() && activeConversation.isBusy()) {
                    // not allowed to do another call, therefore delete dial number
                    dialViewInterface.deleteDialNumber();
                    this.playDisabledButtonSound();
                } else if (dialViewInterface.getDialNumber().length() > 0) {
                    if (callManagerInterface.call(dialViewInterface.getDialNumber())) {
                        this.playCallButtonPickupSound();
                    } else {
                        // somehow call start failed
                        dialViewInterface.deleteDialNumber();
                        this.playDisabledButtonSound();
                    }
                } else { // switch audio route only if there's an active call.
                    // With an empty field during a non-idle call, the dial button doubles as
                    // speaker switch. The toast is created here because only SWITCH_SPEAKER
                    // buttons get one in `initialize`.
                    ManagedLog.d(LOG_TAG, "handleDialButtonPressed() switch speaker.");
                    if (this.speakerStatusToast == null)
                        this.speakerStatusToast = new SpeakerStatusToast(getContext());
                    this.handleSwitchSpeakerButtonPressed();
                }
            } else {
                // In the idle case the input is cleared before calling, so the field ends up empty
                // whether `call` succeeds or fails. This differs from the non-idle branch, which
                // clears only on failure.
                String dialNumber = dialViewInterface.getDialNumber();
                dialViewInterface.deleteDialNumber();

                if (dialNumber.length() == 0) {
                    //no number entered and ignoring the call operation
                    this.playDisabledButtonSound();
                } else if (callManagerInterface.call(dialNumber)) {
                    this.playCallButtonPickupSound(); //play call button sound
                } else {
                    this.playDisabledButtonSound();
                }
            }
        }
    }

    /**
     * Works only with no real call active and an idle call state. The number is handed to the
     * device's own dialer through `makeCallWithDeviceDialer`. The pickup sound and the input
     * clearing happen before the call manager's validity is checked, so an invalid manager still
     * consumes the number.
     */
    protected void handleCall3GButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleCall3GButtonPressed()");
        GlobalClassAccess.ServiceConnectorInterface serviceConnectorInterface = GlobalClassAccess.getServiceConnector();
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();

        if (!serviceConnectorInterface.getRealCallIsActive()
                && callManagerInterface.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            FragmentDial.DialViewInterface dialViewInterface = this.getSafeDialViewInterface();

            String dialNumber = dialViewInterface.getDialNumber();
            if (dialNumber.length() == 0) {
                //no number entered and ignoring the call operation
                this.playDisabledButtonSound();
            } else {
                this.playCallButtonPickupSound(); //play call button sound
                dialViewInterface.deleteDialNumber();
                GlobalClassAccess.CallManagerInterface callManager = GlobalClassAccess.getCallManager();

                if (callManager.isValid()) {
                    callManager.makeCallWithDeviceDialer(dialNumber);
                } else {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Call manager is not found to make a call with");
                }
            }
        } else {
            this.playDisabledButtonSound();
        }
    }

    protected void handleHoldButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleHoldButtonPressed()");

        /**
         * to do hold/unhold or accept and hold
         */
        GlobalClassAccess.ServiceConnectorInterface serviceConnectorInterface = GlobalClassAccess.getServiceConnector();
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();
        GlobalClassAccess.AccountManagerInterface accountManagerInterface = GlobalClassAccess.getAccountManager();
        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();

        // check if we are in a valid call state
        if (!accountManagerInterface.isReady()
                || callManagerInterface.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE
                || serviceConnectorInterface.getRealCallIsActive()
                || activeConversation == null
                || activeConversation.isDialing()) {
            // button inactive
            ManagedLog.d(LOG_TAG, "handleHoldButtonPressed() button disabled");
            // Reached when the account is not ready, no call is in progress, a real call is
            // active, there is no active conversation, or that conversation is still dialing.
            this.playDisabledButtonSound();
            return;
        }

        if (activeConversation.isRinging()) {
            // if a call is ringing, accept and put it on hold
            ManagedLog.d(LOG_TAG, "handleHoldButtonPressed() button active (acceptAndHold)");
            this.playHoldButtonSound();
            // A ringing call is answered and held in one step, using the first call (index 0) of
            // the active conversation.
            callManagerInterface.acceptAndHoldCall(activeConversation.getCallData(0).getCallId());
            return;
        }

        ManagedLog.d(LOG_TAG, "handleHoldButtonPressed() button active (hold/unhold)");
        // hold or unhold selected active call
        this.playHoldButtonSound();
        // The call manager decides itself which call to hold or resume; this button only signals
        // the toggle.
        callManagerInterface.holdOrUnholdCall();
    }

    /**
     * Like the dial button, this first offers the press to the override handler and stops if it
     * claims it.
     */
    protected void handleHangupButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleHangupButtonPressed()");

        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();
        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        FragmentDial.DialViewInterface dialViewInterface = this.getSafeDialViewInterface();

        // check if some special number is pressed which might trigger another behaviour
        ReturnParameters.BooleanReturnParameter dialKeyPressedEventTreatmentStopRequested = new ReturnParameters.BooleanReturnParameter(false);
        callManagerInterface.getDialInputOverrideHandler().onHangupButtonPressed(
                dialViewInterface, dialKeyPressedEventTreatmentStopRequested);

        if (dialKeyPressedEventTreatmentStopRequested.isTrue()) {
            // event was handled by the override handler and should not be handled here
            ManagedLog.i(LOG_TAG, "Hangup key pressed event handling was stopped");
            return;
        }

        // The input is cleared after the override check but before the state check, so even a
        // disabled hangup press empties the field.
        dialViewInterface.deleteDialNumber();

        // Ringing incoming calls are rejected, and any other active conversation is hung up. An
        // idle state or a missing conversation gives the disabled sound.
        if (callManagerInterface.getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE
                && activeConversation != null) {
            if (activeConversation.isRinging()) {
                // incoming call is ringing, reject it
                ManagedLog.v("HangupButton", "[HANGUP] rejectCall");
                this.playHangupButtonSound();
                callManagerInterface.rejectCall();
            } else {
                ManagedLog.v("HangupButton", "[HANGUP] hangUpCall");
                this.playHangupButtonSound();
                callManagerInterface.hangUpCall();
            }
        } else {
            ManagedLog.i("HangupButton", "[HANGUP] hangup button disabled");
            this.playDisabledButtonSound();
        }
    }

    /**
     * Static helper that the CLEAR_INPUT button calls with the current input. Only the exact
     * string "*321#" toggles the global debug flag and shows a toast with the new state; anything
     * else is ignored.
     */
    protected static void handleSpecialHangupButtonCode(String dialedNumber) {
        if ("*321#".equals(dialedNumber)) {
            ApplicationBase.SHOW_SPECIAL_DEBUG_INFO = !ApplicationBase.SHOW_SPECIAL_DEBUG_INFO;

            String statusText;

            if (ApplicationBase.SHOW_SPECIAL_DEBUG_INFO) {
                statusText = "Enabled";
            } else {
                statusText = "Disabled";
            }

            Toast.makeText(ApplicationBase.getContext(), statusText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dials the pickup number from the current profile's settings. It does not inspect the call
     * state before dialing.
     */
    protected void handlePickupButtonPressed() {
        ManagedLog.i(LOG_TAG, "handlePickupButtonPressed()");

        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        String pickupNumber = "";


        try {
            // A missing current profile leaves the number empty without a report, while other
            // setting errors are reported as warnings. Both cases end in the empty-number message
            // box below.
            pickupNumber = settingsAccessor.readCurrentProfileStringValue(SettingPaths.ProfileSettingPath.GENERAL_PICKUP_NUMBER);
        } catch (SettingsAccessor.NoCurrentProfileException noCurrentProfileException) {
            // no current profile, the pickup number stays empty
        } catch (com.allaza.AGEphone.Settings.Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }

        ManagedLog.i(LOG_TAG, "handlePickupButtonPressed() pickupNumber is " + pickupNumber);

        if (TextUtils.isEmpty(pickupNumber)) {
            this.playDisabledButtonSound();
            DialogManager.showMessageBox(StringFormatter.getString(R.string.no_pickup_number_heading), StringFormatter.getString(R.string.no_pickup_number_text));
        } else {
            if (callManagerInterface.call(pickupNumber)) {
                this.playCallButtonPickupSound(); //play call button sound
            } else {
                this.playDisabledButtonSound();
            }
        }
    }

    protected void handleParkButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleParkButtonPressed()");

        ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
        if (activeConversation == null) {
            this.playDisabledButtonSound();
        } else {
            GlobalClassAccess.getParkManager();
            // Parks the first call of the active conversation. The dialog shows itself in its
            // constructor and keeps itself alive through its listeners, so no reference is stored
            // here.
            int callId = activeConversation.getCallData(0).getCallId();
            // show a dialog to the user that asks to which slot the call should be parked
            new ParkCallDialog(super.getContext(), callId);

        }
    }

    /**
     * Needs exactly two unfiltered conversations; any other count, such as one or three, gives the
     * disabled sound.
     */
    private void handleTransferButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleTransferButtonPressed()");
        if (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() != 2) {
            this.playDisabledButtonSound();
        } else {
            ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
            if (activeConversation != null) {
                ConversationData unactiveConversation = null;

                // With exactly two conversations, the other one is found by reference comparison
                // among indexes 0 and 1. It is passed first and the active conversation second to
                // `transferConversation`.
                for (int i = 0; i < 2; i++) {
                    ConversationData conversationData = GlobalClassAccess.getConversationManager().getUnfilteredConversationDataByIndex(i);
                    if (conversationData != activeConversation) {
                        unactiveConversation = conversationData;
                        break;
                    }
                }

                GlobalClassAccess.getConversationManager().transferConversation(unactiveConversation.getConversationId(), activeConversation.getConversationId());
                this.playCallButtonPickupSound(); //play call button sound
            } else {
                this.playDisabledButtonSound();
            }
        }
    }

    /**
     * Allowed only when the first call of the active conversation is connected to an answering
     * machine. Failures are reported through `ErrorManager` rather than by a sound.
     */
    private void handleConnectToOperatorButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleConnectToOperatorButtonPressed()");

        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();
        ConversationData conversationData = GlobalClassAccess.getConversationManager().getActiveConversation();

        if (conversationData == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not connect to operator because not found active conversation");
            return;
        } else {
            CallDataProvider callData = conversationData.getCallData(0);

            if (!callData.isConnectedToAnsweringMachine()) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not connect to operator because invalid call state");
                return;
            } else {
                callManagerInterface.connectCallToOperator(callData.getCallId());
            }
        }
    }

    private void handleAddressBookButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleAddressBookButtonPressed()");

        // A new picker is created and started on every press; this handler keeps no reference to
        // it.
        ContactsView.ContactPicker contactPicker = new ContactsView.ContactPicker();
        // start the contact picking
        contactPicker.start();
    }

    /**
     * The new route is the opposite of the platform speakerphone state: on becomes INTERNAL, off
     * becomes EXTERNAL. The toast shows the new route before the command is sent to the SIP
     * manager. During idle, only the disabled sound plays.
     */
    private void handleSwitchSpeakerButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleSwitchSpeakerButtonPressed()");
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();

        if (callManagerInterface.getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE) {
            // set speaker route to the opposite of current speaker route
            final SipTypes.SpeakerRoute newRoute;

            if (AGEphone.audioManager.isSpeakerphoneOn()) { //if speakerMode is on
                newRoute = SipTypes.SpeakerRoute.INTERNAL;//switch to internal speaker
            } else {
                newRoute = SipTypes.SpeakerRoute.EXTERNAL;//switch to speakerMode
            }

            this.speakerStatusToast.show(newRoute);
            GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundSetUserPreferredSpeakerRoute(newRoute);
        } else {
            this.playDisabledButtonSound();
        }
    }

    private void handleSilentButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleSilentButtonPressed()");
        // The service connector's return value decides the feedback: the disabled sound plays only
        // when no ringtone was stopped.
        boolean soundStopped = GlobalClassAccess.getServiceConnector().sendSipManagerCommandSoundStopPlayingRingtone();
        if (!soundStopped) {
            this.playDisabledButtonSound();
        }
    }

    private void handleIgnoreButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleIgnoreButtonPressed()");
        // IGNORE performs no call action; pressing it only gives the disabled sound.
        this.playDisabledButtonSound();
    }

    /**
     * Works only in the overall RINGING state. -1 marks "no call found" when there is no active
     * conversation; otherwise the first call's id is rejected with a decline.
     */
    private void handleDeclineButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleDeclineButtonPressed()");
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();

        if (callManagerInterface.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_RINGING) {
            ConversationData storedActiveConversationData = GlobalClassAccess.getConversationManager().getActiveConversation();

            int callId = -1;

            if (storedActiveConversationData != null) {
                // now retrieve the currently rejected call id
                callId = storedActiveConversationData.getCallData(0).getCallId();
            }

            if (callId != -1) {
                this.playHangupButtonSound();
                callManagerInterface.rejectCallWithDecline(callId);
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to reject");
            }
        } else {
            this.playDisabledButtonSound();
        }
    }

    /**
     * Mirrors decline, but accepts by call id. Unlike decline, a press outside the RINGING state
     * plays no sound at all.
     */
    private void handleAcceptButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleAcceptButtonPressed()");
        GlobalClassAccess.CallManagerInterface callManagerInterface = GlobalClassAccess.getCallManager();

        if (callManagerInterface.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_RINGING) {
            ConversationData storedActiveConversationData = GlobalClassAccess.getConversationManager().getActiveConversation();

            int callId = -1;

            if (storedActiveConversationData != null) {
                // now retrieve the currently accepted call id
                callId = storedActiveConversationData.getCallData(0).getCallId();
            }

            if (callId != -1) {
                this.playCallButtonPickupSound(); //play call button sound
                callManagerInterface.acceptCall(callId);
            } else {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not retrieve call to accept");
            }
        }
    }

    /**
     * With the customizable dial menu enabled, that menu is shown and no dialog fields are
     * touched. Otherwise the conversation dialog is used while a conversation exists, and the
     * new-call dialog when none does. Switching modes hides and releases the other dialog.
     */
    private void handleMoreButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleMoreButtonPressed()");

        if (AGEphoneProfile.useCustomizableDialMenu()) {
            CustomizableDialMenu.show(getContext(), null);
        } else {
            ConversationData conversation = GlobalClassAccess.getConversationManager().getActiveConversation();
            if (conversation != null) {
                // close any new call dialog
                if (this.moreOptionsForNewCallDialog != null) {
                    this.moreOptionsForNewCallDialog.hideDialogIfShowing();
                    this.moreOptionsForNewCallDialog = null;
                }

                // A new conversation dialog is built only when none is showing, so repeated
                // presses do not stack dialogs. If the profile is not accessible, no dialog is
                // created, the error is reported and the disabled sound plays.
                if (this.moreOptionsForConversationDialog == null || !this.moreOptionsForConversationDialog.isShowing()) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    try {
                        this.moreOptionsForConversationDialog = (MultiLineContextMenuDialog) (layoutInflater.inflate(SettingsProfileRepository.getCurrentProfile().getMultiLineConversationDialogLayoutId(), null));
                        this.moreOptionsForConversationDialog.prepareDialog(conversation);
                    } catch (ObjectNotAccessibleException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                        this.playDisabledButtonSound();
                        return;
                    }
                }
                this.playCallButtonPickupSound();
            } else {
                if (this.moreOptionsForConversationDialog != null) {
                    this.moreOptionsForConversationDialog.hideDialogIfShowing();
                    this.moreOptionsForConversationDialog = null;
                }


                // The first press without a conversation only inflates the dialog and does not
                // call `showDialogIfNotShowing`. Later presses show it only when `canMakeCall` is
                // true. If inflation fails, the field stays null and the next press tries again;
                // the pickup sound plays in every case.
                if (this.moreOptionsForNewCallDialog == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    try {
                        this.moreOptionsForNewCallDialog = (NewCallContextMenuDialog) (layoutInflater.inflate(SettingsProfileRepository.getCurrentProfile().getNewCallLineContextMenuLayoutId(), null));
                    } catch (ObjectNotAccessibleException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (GlobalClassAccess.getCallManager().canMakeCall()) {
                        // show dialog only if not currently showing and if call can be made
                        this.moreOptionsForNewCallDialog.showDialogIfNotShowing();
                    }
                }

                this.playCallButtonPickupSound();
            }
        }
    }

    private void handleEmptyButtonPressed() {
        ManagedLog.i(LOG_TAG, "handleEmptyButtonPressed()");
        this.playDisabledButtonSound();
    }

    /**
     * button sound handling
     **/
    private void playDisabledButtonSound() {
        // The cache is refreshed on every sound. The sound plays only when the resolved dial view
        // is a `DialView`, since only that type has the sound methods.
        this.dialViewInterface = this.getSafeDialViewInterface();
        if (this.dialViewInterface instanceof DialView) {
            ((DialView) this.dialViewInterface).playDisabledSound();
        }
    }

    private void playCallButtonPickupSound() {
    }

    private void playHangupButtonSound() {
        // Resolves the dial view the same way as the disabled sound and plays only for a
        // `DialView`.
        this.dialViewInterface = this.getSafeDialViewInterface();
        if (this.dialViewInterface instanceof DialView) {
            ((DialView) this.dialViewInterface).playHangupSound();
        }
    }

    private void playHoldButtonSound() {
    }


    /**
     * Getters and setters
     **/
    public CustomTextView getTextView() {
        return this.text;
    }

    public ActionButtonType getButtonType() {
        return this.buttonType;
    }

    /**
     * The cached interface is used only while it is a `DialView`. Otherwise the current dial view
     * is fetched from `UserInterface`, so handlers work before attachment and after detachment.
     */
    private FragmentDial.DialViewInterface getSafeDialViewInterface() {
        if (this.dialViewInterface != null && this.dialViewInterface instanceof DialView) {
            return this.dialViewInterface;
        } else {
            return UserInterface.getDialView();
        }
    }

    public Set<CallDataProvider.CallState> getCallStatesWhenButtonIsInUse() {
        return this.callStatesWhenButtonIsInUse;
    }

    public ActionButtonSubConditions.SubConditionCollection getSubConditionsLimitingActionButtonUse() {
        return this.subConditionsLimitingActionButtonUse;
    }

    /**
     * Rebuilds all children from scratch. It uses the main activity's display context, not the
     * view's own context. Three shapes are built: icon only (text hidden), icon and text stacked
     * in a FrameLayout, or icon beside or above a single-line text. The shape is chosen by
     * `hideText`, `isFrameLayout` and the layout orientation.
     */
    private void adjustLayout() {
        super.removeAllViews();

        float textWeight;
        Context context = GlobalClassAccess.getMainActivity().getDisplayContext();

        if (this.hideText || TextUtils.isEmpty(this.actionText)) {
            // The hidden-text branch still creates a text view but never adds it. `getTextView`
            // stays non-null and the styling below still applies to it.
            this.text = new CustomTextView(context, null);

            if (this.buttonDrawable != null) {
                this.icon = new CustomImageView(context);
                LayoutParams layoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                super.addView(this.icon, layoutParams);
            }
        } else {
            if (this.isFrameLayout) {
                // In the frame variant the text is added after the icon, so it is drawn on top of
                // it and centred.
                FrameLayout frameLayout = new FrameLayout(context);

                this.text = new CustomTextView(context, this.actionText,
                        this.minimumTextSizeFactor, this.maximumTextSizeFactor,
                        0.025F, true,
                        null, null,
                        null,
                        null, null, null);
                this.text.setGravity(Gravity.CENTER);

                if (this.buttonDrawable != null) {
                    this.icon = new CustomImageView(context);

                    LayoutParams iconLayoutParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    frameLayout.addView(this.icon, iconLayoutParams);
                }
                LayoutParams textLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                frameLayout.addView(this.text, textLayoutParams);

                LayoutParams frameLayoutLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                super.addView(frameLayout, frameLayoutLayoutParams);
            } else {

                // `textWeight` is passed as the icon's weight and 1 minus it as the text's.
                // Horizontal gives icon 0.55 and text 0.45; vertical gives icon 0.3 and text 0.7.
                // This branch creates an icon even without `buttonDrawable`, leaving it empty.
                if (super.getOrientation() == LinearLayout.HORIZONTAL) {
                    this.icon = new CustomImageView(context,
                            null, 0.025F,
                            null, null, null);

                    this.text = new CustomTextView(context, this.actionText,
                            this.minimumTextSizeFactor, this.maximumTextSizeFactor,
                            0.025F, true,
                            null, null,
                            null,
                            0.025F, 0.025F, 0.025F);
                    this.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                    textWeight = 0.55f;
                } else {
                    this.icon = new CustomImageView(context,
                            null, null,
                            null, 0.0125F,
                            null);

                    this.text = new CustomTextView(context, this.actionText,
                            this.minimumTextSizeFactor, this.maximumTextSizeFactor,
                            null, true,
                            null, null,
                            0.0125F,
                            0.0125F, null, null);

                    this.text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

                    textWeight = 0.3f;
                }

                this.text.setSingleLine(true);
                LayoutParams iconLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, textWeight);
                super.addView(this.icon, iconLayoutParams);

                LayoutParams textLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1 - textWeight);
                super.addView(this.text, textLayoutParams);
            }
        }

        // Every branch above creates the text view, so this styling always runs.
        if (this.text != null) {
            this.text.setTextColor(this.textColorDefault);
            this.text.setShadowLayer(2, 0, 0, this.textShadowColorDefault);
            this.text.setIncludeFontPadding(false);
            TextSizeManager.calculateIfNecessary();
        }

        // `icon` is null only in the hidden-text or frame branch when no icon drawable was
        // configured.
        if (this.icon != null) {
            if (this.buttonDrawable != null) {
                this.icon.setImageDrawable(this.buttonDrawable);
            }
            this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Hides any open dialog but keeps the instances, so the next press can reuse them.
     */
    @Override
    public void onScreenLocked() {
        if (this.moreOptionsForConversationDialog != null) {
            this.moreOptionsForConversationDialog.hideDialogIfShowing();
        }

        if (this.moreOptionsForNewCallDialog != null) {
            this.moreOptionsForNewCallDialog.hideDialogIfShowing();
        }
    }

    @Override
    public void onScreenUnlocked() {

    }

    /**
     * Shared by the more handler, the detach callback and the screen-lock callback. At most one of
     * the two is kept when the more handler switches modes.
     */
    MultiLineContextMenuDialog moreOptionsForConversationDialog = null;
    NewCallContextMenuDialog moreOptionsForNewCallDialog = null;

    /**
     * Short-lived dialog for choosing an empty park slot for one call. It stays registered with
     * the park manager and the call manager only while it is open.
     */
    private static class ParkCallDialog implements ParkManager.ParkSlotChangeListener, CallManager.CallStateListener, DialogInterface.OnDismissListener {
        private AlertDialog dialog;
        private LinearLayout buttonGroup;
        private int callId;

        /**
         * `buttonGroup` is filled before the dialog is created; it is the same object the scroll
         * view holds, so later refills update the visible dialog. The empty neutral handler still
         * closes the dialog, because AlertDialog dismisses after any button click, and that
         * dismissal triggers the cleanup in `onDismiss`.
         */
        public ParkCallDialog(Context context, int callId) {
            this.callId = callId;

            ScrollView scrollView = new ScrollView(context);
            this.buttonGroup = new LinearLayout(context);
            this.buttonGroup.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(this.buttonGroup);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringFormatter.getString(R.string.park_choices));
            builder.setView(scrollView);

            // add the actual slots that can be parked to
            this.refillDialogLayout(context);


            this.dialog = builder.create();
            this.dialog.setButton(AlertDialog.BUTTON_NEUTRAL, StringFormatter.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            this.dialog.setOnDismissListener(this);
            this.dialog.show();

            // Listeners are added after `show`, and `onDismiss` removes both of them, whichever
            // way the dialog closes.
            GlobalClassAccess.getParkManager().addParkStatusChangedListener(this);
            GlobalClassAccess.getCallManager().addCallStateListener(this.callId, this);
        }

        @Override
        public void handleCallStateUpdate(int callId, CallDataProvider callData, CallManager.CallStateChangeType callStateChangeType) {
            // If the call ends while the user is choosing a slot, the dialog closes; dismissing it
            // also runs the listener cleanup.
            if (callStateChangeType == CallManager.CallStateChangeType.DISCONNECTED) {
                // call disconnected while the dialog was open, so close and cleanup now
                this.dialog.dismiss();
            }
        }

        @Override
        public void onParkSlotChanged(ParkManager.ParkSlotChangeType parkSlotChangeType, String identifier, ParkManager.ApplicationParkSlotData parkSlotData) {
            // Rebuilt with the main activity's display context, since the construction context is
            // not kept.
            this.refillDialogLayout(GlobalClassAccess.getMainActivity().getDisplayContext());
        }

        /**
         * Lists only slots whose SIP state is EMPTY, in park manager index order. With none, a
         * centred hint text is shown instead of buttons.
         */
        private void refillDialogLayout(Context context) {
            this.buttonGroup.removeAllViews();

            GlobalClassAccess.ParkManagerInterface parkManagerInterface = GlobalClassAccess.getParkManager();

            int availableSlotCount = parkManagerInterface.getParkSlotCount();
            LinkedList<ParkManager.ApplicationParkSlotData> parkingSlots = new LinkedList<>();

            for (int i = 0; i < availableSlotCount; i++) {
                ParkManager.ApplicationParkSlotData parkSlotData = parkManagerInterface.getParkSlotData(i);

                if (parkSlotData.getSipState() == ParkManager.SipParkSlotState.EMPTY) {
                    parkingSlots.add(parkSlotData);
                }
            }

            if (parkingSlots.size() == 0) {
                // no empty slot found yet, so show a hint on the dialog
                TextView hintTextView = new TextView(context);
                hintTextView.setText(StringFormatter.getString(R.string.no_park_slot_available));
                hintTextView.setGravity(Gravity.CENTER);
                buttonGroup.addView(hintTextView);
            } else {
                String format = StringFormatter.getString(R.string.park_call_in_slot_format_string);
                // install the new park spaces
                for (ParkManager.ApplicationParkSlotData parkSlotData : parkingSlots) {
                    final String slotIdentifier = parkSlotData.getIdentifier();
                    Button button = new Button(context);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Parks the call in the chosen slot, then dismisses the dialog, which
                            // removes both listeners.
                            GlobalClassAccess.getParkManager().parkCall(ParkCallDialog.this.callId, slotIdentifier);
                            ParkCallDialog.this.dialog.dismiss();
                        }
                    });
                    button.setGravity(Gravity.CENTER);
                    // The localized format string receives the slot identifier as its only
                    // argument.
                    String translatedText = String.format(format, parkSlotData.getIdentifier());
                    button.setText(translatedText);
                    this.buttonGroup.addView(button);
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs for every way of closing the dialog: cancel, choosing a slot, call disconnect,
            // or tapping outside. It is the single place where both listeners are removed.
            GlobalClassAccess.getParkManager().removeParkStatusChangedListener(this);
            GlobalClassAccess.getCallManager().removeCallStateListener(this);
        }
    }
}
