/*
 * Maps between a slider's progress value and a volume factor. Progress from 0 to baseProgress maps
 * linearly onto 0 to 1, and the range above it is split into evenly spaced boost steps. The
 * constructor precomputes boostVolumeData, a sorted map from each boost step's progress to its
 * volume. adjustProgress snaps boost-range progress onto those steps, and the conversion methods
 * use it for the boost range. equals and hashCode compare the scalar fields only, not the map
 * derived from them.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class VolumeLevel{
    private static final String LOG_TAG = "VolumeLevel";

    //Normal level
    private final float baseVolume;
    private final int baseProgress;

    //Max level
    private final int maxProgress;

    //Boost level
    private final float maxBoostVolume;
    private final int maxBoostLevel;

    /**
     * Filled only by the constructor, with keys in ascending progress order.
     */
    private TreeMap<Integer, Float> boostVolumeData = new TreeMap<>();

    public VolumeLevel(int baseProgress, int maxProgress, float maxBoostVolume, int maxBoostLevel) {
        this.maxProgress = maxProgress;
        this.maxBoostVolume = maxBoostVolume;
        this.maxBoostLevel = maxBoostLevel;

        this.baseVolume = 1;
        this.baseProgress = baseProgress;

        // For example, base 60, max 100, boost volume 3 and 4 levels give 0.5 volume and 10
        // progress per level, so the map becomes {70=1.5, 80=2.0, 90=2.5, 100=3.0}. maxBoostLevel
        // must be at least 1, because with 0 the loop adds nothing and lastKey throws on the empty
        // map.
        final float volumePerBoostLevel = (this.maxBoostVolume - baseVolume) / this.maxBoostLevel;
        final int progressPerBoostLevel = Math.round((this.maxProgress - this.baseProgress) / (float)this.maxBoostLevel);

        for (int currentBoostLevel = 1; currentBoostLevel <= this.maxBoostLevel; ++currentBoostLevel) {
            int currentBoostLevelProgress = progressPerBoostLevel * currentBoostLevel + this.baseProgress;

            float currentBoostLevelVolume = baseVolume + currentBoostLevel * volumePerBoostLevel;

            boostVolumeData.put(currentBoostLevelProgress, currentBoostLevelVolume);
        }
    }

    /**
     * Progress at or below baseProgress is returned unchanged. Above it, progress rounds up to the
     * next step key and is capped at the last key; in the example, 72 gives 80 and 130 gives 100.
     */
    public int adjustProgress(int progress)
    {
        if (baseProgress >= progress) {
            return progress;
        }

        Integer mapEntryOfProgressOrNext = boostVolumeData.ceilingKey(progress);

        if (mapEntryOfProgressOrNext != null) {
            return mapEntryOfProgressOrNext;
        }
        else{
            return boostVolumeData.lastKey();
        }
    }

    public float progressToVolume(int progress){
        if (baseProgress >= progress) {
            // This reduces to progress divided by baseProgress; in the example, 30 gives 0.5.
            return  progress * ((float)maxProgress / baseProgress)/maxProgress;
        }
        else {
            return boostVolumeData.get(adjustProgress(progress));
        }
    }

    public int volumeToProgress(float userVolume) {
        if (baseVolume >= userVolume) {
            // Equals userVolume times baseProgress, rounded; 0.5 gives 30 in the example.
            return Math.round(userVolume * maxProgress / ((float)maxProgress / baseProgress));
        }
        else {
            int progress = baseProgress;

            // Returns the first step whose volume reaches userVolume, or the last step if none
            // does. In the example, 2.2 gives 90 and 5.0 gives 100.
            for (Map.Entry<Integer, Float> volumeData: boostVolumeData.entrySet()) {
                progress = volumeData.getKey();
                if (volumeData.getValue() >= userVolume) {
                    break;
                }
            }

            return progress;
        }
    }

    public int progressToBoostLevel(int progress) {
        if (baseProgress >= progress) {
            return 0;
        }
        else {
            // Step number counted from 1 after snapping; in the example, 85 snaps to 90, the third
            // key, so the level is 3.
            return new ArrayList<Integer>(boostVolumeData.keySet()).indexOf(adjustProgress(progress)) + 1;
        }
    }

    public int getBaseProgress() {
        return baseProgress;
    }

    public int getMaxBoostLevel() {
        return maxBoostLevel;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("baseVolume", baseVolume)
                .add("baseProgress", baseProgress)
                .add("maxProgress", maxProgress)
                .add("maxBoostVolume", maxBoostVolume)
                .add("maxBoostLevel", maxBoostLevel)
                .add("boostVolumeData", boostVolumeData)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        VolumeLevel that = (VolumeLevel) o;

        if(Float.compare(that.baseVolume, baseVolume) != 0) return false;
        if(baseProgress != that.baseProgress) return false;
        if(maxProgress != that.maxProgress) return false;
        if(Float.compare(that.maxBoostVolume, maxBoostVolume) != 0) return false;
        if(maxBoostLevel != that.maxBoostLevel) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(baseVolume, baseProgress, maxProgress, maxBoostVolume, maxBoostLevel);
    }
}
