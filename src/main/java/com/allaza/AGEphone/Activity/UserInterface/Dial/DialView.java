/*
 * Implements the phone's dial pad screen: the number being typed, twelve keypad buttons, hold and
 * unhold buttons with progress overlays, and an optional conversation list overlay. Every edit
 * goes through updateDialNumber into dialTextView, whose TextWatcher calls
 * handleDialNumberGotUpdated; that copies the text into dialedNumber, toggles the delete button,
 * adjusts the text layout and notifies every DialViewListener. initialize must run before the view
 * is attached, because onAttachedToWindow uses the progress layers and onDetachedFromWindow uses
 * dialTextView, both assigned there. A SoundPool is built in initialize, rebuilt on attach if
 * missing and released on detach; key sounds also depend on app and system settings and silent
 * mode.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.Fragments.BaseFragment;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.ContextMenuHandler;
import com.allaza.AGEphone.Activity.UserInterface.TabHostBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.BackgroundProgressLayer;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.KeypadVibration;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.ServiceAudioManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;

import java.util.List;
import java.util.Set;

public class DialView extends FrameLayout implements FragmentDial.DialViewInterface, SocketViewInterface, ConversationManager.ConversationStateListener, AGEphone.LibraryRestartListener, BackgroundProgressLayer.OnBackgroundProgressLayerHideListener, BaseFragment.FragmentContentViewInterface, ContextMenuHandler, ConversationManager.ConversationFilterChangedCallback
{
    private static final String LOG_TAG = "DialView";
    /**
     * Mirror of the text in dialTextView, assigned only by initialize and
     * handleDialNumberGotUpdated; the edit methods apply the text view's selection indexes to this
     * string.
     */
    private String dialedNumber = "";
    private DialButton dialPadButtonNumber1;
    private DialButton dialPadButtonNumber2;
    private DialButton dialPadButtonNumber3;
    private DialButton dialPadButtonNumber4;
    private DialButton dialPadButtonNumber5;
    private DialButton dialPadButtonNumber6;
    private DialButton dialPadButtonNumber7;
    private DialButton dialPadButtonNumber8;
    private DialButton dialPadButtonNumber9;
    private DialButton dialPadButtonNumber0;
    private DialButton dialPadButtonAsterisk;
    private DialButton dialPadButtonHashmark;
    private ActionButton dialPadButtonHold;
    private ActionButton dialPadButtonUnhold;
    private BackgroundProgressLayer dialPadButtonHoldProgressLayer;
    private BackgroundProgressLayer dialPadButtonUnholdProgressLayer;

    private ConversationView conversationView;
    private ImageButton buttonShowConversationView;

    private TextView statusText2;

    private ImageButton dialTextDeleteButton;
    public DialTextView dialTextView;
    /**
     * Used as both the left and right volume for every sound this view plays, the hangup tone
     * included.
     */
    public static final float DTMF_VOLUME = 0.1f;

    /**
     * Created in initialize, so adding a listener before initialize has run would hit a null set.
     */
    public Set<DialViewListener> dialViewListeners;

    /**
     * Up to five streams on the music stream; initialize releases this pool and replaces it.
     */
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    /**
     * Stays -1 until initialize or an attach loads the sample; playKeySoundEffectConditionally
     * compares against this id to decide whether keypad sound settings apply.
     */
    private int dtmfSoundId = -1;
    private int hangupSoundId = -1;

    public DialView(Context context)
    {
        super(context);
    }

    public DialView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override public void initialize(Context context)
    {
        dialedNumber = "";

        dialTextView = (DialTextView) UserInterface.findSubViewWithAssertion(this, R.id.DialTextView);
        dialTextView.setPadding(0, 0, 0, 0);
        // The watcher is the single place where a text change reaches dialedNumber and the
        // listeners, whether the change came from code or from typing.
        dialTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {
                handleDialNumberGotUpdated(s.toString());
            }
        });

        updateTextSizeInTextView();
        statusText2 = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.StatusText2);
        dialTextDeleteButton = (ImageButton) UserInterface.findSubViewWithAssertion(this, R.id.DialTextDeleteButton);
        dialPadButtonNumber1 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton1);
        dialPadButtonNumber2 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton2);
        dialPadButtonNumber3 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton3);
        dialPadButtonNumber4 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton4);
        dialPadButtonNumber5 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton5);
        dialPadButtonNumber6 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton6);
        dialPadButtonNumber7 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton7);
        dialPadButtonNumber8 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton8);
        dialPadButtonNumber9 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton9);
        dialPadButtonNumber0 = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButton0);
        dialPadButtonAsterisk = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButtonAsterisk);
        dialPadButtonHashmark = (DialButton) UserInterface.findSubViewWithAssertion(this, R.id.DialButtonHashmark);

        ViewGroup holdButtonGroup = (ViewGroup) UserInterface.findSubViewWithAssertion(this, R.id.ActionButtonHoldGroup);
        dialPadButtonHold = (ActionButton) UserInterface.findSubViewWithAssertion(holdButtonGroup, R.id.ActionButtonHold);
        dialPadButtonHoldProgressLayer = (BackgroundProgressLayer) UserInterface.findSubViewWithAssertion(holdButtonGroup, R.id.ProgressLayer);
        dialPadButtonHoldProgressLayer.setOnBackgroundProgressLayerHideListener(this);

        ViewGroup unholdButtonGroup = (ViewGroup) UserInterface.findSubViewWithAssertion(this, R.id.ActionButtonUnholdGroup);
        dialPadButtonUnhold = (ActionButton) UserInterface.findSubViewWithAssertion(unholdButtonGroup, R.id.ActionButtonUnhold);
        dialPadButtonUnholdProgressLayer = (BackgroundProgressLayer) UserInterface.findSubViewWithAssertion(unholdButtonGroup, R.id.ProgressLayer);
        dialPadButtonUnholdProgressLayer.setOnBackgroundProgressLayerHideListener(this);

        conversationView = (ConversationView) UserInterface.findSubViewWithAssertion(this, R.id.ConversationView);

        buttonShowConversationView = (ImageButton) UserInterface.findSubViewWithAssertion(this, R.id.ConversationViewShowButton);
        // With the overlay disabled, the conversation list is removed from layout and its show
        // button stays invisible; the attach and detach registrations are skipped as well.
        if (AGEphoneProfile.useConversationListOverlayOnDialView())
        {
            buttonShowConversationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Show conversation view button activated");
                    conversationView.setVisibility(View.VISIBLE);
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
            // Here the button needs both more than one unfiltered conversation and a TALKING call
            // state; later updates through updateConversationViewVisibility check only the
            // conversation count.
            buttonShowConversationView.setVisibility(GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() > 1
                    && GlobalClassAccess.getCallManager().getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_TALKING
                    ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            conversationView.setVisibility(View.GONE);
            buttonShowConversationView.setVisibility(View.INVISIBLE);
        }

        // Each keypad button gets this view as its host.
        dialPadButtonNumber1.initialize(this);
        dialPadButtonNumber2.initialize(this);
        dialPadButtonNumber3.initialize(this);
        dialPadButtonNumber4.initialize(this);
        dialPadButtonNumber5.initialize(this);
        dialPadButtonNumber6.initialize(this);
        dialPadButtonNumber7.initialize(this);
        dialPadButtonNumber8.initialize(this);
        dialPadButtonNumber9.initialize(this);
        dialPadButtonNumber0.initialize(this);
        dialPadButtonAsterisk.initialize(this);
        dialPadButtonHashmark.initialize(this);

        // single delete
        dialTextDeleteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and returns false, so the event is not consumed and the
                // long click below can still fire for the same press.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    deleteLastCharacterFromDialNumber();
                    KeypadVibration.vibrate();
                    // The delete key reuses the DTMF sample at rate 0.85, a bit slower than the
                    // digit keys at 1.0.
                    playKeySoundEffectConditionally(dtmfSoundId, 0.85f);
                }
                return false;
            }
        });

        // delete all
        dialTextDeleteButton.setOnLongClickListener(v -> {
            deleteDialNumber();
            return false;
        });


        // A new set on every initialize, so listeners added before a repeated initialize are
        // dropped.
        dialViewListeners = new ConcurrentModificationCollections.ConcurrentModificationHashSet<DialViewListener>();

        // Frees the pool built by the field initializer or an earlier initialize before both
        // samples are loaded into a fresh one.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        dtmfSoundId = soundPool.load(context, R.raw.dtmf, 1);
        hangupSoundId = soundPool.load(context, R.raw.hangup, 1);
    }

    @Override public void onAttachedToWindow()
    {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");

        super.onAttachedToWindow();

        // These registrations are undone in onDetachedFromWindow under the same profile check, so
        // they stay paired.
        if (AGEphoneProfile.useConversationListOverlayOnDialView())
        {
            GlobalClassAccess.getConversationManager().addConversationStateListener(this);
            GlobalClassAccess.getConversationManager().addGeneralConversationFilterChangedCallback(this);
            GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);
            updateConversationViewVisibility();
        }

        // onDetachedFromWindow releases and nulls the pool, so a view attached again needs a new
        // pool and freshly loaded sample ids.
        if (soundPool == null)
        {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            dtmfSoundId = soundPool.load(getContext(), R.raw.dtmf, 1);
            hangupSoundId = soundPool.load(getContext(), R.raw.hangup, 1);
        }

        // Both progress overlays are reset to GONE on every attach, so one left running before a
        // detach does not show again.
        dialPadButtonHoldProgressLayer.setVisibility(View.GONE, true);
        dialPadButtonUnholdProgressLayer.setVisibility(View.GONE, true);
    }

    /**
     * The show button and the conversation list always take the same visibility here.
     */
    private void updateConversationViewVisibility()
    {
        int conversationViewVisibility = getConversationViewVisibility();
        buttonShowConversationView.setVisibility(conversationViewVisibility);
        conversationView.setVisibility(conversationViewVisibility);
    }

    @Override public void onDetachedFromWindow()
    {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");

        super.onDetachedFromWindow();

        if (AGEphoneProfile.useConversationListOverlayOnDialView())
        {
            GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
            GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
            GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        }

        dialTextView.checkForIncompleteCleanup();

        // Nulling the field after release makes later play calls log "No sound pool" instead of
        // using a released pool, and lets the next attach rebuild it.
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * More than one unfiltered conversation gives VISIBLE, otherwise INVISIBLE; for example a
     * count of 2 shows the overlay, while 1 or 0 hides it and keeps its layout space.
     */
    private int getConversationViewVisibility()
    {
        return (GlobalClassAccess.getConversationManager().getUnfilteredConversationCount() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Replaces the current selection with stringToAppend and puts the cursor after it. Example:
     * "12345", selection 1..3, append "9" gives "1" + "9" + "45" = "1945", cursor at 2. It expects
     * a selection inside dialedNumber; a selection made backwards is handled too.
     */
    public void appendToDialNumber(String stringToAppend)
    {
        int selectionStart = Math.min(dialTextView.getSelectionStart(), dialTextView.getSelectionEnd());
        int selectionEnd = Math.max(dialTextView.getSelectionStart(), dialTextView.getSelectionEnd());

        String finalNumber = dialedNumber.substring(0, selectionStart) +
                stringToAppend +
                dialedNumber.substring(selectionEnd, dialedNumber.length());

        updateDialNumber(finalNumber);

        // Clamped to the text length so setSelection never gets an index past the end; setText has
        // already updated dialedNumber through the watcher by this point.
        dialTextView.setSelection(Math.min(selectionStart + stringToAppend.length(), dialTextView.length()));
    }

    /**
     * Removes the selection, or the character just before the cursor, not necessarily the last
     * one. Example: "12345" with the cursor at 3 gives startPos 2 and endPos 3, so "1245" with the
     * cursor at 2; a selection 1..4 gives "15" with the cursor at 1.
     */
    private void deleteLastCharacterFromDialNumber()
    {
        if (dialedNumber.length() > 0)
        {
            String finalNumber = dialedNumber;
            int startPos = Math.min(dialTextView.getSelectionStart(), dialTextView.getSelectionEnd());
            int endPos = Math.max(dialTextView.getSelectionStart(), dialTextView.getSelectionEnd());

            ManagedLog.i(LOG_TAG, "deleteLastCharacterFromDialaNumber() text:" + finalNumber + ", startPos:" + startPos + ", endPos:" + endPos);

            if (startPos == endPos)
            {
                // A cursor at position 0 has nothing before it, so nothing is deleted.
                if (startPos <= 0)
                {
                    ManagedLog.i(LOG_TAG, "deleteLastCharacterFromDialaNumber() The cursor is TOP");
                    return;
                }

                startPos = startPos - 1;
            }

            finalNumber =   finalNumber.substring(0, startPos) +
                            finalNumber.substring(endPos, finalNumber.length());

            updateDialNumber(finalNumber);

            // Puts the cursor where the removed text started.
            dialTextView.setSelection(startPos);
        }
        else
            ManagedLog.i(LOG_TAG, "deleteLastCharacterFromDialaNumber() dialedNumber length is 0");
    }

    /**
     * The watcher then hides the delete button and notifies the listeners with an empty number.
     */
    public void deleteDialNumber()
    {
        updateDialNumber("");
    }

    /**
     * Unlike appendToDialNumber, this replaces the whole number and moves the cursor to the end.
     */
    public void setDialNumber(String newDialNumber)
    {
        updateDialNumber(newDialNumber);

        dialTextView.setSelection(dialTextView.getText().length());
    }

    /**
     * Writes only to the text view; dialedNumber follows through the TextWatcher, so no code path
     * sets the two apart.
     */
    private void updateDialNumber(String newDialNumber)
    {
        dialTextView.setText(newDialNumber);
    }

    private void handleDialNumberGotUpdated(String newDialNumber)
    {
        ManagedLog.d(LOG_TAG, "Dialed number changed: %s", newDialNumber);
        dialedNumber = newDialNumber;

        // The button is made visible only when it was INVISIBLE, so a GONE state set from
        // elsewhere is left as it is.
        if (dialedNumber.length() == 0)
        {
            dialTextDeleteButton.setVisibility(View.INVISIBLE);
        }
        else if (dialTextDeleteButton.getVisibility() == View.INVISIBLE)
        {
            dialTextDeleteButton.setVisibility(View.VISIBLE);
        }

        updateTextSizeInTextView();

        // Listeners get every change, including the empty string after a clear.
        for (DialViewListener listener: dialViewListeners)
        {
            listener.onDialViewNumberInputChanged(dialedNumber);
        }
    }

    public String getDialNumber()
    {
        return dialedNumber;
    }

    @Override public void addDialViewListener(DialViewListener listener)
    {
        dialViewListeners.add(listener);
    }

    @Override public void removeDialViewListener(DialViewListener listener)
    {
        dialViewListeners.remove(listener);
    }

    public void setStatusText(String statusText)
    {
        statusText2.setText(statusText);
    }

    private void updateTextSizeInTextView()
    {
        // When the text is wider than the view it is aligned right, so the most recently typed
        // digits stay in view; otherwise it is centred.
        if (dialTextView.getPaint().measureText(dialTextView.getText().toString()) > dialTextView.getWidth())
        {
            dialTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        else
        {
            dialTextView.setGravity(Gravity.CENTER);
        }

        dialTextView.resizeText();
    }

    /**
     * The inflater is not used; the shared menu items come from TabHostBaseView.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        onCreateOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        TabHostBaseView.addCommonItemsToOptionsMenu(menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public void onOptionsMenuClosed(Menu menu)
    {}

    /**
     * Only id 0 is accepted, and it opens nothing; any other id throws IndexOutOfBoundsException.
     */
    public void openSubView(int viewId) throws IndexOutOfBoundsException
    {
        switch (viewId)
        {
            case 0:
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Disabling greys out both buttons and shows both progress overlays; enabling hides the
     * overlays, and onBackgroundProgressLayerHide then enables the buttons again.
     */
    @Override public void setHoldButtonEnabledState(boolean enabled)
    {
        ManagedLog.d(LOG_TAG, "[HOLD] setHoldButtonEnabledState("+enabled+")");

        dialPadButtonHold.setEnabled(enabled);
        dialPadButtonUnhold.setEnabled(enabled);

        if (enabled)
        {
            dialPadButtonHoldProgressLayer.hide();
            dialPadButtonUnholdProgressLayer.hide();
        }
        else
        {
            dialPadButtonHoldProgressLayer.show(30);
            dialPadButtonUnholdProgressLayer.show(30);
        }
    }

    /**
     * Only creating or deleting a conversation can change the count that
     * getConversationViewVisibility checks, so only those two cases refresh the overlay; any
     * change type not listed is reported as an error.
     */
    @Override public void handleConversationStateUpdate(int conversationId, final ConversationData conversationData, ConversationManager.ConversationStateChangeType changeType)
    {
        switch (changeType)
        {
            case CREATED:
            case DELETED:
                updateConversationViewVisibility();
                break;

            case MEMBER_ADDED:
            case MEMBER_REMOVED:
            case GOT_ACTIVE_CONVERSATION:
            case UPDATE:
                break;

            default:
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "unhandled conversation event encountered");
                break;
        }
    }

    /**
     * Called when either overlay hides, including by itself, and enables both buttons, which ends
     * the disabled state set by setHoldButtonEnabledState.
     */
    @Override public void onBackgroundProgressLayerHide()
    {
        dialPadButtonHold.setEnabled(true);
        dialPadButtonUnhold.setEnabled(true);
    }

    /**
     * During a library restart only the state listener is swapped; the filter callback and the
     * restart listener stay registered.
     */
    @Override public void onLibraryRestartCleanupOldState()
    {
        GlobalClassAccess.getConversationManager().removeConversationStateListener(this);
    }

    @Override public boolean onLibraryRestarted()
    {
        GlobalClassAccess.getConversationManager().addConversationStateListener(this);
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu);
    }

    /**
     * Receives the full number after each change, not just the key that was added.
     */
    public interface DialViewListener
    {
        void onDialViewNumberInputChanged(String dialedNumber);
    }

    @Override public DialView getRealDialView()
    {
        return this;
    }

    @Override public boolean handleSettingsHeaderDoneButtonPressed()
    {
        return false;    // no own handling needed
    }

    @Override public boolean isValid()
    {
        return true;   // always fine
    }

    @Override public void onGetFocus()
    {
        // nothing to do here
    }

    @Override public void onLoseFocus()
    {
        // nothing to do here
    }

    @Override public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    @Override public void onContextMenuClosed(Menu menu)
    {
    }

    @Override public void registerViewHierarchy()
    {
        // nothing to do automatically here
    }

    /**
     * Pressing a dial button turns off the text view's edit mode.
     */
    public void onDialButtonPress()
    {
        // leave edit mode of the dial text view
        dialTextView.setEnableEditMode(false);
    }

    /**
     * Replays queued calls by name, in list order, casting args[0] to the type each method
     * expects; for example ("setDialNumber", ["123"]) becomes setDialNumber("123"). Names not
     * listed are logged and skipped.
     */
    @Override public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData)
    {
        for (Pair<String, Object[]> data: mockFunctionData)
        {
            String functionName = data.first;
            Object[] args = data.second;

            ManagedLog.v(LOG_TAG, "handling postponed function (%s)", functionName);

            if ("setStatusText".equals(functionName))
                setStatusText((String) args[0]);
            else if ("deleteDialNumber".equals(functionName))
                deleteDialNumber();
            else if ("setDialNumber".equals(functionName))
                setDialNumber((String) args[0]);
            else if ("setHoldButtonEnabledState".equals(functionName))
                setHoldButtonEnabledState((Boolean) args[0]);
            else
                ManagedLog.i(LOG_TAG, "unhandled mock function (%s)", functionName);
        }
    }

    public void playDtmfSound() {
        playKeySoundEffectConditionally(dtmfSoundId, 1.0f);
    }

    /**
     * Uses the same DTMF sample at half rate, so it sounds lower than a normal key press.
     */
    public void playDisabledSound() {
        playKeySoundEffectConditionally(dtmfSoundId, 0.5f);
    }

    /**
     * The hangup tone also needs the profile flag, but it skips the keypad sound settings that the
     * DTMF sample has to pass.
     */
    public void playHangupSound() {
        if (AGEphoneProfile.enableHangupTone()) {
            playKeySoundEffectConditionally(hangupSoundId, 1.0f);
        }
    }

    /**
     * Checks in order: the app keypad sound setting (falls back to DEFAULT_VALUE if reading
     * fails), the DTMF-only setting checks, silent mode for any sound, then the pool itself.
     */
    private void playKeySoundEffectConditionally(int soundId, float rate)
    {
        SipGeneralSettings.KeypadSounds keypadSounds;
        try
        {
            keypadSounds = SipGeneralSettings.KeypadSounds.safeValueOf(ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_KEYPAD_SOUNDS));
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            keypadSounds = SipGeneralSettings.KeypadSounds.DEFAULT_VALUE;
        }

        // The keypad settings apply only to the DTMF sample, whatever the rate; the hangup sound
        // goes straight to the silent mode check.
        if (soundId == dtmfSoundId) {
            if (keypadSounds == SipGeneralSettings.KeypadSounds.OFF)
            {
                ManagedLog.i(LOG_TAG, "playKeySoundEffectConditionally() Will not play key sound effect because keypad sounds are disabled by app setting.");
                return;
            }
            else if (keypadSounds == SipGeneralSettings.KeypadSounds.SYSTEM && Settings.System.getInt(ApplicationBase.getContext().getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 0) == 0)
            {
                ManagedLog.i(LOG_TAG, "playKeySoundEffectConditionally() Will not play key sound effect because keypad sounds are disabled by system setting.");
                return;
            }
        }

        if (ServiceAudioManager.isSilentMode())
        {
            ManagedLog.i(LOG_TAG, "playKeySoundEffectConditionally() Will not play key sound effect because we are in silent mode.");
            return;
        }

        // The field is read once into a local, so the null check and the play call use the same
        // pool.
        SoundPool soundPool = this.soundPool;
        if (soundPool != null)
        {
            ManagedLog.v(LOG_TAG, "playKeySoundEffectConditionally() Playing key sound effect...");
            // Priority 1, loop 0 so the sample plays once, at the caller's rate and the fixed
            // DTMF_VOLUME on both channels.
            soundPool.play(soundId, DTMF_VOLUME, DTMF_VOLUME, 1, 0, rate);
        }
        else
        {
            ManagedLog.e(LOG_TAG, "playKeySoundEffectConditionally() No sound pool.");
        }
    }

    /**
     * A filter change can change the unfiltered conversation count, so the overlay visibility is
     * worked out again.
     */
    @Override
    public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter)
    {
        ManagedLog.i(LOG_TAG, "conversation got filtered(%s, %s), updating conversation view visibility", conversationData.getConversationName().getCurrentValue(), String.valueOf(activeFilter));
        updateConversationViewVisibility();
    }
}
