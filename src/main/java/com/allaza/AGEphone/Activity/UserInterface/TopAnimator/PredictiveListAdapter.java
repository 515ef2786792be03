/*
 * Shows predictive contact matches (photo, name and number) as list rows, starting from whatever
 * the pending operation already holds and replacing the whole list each time that operation
 * updates or finishes. getView reuses or inflates a row, fills it, and, while the contact's photo
 * is still loading, asks for a redraw once it arrives. Each photo view handed out is remembered so
 * that releasePhotoIcons can later clean up all of them together.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.Data.Contacts.PredictiveInfo;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeArrayAdapter;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class PredictiveListAdapter extends SafeArrayAdapter<PredictiveInfo> {

    public PredictiveListAdapter(Context context, int textViewResourceId, final PendingOperation<PredictiveInfo[]> predictiveInfoOperation) {
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw on the clear and addAll calls made when results arrive.
        super(context, textViewResourceId, new ArrayList<PredictiveInfo>(Arrays.asList(predictiveInfoOperation.getCurrentValue())));

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.predictiveInfoOperation = predictiveInfoOperation;

        predictiveInfoOperation.addCallback(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<PredictiveInfo[]>() {
            @Override
            public void onPendingOperationUpdated(PendingOperation<PredictiveInfo[]> pendingOperation, PredictiveInfo[] result) {
                // Intermediate results are handled exactly like final ones, so each update fully
                // replaces the shown list.
                onPendingOperationFinished(pendingOperation, result);
            }

            @Override
            public void onPendingOperationFinished(PendingOperation<PredictiveInfo[]> pendingOperation, PredictiveInfo[] result) {
                // Notification is off during clear and addAll so the list redraws once with the
                // new results, not first empty and then refilled.
                setNotifyOnChange(false);
                clear();
                addAll(result);
                setNotifyOnChange(true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View listItemView, ViewGroup parent) {
        if (listItemView == null) {
            listItemView = inflater.inflate(R.layout.dialog_predictive_list_item, parent, false);
        }

        CustomImageView photoIcon = (CustomImageView) listItemView.findViewById(R.id.PredictiveListIcon);
        CustomTextView nameView = (CustomTextView) listItemView.findViewById(R.id.PredictiveListName);
        CustomTextView numberView = (CustomTextView) listItemView.findViewById(R.id.PredictiveListNumber);

        // A recycled row brings back the same icon instance, which the set keeps only once.
        photoIcons.add(photoIcon);

        PredictiveInfo predictiveInfo = getItem(position);

        PendingOperation<Bitmap> pictureOperation = predictiveInfo.getPictureOperation();

        Bitmap pictureBmp = pictureOperation.getCurrentValue();

        // Until the picture is done, the row shows the default bitmap; the finish callback redraws
        // the whole list so this row then reads the loaded bitmap.
        if (!pictureOperation.isDone()) {
            pictureOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<Bitmap>() {
                @Override
                public void onPendingOperationFinished(PendingOperation<Bitmap> pendingOperation, Bitmap result) {
                    notifyDataSetChanged();
                }
            });
        }

        // Runs on every row, recycled or new, before its bitmap is replaced.
        Helper.cleanupImageViewDrawable(photoIcon);
        if (pictureBmp != null) {
            photoIcon.setImageBitmap(pictureBmp);
        } else {
            photoIcon.setImageBitmap(UserInterface.getDefaultContactBitmap());
        }

        nameView.setText(predictiveInfo.getName());
        numberView.setText(predictiveInfo.getNumber());

        return listItemView;
    }

    /**
     * Covers every icon any getView call has returned, including rows no longer on screen.
     */
    public void releasePhotoIcons() {
        for (CustomImageView icon : photoIcons) {
            Helper.cleanupImageViewDrawable(icon);
        }
    }

    private LayoutInflater inflater;
    private Set<CustomImageView> photoIcons = new HashSet<CustomImageView>();
    private PendingOperation<PredictiveInfo[]> predictiveInfoOperation;
}
