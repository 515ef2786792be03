package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.agephonelibrary.R;

public class LoadingScreen extends FrameLayout implements UserInterface.LayoutLoadingCompletedCallback {

	public LoadingScreen(Context context) {
		super(context);
	}

	public LoadingScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		TextView versionNameView = (TextView)findViewById(R.id.loading_screen_version_name);
		
		// The version text is filled in only when it will be shown, so a hidden view keeps
		// whatever text the layout gave it.
		if (AGEphoneProfile.showLoadingScreenVersionNumber()){
			versionNameView.setText(ApplicationBase.getLocalizedVersionName());
			versionNameView.setVisibility(VISIBLE);
		}
		else {
			versionNameView.setVisibility(INVISIBLE);
		}

		TextView sloganView = (TextView)findViewById(R.id.loading_screen_slogan);
		if (AGEphoneProfile.showLoadingScreenSlogan()){
			sloganView.setVisibility(VISIBLE);
		}
		else {
			sloganView.setVisibility(INVISIBLE);
		}
		
		TextView copyrightView = (TextView)findViewById(R.id.loading_screen_copyright);
		if (AGEphoneProfile.showLoadingScreenCopyright()) {
			copyrightView.setVisibility(VISIBLE);
		}
		else {
			copyrightView.setVisibility(INVISIBLE);
		}
		
		// Registration comes after the child views are set up, so the callback can only arrive
		// once the screen shows its final content.
		UserInterface.addLayoutLoadingCompletedCallback(this, true);
	}
	
	@Override
	public void handleLayoutLoadingCompleted()
	{
		// This is called by UserInterface when loading completes and hands over to the main
		// layout.
		UserInterface.activateMainLayout();
	}

}
