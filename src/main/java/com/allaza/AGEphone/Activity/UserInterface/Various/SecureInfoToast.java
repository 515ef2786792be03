/*
 * Shows a long, centered toast whose custom layout reports a protected or an unprotected status
 * with a shield icon, colors, a heading and a message. The constructor inflates the layout once,
 * sizes the message area from the display and creates the toast. create(isProtected) fills the
 * shared views for one of the two states. showSecureStatus attaches the layout and shows it.
 * create should run before showSecureStatus; otherwise the views show whatever the layout itself
 * contains. The same views are reused for each later create and show.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.Objects;

public class SecureInfoToast
{

    private static final String LOG_TAG = "SecureInfoToast";

    private Context context;
    private Toast toast;

    private CustomTextView statusText;
    private CustomTextView statusMessage;

    private CustomLinearLayout layout;
    private CustomLinearLayout layoutScreen;
    private CustomLinearLayout statusMessageScreen;

    private CustomImageView statusIcon;

    /**
     * requireNonNull throws NullPointerException here at once, instead of failing later inside
     * initialize.
     */
    public SecureInfoToast(Context context)
    {
        // Sanitize
        Objects.requireNonNull(context);

        // Remember given context
        this.context = context;
        
        // Initialize instance
        initialize();
    }

    private void initialize()
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = (CustomLinearLayout)inflater.inflate(R.layout.toast_zrtp_infomation, null);
        layoutScreen = (CustomLinearLayout)layout.findViewById(R.id.SecureToastScreen);
        statusIcon = (CustomImageView)layout.findViewById(R.id.ZrtpStatusIcon);
        statusText = (CustomTextView)layout.findViewById(R.id.ZrtpSecureStatus); 
        statusMessageScreen = (CustomLinearLayout)layout.findViewById(R.id.SecureStatusMessageScreen);

        // The message area is sized from the default display: 90 % of the width and one fifth of
        // the height. For example, 1080 x 1920 gives 972 x 384. The layout params object is
        // changed in place.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        ViewGroup.LayoutParams params = statusMessageScreen.getLayoutParams();
        params.width = (int)(width * 0.90);
        params.height = (int)(height/5.0);

        statusMessage = (CustomTextView)layout.findViewById(R.id.ZrtpSecureStatusMessage);

        // The toast gets its custom view only in showSecureStatus, not here.
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0 , 0);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    /**
     * The protected state uses white heading text, while the unprotected state replaces it with a
     * lighter tint. Each state also sets its own screen background, shield icon and dark message
     * background color.
     */
    public void create(boolean isProtected)
    {
        ManagedLog.d(LOG_TAG, "create(isSecure) isSecure : " + isProtected);
        int textFontColor = Color.rgb(0xFF, 0xFF, 0xFF);
        int messageFontColor = Color.rgb(0x00, 0x00, 0x00);

        String status;
        String message;
        Drawable shieldIcon;
        Drawable statusScreenBackground;
        int messageBackgroundColor;

        if (isProtected)
        {
            statusScreenBackground = context.getResources().getDrawable(R.drawable.secure_screen);
            shieldIcon = context.getResources().getDrawable(R.drawable.zrtp_enable_shield);
            status = context.getResources().getString(R.string.zrtp_toast_secure_status);
            message = context.getResources().getString(R.string.zrtp_toast_secure_message);
            messageBackgroundColor= Color.rgb(0x11, 0x39, 0x04);
        }
        else
        {
            statusScreenBackground = context.getResources().getDrawable(R.drawable.insecure_screen);
            shieldIcon = context.getResources().getDrawable(R.drawable.zrtp_disable_shield);
            status = context.getResources().getString(R.string.zrtp_toast_insecure_status);
            textFontColor = Color.rgb(0xCD, 0xA8, 0xA8);
            message = context.getResources().getString(R.string.zrtp_toast_insecure_message);
            messageBackgroundColor= Color.rgb(0x29, 0x00, 0x00);
        }
        ManagedLog.d(LOG_TAG, "status : %s  message : %s", status, message);
        statusText.setText(status);
        statusText.setTextColor(textFontColor);
        layoutScreen.setBackground(statusScreenBackground);
        statusIcon.setImageDrawable(shieldIcon);
        statusMessageScreen.setBackgroundColor(messageBackgroundColor);
        statusMessage.setText(message);
    }
    
    /**
     * Sets the same inflated layout on every call, so the toast shows the texts and colors from
     * the most recent create.
     */
    public void showSecureStatus()
    {
        // Set view 
        toast.setView(layout);

        // Show toast
        toast.show();
    }
}
