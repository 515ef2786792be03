/*
 * Static helpers shared by the line views of the multi-line list. They decide what a tap on a line
 * does to its conversation, draw rounded-rectangle backgrounds colored by call state, and turn raw
 * touches into clicks on either the line or its context menu button. The tap action first asks the
 * call manager for the overall call state, then acts on the call at index 0 through the
 * conversation manager. Backgrounds are drawn at the requesting view's current size and cached per
 * call state in two soft-reference maps, one for bordered lines and one for plain lines.
 */
package com.allaza.AGEphone.Activity.UserInterface.MultiLine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus.OverallCallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.GlobalClassAccess.ConversationManagerInterface;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class LineView
{
    private final static String LOG_TAG = "LineView";

    // level icon constants
    public static final int LEVEL_ICON_CALL_STATE_RINGING = 0;
    public static final int LEVEL_ICON_CALL_STATE_ESTABLISHED = 1;
    public static final int LEVEL_ICON_CALL_STATE_HOLD = 2;
    public static final int LEVEL_ICON_CALL_STATE_DISCONNECTED = 3;

    /**
     * Cache of plain backgrounds keyed only by call state, not by size, so every caller gets the
     * bitmap drawn for the first view that asked. Soft references let the garbage collector
     * reclaim bitmaps under memory pressure; getBackgroundDrawable then redraws them on the next
     * request.
     */
    private static Map<CallState,SoftReference<BitmapDrawable>> backgroundDrawablesByCallState = new HashMap<CallState,SoftReference<BitmapDrawable>>();
    /**
     * Same cache as above, but for the variant drawn with the red border.
     */
    private static Map<CallState,SoftReference<BitmapDrawable>> backgroundDrawablesByActiveCallState = new HashMap<CallState,SoftReference<BitmapDrawable>>();

    /**
     * Fill color per call state. A state missing from this map has no color, so getCallStateColor
     * and getNewBackgroundDrawable only work for the five states put here.
     */
    private static Map<CallState,Integer> backgroundColorByCallState = new HashMap<CallState,Integer>();

    public static final int COLOR_DISCONNECTED = Color.LTGRAY;
    public static final int COLOR_DIALING = Color.CYAN;
    public static final int COLOR_RINGING = Color.BLUE;
    public static final int COLOR_TALKING = Color.GREEN;
    public static final int COLOR_HOLD = Color.YELLOW;

    static
    {
        backgroundColorByCallState.put(CallState.IDLE, COLOR_DISCONNECTED);
        backgroundColorByCallState.put(CallState.DIALING, COLOR_DIALING);
        backgroundColorByCallState.put(CallState.RINGING, COLOR_RINGING);
        backgroundColorByCallState.put(CallState.TALKING, COLOR_TALKING);
        backgroundColorByCallState.put(CallState.HOLD, COLOR_HOLD);
    }

    /**
     * While the overall state is dialing or ringing, a tap on a conversation other than the active
     * one is allowed only if that conversation is ringing, no conversation is talking without
     * hold, and exactly one conversation is ringing or dialing. Otherwise the method logs a
     * warning and does nothing. In every other overall state it goes straight to the per-state
     * action below.
     */
    public static void conductDefaultLineAction(ConversationData conversationData)
    {
        final ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();


        OverallCallState overallCallState = GlobalClassAccess.getCallManager().getOverallCallState();
        if(overallCallState == OverallCallState.OVERALL_CALL_STATE_DIALING || overallCallState == OverallCallState.OVERALL_CALL_STATE_RINGING)
        {
            final ConversationData activeConversationData = conversationManager.getActiveConversation();

            final boolean statusChangePossible;
            // The active conversation may always be acted on; only background conversations need
            // the checks below.
            if(activeConversationData != conversationData)
            {
                if(conversationData.isRinging())
                {
                    int ringingOrDialingConversationCount = 0;
                    boolean hasUnheldTalkingConversation = false;

                    for(int c = 0; c < conversationManager.getConversationCount(); ++c)
                    {
                        final ConversationData conversationToCheckData = conversationManager.getConversationDataByIndex(c);

                        if(conversationToCheckData.isRinging() || conversationToCheckData.isDialing())
                        {
                            ++ringingOrDialingConversationCount;
                        }
                        else if(conversationToCheckData.isTalking() && !conversationToCheckData.isHold())
                        {
                            hasUnheldTalkingConversation = true;
                        }
                    }

                    // Example: the tapped conversation is ringing and one other conversation is on
                    // hold, giving count 1 and no unheld talker, so the tap is allowed. If another
                    // conversation is also dialing, count becomes 2 and the tap is refused.
                    statusChangePossible = !hasUnheldTalkingConversation && ringingOrDialingConversationCount == 1;
                }
                else
                {
                    statusChangePossible = false;
                }

                if(!statusChangePossible)
                {
                    ManagedLog.w(LOG_TAG, "Cannot adjust a background conversation while overall call state is RINGING or DIALING");
                    return;
                }
            }
        }

        // The action is chosen from the call at index 0 only; other members of the conversation
        // don't affect it.
        CallDataProvider callData = conversationData.getCallData(0);
        switch(callData.getCallState())
        {
            // A ringing line is picked up and then made the active conversation.
            case RINGING:
                ManagedLog.i(LOG_TAG, "conductDefaultLineAction() for RINGING line -> pickupConversation()");
                conversationManager.pickupConversation(conversationData.getConversationId(), false);
                conversationManager.setActivateConversation(conversationData.getConversationId(), true);
                break;

            case DIALING:
                ManagedLog.i(LOG_TAG, "conductDefaultLineAction() for DIALING line -> setActivateConversation()");
                conversationManager.setActivateConversation(conversationData.getConversationId(), false);
                break;

            // Tapping a talking line puts it on hold, so repeated taps toggle between talking and
            // hold through the HOLD case.
            case TALKING:
                ManagedLog.i(LOG_TAG, "conductDefaultLineAction() for TALKING line -> holdConversation()");
                conversationManager.setActivateConversation(conversationData.getConversationId(), false);
                conversationManager.holdConversation(conversationData.getConversationId());
                break;

            case HOLD:
                // A hold placed by this side is lifted and the line activated. Any other hold
                // (logged as remote) only activates the conversation, because there is no local
                // hold to lift.
                if(callData.isLocalHold())
                {
                    ManagedLog.i(LOG_TAG, "conductDefaultLineAction() for LOCAL_HOLD line -> unholdConversation()");
                    conversationManager.setActivateConversation(conversationData.getConversationId(), true);
                    conversationManager.unholdConversation(conversationData.getConversationId());
                }
                else
                {
                    ManagedLog.i(LOG_TAG, "conductDefaultLineAction() for REMOTE_HOLD line -> setActivateConversation()");
                    conversationManager.setActivateConversation(conversationData.getConversationId(), true);
                }
                break;

            // IDLE and any other state: tapping does nothing.
            default:
                break;
        }
    }

    /**
     * Unboxes the map value, so callState must be one of the five mapped states; an unmapped state
     * gives null and the unboxing throws NullPointerException.
     */
    public static int getCallStateColor(CallState callState)
    {
        return backgroundColorByCallState.get(callState);
    }

    /**
     * Returns null when the view has no size yet (width or height 0). Nothing is cached in that
     * case, so a later call after layout draws and caches the bitmap.
     */
    public static BitmapDrawable getBackgroundDrawable(View lineView, CallDataProvider.CallState callState, boolean drawRedBorder)
    {
        Map<CallState, SoftReference<BitmapDrawable>> drawables = drawRedBorder ? backgroundDrawablesByActiveCallState : backgroundDrawablesByCallState;
        SoftReference<BitmapDrawable> drawableSoftReference = drawables.get(callState);

        BitmapDrawable drawable = drawableSoftReference != null ? drawableSoftReference.get() : null;
        if (drawable == null)
        {
            drawable = getNewBackgroundDrawable(lineView, callState, drawRedBorder);
            if(drawable != null)
            {
                drawables.put(callState, new SoftReference<BitmapDrawable>(drawable));
            }
        }
        return drawable;
    }

    /**
     * The corner radius is 2.5% of the display height; for example, a 1920 px display gives 0.025
     * × 1920 = 48 px corners.
     */
    public static BitmapDrawable getNewBackgroundDrawable(View lineView, CallDataProvider.CallState callState, boolean drawRedBorder)
    {
        return getLineViewBackgroundBitmap(lineView, backgroundColorByCallState.get(callState), 0.025f, drawRedBorder);
    }

    private static BitmapDrawable getLineViewBackgroundBitmap(View lineView, int color, float cornerRadiusFactor, boolean drawRedBorder)
    {
       // Math.ceil rounds up, so a display height of 1000 gives radius 25, while 1001 gives
       // 25.025, rounded up to 26.
       return getLineViewBackgroundBitmap(lineView, color, (int)Math.ceil(cornerRadiusFactor * UserInterface.getDisplayHeight()), drawRedBorder);
    }

    private static BitmapDrawable getLineViewBackgroundBitmap(View lineView, int color, int cornerRadius, boolean drawRedBorder)
    {
        BitmapDrawable drawable = null;
        int w = lineView.getWidth();
        int h = lineView.getHeight();
        if(w != 0 && h != 0)
        {
            // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
            // transparent.
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint blurPaint = new Paint();
            Paint colorPaint = new Paint();
            Paint outlinePaint = new Paint();

            blurPaint.setAntiAlias(true);
            // SRC_ATOP draws the shade overlay only where pixels already exist. The shading stays
            // inside the rounded shape and the transparent corners remain transparent.
            blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

            colorPaint.setAntiAlias(true);
            colorPaint.setColor(color);

            outlinePaint.setColor(Color.RED);

            final Rect bounds = new Rect(0, 0, lineView.getWidth(), lineView.getHeight());
            final RectF rectFBounds = new RectF(bounds);
            final Context context = lineView.getContext();


            // Starts from fully transparent pixels before the shape is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            if(drawRedBorder)
            {
                // Border thickness is 0.5% of display height, but at least 1 px: height 1920 gives
                // 9.6 px, while height 100 gives 0.5, raised to 1.
                float borderSize = Math.max(1.0f, UserInterface.getDisplayHeight() * 0.005f);

                RectF rectFBoundsInner = new RectF(rectFBounds.left + borderSize, rectFBounds.top + borderSize, rectFBounds.right - borderSize, rectFBounds.bottom - borderSize);

                // The full-size red shape is drawn first, then the colored shape inset by the
                // border width, so red remains visible only as a ring. The inner corners use 75%
                // of the outer radius.
                canvas.drawRoundRect(rectFBounds, cornerRadius, cornerRadius, outlinePaint);
                canvas.drawRoundRect(rectFBoundsInner, (float)cornerRadius * 0.75f, (float)cornerRadius * 0.75f, colorPaint);
            }
            else
            {
                canvas.drawRoundRect(rectFBounds, cornerRadius, cornerRadius, colorPaint);
            }


            final Resources resources = context.getResources();
            // The overlay is decoded on every build and stretched over the full bounds, whatever
            // its own size.
            final Bitmap blurBitmap = BitmapFactory.decodeResource(resources, R.drawable.button_shade_overlay);
            canvas.drawBitmap(blurBitmap, new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight()), rectFBounds, blurPaint);

            return new BitmapDrawable(resources, output);
        }
        // Reached only when the view's width or height is 0, so the result is null.
        return drawable;
    }

    /**
     * Consumes DOWN, MOVE and UP so the line keeps receiving the whole gesture, and fires a click
     * only on UP. Any other action, such as CANCEL, returns false and clicks nothing.
     */
    public static boolean handleLineTouchEvent(MotionEvent motionEvent, View lineView, View contextMenuButton)
    {
        // handle / show / hide context menu of current line
        boolean consumed = false;
        switch(motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                consumed = true;
                break;

            case MotionEvent.ACTION_UP:
                consumed = true;

                // While the context menu button is hidden, a tap anywhere on the line counts as a
                // line click.
                if(contextMenuButton.getVisibility() != View.VISIBLE)
                {
                    lineView.performClick();
                }
                else
                {
                    // touching the right quarter of the line opens the context menu
                    if(motionEvent.getX() / lineView.getWidth() > 0.75f)
                    {
                        // Example: on a 400 px wide line, x = 320 gives 0.8 and opens the menu. x
                        // = 300 gives exactly 0.75, which is not greater, so it clicks the line.
                        contextMenuButton.performClick();
                    }
                    else
                    {
                        lineView.performClick();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                consumed = true;
                break;
        }

        return consumed;
    }


}
