package com.allaza.AGEphone.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class DialogManager implements InitializationManager.InitializationElement {
    private static final String LOG_TAG = "DialogManager";
    private static final int INVALID_THEME_RESOURCE_ID = 0;   // resource id that is guaranteed to be invalid
    private static final int INVALID_ICON_HEIGHT = 0;

    // The dark and the light Material alert-dialog themes
    public static final int THEME_HOLO_DARK = android.R.style.Theme_Material_Dialog_Alert;
    public static final int THEME_HOLO_LIGHT = android.R.style.Theme_Material_Light_Dialog_Alert;

    private static DialogManager instance = null;

    /**
     * Initializes the dialog manager
     */
    public static void initialize() {
        // A second call replaces the instance without disposing the previous one.
        instance = new DialogManager();
        InitializationManager.elementHasBeenInitialized(instance);
    }

    /**
     * Destroys the dialog manager
     */
    public static void dispose() {
        // Safe to call repeatedly; only the first call after initialize reports disposal.
        if (instance != null) {
            InitializationManager.elementHasBeenDisposed(instance);
            instance = null;
        }
    }

    @Override
    public InitializationManager.InitializationElementType getInitializationElementType() {
        return InitializationManager.InitializationElementType.DIALOG_MANAGER;
    }

    @Override
    public InitializationManager.InitializationElementType[] getInitializationDependencies() {
        return new InitializationManager.InitializationElementType[]{};
    }

    @Override
    public InitializationManager.InitializationElementType[] getWorkingDependencies() {
        // Error reporting is used while building dialogs, so the error manager must be working,
        // although it is not needed for initialization.
        return new InitializationManager.InitializationElementType[]{
            InitializationManager.InitializationElementType.ERROR_MANAGER,
        };
    }

    @Override
    public boolean isInitialized() {
        // Reports the state of the shared static instance, not of this object.
        return instance != null;
    }

    @Override
    public void rollbackInitialization() {
        dispose();
    }

    public static Dialog showSettingsValidityFailedDialog(ValidityCheckFailedExceptionCollection validityCheckFailedExceptionCollection) {
        // Uses the main activity's display context. Without one, an error is reported and null is
        // returned.
        Context displayContext = GlobalClassAccess.getMainActivity().getDisplayContext();
        if(displayContext == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "No activity display context available!");
            return null;
        }
        return showSettingsValidityFailedDialog(displayContext, validityCheckFailedExceptionCollection);
    }
    
    /**
     * Builds and shows a settings validity failed message box
     * 
     * @param displayContext Context in which the dialog should be displayed
     * @param validityCheckFailedExceptionCollection {@link ValidityCheckFailedExceptionCollection}
     * 
     * @return {@link Dialog} that will be shown
     */
    public static Dialog showSettingsValidityFailedDialog(Context displayContext, ValidityCheckFailedExceptionCollection validityCheckFailedExceptionCollection) {
        ManagedLog.d(LOG_TAG, "showSettingsValidityFailedDialog()");

        if(displayContext == null) {
            ManagedLog.w(LOG_TAG, "Could not show message because main activity instance is not running (showSettingsValidityFailedDialog)");
            return null;
        }

        String messages;
        try {
            // Any exception while building the text, including a missing settings accessor, leads
            // to no dialog and a null return.
            messages = buildSettingsValidityFailedMessages(validityCheckFailedExceptionCollection);
        } catch (Exception e) {
            ManagedLog.w(LOG_TAG, "Could not show message because failed build messages");
            return null;
        }

        MessageBoxData messageBoxData = new MessageBoxData();
        // Unwraps the context to find its activity. If none is found, the parent stays unset and
        // the dialog falls back to the current activity.
        messageBoxData.setParentActivityByContext(displayContext);
        messageBoxData.titleResourceId = R.string.user_input_error;
        messageBoxData.message = messages;

        return DialogManager.showMessageBox(messageBoxData);
    }
    
    /**
     * Builds a list of messages regarding the settings validity failed messages
     * 
     * @param validityCheckFailedExceptionCollection {@link ValidityCheckFailedExceptionCollection}
     * @throws SettingBaseException in case the settings accessor or validator is not initialized
     * 
     * @return {@link String} containing a list of all messages
     */
    public static String buildSettingsValidityFailedMessages(ValidityCheckFailedExceptionCollection validityCheckFailedExceptionCollection) throws SettingBaseException {
        // Collects one line per failed check. Exact duplicates are dropped while the order of
        // first occurrence is kept.
        List<String> messagesList = new LinkedList<String>();

        for(ValidityCheckFailedException validityCheckFailedException: validityCheckFailedExceptionCollection) {
            String newMessage;

            // Only the key of the failed path is used to look up the setting.
            IndexedPath pathThatFailed = validityCheckFailedException.getPathThatFailed().getKey();
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            // A missing settings accessor aborts the whole list with an exception instead of
            // skipping one entry.
            if(settingsAccessor == null) {
                ManagedLog.w(LOG_TAG, "Could not show message because settings accessor is null");
                throw new NotInitializedException("Could not show message because settings accessor is null");
            }

            // Indices are stripped from the path, so all indexed instances of a setting share one
            // definition and one display name.
            BasicPath pathWithoutIndices = settingsAccessor.getBasicPath(pathThatFailed.toString());

            String title = settingsAccessor.getSettingsValidator().getSettingElementDefinition(pathWithoutIndices).getSettingName();
            String content = validityCheckFailedException.getUserErrorDescription();
            Object value = validityCheckFailedException.getValueThatFailed();

            // add message:
            newMessage = String.format("%s: %s \n  %s", title, value, content);

            // Skip messages that are already in the list
            boolean messageShown = false;
            for(String message: messagesList)
                if(message.equals(newMessage)) {
                    messageShown = true;
                    break;
                }

            if(!messageShown)
                messagesList.add(newMessage);
        }

        // Join messages list to string
        StringBuilder sb = new StringBuilder();

        // Every entry, including the last, ends with a newline. An empty collection yields an
        // empty string.
        for(String s: messagesList)
            sb.append(s + "\n");

        return sb.toString();
    }

    public static Dialog showMessageBox(int titleResourceId, int messageResourceId) {
        return showMessageBox(StringFormatter.getString(titleResourceId), StringFormatter.getString(messageResourceId));
    }

    public static Dialog showMessageBox(String title, String message) {
        // With no button text, no button at all is set here, so buildMessageBox adds its default
        // OK button.
        return showMessageBox(title, message, (String)null, (DialogInterface.OnClickListener)null);
    }

    public static Dialog showMessageBox(String title, String message, final DialogInterface.OnDismissListener dismissListener) {
        return showMessageBox(title, message, (String)null, (DialogInterface.OnClickListener)null, (String)null, (DialogInterface.OnClickListener)null, (String)null, (DialogInterface.OnClickListener)null, dismissListener);
    }

    public static Dialog showMessageBox(String title, String message, String buttonText) {
        return showMessageBox(title, message, buttonText, (DialogInterface.OnClickListener)null);
    }

    public static Dialog showMessageBox(String title, String message, String buttonText, DialogInterface.OnClickListener buttonOnClickListener) {
        // The single button becomes the neutral button, not the positive one; positive and
        // negative are passed as null.
        return showMessageBox(title, message, (String)null, (DialogInterface.OnClickListener)null, buttonText, buttonOnClickListener, (String)null, (DialogInterface.OnClickListener)null);
    }

    /**
     * Shows message box with given parameters. See {@link #buildMessageBox(MessageBoxData)} as well.
     * 
     * @param title MessageBox title
     * @param message Message to display
     * @param positiveButtonText Text on positive button
     * @param positiveButtonOnClickListener OnClickListener for positive button
     * @param negativeButtonText Text on negative button
     * @param negativeButtonOnClickListener OnClickListener for negative button
     * 
     * @return Created MessageBox as {@link Dialog}
     */
    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        return showMessageBox(title, message, positiveButtonText, positiveButtonOnClickListener, (String)null, (DialogInterface.OnClickListener)null, negativeButtonText, negativeButtonOnClickListener);
    }

    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, Activity parentActivity) {
        return showMessageBox(title, message, positiveButtonText, positiveButtonOnClickListener, (String)null, (DialogInterface.OnClickListener)null, negativeButtonText, negativeButtonOnClickListener, parentActivity);
    }
    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, final DialogInterface.OnCancelListener cancelListener) {
        return showMessageBox(title, message, positiveButtonText, positiveButtonOnClickListener, (String)null, (DialogInterface.OnClickListener)null, negativeButtonText, negativeButtonOnClickListener, cancelListener);
    }
    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, final DialogInterface.OnDismissListener dismissListener) {
        return showMessageBox(title, message, positiveButtonText, positiveButtonOnClickListener, (String)null, (DialogInterface.OnClickListener)null, negativeButtonText, negativeButtonOnClickListener, dismissListener);
    }

    /**
     * Shows message box with given parameters. See {@link #buildMessageBox(MessageBoxData)} as well.
     * 
     * @param title MessageBox title
     * @param message Message to display
     * @param positiveButtonText Text on positive button
     * @param positiveButtonOnClickListener OnClickListener for positive button
     * @param neutralButtonText Text on neutral button
     * @param neutralButtonOnClickListener OnClickListener for neutral button
     * @param negativeButtonText Text on negative button
     * @param negativeButtonOnClickListener OnClickListener for negative button
     * 
     * @return Created MessageBox as {@link Dialog}
     */
    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // Fixed defaults: no icon, default theme, no layout, cancelable, default OK button when
        // none is given, and no minimum size.
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, 0, null, false, message, null, null, true, positiveButtonText, positiveButtonOnClickListener, neutralButtonText, neutralButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, null, null, null, null, null);

        if(dialog != null)
            dialog.show();

        return dialog;
    }

    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, Activity parentActivity) {
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, 0, null, false, message, null, null, true, positiveButtonText, positiveButtonOnClickListener, neutralButtonText, neutralButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, null, null, null, null, parentActivity);

        if(dialog != null)
            dialog.show();

        return dialog;
    }

    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, final DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, 0, null, false, message, null, null, true, positiveButtonText, positiveButtonOnClickListener, neutralButtonText, neutralButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, cancelListener, null, null, null, null);

        if(dialog != null)
            dialog.show();

        return dialog;
    }

    public static Dialog showMessageBox(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, 0, null, false, message, null, null, true, positiveButtonText, positiveButtonOnClickListener, neutralButtonText, neutralButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, null, dismissListener, null, null, null);

        if(dialog != null)
            dialog.show();

        return dialog;
    }

    /**
     * Shows message box with given parameters. See {@link #buildMessageBox(MessageBoxData)} as well.
     * 
     * @param title MessageBox title
     * @param layoutResourceId Resource ID of the layout to display
     * @param neutralButtonText Text on neutral button
     * @param neutralButtonOnClickListener OnClickListener for neutral button
     * @param messageBoxDialogLayoutInflatedCallback Callback that is called when layout was inflated
     * 
     * @return dialog created (already opened)
     */
    public static Dialog showMessageBox(String title, Integer layoutResourceId, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, MessageBoxDialogLayoutInflatedCallback messageBoxDialogLayoutInflatedCallback) {
        // layoutResourceId must not be null, because it is unboxed to an int here.
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, layoutResourceId, null, false, null, null, null, true, null, null, neutralButtonText, neutralButtonOnClickListener, null, null, true, -1.0f, -1.0f, null, null, messageBoxDialogLayoutInflatedCallback, null, null);
        
        if(dialog != null)
            dialog.show();
        
        return dialog;
    }

    /**
     * Shows message box with given parameters. See {@link #buildMessageBox(MessageBoxData)} as well.
     * 
     * @param title MessageBox title
     * @param layoutResourceId Resource ID of the layout to display
     * @param positiveButtonText Text on positive button
     * @param positiveButtonOnClickListener OnClickListener for positive button
     * @param negativeButtonText Text on negative button
     * @param negativeButtonOnClickListener OnClickListener for negative button
     * @param messageBoxDialogLayoutInflatedCallback Callback that is called when layout was inflated
     * 
     * @return dialog created (already opened)
     */
    public static Dialog showMessageBox(String title, Integer layoutResourceId, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, MessageBoxDialogLayoutInflatedCallback messageBoxDialogLayoutInflatedCallback) {
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, layoutResourceId, null, false, null, null, null, true, positiveButtonText, positiveButtonOnClickListener, null, null, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, null, null, messageBoxDialogLayoutInflatedCallback, null, null);
        
        if(dialog != null)
            dialog.show();
        
        return dialog;
    }

    /**
     * Shows message box with given parameters. See {@link #buildMessageBox(MessageBoxData)} as well.
     * 
     * @param title MessageBox title
     * @param layoutResourceId Resource ID of the layout to display
     * @param positiveButtonText Text on positive button
     * @param positiveButtonOnClickListener OnClickListener for positive button
     * @param neutralButtonText Text on neutral button
     * @param neutralButtonOnClickListener OnClickListener for neutral button
     * @param negativeButtonText Text on negative button
     * @param negativeButtonOnClickListener OnClickListener for negative button
     * @param messageBoxDialogLayoutInflatedCallback Callback that is called when layout was inflated
     * 
     * @return Created MessageBox as {@link Dialog}
     */
    public static Dialog showMessageBox(String title, Integer layoutResourceId, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener, MessageBoxDialogLayoutInflatedCallback messageBoxDialogLayoutInflatedCallback) {
        Dialog dialog = buildMessageBox(title, 0, INVALID_ICON_HEIGHT, INVALID_THEME_RESOURCE_ID, null, layoutResourceId, null, false, null, null, null, true, positiveButtonText, positiveButtonOnClickListener, neutralButtonText, neutralButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, true, -1.0f, -1.0f, null, null, messageBoxDialogLayoutInflatedCallback, null, null);
        
        if(dialog != null)
            dialog.show();
        
        return dialog;
    }

    /**
     * Shows message box using given {@link com.allaza.AGEphone.Helper.DialogManager.MessageBoxData}.
     * 
     * @param data {@link com.allaza.AGEphone.Helper.DialogManager.MessageBoxData} that is being used
     * 
     * @return Created MessageBox as {@link Dialog}
     */
    public static Dialog showMessageBox(MessageBoxData data) {
        Dialog dialog = buildMessageBox(data);

        if(dialog != null)
            dialog.show();

        return dialog;
    }

    /**
     * Builds a message box based on the given data.
     * 
     * @param data {@link MessageBoxData}
     * 
     * @return {@link Dialog}
     */
    public static Dialog buildMessageBox(MessageBoxData data) {
        // The title defaults to an empty string, so setTitle always receives a non-null value even
        // when no title was provided.
        String title = "";
        String message = null;
        String[] messages = null;

        String positiveButtonText = null;
        String neutralButtonText = null;
        String negativeButtonText = null;

        // Set title
        if(data.title != null) {
            title = data.title;
        } else if(data.titleResourceId != 0) {
            title = StringFormatter.getString(data.titleResourceId);
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "No title provided for dialog!");
        }
        
        // Set message
        if(data.messages != null) {
            messages = data.messages;
        } else if(data.messagesResourceIds != null) {
            messages = new String[data.messagesResourceIds.length];
            
            for(int i = 0; i < data.messagesResourceIds.length; i++) {
                // A resource id of 0 becomes an empty string. This keeps every position in the
                // array, so the padding between messages still applies.
                if(data.messagesResourceIds[i] == 0)
                    messages[i] = "";
                else
                    messages[i] = StringFormatter.getString(data.messagesResourceIds[i]);
            }
        } else if(data.message != null) {
            message = data.message;
        } else if(data.messageResourceId != 0) {
            message = StringFormatter.getString(data.messageResourceId);
        } else if(data.layout == null && data.layoutResourceId == 0) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "No message or layout provided for dialog!");
            message = "";
        }

        // Set button texts
        if(data.positiveButtonText != null)
            positiveButtonText = data.positiveButtonText;
        else if(data.positiveButtonTextResourceId != 0)
            positiveButtonText = StringFormatter.getString(data.positiveButtonTextResourceId);

            // The neutral button text is resolved independently of the positive button.
            if(data.neutralButtonText != null)
                neutralButtonText = data.neutralButtonText;
            else if(data.neutralButtonTextResourceId != 0)
                neutralButtonText = StringFormatter.getString(data.neutralButtonTextResourceId);

        if(data.negativeButtonText != null)
            negativeButtonText = data.negativeButtonText;
        else if(data.negativeButtonTextResourceId != 0)
            negativeButtonText = StringFormatter.getString(data.negativeButtonTextResourceId);

        // Build message box
        return buildMessageBox(
                title,
                data.iconResourceId,
                data.iconHeight,
                data.themeResourceId,
                data.layout,
                data.layoutResourceId,
                data.layoutPadding,
                data.useScrollView,
                message,
                messages,
                data.paddingBetweenMessages,
                data.isCancelable,
                positiveButtonText,
                data.positiveButtonOnClickListener,
                neutralButtonText,
                data.neutralButtonOnClickListener,
                negativeButtonText,
                data.negativeButtonOnClickListener,
                data.showDefaultButtonIfNoButtonsWereSpecified,
                data.dialogMinimWidthFactorFromDisplayWidth,
                data.dialogMinimHeightFactorFromDisplayHeight,
                data.onCancelListener,
                data.onDismissListener,
                data.messageBoxDialogLayoutInflatedCallback,
                data.messageBoxAboutToGetShownCallback,
                data.parentActivity != null ? data.parentActivity.get() : null
                );
    }

    /**
     * Builds a dialog <strong>without</strong> showing it
     * 
     * @param title Title is set to this string
     * @param iconResourceId If not 0 then the icon is set to the given resource ID
     * @param iconHeight If not <= 0 then the icon height will be resized to this value. If &lt;= 0 then the icon is not resized.
     * @param themeResourceId If not 0 then the theme is set to the given resource ID otherwise the default theme is used
     * @param layout If not null then the view is set by using this node (independent of the layoutResourceId)
     * @param layoutResourceId If not 0 then the view is set by loading the layout with the given resource ID
     * @param message If not null then the message is set to this string (only if neither layout nor layoutResourceId are set)
     * @param paddingBetweenMessages If not null then the padding between the individual messages is set to this value (only if neither layout nor layoutResourceId are set)
     * @param isCancelable If false then the dialog cannot be cancelled via the back button
     * @param positiveButtonText If not null then the positive button text is set to this string
     * @param positiveButtonOnClickListener If not null then the positive button listener is set to this listener
     * @param neutralButtonText If not null then the neutral button text is set to this string
     * @param neutralButtonOnClickListener If not null then the neutral button listener is set to this listener
     * @param negativeButtonText If not null then the negative button text is set to this string
     * @param negativeButtonOnClickListener If not null then the negative button listener is set to this listener
     * @param showDefaultButtonIfNoButtonsWereSpecified If no positive, negative or neutral buttons were specified then if this value is true a default positive button is set
     * @param dialogMinimWidthFactorFromDisplayWidth The dialog minimum width is set to the display width multiplied by this factor; if the value is &lt; 0 then the minimum width is not changed
     * @param dialogMinimHeightFactorFromDisplayHeight The dialog minimum height is set to the display height multiplied by this factor; if the value is &lt; 0 then the minimum height is not changed
     * @param cancelListener If not null then this is the onCancelListener that is used for the dialog
     * @param dismissListener If not null then this is the onDismissListener that is used for the dialog
     * @param messageBoxDialogLayoutInflatedCallback If a dialog layout was specified via resource id then this callback is called when the dialog layout was inflated (allows getting the Views etc. more easily)
     * @param messageBoxAboutToGetShownCallback Is called right before the dialog is about to get shown
     * @param parentActivity The parent activity of the dialog (if not set and a visible activity exists, then this activity is used as parent)
     * 
     * @return An AlertDialog with the given parameters (not yet shown), or null if no usable activity exists
     */
    private static Dialog buildMessageBox(String title, int iconResourceId, int iconHeight, int themeResourceId, View layout,
            int layoutResourceId, Rect layoutPadding, boolean useScrollView, String message, String[] messages, Integer paddingBetweenMessages,
            boolean isCancelable, String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonOnClickListener, String neutralButtonText,
            DialogInterface.OnClickListener neutralButtonOnClickListener, String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonOnClickListener, boolean showDefaultButtonIfNoButtonsWereSpecified, float dialogMinimWidthFactorFromDisplayWidth, float dialogMinimHeightFactorFromDisplayHeight,
            final DialogInterface.OnCancelListener cancelListener, final DialogInterface.OnDismissListener dismissListener,
            final MessageBoxDialogLayoutInflatedCallback messageBoxDialogLayoutInflatedCallback, final MessageBoxAboutToGetShownCallback messageBoxAboutToGetShownCallback, Activity parentActivity) {
        AlertDialog alertDialog = null;
        
        // Use currently shown activity as parent activity if no parent activity is specified
        if(parentActivity == null) {
            BaseActivityClasses.AgephoneActivityInterface currentActivity = ApplicationBase.getCurrentActivity();
            parentActivity = currentActivity != null ? currentActivity.getActivity() : GlobalClassAccess.getMainActivity().getActivity();
        }
        
        // Returns null instead of building a dialog when there is no activity or the activity is
        // finishing. Every show path checks for null before calling show().
        if(parentActivity == null || parentActivity.isFinishing()) {
            ManagedLog.i(LOG_TAG, "Could not show message box because main activity instance is not running or finishing (%s)", title);
            return null;
        } else {
            AlertDialog.Builder builder;
            
            // INVALID_THEME_RESOURCE_ID (0) means the builder's default theme.
            if(themeResourceId == INVALID_THEME_RESOURCE_ID) {
                builder = new AlertDialog.Builder(parentActivity);
            } else {
                builder = new AlertDialog.Builder(parentActivity, themeResourceId);
            }
            
            // Resize icon if needed
            if(iconResourceId != 0) {
                // A height of 0 or less sets the icon at its original size.
                if(iconHeight <= 0) {
                    builder.setIcon(iconResourceId);
                } else {
                    Drawable iconDrawable = parentActivity.getResources().getDrawable(iconResourceId);
                    
                    // Only bitmap drawables can be scaled here. Any other drawable is set unscaled
                    // and a warning is reported.
                    if(!(iconDrawable instanceof BitmapDrawable)) {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Cannot resize drawable for alert dialog");
                        builder.setIcon(iconDrawable);
                    } else {
                        Bitmap iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                        // The width keeps the aspect ratio. For example, a 96x48 bitmap with
                        // iconHeight 24 gives a factor of 0.5 and a 48x24 icon; the width is
                        // truncated by the int cast.
                        float scaleFactor = (float) iconHeight / iconBitmap.getHeight();
                        builder.setIcon(new BitmapDrawable(parentActivity.getResources(), Bitmap.createScaledBitmap(iconBitmap, (int) (iconBitmap.getWidth() * scaleFactor), iconHeight, true)));
                    }
                }
            }
            
            builder.setTitle(title);
            
            if(message != null && !(useScrollView && layout == null && layoutResourceId == 0))
                builder.setMessage(message);
            
            builder.setCancelable(isCancelable);
            
            // Set buttons
            boolean hasAnyButton = false;
            if(positiveButtonText != null) {
                // A no-op listener is used when none is given, so the button only closes the
                // dialog.
                DialogInterface.OnClickListener positiveButtonOnClickListenerToUse = positiveButtonOnClickListener != null ? positiveButtonOnClickListener : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setPositiveButton(positiveButtonText, positiveButtonOnClickListenerToUse);
                hasAnyButton = true;
            }
            if(neutralButtonText != null) {
                DialogInterface.OnClickListener neutralButtonOnClickListenerToUse = neutralButtonOnClickListener != null ? neutralButtonOnClickListener : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setNeutralButton(neutralButtonText, neutralButtonOnClickListenerToUse);
                hasAnyButton = true;
            }
            if(negativeButtonText != null) {
                DialogInterface.OnClickListener negativeButtonOnClickListenerToUse = negativeButtonOnClickListener != null ? negativeButtonOnClickListener : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setNegativeButton(negativeButtonText, negativeButtonOnClickListenerToUse);
                hasAnyButton = true;
            }
            
            // A default OK button is added only when no button text was supplied at all. If this
            // flag is false and isCancelable is false as well, the dialog has no button and cannot
            // be cancelled.
            if(!hasAnyButton && showDefaultButtonIfNoButtonsWereSpecified) {
                builder.setPositiveButton(StringFormatter.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            
            // The cancel listener is set on the builder. The dismiss and show listeners are set on
            // the created dialog further below.
            if(cancelListener != null)
                builder.setOnCancelListener(cancelListener);
            
            // The dialog is created before its view is set, because setView, the dismiss listener
            // and the show listener are applied to the dialog rather than the builder.
            alertDialog = builder.create();
            
            // Create view
            boolean dialogLayoutJustInflated = false;
            
            // Views are built from the messages only when no layout was given. This needs either a
            // non-empty messages array or useScrollView. A single message without useScrollView is
            // shown only through the builder's own message text.
            if(layout == null && layoutResourceId == 0 && (useScrollView || (messages != null && messages.length > 0))) {
                String[] firstRowArrayToUse = messages;
                
                // A lone message is turned into a one-element array, so it can be placed inside
                // the ScrollView.
                if(message != null && messages == null)
                    firstRowArrayToUse = new String[] { message };
                
                // This happens when useScrollView is set but there is neither a message nor any
                // messages; no view is created.
                if(firstRowArrayToUse == null || firstRowArrayToUse.length <= 0) {
                    // Neither layout nor messages to display
                } else {
                    if(firstRowArrayToUse.length == 1) {
                        TextView tv = new TextView(parentActivity, null, android.R.style.Theme_Dialog);
                        layout = tv;
                        tv.setText(firstRowArrayToUse[0]);
                    } else {
                        LinearLayout ll = new LinearLayout(parentActivity);
                        layout = ll;
                        ll.setOrientation(LinearLayout.VERTICAL);
                        
                        for(int i = 0; i < firstRowArrayToUse.length; i++) {
                            String curMessage = firstRowArrayToUse[i];
                            TextView tv = new TextView(parentActivity, null, android.R.style.Theme_Dialog);
                            tv.setText(curMessage);
                            // Bottom padding goes on every message except the last. For example,
                            // three messages with padding 8 give the first two a bottom padding of
                            // 8 and the third none.
                            if(paddingBetweenMessages != null && i != firstRowArrayToUse.length - 1)
                                tv.setPadding(0, 0, 0, paddingBetweenMessages);
                            ll.addView(tv);
                        }
                    }
                }
            }
            
            // Inflation happens only when no view exists yet, so a passed layout or views built
            // from messages take precedence over layoutResourceId.
            if(layout == null && layoutResourceId != 0) {
                layout = parentActivity.getLayoutInflater().inflate(layoutResourceId, null);
                dialogLayoutJustInflated = true;
            }
            
            // Any view, whether passed in, built from messages or inflated, is wrapped in a
            // ScrollView when useScrollView is true. From here on, layout refers to the outermost
            // view.
            if(layout != null) {
                if(useScrollView) {
                    ScrollView scrollView = new ScrollView(parentActivity);
                    scrollView.addView(layout);
                    layout = scrollView;
                }
                if(layoutPadding != null)
                    alertDialog.setView(layout, layoutPadding.left, layoutPadding.top, layoutPadding.right, layoutPadding.bottom);
                else
                    alertDialog.setView(layout);
            }
            
            // Set minimum dialog size if needed
            if(layout != null && (dialogMinimWidthFactorFromDisplayWidth > 0.0f || dialogMinimHeightFactorFromDisplayHeight > 0.0f)) {
                Rect displayRectangle = new Rect();
                Window window = parentActivity.getWindow();
                // The window's visible display frame is used, so screen areas covered by system
                // decorations are not counted.
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                
                // The minimum applies to the outermost view, which is the ScrollView when one was
                // added.
                if(dialogMinimWidthFactorFromDisplayWidth > 0.0f) {
                    layout.setMinimumWidth((int) (displayRectangle.width() * dialogMinimWidthFactorFromDisplayWidth));
                }
                if(dialogMinimHeightFactorFromDisplayHeight > 0.0f) {
                    layout.setMinimumHeight((int) (displayRectangle.height() * dialogMinimHeightFactorFromDisplayHeight));
                }
            }
            
            // Called only for a layout inflated from layoutResourceId, never for a passed or built
            // view. When useScrollView is set, the view passed on is the wrapping ScrollView, not
            // the inflated layout itself.
            if(dialogLayoutJustInflated && messageBoxDialogLayoutInflatedCallback != null) {
                messageBoxDialogLayoutInflatedCallback.onDialogLayoutInflated(alertDialog, layout);
            }
            
            // Add listeners
            if(dismissListener != null)
                alertDialog.setOnDismissListener(dismissListener);
            
            // Set callback to be called when Dialog will be shown (i.e. in order to initialize dialog elements that are not available before)
            if(messageBoxAboutToGetShownCallback != null) {
                // The callback runs when the dialog is shown, when its buttons and window exist.
                // Building alone never triggers it.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        messageBoxAboutToGetShownCallback.onMessageBoxAboutToGetShown((AlertDialog) dialog);
                    }
                });
            }
        }
        
        return alertDialog;
    }

    /**
     * Holds the data required for creating a dialog
     */
    public static class MessageBoxData {
        public String title = null;
        public int titleResourceId = 0;
        public int iconResourceId = 0;
        public int iconHeight = DialogManager.INVALID_ICON_HEIGHT;
        public int themeResourceId = DialogManager.INVALID_THEME_RESOURCE_ID;
        public View layout = null;
        public int layoutResourceId = 0;
        public Rect layoutPadding = null;
        /**
         * Defaults to false, so no ScrollView is added unless requested.
         */
        public boolean useScrollView;
        public String message = null;
        public String[] messages = null;
        public int messageResourceId = 0;
        public int[] messagesResourceIds = null;
        /**
         * Null means no padding between messages.
         */
        public Integer paddingBetweenMessages;
        public boolean isCancelable = true;
        public String positiveButtonText = null;
        public int positiveButtonTextResourceId = 0;
        public DialogInterface.OnClickListener positiveButtonOnClickListener = null;
        public String neutralButtonText = null;
        public int neutralButtonTextResourceId = 0;
        public DialogInterface.OnClickListener neutralButtonOnClickListener = null;
        public String negativeButtonText = null;
        public int negativeButtonTextResourceId = 0;
        public DialogInterface.OnClickListener negativeButtonOnClickListener = null;
        public boolean showDefaultButtonIfNoButtonsWereSpecified = true;
        public float dialogMinimWidthFactorFromDisplayWidth = -1.0f;
        public float dialogMinimHeightFactorFromDisplayHeight = -1.0f;
        public DialogInterface.OnCancelListener onCancelListener = null;
        public DialogInterface.OnDismissListener onDismissListener = null;
        public MessageBoxDialogLayoutInflatedCallback messageBoxDialogLayoutInflatedCallback = null;
        public MessageBoxAboutToGetShownCallback messageBoxAboutToGetShownCallback = null;
        /**
         * Held weakly, so the data object does not keep the activity alive.
         */
        public WeakReference<Activity> parentActivity = null;
        
        /**
         * Sets the parent activity by using the supplied context (unwrapping ContextWrapper base contexts until an Activity is found; otherwise no parent activity is set)
         * 
         * @param context Context
         */
        public void setParentActivityByContext(Context context) {
            // Walks down through nested ContextWrappers until an Activity is found. A context that
            // is neither leaves any previously set parent unchanged.
            if(context instanceof Activity) {
                parentActivity = new WeakReference<Activity>((Activity) context);
            } else if(context instanceof ContextWrapper) {
                setParentActivityByContext(((ContextWrapper) context).getBaseContext());
            }
        }
    }
    
    public static interface MessageBoxDialogLayoutInflatedCallback {
        public void onDialogLayoutInflated(AlertDialog dialog, View view);
    }
    
    public static interface MessageBoxAboutToGetShownCallback {
        public void onMessageBoxAboutToGetShown(AlertDialog dialog);
    }
}
