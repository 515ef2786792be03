/*
 * Shows a top-animator sub view with the active account URI and an info text picked by where
 * dialing started. The static factory inflates the layout, fills both text views, then waits until
 * layout loading completes to register the view with the top animator and raise its priority.
 * dispose waits the same way before unregistering. initialize relies on onFinishInflate having
 * already bound uri and text.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.AccountData;
import com.allaza.AGEphone.Activity.UserInterface.LayoutManager;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class NewLineView extends TopAnimatorSubView
{
	/* STATIC */
	private static final String LOG_TAG = "NewLineView";

	/**
	 * List of valid dial sources
	 */
	public enum DialSource
	{
		DIALPAD,
		CONTACTS,
		HISTORY
	}


	/* MEMBER VARIABLES */
	/* Layout */
	private TextView uri;
	private TextView text;

	public NewLineView(Context context, AttributeSet attrs)
	{
		// Starts at the disabled priority; instantiateTopAnimatorView raises it only after the
		// view is registered.
		super(context, attrs, TopAnimatorView.SubViewType.NEW_LINE, TopAnimatorView.PRIORITY_DISABLED);
	}

	public static NewLineView instantiateTopAnimatorView(DialSource dialSource)
	{
		final NewLineView newLineView = (NewLineView)LayoutManager.inflateLayout(R.layout.view_topanimator_new_line, null);
		newLineView.initialize(dialSource);
		// Registration is deferred to the layout-loaded callback; if the top animator is still
		// null then, the view stays unregistered and hidden.
		UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
			@Override
			public void handleLayoutLoadingCompleted()
			{
				TopAnimatorView topAnimator = UserInterface.getTopAnimator();
				if (topAnimator != null)
				{
					topAnimator.registerSubView(newLineView);
					topAnimator.changeSubViewPriority(newLineView, TopAnimatorView.PRIORITY_NEW_LINE_ACTIVE);
				}
			}
		});
		return newLineView;
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();
		// Layout
		this.uri = (TextView)this.findViewById(R.id.Uri);
		this.text = (TextView)this.findViewById(R.id.Text);
	}

	/**
	 * Initializes the view. The given dial source is used to display the correct info text.
	 *
	 */
	private void initialize(DialSource dialSource)
	{
		try
		{
			this.uri.setText(getActiveAccountUri());
		}
		catch (ObjectNotAccessibleException e)
		{
			// If the profile or the main activity cannot be reached, the URI line is shown empty.
			this.uri.setText("");
		}
		// A dial source with no case below leaves stringId at -1, which is passed to
		// StringFormatter.getText unchanged; a null dialSource throws NullPointerException at the
		// switch.
		int stringId = -1;
		switch (dialSource)
		{
			case DIALPAD:
				stringId = R.string.new_line_dial_source_dialpad;
				break;
			case CONTACTS:
				stringId = R.string.new_line_dial_source_contacts;
				break;
			case HISTORY:
				stringId = R.string.new_line_dial_source_history;
				break;
			default:
				break;
		}
		this.text.setText(StringFormatter.getText(stringId));
	}

	public void dispose()
	{
		UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback() {
			@Override
			public void handleLayoutLoadingCompleted()
			{
				TopAnimatorView topAnimator = UserInterface.getTopAnimator();
				if (topAnimator != null)
				{
					// NewLineView.this is needed because plain this would be the callback object.
					topAnimator.unregisterSubView(NewLineView.this);
				}
			}
		});
	}

	public String getActiveAccountUri() throws ObjectNotAccessibleException
	{
		SettingsProfile settingsProfile = SettingsProfileRepository.getCurrentProfile();
		// A profile override wins over the account status; otherwise the URI comes from account
		// index 0, or is empty if that account is null.
		if (settingsProfile.overrideAccountStatusDisplayAccountUri())
		{
			return settingsProfile.getActiveAccountUri();
		}
		else
		{
			AccountData accountData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getAccountData(0);
			return accountData != null ? accountData.getAccountUri() : "";
		}
	}
}
