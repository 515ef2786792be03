/*
 * Builds and shows a scrollable, vertical list of buttons inside a message box from DialogManager,
 * as a base for context menus. Subclasses supply the box settings through fillMessageBoxData, add
 * buttons in fillDialog with the addContextMenuButton helpers, and get onShow and onHide
 * callbacks. buildAndShow must run first to create the dialog; showDialogIfNotShowing,
 * updateDialog and hideDialog then work on that instance, and the button list is rebuilt on each
 * show. A static flag shared by all instances makes showDialogIfNotShowing refuse a second menu
 * while one is open, and Builder makes an instance from a title and a list of labelled listeners.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public abstract class ContextMenuDialog extends LinearLayout
{
    public ContextMenuDialog(Context context)
    {
        super(context);
    }

    public ContextMenuDialog(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    private final static String LOG_TAG = "ContextMenuDialog";

    /**
     * Set by buildAndShow. It stays null until then, or if DialogManager returns no dialog, and in
     * that case the show, hide and title methods only warn and do nothing.
     */
    private Dialog contextMenuDialog;
    /**
     * The vertical list inside the scroll view that holds the buttons. prepareDialog clears it and
     * fillDialog refills it.
     */
    private LinearLayout contentLayout;
    private final static int LAYOUT_ID = 234234;

    /**
     * Shared by all instances. It is set only when showDialogIfNotShowing opens a menu and cleared
     * in the dismiss listener, so a second menu is refused while one is open.
     */
    private static boolean isShowingAnyDialog = false;

    /**
     * Creates the dialog for this instance. The theme and the cancel neutral button are set before
     * fillMessageBoxData, so a subclass can override them, and the content layout and listeners
     * are forced in afterwards. With showDialog false the dialog is only built, as Builder.build
     * does. With true the buttons are filled and the dialog is shown at once, without setting the
     * shared flag.
     */
    protected void buildAndShow(Context context, boolean showDialog)
    {
        ScrollView layout = new ScrollView(context);
        layout.addView(contentLayout = new LinearLayout(context));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setId(LAYOUT_ID);

        DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
        messageBoxData.themeResourceId = DialogManager.THEME_HOLO_LIGHT;
        messageBoxData.neutralButtonTextResourceId = R.string.cancel;

        fillMessageBoxData(messageBoxData);

        // A subclass must leave these four fields unset because they are overwritten just below.
        // Setting any of them is reported as a bug, but building still goes on.
        if(messageBoxData.layout != null || messageBoxData.layoutResourceId != 0 || messageBoxData.onDismissListener != null || messageBoxData.messageBoxAboutToGetShownCallback != null)
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid context menu setup");

        messageBoxData.layout = layout;

        // Clears the shared flag before telling the subclass, so another menu may be shown from
        // inside onHide.
        messageBoxData.onDismissListener = new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Conversation line context menu canceled");

                isShowingAnyDialog = false;

                onHide();

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        };

        messageBoxData.messageBoxAboutToGetShownCallback = new DialogManager.MessageBoxAboutToGetShownCallback()
        {
            @Override
            public void onMessageBoxAboutToGetShown(AlertDialog messageBox)
            {
                onShow();
            }
        };

        // This may be null. Then nothing is shown, and later calls treat the instance as not
        // initialized.
        contextMenuDialog = DialogManager.buildMessageBox(messageBoxData);

        if(showDialog && contextMenuDialog != null)
        {
            prepareDialog();

            contextMenuDialog.show();
        }
    }

    /**
     * Rebuilds the button list from scratch, so each show or update reflects the subclass's
     * current state instead of adding to the old buttons.
     */
    protected void prepareDialog()
    {
        contentLayout.removeAllViews();

        fillDialog();
    }

    protected abstract void fillMessageBoxData(DialogManager.MessageBoxData messageBoxData);

    /**
     * Called on each prepareDialog with an empty content layout. If it adds no buttons,
     * showDialogIfNotShowing refuses to show the menu.
     */
    protected abstract void fillDialog();

    protected abstract void onShow();

    protected abstract void onHide();

    /**
     * Only checks that the dialog was built, not that it is on screen.
     */
    protected void updateTitle(int titleResourceId)
    {
        if(contextMenuDialog == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Cannot update title if dialog is not showing!");
            return;
        }

        contextMenuDialog.setTitle(titleResourceId);
    }

    protected void updateTitle(String title)
    {
        if(contextMenuDialog == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Cannot update title if dialog is not showing!");
            return;
        }

        contextMenuDialog.setTitle(title);
    }

    protected Button addContextMenuButton(int textResourceId, View.OnClickListener onClickListener)
    {
        return addContextMenuButton(StringFormatter.getString(textResourceId), onClickListener);
    }

    protected Button addContextMenuButton(String text, View.OnClickListener onClickListener)
    {
        return addContextMenuButton(text, onClickListener, 0);
    }

    /**
     * The MenuType value becomes the button's view id, so callers can tell buttons apart. For
     * example, HANGUP gives id 4.
     */
    protected Button addContextMenuButton(int textResourceId, View.OnClickListener onClickListener, MenuType menuType)
    {
        return addContextMenuButton(StringFormatter.getString(textResourceId), onClickListener, menuType.toInt());
    }

    protected Button addContextMenuButton(String text, View.OnClickListener onClickListener, MenuType menuType)
    {
        return addContextMenuButton(text, onClickListener, menuType.toInt());
    }

    /**
     * buttonId becomes the button's view id. The MenuType overloads pass the enum's int value, and
     * the plain text overloads pass 0.
     */
    protected Button addContextMenuButton(String text, View.OnClickListener onClickListener, int buttonId)
    {
        Button button = new Button(getContext());
        button.setOnClickListener(onClickListener);
        button.setId(buttonId);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.button_context_menu_list_item);
        contentLayout.addView(button);
        return button;
    }

    /**
     * Adds a greyed-out entry with no listener and the default view id. It still counts as a
     * child, so a menu that holds only disabled entries is still shown.
     */
    protected void addContextMenuDisabledButton(int textResourceId)
    {
        Button button = new Button(getContext());
        button.setText(StringFormatter.getString(textResourceId));
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.button_context_menu_list_item);
        contentLayout.addView(button);
    }

    /**
     * Returns false with a warning when the dialog was never built.
     */
    public boolean isShowing()
    {
        if(contextMenuDialog == null)
        {
            ManagedLog.w(LOG_TAG, "isShowing() contextMenuDialog is null");
            return false;
        }

        ManagedLog.v(LOG_TAG, "isShowing() this.contextMenuDialog.isShowing() = " + contextMenuDialog.isShowing());
        return contextMenuDialog.isShowing();
    }

    /**
     * The checks run in order: the shared flag, whether the dialog was built, and whether it is
     * already visible. Then the buttons are rebuilt, and the menu is shown only if at least one
     * child was added. Returns true only when show() was actually called.
     */
    public boolean showDialogIfNotShowing()
    {
        if(isShowingAnyDialog)
        {
            ManagedLog.w(LOG_TAG, "showDialogIfNotShowing() Already showing any dialog");
            return false;
        }
        if(contextMenuDialog == null)
        {
            ManagedLog.w(LOG_TAG, "showDialogIfNotShowing() This instance is not initialized yet");
            return false;
        }
        if(isShowing())
            return false;

        // we prepare the dialog here to check if entries exist etc.
        prepareDialog();

        final int numberOfButtons = contentLayout.getChildCount();
        if(numberOfButtons == 0)
        {
            ManagedLog.v(LOG_TAG, "showDialogIfNotShowing() Do not show because not exists menu item");
            return false;
        }

        // Set before show(), so a later call from any instance is refused while this menu is open.
        isShowingAnyDialog = true;

        contextMenuDialog.show();

        return true;
    }

    public boolean hideDialogIfShowing()
    {
        if(!isShowing())
            return false;

        // this also calls the OnDismissListener callback
        contextMenuDialog.cancel();

        return true;
    }

    /**
     * Fixed ints for menu entries. They are used as button view ids and are turned back into
     * entries with fromInt.
     */
    public enum MenuType
    {
        NONE(0),
        ANSWER(1),
        HOLD(2),
        UNHOLD(3),
        HANGUP(4),
        HANGUP_BUSY(5),
        HANGUP_DECLINE(6),
        IGNORE(7),
        ANSWERING_MACHINE(8),
        ANNOUNCE(9),
        CALL_RECORD_PAUSE(10),
        CALL_RECORD_START(11),
        SWITCH_CALL(12),
        SWITCH_SPEAKER(13),
        NEW_CALL(14),
        PICKUP(15),
        PARK(16),
        CALL_FROM_CONTACTS(17),
        CALL_FROM_HISTORY(18),
        REDIAL(19),
        SP_VMAIL(20),
        SP_VMAIL_PLAY(21),
        SP_FORWARD(22),
        SP_DAYNIGHT(23),
        SP_UNPARK(24),
        CONTACT_CREATE(25),
        CONTACT_PICK(26),
        CONTACT_VIEW(27),
        CONTACT_EDIT(28),
        CONTACT_REMOVE(29),
        CONTACT_OPTIONS(30),
        CALL(31),
        TRANSFER_CALL(32),
        CUSTOM(33),
        ATTEND_TRANSFER(34),
        BLIND_TRANSFER(35),
        CONNECT_TO_OPERATOR(36),
        ;

        private final static String LOG_TAG = "MenuType";
        public final static MenuType DEFAULT_VALUE = NONE;

        private final int intValue;

        MenuType(int intValue)
        {
            this.intValue = intValue;
        }

        public int toInt()
        {
            return intValue;
        }

        public static int toInt(MenuType menuType)
        {
            return menuType.toInt();
        }

        /**
         * Searches the values in order. An unknown value logs a warning and yields NONE:
         * fromInt(4) gives HANGUP, while fromInt(99) gives NONE.
         */
        public static MenuType fromInt(int value)
        {
            for(MenuType menuType : MenuType.values())
            {
                if(value == menuType.toInt())
                    return menuType;
            }
            MenuType menuType = DEFAULT_VALUE;
            ManagedLog.w(LOG_TAG, "fromInt() \"" + value + "\" is not a valid value. Using default value instead: " + menuType);
            return menuType;
        }
    }

    /**
     * Collects a title and an ordered list of button labels with listeners, then creates an
     * anonymous ContextMenuDialog that replays them.
     */
    public static class Builder
    {
        String title;

        /**
         * Kept in insertion order, and fillDialog adds the buttons in this order each time the
         * menu is prepared.
         */
        LinkedList<Pair<String, View.OnClickListener>> buttons = new LinkedList<Pair<String, View.OnClickListener>>();

        public void setTitle(int titleResourceId)
        {
            title = StringFormatter.getString(titleResourceId);
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void addContextMenuButton(int textResourceId, View.OnClickListener onClickListener)
        {
            addContextMenuButton(StringFormatter.getString(textResourceId), onClickListener);
        }

        public void addContextMenuButton(String text, View.OnClickListener onClickListener)
        {
            buttons.addLast(new Pair<String, View.OnClickListener>(text, onClickListener));
        }

        /**
         * Builds the dialog without showing it. The title is read once, while the dialog is built.
         * The button list is read again on every prepare, so buttons added to the builder after
         * build appear the next time the menu is shown.
         */
        public ContextMenuDialog build(final Activity activity)
        {
            ContextMenuDialog contextMenuDialog = new ContextMenuDialog(activity)
            {
                @Override
                protected void fillMessageBoxData(DialogManager.MessageBoxData messageBoxData)
                {
                    messageBoxData.title = title;

                    // A weak reference does not by itself keep the activity reachable.
                    messageBoxData.parentActivity = new WeakReference<Activity>(activity);
                }

                @Override
                protected void fillDialog()
                {
                    for(Pair<String, View.OnClickListener> pair : buttons)
                    {
                        final View.OnClickListener finalOnClickListener = pair.second;
                        final ContextMenuDialog finalContextMenuDialog = this;

                        addContextMenuButton(pair.first, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Closes the menu before running the caller's action, so choosing
                                // an entry always closes the menu as well.
                                finalContextMenuDialog.contextMenuDialog.dismiss();
                                finalOnClickListener.onClick(view);
                            }
                        });
                    }
                }

                @Override
                protected void onShow()
                {

                }

                @Override
                protected void onHide()
                {

                }
            };

            contextMenuDialog.buildAndShow(activity, false);

            return contextMenuDialog;
        }

        /**
         * Returns the instance even when nothing was shown, for example when no buttons were added
         * or another menu is already open.
         */
        public ContextMenuDialog buildAndShow(final Activity activity)
        {
            ContextMenuDialog contextMenuDialog = build(activity);

            contextMenuDialog.showDialogIfNotShowing();

            return contextMenuDialog;
        }
    }

    /**
     * Unlike hideDialogIfShowing, this warns when nothing is visible and closes the menu with
     * dismiss instead of cancel.
     */
    public void hideDialog()
    {
        if(!isShowing())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Dialog is not visible");
            return;
        }
        contextMenuDialog.dismiss();
    }

    /**
     * Refills the buttons of a visible menu in place. If the menu is hidden, it warns and does
     * nothing.
     */
    public void updateDialog()
    {
        if(!isShowing())
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Dialog is not visible");
            return;
        }
        prepareDialog();
    }
}
