/*
 * Image button for one dial-pad key, whose key is chosen from its view id through a static table,
 * with a second table giving the key's digit text. Construction resolves the key and applies the
 * texture image from layout attributes, a theme-based pressed and normal background, and padding
 * scaled to the display height; the press logic fires on touch down. initialize(DialView) must be
 * called before the first press, because the press logic reads the dial view. A press vibrates,
 * plays a DTMF sound, and gives the call manager's dial-input override handler a chance to stop
 * it. Otherwise it appends the digit to the dial number unless the call is on an answering
 * machine, and sends DTMF while dialing or talking unless the call is on hold.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.MockCallDataProvider;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.KeypadVibration;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ResourceUtils;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DialButton extends ImageButton {


	private static final String LOG_TAG = "DialButton";

	public enum DialPadButtonType {
        BUTTON_NUMBER_1, BUTTON_NUMBER_2, BUTTON_NUMBER_3, BUTTON_NUMBER_4, BUTTON_NUMBER_5, BUTTON_NUMBER_6, BUTTON_NUMBER_7, BUTTON_NUMBER_8, BUTTON_NUMBER_9, BUTTON_NUMBER_0,
        BUTTON_ASTERISK, BUTTON_HASHMARK
	}

	/**
	 * Maps each layout id to its key; a DialButton whose id is not in this table fails during
	 * construction.
	 */
	private static SparseArray<DialPadButtonType> buttonIdToTypeMapping;

	/**
	 * Digit text per key, used both for the dial number and for the DTMF tone that is sent.
	 */
	private static Map<DialPadButtonType, String> buttonTypeToDigitTextMapping;

	static {
        buttonIdToTypeMapping = new SparseArray<DialPadButtonType>();
        buttonIdToTypeMapping.put(R.id.DialButton1, DialPadButtonType.BUTTON_NUMBER_1);
        buttonIdToTypeMapping.put(R.id.DialButton2, DialPadButtonType.BUTTON_NUMBER_2);
        buttonIdToTypeMapping.put(R.id.DialButton3, DialPadButtonType.BUTTON_NUMBER_3);
        buttonIdToTypeMapping.put(R.id.DialButton4, DialPadButtonType.BUTTON_NUMBER_4);
        buttonIdToTypeMapping.put(R.id.DialButton5, DialPadButtonType.BUTTON_NUMBER_5);
        buttonIdToTypeMapping.put(R.id.DialButton6, DialPadButtonType.BUTTON_NUMBER_6);
        buttonIdToTypeMapping.put(R.id.DialButton7, DialPadButtonType.BUTTON_NUMBER_7);
        buttonIdToTypeMapping.put(R.id.DialButton8, DialPadButtonType.BUTTON_NUMBER_8);
        buttonIdToTypeMapping.put(R.id.DialButton9, DialPadButtonType.BUTTON_NUMBER_9);
        buttonIdToTypeMapping.put(R.id.DialButton0, DialPadButtonType.BUTTON_NUMBER_0);
        buttonIdToTypeMapping.put(R.id.DialButtonAsterisk, DialPadButtonType.BUTTON_ASTERISK);
        buttonIdToTypeMapping.put(R.id.DialButtonHashmark, DialPadButtonType.BUTTON_HASHMARK);

        buttonTypeToDigitTextMapping = new HashMap<DialPadButtonType, String>();
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_1, "1");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_2, "2");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_3, "3");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_4, "4");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_5, "5");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_6, "6");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_7, "7");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_8, "8");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_9, "9");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_NUMBER_0, "0");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_ASTERISK, "*");
        buttonTypeToDigitTextMapping.put(DialPadButtonType.BUTTON_HASHMARK, "#");
	}

	private DialPadButtonType buttonType;

	private WeakReference<DialView> dialView;

	public DialButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context, attrs);
	}

	public DialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
        // The id comes from the layout attributes, which the View constructor has already applied
        // by this point.
        this.buttonType = buttonIdToTypeMapping.get(this.getId());
        if (this.buttonType == null) {
            throw new RuntimeException();
        }

        // All twelve enum values share one branch, so with the current enum the default branch is
        // never taken.
        switch (this.buttonType) {
        case BUTTON_NUMBER_1:
        case BUTTON_NUMBER_2:
        case BUTTON_NUMBER_3:
        case BUTTON_NUMBER_4:
        case BUTTON_NUMBER_5:
        case BUTTON_NUMBER_6:
        case BUTTON_NUMBER_7:
        case BUTTON_NUMBER_8:
        case BUTTON_NUMBER_9:
        case BUTTON_NUMBER_0:
        case BUTTON_ASTERISK:
        case BUTTON_HASHMARK:
            // setup on click handling for normal dial digit buttons
            final OnClickListener usedOnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Dial button activated (%s)", buttonType.toString());

                    final DialView dialView = DialButton.this.dialView.get();
                    if(dialView != null) {
                        dialView.onDialButtonPress();
                    }
                    handleDigitButtonPressed();

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };

            // The click logic runs on ACTION_DOWN, so a digit registers as soon as the finger
            // touches the key. Returning false lets the button's normal touch handling continue,
            // which keeps the pressed background working.
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        usedOnClickListener.onClick(view);
                    }
                    return false; // continue
                }
            });

            TypedArray imageAttributes = context.obtainStyledAttributes(attrs,R.styleable.DialButton);

            // Uses -1 as the marker for a missing texture attribute, which the check below turns
            // into an exception.
            int imageReference = imageAttributes.getResourceId(R.styleable.DialButton_texture, -1);

            imageAttributes.recycle();

            if(imageReference != -1) {
                super.setImageResource(imageReference);
                super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                throw new RuntimeException(String.format("Could not load provided drawable \"%d\" at attribute \"texture\" for DialButton component", imageReference));
            }

            Drawable dialNormalBackgroundDrawable = ResourceUtils.getDrawableFromTheme(this.getContext(), R.attr.backgroundDialButtonDefault);
            Drawable dialPressedBackgroundDrawable = ResourceUtils.getDrawableFromTheme(this.getContext(), R.attr.backgroundDialButtonDefaultPressed);

            // StateListDrawable uses the first state set that matches, so the pressed entries must
            // come before ENABLED_STATE_SET. EMPTY_STATE_SET catches every remaining state, such
            // as a disabled button.
            StateListDrawable backgroundStateList = new StateListDrawable();
            backgroundStateList.addState(PRESSED_SELECTED_STATE_SET, dialPressedBackgroundDrawable);
            backgroundStateList.addState(PRESSED_ENABLED_STATE_SET, dialPressedBackgroundDrawable);
            backgroundStateList.addState(ENABLED_STATE_SET, dialNormalBackgroundDrawable);
            backgroundStateList.addState(EMPTY_STATE_SET, dialNormalBackgroundDrawable);

            super.setBackground(backgroundStateList);

            // Vertical padding is 2.5% of the display height; a 1920-pixel-high display gives 48
            // pixels above and below the image.
            int padding = (int)(UserInterface.getDisplayHeight() * 0.025f);
            super.setPadding(0, padding, 0, padding);
            break;

        // other (unhandled) cases
        default:
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid button type in use");
        }
	}

	public void initialize(DialView dialView) {
		// A weak reference, so the button does not by itself keep the dial view reachable.
		this.dialView = new WeakReference<DialView>(dialView);
	}


	public void handleDigitButtonPressed() {
        KeypadVibration.vibrate();

        playDtmfButtonSound();

        String buttonDigitText = buttonTypeToDigitTextMapping.get(this.buttonType);

        DialView dialView = this.dialView.get();

        GlobalClassAccess.CallManagerInterface callManager = GlobalClassAccess.getCallManager();
        GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();
        // Out-parameter that the override handler sets to true to consume the key press.
        ReturnParameters.BooleanReturnParameter stopEventHandling = new ReturnParameters.BooleanReturnParameter(false);

        // The override handler sees the current dial number and the new digit before anything else
        // uses the digit.
        callManager.getDialInputOverrideHandler().onKeyPressed(dialView, dialView.getDialNumber(), buttonDigitText, stopEventHandling);
        if(stopEventHandling.isTrue()) {
            ManagedLog.i(LOG_TAG, "Key pressed event handling (%s) was stopped", buttonDigitText);
            return;
        }

        // fall back to mock call data when there is no active conversation
        CallDataProvider callData = new MockCallDataProvider();

        if(conversationManager.getActiveConversation() != null) {
            callData = conversationManager.getActiveConversation().getCallData(0);
        }

        // While connected to an answering machine, the digit is not added to the dial number.
        if (!callData.isConnectedToAnsweringMachine()) {
            dialView.appendToDialNumber(buttonDigitText);
        }

        // DTMF goes out only in the dialing or talking state; in any other state the press only
        // edits the dial number.
        if ((callManager.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_DIALING) || (callManager.getOverallCallState() == CallStatus.OverallCallState.OVERALL_CALL_STATE_TALKING)) {
            if(!callData.isValid()) {
                // At this point the digit may already be in the dial number, but no tone is sent.
                new Error("NullPointer exception caught (no call data). This should not happen!").printStackTrace();
                return;
            }

            // Neither a held call nor an answering-machine connection gets a DTMF tone.
            if (callData.isHold() || callData.isConnectedToAnsweringMachine()) {
                // no DTMF while on hold or connected to an answering machine
            } else {
                callManager.sendDTMF(buttonDigitText);
            }
        }
	}

    /**
     * The local tone is played through the dial view, before the override handler can stop the
     * press.
     */
    private void playDtmfButtonSound() {
        DialView dialView = this.dialView.get();
        dialView.playDtmfSound();
    }

} //end DialButton class
