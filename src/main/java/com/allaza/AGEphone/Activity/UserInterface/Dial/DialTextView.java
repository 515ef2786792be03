/*
 * A dial-number entry field that can only be used while the active conversation's first call is
 * idle or on hold, that shrinks its text to fit its width, and that opens the keyboard only once
 * the user touches it and the profile allows editing. Outside text watchers are kept in a private
 * set, and one forwarding watcher passes every text change on to them. That watcher is registered
 * with the base class only while the view is attached to a window. On attach the view reads the
 * call state and subscribes to call-state and library-restart events; on detach it unsubscribes
 * and leaves edit mode.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomEditText;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.Set;

public class DialTextView extends CustomEditText implements AGEphone.LibraryRestartListener, CallManager.CallStateListener {

	private static final String LOG_TAG = "DialTextView";
	private InputMethodManager inputMethodManager;

	// handle all textwatcher in own set, could be used in views which have already added text watchers before
	private Set<TextWatcher> textWatchers = new ConcurrentModificationCollections.ConcurrentModificationHashSet<TextWatcher>();
    /**
     * Passes each callback on to every watcher in the set. Watchers added while the view is
     * detached get no callbacks until the next attach.
     */
    private TextWatcher forwardingTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            for (TextWatcher textWatcher : textWatchers) {
                textWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            for (TextWatcher textWatcher : textWatchers) {
                textWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (TextWatcher textWatcher : textWatchers) {
                textWatcher.afterTextChanged(s);
            }
        }
    };

    public DialTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// disabled until the call state is known
        setEnabled(false);

        // Kept so that onFocusChanged can hide the soft keyboard with this view's window token.
        inputMethodManager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));

	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (AGEphoneProfile.enableEditDialTextView()) {
            // disabled views will not raise a touch event
            if (isEnabled()) {
                if (!isFocusable()) {
                    // if enabled but not focusable, means not in editing state then set focus
                    setEnableEditMode(true);
                    // do normal processing to open keyboard
                }
            }
        }
        // Whether or not edit mode was just entered, the base class still handles the touch, which
        // places the cursor and shows the keyboard.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ManagedLog.d(LOG_TAG, "onKeyUp() keyCode:" + keyCode + ", event:" + event);
        
        // The base result is ignored. A back key on a focused view leaves edit mode and is
        // consumed, and every other key returns false.
        super.onKeyUp(keyCode, event);

        if (isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            setEnableEditMode(false);
            return true;
        }
        }
        return false;
    }

	// resize text to fit textbox

    @Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
	   super.onLayout(changed, left, top, right, bottom);
	   // Runs after every layout so that resizeText measures against the current width.
	   resizeText();
	}

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Java runs field initializers after the super constructor, so a watcher added by the base
        // constructor sees a null set and has to go to the base class directly.
        if (textWatchers == null) {
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NPE_DIALTEXTVIEW_BASE_CONSTRUCTOR_ADJUSTS_TEXT_WATCHERS, ErrorManager.ErrorEventType.BUG, LOG_TAG, "Trying to access uninitialized text watchers");
            // let the base class handle it
            super.addTextChangedListener(watcher);
        }
        else {
            // The set ignores duplicates, so a watcher added twice is notified once and is gone
            // after a single remove.
            if (textWatchers.add(watcher)) {
                ManagedLog.dTagged(LOG_TAG, "ActionButton", "addTextChangedListener(%s)", watcher);
            }
            else {
                ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "addTextChangedListener() TextWatcher is already registered");
            }
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // The base class is always asked first, which also removes watchers that were registered
        // with it during construction.
        super.removeTextChangedListener(watcher);

        if (textWatchers == null) {
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NPE_DIALTEXTVIEW_BASE_CONSTRUCTOR_ADJUSTS_TEXT_WATCHERS, ErrorManager.ErrorEventType.BUG, LOG_TAG, "Trying to access uninitialized text watchers");
        }
        else {
            if (textWatchers.remove(watcher)) {
                ManagedLog.dTagged(LOG_TAG, "ActionButton", "removeTextChangedListener(%s)", watcher);
            }
            else {
                ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "removeTextChangedListener() TextWatcher was not registered");
            }
        }
    }

    public void checkForIncompleteCleanup() {
        if (!textWatchers.isEmpty()) {
            ManagedLog.debugPrintTagged(LOG_TAG, "ActionButton", "There are still textWatchers registered!");
            for (TextWatcher textWatcher : textWatchers) {
                ManagedLog.debugPrintTagged(LOG_TAG, "", textWatcher.toString());
            }
        }
    }

    /**
     * Focusability is what decides whether the view can hold focus and bring up the keyboard.
     * Turning it off leads to onFocusChanged(false), which calls this method again with false, and
     * that second call only moves the cursor.
     */
    public void setEnableEditMode(boolean enableEdit) {
                // change the focus of view, so that the keyboard is only shown we the user wants to edit value
                setFocusableInTouchMode(enableEdit);
                setFocusable(enableEdit);

                // If we are enabling edit mode then grab the focus
                // from OS as well. If as a result, the keyboard will
                // also popup
                if (enableEdit) {
                    requestFocus();
                }
                else {
                    // if not to be focused then set cursor at the end of text
                    int length = getText().length();
                    // The cursor goes to the end so that the next digits are appended. An empty
                    // text gives position 0.
                    setSelection(length);
                    // No need to hide soft input since that will be
                    // taken care of by onFocusChanged().
                }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        
        if (!focused) {
            setEnableEditMode(false);
            // Each loss of focus leaves edit mode and asks for the keyboard to be hidden, even
            // when focus moved to another field.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

        // check if active channel field in conversation manager
        ConversationData activeConversationData =
                GlobalClassAccess.getConversationManager().getActiveConversation();
        // With no active conversation the field starts enabled. Otherwise the state of the
        // conversation's call at index 0 decides.
        if (activeConversationData == null) {
            ManagedLog.v(LOG_TAG, "onAttachedToWindow() activeConversationData is null");
            setEnabled(true);
        }
        else {
            CallDataProvider callDataProvider = activeConversationData.getCallData(0);
            updateEnableState(callDataProvider.getCallState());
        }

        // remove all call backs in case view changes
		GlobalClassAccess.getCallManager().removeCallStateListener(this);
        // Removing before adding keeps a single registration if the view is attached again without
        // a detach in between.
        GlobalClassAccess.getCallManager().addCallStateListener(this);

        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        GlobalClassAccess.getMainActivity().addLibraryRestartListener(this);

        // This call goes to the base class directly, so the forwarder does not end up in its own
        // set and relay to itself.
        super.addTextChangedListener(forwardingTextWatcher);
	}
	
    @Override
	public void onDetachedFromWindow() {
        // The forwarder is unhooked first, so text changes during teardown do not reach outside
        // watchers.
        super.removeTextChangedListener(forwardingTextWatcher);
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getMainActivity().removeLibraryRestartListener(this);
        setEnableEditMode(false);
        super.onDetachedFromWindow();
	}

	/**
	 * Starts at the maximum size and steps down one pixel at a time until the text fits the width
	 * or the size is no longer above the minimum. For example, with a maximum of 40, a minimum of
	 * 20 and a width of 300, text that measures 360 px at size 40 is measured again at 39, 38 and
	 * so on, and the first size that measures 300 or less is used. Before the first layout the
	 * width is 0, so any non-empty text drops to the minimum. Empty text keeps the maximum.
	 */
	public void resizeText() {
		String text = getText().toString();
		
		float maxTextSize = getMaximumTextSizeInPixels();
  
		// this is the area we use for text display
		int areaToUse = getWidth();
		// so text size should be less than areaToUse
	
		Paint paint = new Paint(); 
	
		paint.setTextSize(maxTextSize);
		
		float textSize = maxTextSize;
		
		float textWidth = paint.measureText(text); 
		
		while (areaToUse < textWidth && getMinimumTextSizeInPixels() < textSize) {
			textSize -=1;
			paint.setTextSize(textSize);			
			textWidth = paint.measureText(text);			
		}
		
		// The pixel unit applies the measured size as is, with no density scaling.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

    @Override
    public void onLibraryRestartCleanupOldState() {
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
    }

    @Override
    public boolean onLibraryRestarted() {
        GlobalClassAccess.getCallManager().removeCallStateListener(this);
        GlobalClassAccess.getCallManager().addCallStateListener(this);
        return false;
    }

    @Override
    public void handleCallStateUpdate(int callId, CallDataProvider callDataProvider, CallManager.CallStateChangeType callStateChangeType) {
        ManagedLog.i(LOG_TAG, "handleCallStateUpdate() callId:" + callId + ", changeType:" + callStateChangeType);

        // check if active channel field in conversation manager
        ConversationData activeConversationData =
                GlobalClassAccess.getConversationManager().getActiveConversation();
        if (activeConversationData == null) {
            ManagedLog.v(LOG_TAG, "handleCallStateUpdate() activeConversationData is null");
            return;
        }
        CallDataProvider activeCallDataProvider = activeConversationData.getCallData(0);
        int activeCallId = activeCallDataProvider.getCallId();
        if (activeCallId != callId) {
            ManagedLog.v(LOG_TAG, "handleCallStateUpdate() was not matching handle call id with active call id");
            return;
        }

        updateEnableState(activeCallDataProvider.getCallState());
    }

    private void updateEnableState(CallDataProvider.CallState callState) {
        // enable dialing only while idle or on hold
        if (callState == CallDataProvider.CallState.IDLE || callState == CallDataProvider.CallState.HOLD) {
            setEnabled(true);
        }
        else {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Edit mode is left only when the view goes from enabled to disabled. The constructor's
        // setEnabled(false) is such a change, because views start enabled, so construction starts
        // outside edit mode.
        if (isEnabled() != enabled && !enabled) {
            setEnableEditMode(false);
        }
        super.setEnabled(enabled);
    }

    @Override
    protected boolean getDefaultEditable() {
        // Returning false reports the text as not editable by default.
        return false;
    }
}
