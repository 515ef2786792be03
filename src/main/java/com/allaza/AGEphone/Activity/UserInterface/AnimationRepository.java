/*
 * Builds a shared set of slide and fade view animations as static fields, but only when the
 * general settings select HIGH_PERFORMANCE mode. initialize reads the setting through
 * ApplicationBase's settings accessor. It creates four horizontal translations and two alpha fades
 * of animationDuration each, then combines them into four fade-plus-slide sets. In any other mode,
 * and after dispose, every field is null, so code reading the public fields has to check for null
 * before starting an animation. Calling initialize again replaces the objects with fresh ones or
 * clears them, matching the current setting.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.ApplicationBase;

public class AnimationRepository
{
	// Constants
	public final static long animationDuration = 250;

	// Values
	private static TranslateAnimation moveInFromLeftAnimation;
	/**
	 * The translations are private and reach callers only inside the four AnimationSets below.
	 */
	private static TranslateAnimation moveOutToRightAnimation;
	private static TranslateAnimation moveInFromRightAnimation;
	private static TranslateAnimation moveOutToLeftAnimation;

	/**
	 * The same two fade objects are also added to two sets each below, so those sets share them
	 * rather than holding copies.
	 */
	public static AlphaAnimation animationFadeIn;
	public static AlphaAnimation animationFadeOut;

	public static AnimationSet animationFadeInAndMoveInFromLeft;
	public static AnimationSet animationFadeOutAndMoveOutToRight;

	public static AnimationSet animationFadeInAndMoveInFromRight;
	public static AnimationSet animationFadeOutAndMoveOutToLeft;

	public static void initialize()
	{
		CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());

		// Any mode other than HIGH_PERFORMANCE takes the dispose path and leaves no animations.
		boolean performanceModeIsHigh = (currentGeneralSettings.getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE);

		if (performanceModeIsHigh)
		{
			// moving animations

			moveInFromLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                                 -1.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 0.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 0.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 0.0f);

			// The mirror moves: out to the right runs X from 0.0 to 1.0 width, in from the right
			// from 1.0 to 0.0, and out to the left from 0.0 to -1.0.
			moveOutToRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                                 0.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 1.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 0.0f,
			                                                 Animation.RELATIVE_TO_SELF,
			                                                 0.0f);

			moveInFromRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                                  1.0f,
			                                                  Animation.RELATIVE_TO_SELF,
			                                                  0.0f,
			                                                  Animation.RELATIVE_TO_SELF,
			                                                  0.0f,
			                                                  Animation.RELATIVE_TO_SELF,
			                                                  0.0f);

			moveOutToLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
			                                                0.0f,
			                                                Animation.RELATIVE_TO_SELF,
			                                                -1.0f,
			                                                Animation.RELATIVE_TO_SELF,
			                                                0.0f,
			                                                Animation.RELATIVE_TO_SELF,
			                                                0.0f);

			// Each part gets the duration itself; the AnimationSets below are given no duration of
			// their own.
			moveInFromLeftAnimation.setDuration(animationDuration);
			moveOutToRightAnimation.setDuration(animationDuration);
			moveInFromRightAnimation.setDuration(animationDuration);
			moveOutToLeftAnimation.setDuration(animationDuration);

			// fading animations

			animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
			animationFadeOut = new AlphaAnimation(1.0f, 0.0f);

			animationFadeIn.setDuration(animationDuration);
			animationFadeOut.setDuration(animationDuration);

			// animation sets

			animationFadeInAndMoveInFromLeft = new AnimationSet(true);
			animationFadeInAndMoveInFromLeft.addAnimation(animationFadeIn);
			animationFadeInAndMoveInFromLeft.addAnimation(moveInFromLeftAnimation);

			animationFadeOutAndMoveOutToRight = new AnimationSet(true);
			animationFadeOutAndMoveOutToRight.addAnimation(animationFadeOut);
			animationFadeOutAndMoveOutToRight.addAnimation(moveOutToRightAnimation);

			animationFadeInAndMoveInFromRight = new AnimationSet(true);
			animationFadeInAndMoveInFromRight.addAnimation(animationFadeIn);
			animationFadeInAndMoveInFromRight.addAnimation(moveInFromRightAnimation);

			animationFadeOutAndMoveOutToLeft = new AnimationSet(true);
			animationFadeOutAndMoveOutToLeft.addAnimation(animationFadeOut);
			animationFadeOutAndMoveOutToLeft.addAnimation(moveOutToLeftAnimation);
		}
		else
		{
			// Clears any animations that an earlier HIGH_PERFORMANCE initialize created, so
			// leaving that mode takes effect.
			dispose();
		}
	}

	// this code is somewhat redundant with initialize() - change both at the same time!
	public static void dispose()
	{
		// Drops the references only; nothing here cancels an animation already running on a view.
		moveInFromLeftAnimation = null;
		moveOutToRightAnimation = null;
		moveInFromRightAnimation = null;
		moveOutToLeftAnimation = null;

		animationFadeIn = null;
		animationFadeOut = null;

		animationFadeInAndMoveInFromLeft = null;
		animationFadeOutAndMoveOutToRight = null;

		animationFadeInAndMoveInFromRight = null;
		animationFadeOutAndMoveOutToLeft = null;
	}
}
