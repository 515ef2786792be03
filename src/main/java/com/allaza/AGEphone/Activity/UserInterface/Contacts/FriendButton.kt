/*
 * Renders one contact slot of the contacts screen as a button that shows the contact's picture and
 * name, plus a colored border overlay while a call with that contact is active. Contact data
 * enters through initialize, updateContact or removeContact and always passes through
 * handleContentProviderChanged, which stores it but only draws it while the view is attached;
 * onAttachedToWindow therefore redraws whatever was stored earlier. Call and conversation
 * listeners are registered on attach and removed on detach, and each of their events re-runs
 * updateForCallStatus. A tap opens the call context menu, dials, opens a number chooser or starts
 * the contact picker, depending on the call and contact state. Border drawables are shared by all
 * buttons through a soft-reference cache keyed by call state.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.allaza.AGEphone.Activity.CallManager
import com.allaza.AGEphone.Activity.ConversationManager
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData
import com.allaza.AGEphone.Activity.Data.Contacts.PhoneAppliContactSource
import com.allaza.AGEphone.Activity.Fragments.FragmentContacts
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider
import com.allaza.AGEphone.Activity.SipStatus.ConversationData
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.FriendButtonPictureView
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomFrameLayout
import com.allaza.AGEphone.Activity.UserInterface.Helper
import com.allaza.AGEphone.Activity.UserInterface.MultiLine.LineView
import com.allaza.AGEphone.Activity.UserInterface.UserInterface
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.GlobalClassAccess
import com.allaza.AGEphone.Helper.InteractionMonitoring
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException
import com.allaza.AGEphone.Helper.PendingOperation
import com.allaza.agephonelibrary.R

import java.lang.ref.SoftReference

/**
 * Acts as its own click, long-click, call-state and conversation-state listener, so all user and
 * telephony events for the slot are handled in this class.
 */
class FriendButton : CustomFrameLayout, CallManager.CallStateListener, ConversationManager.ConversationStateListener,
        View.OnClickListener, View.OnLongClickListener {

    companion object {
        private val LOG_TAG = "FriendButton"



        //////////////////////
        // External Methods //
        //////////////////////

        private val backgroundDrawablesByCallState =
                HashMap<CallDataProvider.CallState, SoftReference<Drawable>>()

        /**
         * Returns null for a null state, which clears the overlay. Otherwise it reuses the cached
         * drawable for that state, or builds a new one if the entry is missing or its soft
         * reference was cleared by the garbage collector. Because the key is only the call state,
         * the bitmap keeps the size of the view passed when it was first built.
         */
        fun getBackgroundDrawable(view: View?, callState: CallDataProvider.CallState?): Drawable? {
            if (callState == null) {
                return null
            }

            var backgroundDrawable: Drawable? = null

            val backgroundDrawableSoftReference = backgroundDrawablesByCallState[callState]

            if (backgroundDrawableSoftReference != null) {
                backgroundDrawable = backgroundDrawableSoftReference.get()
            }

            if (backgroundDrawable == null) {
                val borderColor = LineView.getCallStateColor(callState)
                // Corner radius is 2.5% and stroke 0.5% of the display height; for a 1920 px
                // display that is a radius of 48 px and a stroke of 9.6 px.
                backgroundDrawable = getBackgroundBitmap(view, borderColor, 0.025f, 0.005f)
                backgroundDrawablesByCallState[callState] = SoftReference(backgroundDrawable)
            }

            return backgroundDrawable
        }

        private fun getBackgroundBitmap(view: View?, borderColor: Int,
                cornerRadiusHeightFactor: Float, strokeWidthHeightFactor: Float): Drawable {
            // Rounded up to whole pixels, e.g. 0.025 × 1000 = 25.0 gives 25 and 0.025 × 1010 =
            // 25.25 gives 26.
            val cornerRadius = Math.ceil((cornerRadiusHeightFactor * UserInterface.getDisplayHeight()).toDouble()).toInt()
            return getBackgroundBitmap(view!!, borderColor, cornerRadius, strokeWidthHeightFactor)
        }

        /**
         * Draws a ring. It fills the outer rounded rectangle with the border color, then draws a
         * transparent inner rounded rectangle over it.
         */
        private fun getBackgroundBitmap(view: View, borderColor: Int, cornerRadius: Int,
                strokeWidthHeightFactor: Float): Drawable {
            var viewWidth = view.width
            var viewHeight = view.height

            // Bitmap.createBitmap rejects zero or negative sizes, so an unmeasured view gets a 1×1
            // bitmap instead of an exception.
            if (viewWidth <= 0) {
                ManagedLog.w(LOG_TAG, "getBackgroundBitmap() View width was 0!")
                viewWidth = 1
            }

            if (viewHeight <= 0) {
                ManagedLog.w(LOG_TAG, "getBackgroundBitmap() View height was 0!")
                viewHeight = 1
            }

            val output = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint()
            val borderPaint = Paint()

            paint.isAntiAlias = true
            paint.alpha = 0
            paint.color = Color.argb(0, 0, 0, 0)
            // SRC mode makes the fully transparent paint replace the pixels it covers instead of
            // blending with them, which clears the middle of the filled rectangle.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)

            borderPaint.isAntiAlias = true
            borderPaint.color = borderColor

            val rect = Rect(0, 0, view.width, view.height)
            val rectF = RectF(rect)

            canvas.drawARGB(0, 0, 0, 0)
            // At least 1 px so the ring never vanishes on small displays; 0.005 × 150 = 0.75
            // becomes 1.0.
            val strokeWidth = Math.max(1.0f, UserInterface.getDisplayHeight() * strokeWidthHeightFactor)

            // Inset by the stroke width on every side, so a band one stroke wide stays
            // border-colored.
            val innerRectF = RectF(rectF.left + strokeWidth, rectF.top + strokeWidth, rectF.right - strokeWidth,
                    rectF.bottom - strokeWidth)

            val xRadius = cornerRadius.toFloat()
            val yRadius = cornerRadius.toFloat()
            canvas.drawRoundRect(rectF, xRadius, yRadius, borderPaint)

            // Smaller inner radius, e.g. 48 → 36, so the ring stays visibly wider at the corners
            // than a plain inset would be.
            val xRadiusInner = xRadius * 0.75f
            val yRadiusInner = yRadius * 0.75f
            canvas.drawRoundRect(innerRectF, xRadiusInner, yRadiusInner, paint)

            val resources: Resources = view.context.resources
            return BitmapDrawable(resources, output)
        }
    }



    /////////////
    // Members //
    /////////////
    private var isInitialized = false
    /**
     * Gates all drawing in handleContentProviderChanged; it is true only between
     * onAttachedToWindow and onDetachedFromWindow.
     */
    private var isAttached = false

    /**
     * Slot position used as the key when the contact is saved to the application contact status.
     */
    var contactIndex = 0
        private set
    private var contactsView: FragmentContacts.ContactsViewInterface? = null

    /**
     * Replaced by an empty pending contact on detach. Its identity is compared in the photo
     * callback to discard stale results.
     */
    var contactData: ContactData.PendingContactData = ContactData.PendingContactData()
        private set
    /**
     * Cached from the last render and passed to the context menu.
     */
    private var contactPhoneNumberCount = 0

    private var button: ImageButton? = null
    private var picture: FriendButtonPictureView? = null
    private var text: TextView? = null
    private var overlay: ImageView? = null

    private var callManager: GlobalClassAccess.CallManagerInterface? = null
    /**
     * Set only by updateForCallStatus and reset on detach. It decides whether a tap opens the call
     * context menu.
     */
    private var doesMatchingCallExist = false
    /**
     * -1 means no matching call; otherwise it holds the call id handed to the context menu.
     */
    private var matchingCallIdIfExists = -1
    /**
     * Selects the menu variant and must be set before openContextMenu runs.
     */
    private var contextMenuIdentifier = 0
    private var activeContextMenu: ContextMenu? = null

    /**
     * Inflated lazily on the first menu request and then reused for every later one.
     */
    private var friendButtonContextMenu: FriendButtonContextMenu? = null



    //////////
    // Init //
    //////////
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * Looks up the child views the layout must contain. Clicks are registered on the inner
     * ImageButton, not on this frame.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()

        this.button = UserInterface.findSubViewWithAssertion(this, R.id.Button) as ImageButton
        this.picture = UserInterface.findSubViewWithAssertion(this, R.id.Picture) as FriendButtonPictureView
        this.text = UserInterface.findSubViewWithAssertion(this, R.id.Text) as TextView
        this.overlay = UserInterface.findSubViewWithAssertion(this, R.id.Overlay) as ImageView

        this.button!!.setOnClickListener(this)
        this.button!!.setOnLongClickListener(this)
    }



    /**
     * Closes any menu still open for the previous contact before switching data. If the view is
     * not yet attached, the data is only stored here and drawn later by onAttachedToWindow.
     */
    fun initialize(contactIndex: Int, contactData: ContactData.PendingContactData) {
        this.contactIndex = contactIndex

        if (this.activeContextMenu != null) {
            this.activeContextMenu!!.close()
            this.activeContextMenu = null
        }

        this.handleContentProviderChanged(contactData)

        this.isInitialized = true
    }

    /**
     * Registers the listeners that drive overlay updates and then redraws the stored contact,
     * because handleContentProviderChanged returned early while the view was detached.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        this.isAttached = true

        this.contactsView = UserInterface.getContactsView()

        // An invalid contacts view is only reported; execution continues.
        if (!this.contactsView!!.isValid()) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "onAttachedToWindow() ContactsView is not accessible")
        }

        this.callManager = GlobalClassAccess.getCallManager()
        this.callManager!!.addCallStateListener(this)
        GlobalClassAccess.getConversationManager().addConversationStateListener(this)

        if (!this.isInitialized) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "FriendButton was attached to window before it was initialized!")
        }

        this.handleContentProviderChanged(this.contactData)
    }

    /**
     * Resets the call overlay and state so a reused button does not briefly show a stale call
     * border, then unregisters both listeners.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        this.isAttached = false

        UserInterface.unregisterFromContextMenu(this)

        this.overlay!!.visibility = View.INVISIBLE
        this.doesMatchingCallExist = false
        this.matchingCallIdIfExists = -1

        if (this.activeContextMenu != null) {
            this.activeContextMenu!!.close()
            this.activeContextMenu = null
        }

        this.contactsView = null

        // After this reset, attaching again without calling initialize first shows an empty slot.
        this.contactData = ContactData.PendingContactData()


        GlobalClassAccess.getConversationManager().removeConversationStateListener(this)

        // Null check because the call listener exists only if onAttachedToWindow ran.
        if (this.callManager != null) {
            this.callManager!!.removeCallStateListener(this)
            this.callManager = null
        }
    }

    /**
     * Clears the slot by saving an empty pending contact through the same path as a real update.
     */
    fun removeContact() {
        this.updateContact(ContactData.PendingContactData())
    }

    /**
     * Saves the contact in the application status under this slot index first, then refreshes the
     * display.
     */
    fun updateContact(contactData: ContactData.PendingContactData) {

        GlobalClassAccess.getMainActivity().getActivityApplicationStatus().getContactStatus()
                .updateContact(this.contactIndex, contactData)

        this.handleContentProviderChanged(contactData)
    }

    /**
     * Draws the contact's current, possibly partial, value immediately. If loading is not
     * finished, it also registers a callback that redraws once loading completes.
     */
    protected fun handleContentProviderChanged(contactData: ContactData.PendingContactData) {

        this.contactData = contactData

        if (!this.isAttached) {
            return
        }

        if (!contactData.hasFinishedLoading()) {
            ManagedLog.d(LOG_TAG,
                    "handleContentProviderChanged() Contact is not fully loaded yet, registering callback")
            // On success the callback redraws this.contactData, not the captured argument, so a
            // contact set in the meantime is the one shown.
            contactData.addCallback(ContactData.PendingContactData.PendingContactLookupCallback { isSuccess, _ ->
                if (isSuccess) {
                    ManagedLog.d(LOG_TAG, "handleContentProviderChanged() Contact is now fully loaded")
                    this@FriendButton.handleContentProviderChanged(this@FriendButton.contactData)
                }
                else {
                    ManagedLog.w(LOG_TAG, "handleContentProviderChanged() Lookup failed")
                }
            })
        }

        // Counted from the current value, so a still-loading contact may report fewer numbers
        // until the callback redraws.
        this.contactPhoneNumberCount = contactData.getCurrentValue().getPhoneNumbers().size

        Helper.cleanupImageViewDrawable(this.picture)
        val loadPendingContactPhoto = contactData.getCurrentValue().loadContactPictureOrNull()

        // Only a valid contact loads a photo; an empty or invalid slot shows the add-friend image.
        if (contactData.getCurrentValue().isValid()) {
            loadPendingContactPhoto.addCallbackTriggeredOnMainThread(
                    PendingOperation.PendingOperationFinishedCallback<ContactAccessor.PictureLookupResult> { _, result ->
                        if (this@FriendButton.contactData !== contactData) return@PendingOperationFinishedCallback
                        val contactPhotoBitmap = result.bitmapOrNull
                        if (contactPhotoBitmap == null) {
                            this@FriendButton.picture!!.showFriendWithoutImage()
                        }
                        else {
                            this@FriendButton.picture!!.showFriendImage(contactPhotoBitmap)
                        }
                    })
        }
        else {
            this.picture!!.showAddFriendImage()
        }

        // A null or empty name hides the label with GONE, so it takes no layout space.
        val displayName: CharSequence? = contactData.getCurrentValue().generateDisplayName()

        if (!TextUtils.isEmpty(displayName)) {
            this.text!!.text = displayName
            this.text!!.visibility = View.VISIBLE
        }
        else {
            this.text!!.visibility = View.GONE
        }

        this.updateForCallStatus()
    }

    /**
     * Closes the open menu only when the changed call belongs to this contact, but hides the
     * context-menu dialog on every call change. In both cases the overlay is then re-evaluated.
     */
    override fun handleCallStateUpdate(callId: Int, callData: CallDataProvider,
            changeType: CallManager.CallStateChangeType) {
        if (this.doesContactMatchCallData(this.contactData.getCurrentValue(), callData)) {
            if (this.activeContextMenu != null) {
                this.activeContextMenu!!.close()
                this.activeContextMenu = null
            }
        }

        if (this.friendButtonContextMenu != null) {
            this.friendButtonContextMenu!!.hideDialogIfShowing()
        }

        this.updateForCallStatus()
    }

    /**
     * The first non-idle call whose remote user matches one of the contact's numbers wins, and the
     * loop stops there. If none matches, the flags and the overlay are cleared.
     */
    private fun updateForCallStatus() {
        val callStatus = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallStatus()
        for (callData in callStatus.getData()) {
            if (callData.getCallState() != CallDataProvider.CallState.IDLE
                    && this.doesContactMatchCallData(this.contactData.getCurrentValue(), callData)) {

                var callState = callData.getCallState()
                // A call that reached an answering machine is still marked as matching, but its
                // border uses the IDLE color.
                if (callData.isConnectedToAnsweringMachine()) {
                    callState = CallDataProvider.CallState.IDLE
                }
                this.doesMatchingCallExist = true
                this.matchingCallIdIfExists = callData.getCallId()
                this.overlay!!.visibility = View.VISIBLE
                this.updateOverlayBackgroundDrawable(callState)

                return
            }
        }
        this.doesMatchingCallExist = false
        this.matchingCallIdIfExists = -1
        this.overlay!!.visibility = View.INVISIBLE
        this.updateOverlayBackgroundDrawable(null)
    }

    private fun updateOverlayBackgroundDrawable(callState: CallDataProvider.CallState?) {

        this.overlay!!.background = this.getOverlayBackgroundDrawable(callState)
    }


    /**
     * Compares the filtered remote user id with each phone number by exact string equality. A null
     * contact or a contact without numbers never matches.
     */
    fun doesContactMatchCallData(contactData: ContactData?, callData: CallDataProvider): Boolean {
        if (contactData == null) {
            return false
        }

        val callRemoteUserId = callData.getRemoteUserInfo().getFilteredRemoteUserIdForLookup()
        for (phoneNumber in contactData.getPhoneNumbers()) {
            if (callRemoteUserId == phoneNumber) {
                return true
            }
        }
        return false
    }

    private fun getOverlayBackgroundDrawable(callState: CallDataProvider.CallState?): Drawable? {
        return getBackgroundDrawable(this.overlay, callState)
    }


    /**
     * On the first use it inflates the current profile's menu layout, falling back to the default
     * layout when no profile is accessible; the root view of that layout must be a
     * FriendButtonContextMenu. Each call re-prepares the reused dialog with the current menu type,
     * call id, slot and number count.
     */
    private fun openContextMenu() {
        ManagedLog.d(LOG_TAG, "openContextMenu")
        if (this.friendButtonContextMenu == null) {
            ManagedLog.d(LOG_TAG, "this.friendButtonContextMenu is null")
            val layoutResourceId: Int = try {
                SettingsProfileRepository.getCurrentProfile().getFriendButtonContextMenuLayoutId()
            } catch (e: ObjectNotAccessibleException) {
                ManagedLog.v(LOG_TAG,
                        "openContextMenu() current profile is not exists. use default context menu")
                R.layout.dialog_friend_button_context_menu
            }
            val contextMenuView =
                    (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                            .inflate(layoutResourceId, null)
            this.friendButtonContextMenu = contextMenuView as FriendButtonContextMenu
        }

        this.friendButtonContextMenu!!.prepareDialog(this, this.contactData, this.contextMenuIdentifier, this.matchingCallIdIfExists, this.contactIndex, this.contactPhoneNumberCount)
        this.friendButtonContextMenu!!.showDialogIfNotShowing()
    }

    /**
     * Uses the Android address book picker when PhoneAppliContactSource is in use, otherwise the
     * ContactAccessor picker. The context must be an Activity. A null result means nothing was
     * picked; a picked contact is wrapped and saved through updateContact.
     */
    fun openContactPicker() {
        val pickContact =
                if (PhoneAppliContactSource.isInUse()) ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK::pickContact
                else ContactAccessor::pickContact

        pickContact(this.context as Activity).addCallbackTriggeredOnMainThread(
                PendingOperation.PendingOperationFinishedCallback<ContactData> { _, contactData ->
                    if (contactData == null) {
                        ManagedLog.i(LOG_TAG, "No contact was picked")
                    }
                    else {
                        ManagedLog.d(LOG_TAG, "Updating contact: %s", contactData.getFullNameForLogOutput())
                        this@FriendButton.updateContact(ContactData.PendingContactData(contactData))
                    }
                })
    }

    /**
     * An active matching call takes priority over the contact's own data. A tap on an empty slot
     * starts the contact picker. The whole handling is bracketed by interaction entry and exit
     * logging.
     */
    override fun onClick(v: View) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Friend button was activated (%s)",
                if (this.contactData.getCurrentValue().isValid()) this.contactData.getCurrentValue().generateDisplayName()
                else "-")

        if (this.doesMatchingCallExist) {
            ManagedLog.d(LOG_TAG, "onClick ( FriendButton.this.doesMatchingCallExist )")
            this.handleClickWithExistingMatchingCall()
        }
        else {
            ManagedLog.d(LOG_TAG, "onClick NOT( FriendButton.this.doesMatchingCallExist )")
            if (this.contactData.getCurrentValue().isValid()) {
                this.handleClickWithValidContactData()
            }
            else {
                this.handleClickWithoutValidContactData()
            }
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER)
    }

    protected fun handleClickWithExistingMatchingCall() {
        // Context menu for a contact with an ongoing call
        this.contextMenuIdentifier = FriendButtonContextMenu.CONTEXT_MENU_INSTRUCTION_CALL
        this.openContextMenu()
    }

    protected fun handleClickWithValidContactData() {
        ManagedLog.d(LOG_TAG, "onClick ( FriendButton.this.contactDataProvider.isValid() )")

        val phoneNumbers = this.contactData.getCurrentValue().getPhoneNumbers()
        // Exactly one number dials it at once. Zero or several numbers open the chooser menu
        // instead.
        if (phoneNumbers.size == 1) {
            ManagedLog.d(LOG_TAG, "onClick ( phoneNumbers.size() == 1 ), calling: %s", phoneNumbers[0])
            // callManager is set in onAttachedToWindow, so this relies on clicks arriving only
            // while attached.
            this.callManager!!.call(phoneNumbers[0])
        }
        else {
            // Context menu for choosing one of several phone numbers
            this.contextMenuIdentifier = FriendButtonContextMenu.CONTEXT_MENU_CHOOSE_DIAL_NUMBER
            this.openContextMenu()
        }
    }

    protected fun handleClickWithoutValidContactData() {
        this.openContactPicker()
    }


    /**
     * Returning true consumes the long press, so no regular click follows it.
     */
    override fun onLongClick(v: View): Boolean {
        // Context menu opened by a long press
        this.contextMenuIdentifier = FriendButtonContextMenu.CONTEXT_MENU_CHOICES_CONTACT_FRIEND
        this.openContextMenu()
        return true
    }



    /**
     * Conversation changes can also alter the call list, so the overlay is re-evaluated on each
     * one.
     */
    override fun handleConversationStateUpdate(conversationId: Int, conversationData: ConversationData?,
            changeType: ConversationManager.ConversationStateChangeType) {
        this.updateForCallStatus()
    }

}
