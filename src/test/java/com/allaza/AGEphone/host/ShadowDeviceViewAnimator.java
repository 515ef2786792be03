/*
 * Host (Robolectric) part of the start arrangement, not the app's code (robolectric.properties: shadows). Robolectric's
 * own ViewAnimator shadow keeps the displayed child in a field of its own, which ViewAnimator.removeViewAt does not
 * move when the displayed child is removed; on a device the displayed index follows the removal. This shadow puts
 * nothing in place of ViewAnimator's methods, so the framework's own code runs, as on a device.
 */
package com.allaza.AGEphone.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ShadowDeviceViewAnimator extends ShadowViewGroup {
}
