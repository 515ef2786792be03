/*
 * Shows a short-lived volume indicator over an activity: an icon and a label in a layout placed
 * top-center through an ActivityOverlay. showVolume converts a progress value into a boost level
 * via VolumeLevel. It then picks the label, icon and text color from the progress and boost level
 * before showing the overlay for a short duration; cancel hides it. Progress within the base range
 * reads as a percentage, and anything above it as a boost level up to the maximum. The Speaker and
 * Mic subclasses only supply the five icon resources.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.Settings.VolumeLevel;
import com.allaza.agephonelibrary.R;

/** very simple replica of the Android Toast with the purpose to display adjust volume toast */
public abstract class VolumeToast
{

    @SuppressWarnings("unused")
    private final static String LOG_TAG = VolumeToast.class.getSimpleName();

    /**
     * Used to read the localized label strings; it is also handed to the overlay.
     */
    private Activity activity;
    private VolumeLevel volumeLevel;

    private ActivityOverlay activityOverlay;


    private ImageView image;
    private TextView text;

    public VolumeToast(Activity activity, VolumeLevel volumeLevel)
    {
        if (activity == null)
        {
            throw new NullPointerException();
        }

        if (volumeLevel == null)
        {
            throw new NullPointerException();
        }

        this.activity = activity;
        this.volumeLevel = volumeLevel;


        // Inflated without a parent, so the layout params set below are what positions the view.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.volume_toast, null);
        image = (ImageView) view.findViewById(R.id.VolumeToastImage);
        text = (TextView) view.findViewById(R.id.VolumeToastText);


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered horizontally at the top, with a top margin of 10 raw pixels, not dp.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.topMargin = 10;

        view.setLayoutParams(layoutParams);

        this.activityOverlay = new ActivityOverlay(activity, view);
    }

    public void showVolume(int volumeProgress)
    {
        // Boost level 0 means the progress is within the base range; VolumeLevel decides the
        // levels above it.
        int volumeBoostLevel = volumeLevel.progressToBoostLevel(volumeProgress);

        setText(volumeProgress, volumeBoostLevel);
        showVolumeImage(volumeProgress, volumeBoostLevel);
        setTextColor(volumeProgress, volumeBoostLevel);

        // Each call refreshes the content and shows the overlay again; the false argument is
        // passed unchanged to ActivityOverlay.
        this.activityOverlay.showForShortDuration(false);
    }

    public void cancel()
    {
        this.activityOverlay.hide(false);
    }


    private void showVolumeImage(int volumeProgress, int volumeBoostLevel)
    {

        // Progress 0 always shows the silent icon, before the boost level is considered.
        if (volumeProgress == 0)
        {
            image.setImageResource(getSilentVolumeImageId());
        }
        else if (volumeBoostLevel == 0)
        {
            image.setImageResource(getOneVolumeImageId());
        }
        else
        {
            // Splits the boost range into thirds. With a maximum of 6, x is 2, so levels 1-2 get
            // the two-volume icon, 3-4 the three-volume icon and 5-6 the four-volume icon.
            float x = volumeLevel.getMaxBoostLevel() / 3f;

            if (volumeBoostLevel <= x)
            {
                image.setImageResource(getTwoVolumeImageId());
            }
            else if (volumeBoostLevel <= 2 * x)
            {
                image.setImageResource(getThreeVolumeImageId());
            }
            else
            {
                image.setImageResource(getFourVolumeImageId());
            }
        }
    }

    private void setText(int volumeProgress, int volumeBoostLevel)
    {
        String text;

        if (volumeBoostLevel > 0)
        {
            // The top boost level gets its own max string instead of a number.
            if (volumeBoostLevel == volumeLevel.getMaxBoostLevel())
            {
                text = activity.getString(R.string.volume_level_max);
            }
            else
            {
                text = activity.getString(R.string.volume_level_format, volumeBoostLevel);
            }
        }
        else
        {
            // Example: progress 7 with base progress 10 gives factor 0.7 and the label "70%".
            float factor = (float) volumeProgress / (float) volumeLevel.getBaseProgress();
            int volume = Math.round(factor * 100);
            text = Integer.toString(volume) + "%";
        }

        this.text.setText(text);
    }

    private void setTextColor(int volumeProgress, int volumeBoostLevel)
    {
        int color;

        // Boost levels are colored in two halves: green to yellow up to half the maximum, yellow
        // to red above it.
        float progressLimit = volumeLevel.getMaxBoostLevel() / 2f;

        if (volumeBoostLevel == 0)
        {
            int c1 = Color.rgb(255, 255, 255);
            int c2 = Color.rgb(50, 205, 50);

            // Example: progress 5 of base 10 gives x 0.5, blending white toward lime green to
            // rgb(153, 230, 153).
            float x = volumeProgress / (float) volumeLevel.getBaseProgress();

            color = calcTextColor(c1, c2, x);
        }
        else if (volumeBoostLevel <= progressLimit)
        {
            int c1 = Color.rgb(50, 205, 50);
            int c2 = Color.rgb(255, 255, 0);

            float x = volumeBoostLevel / progressLimit;

            color = calcTextColor(c1, c2, x);
        }
        else
        {
            int c1 = Color.rgb(255, 255, 0);
            int c2 = Color.rgb(255, 0, 0);

            // Example: a maximum of 6 gives a limit of 3, so level 5 maps to x 2/3 and the color
            // rgb(255, 85, 0).
            float x = (volumeBoostLevel - progressLimit) / (float) (volumeLevel.getMaxBoostLevel() - progressLimit);

            color = calcTextColor(c1, c2, x);
        }

        this.text.setTextColor(color);
    }

    /**
     * Blends each channel linearly: x 0 returns c1, x 1 returns c2, and values between mix them,
     * with each channel rounded to the nearest integer.
     */
    private int calcTextColor(int c1, int c2, float x)
    {
        int dr = Color.red(c1) - Color.red(c2);
        int dg = Color.green(c1) - Color.green(c2);
        int db = Color.blue(c1) - Color.blue(c2);

        int r = Math.round(Color.red(c1) - dr * x);
        int g = Math.round(Color.green(c1) - dg * x);
        int b = Math.round(Color.blue(c1) - db * x);

        return Color.rgb(r, g, b);
    }

    /**
     * Subclasses return drawable resource ids for the five icon steps chosen in showVolumeImage.
     */
    protected abstract int getSilentVolumeImageId();

    protected abstract int getOneVolumeImageId();

    protected abstract int getTwoVolumeImageId();

    protected abstract int getThreeVolumeImageId();

    protected abstract int getFourVolumeImageId();


    /**
     * Icon set for the loudspeaker volume.
     */
    public static class Speaker extends VolumeToast
    {
        public Speaker(Activity activity, VolumeLevel volumeLevel)
        {
            super(activity, volumeLevel);
        }

        @Override
        protected int getSilentVolumeImageId()
        {
            return R.drawable.sym_speaker_silent_volume;
        }

        @Override
        protected int getOneVolumeImageId()
        {
            return R.drawable.sym_speaker_one_volume;
        }

        @Override
        protected int getTwoVolumeImageId()
        {
            return R.drawable.sym_speaker_two_volume;
        }

        @Override
        protected int getThreeVolumeImageId()
        {
            return R.drawable.sym_speaker_three_volume;
        }

        @Override
        protected int getFourVolumeImageId()
        {
            return R.drawable.sym_speaker_four_volume;
        }
    }

    /**
     * Icon set for the microphone volume.
     */
    public static class Mic extends VolumeToast
    {
        public Mic(Activity activity, VolumeLevel volumeLevel)
        {
            super(activity, volumeLevel);
        }

        @Override
        protected int getSilentVolumeImageId()
        {
            return R.drawable.sym_mic_silent_volume;
        }

        @Override
        protected int getOneVolumeImageId()
        {
            return R.drawable.sym_mic_one_volume;
        }

        @Override
        protected int getTwoVolumeImageId()
        {
            return R.drawable.sym_mic_tow_volume;
        }

        @Override
        protected int getThreeVolumeImageId()
        {
            return R.drawable.sym_mic_three_volume;
        }

        @Override
        protected int getFourVolumeImageId()
        {
            return R.drawable.sym_mic_four_volume;
        }
    }
}
