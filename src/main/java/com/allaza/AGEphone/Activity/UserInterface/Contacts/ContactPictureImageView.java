package com.allaza.AGEphone.Activity.UserInterface.Contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.AGEphone.Helper.PendingOperation;

/**
 * Component displaying a contact picture.
 * If the contact picture is not yet available, it is being loaded asynchronously and is initially replaced with a default picture.
 */
public class ContactPictureImageView extends FrameLayout {
    private ImageView imageView;
    private ProgressIndicator progressIndicator;

    public ContactPictureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor no child views are created, so the preview shows an empty frame.
        if(isInEditMode()) {
            return;
        }
        initialize();
    }
    public ContactPictureImageView(Context context) {
        this(context, null);
    }
    public ContactPictureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void initialize() {
        Context context = getContext();
        imageView = new ImageView(context);
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;

            addView(imageView, layoutParams);
        }

        progressIndicator = new ProgressIndicator(context);
        {
            int progressIndicatorSize = 20;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progressIndicatorSize, progressIndicatorSize);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

            addView(progressIndicator, layoutParams);
        }

        // The default picture stays until a picture operation delivers a bitmap.
        imageView.setImageBitmap(UserInterface.getDefaultContactBitmap(true));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);

        // The indicator is shown only while a contact data operation is being followed (see
        // updateLoadContactOperation).
        progressIndicator.setVisibility(View.GONE);
    }

    public void updateContactData(PendingOperation<ContactData> pendingContactData) {
        // Update the picture source - the picture is loaded once the contact data is available
        updateLoadContactOperation(pendingContactData);
    }
    public void updateContactData(ContactData contactData) {
        // Update picture source - in this case we know the contact data and can load the picture immediately instead of waiting for contact data
        updateLoadContactOperation(null);
        // The pending contact operation is dropped first, so a late result from it cannot replace
        // the picture loaded here.
        updateLoadContactPictureOperation(contactData.loadContactPictureOrDefault());
    }

    // Handling of the pending contact data operation
    private PendingOperation<ContactData> currentLoadContactOperationOrNull = null;
    /**
     * Only one contact operation is followed at a time. Switching removes the callback from the
     * previous one, so its later results no longer reach this view. Passing null only detaches and
     * leaves the indicator as it is.
     */
    private void updateLoadContactOperation(PendingOperation<ContactData> newLoadContactOperation) {
        if(currentLoadContactOperationOrNull != null) { // unregister from the old one
            currentLoadContactOperationOrNull.removeCallback(loadContactOperationCallback);
        }
        currentLoadContactOperationOrNull = newLoadContactOperation;
        if(currentLoadContactOperationOrNull != null) { // set current one as pending and install the callback
            progressIndicator.setVisibility(View.VISIBLE);
            currentLoadContactOperationOrNull.addCallbackTriggeredOnMainThread(loadContactOperationCallback);
        }
    }
    private PendingOperation.PendingOperationUpdatedOrFinishedCallback<ContactData> loadContactOperationCallback = new PendingOperation.PendingOperationUpdatedOrFinishedCallback<ContactData>() {
        @Override
        public void onPendingOperationUpdated(PendingOperation<ContactData> operation, ContactData intermediaryResult) {
            // Each intermediate contact result starts a new picture load, which replaces the
            // picture operation currently being followed.
            updateLoadContactPictureOperation(intermediaryResult.loadContactPictureOrDefault());
        }

        @Override
        public void onPendingOperationFinished(PendingOperation<ContactData> operation, ContactData result) {
            updateLoadContactPictureOperation(result.loadContactPictureOrDefault());
            // Cleared so the next switch does not remove a callback from an operation that has
            // already finished.
            currentLoadContactOperationOrNull = null;
        }
    };

    // Handling of the pending contact picture operation
    private PendingOperation<Bitmap> currentLoadContactPictureOperationOrNull = null;
    private void updateLoadContactPictureOperation(PendingOperation<Bitmap> newLoadContactPictureOperation) {
        if(currentLoadContactPictureOperationOrNull != null) { // unregister from the old one
            currentLoadContactPictureOperationOrNull.removeCallback(loadContactPictureOperationCallback);
        }
        currentLoadContactPictureOperationOrNull = newLoadContactPictureOperation;

        // Install the callback on the current one - the progress indicator is not changed here
        if(newLoadContactPictureOperation != null) {
            currentLoadContactPictureOperationOrNull.addCallbackTriggeredOnMainThread(loadContactPictureOperationCallback);
        }
    }
    private PendingOperation.PendingOperationUpdatedOrFinishedCallback<Bitmap> loadContactPictureOperationCallback = new PendingOperation.PendingOperationUpdatedOrFinishedCallback<Bitmap>() {
        @Override
        public void onPendingOperationUpdated(PendingOperation<Bitmap> operation, Bitmap intermediaryResult) {
            imageView.setImageBitmap(intermediaryResult);
        }

        @Override
        public void onPendingOperationFinished(PendingOperation<Bitmap> operation, Bitmap result) {
            imageView.setImageBitmap(result);
            currentLoadContactPictureOperationOrNull = null;
            // Hidden here even if the contact operation is still pending, because a finished
            // picture counts as loaded.
            progressIndicator.setVisibility(View.GONE);
        }
    };
}
