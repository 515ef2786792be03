/*
 * Rounded image view for a friend button. It shows either a bitmap cropped to fill its bounds or a
 * bundled placeholder drawable fitted inside them. The placeholder marks a friend without a
 * picture or an add-friend slot.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.RoundedImageView;
import com.allaza.agephonelibrary.R;

public class FriendButtonPictureView extends RoundedImageView {
    public FriendButtonPictureView(Context context) {
        this(context, null);
    }

    public FriendButtonPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendButtonPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null bitmap falls back to the empty-friend placeholder.
     */
    public void showFriendImage(Bitmap image) {
        if(image != null) {
            this.showImageBitmap(image);
        }
        else {
            this.showFriendWithoutImage();
        }
    }

    public void showFriendWithoutImage() {
        this.showImageResource(R.drawable.contacts_friend_picture_empty);
    }

    public void showAddFriendImage() {
        this.showImageResource(R.drawable.contacts_friend_picture_add);
    }

    private void showImageResource(int resourceId){
        // The scale type is reset with each image because one view switches between both modes.
        // FIT_CENTER keeps the whole drawable visible, while CENTER_CROP in showImageBitmap fills
        // the bounds and crops the overflow.
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageDrawable(ContextCompat.getDrawable(getContext(), resourceId));
    }

    private void showImageBitmap(Bitmap image){
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageBitmap(image);
    }
}
