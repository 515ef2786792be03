/*
 * Panel that holds the conversation list and a close button. After inflation it connects a
 * ConversationListAdapter to the list and makes the close button hide the panel. The adapter
 * subscribes to conversation events when the panel is attached to a window and unsubscribes when
 * it is detached, so the list tracks changes only while it is attached.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

public class ConversationView extends LinearLayout {
	private static final String LOG_TAG = "ConversationView";


	// attributes

    private ConversationListAdapter conversationListAdapter;
    private Button buttonCloseConversationView;


	// constructor

	public ConversationView(Context context) {
		super(context);
	}
	public ConversationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	// methods

	@Override
	public void onFinishInflate() {
        // Uses the main activity's display context for the adapter's inflater rather than this
        // view's own context.
        Context context = GlobalClassAccess.getMainActivity().getDisplayContext();
        initialize(context);
	}

	public void initialize(Context context) {
        // Fails through the assertion helper if the layout lacks the list or the close button.
        CustomListView conversationList = (CustomListView) UserInterface.findSubViewWithAssertion(this, R.id.ConversationList);
        this.conversationListAdapter = new ConversationListAdapter(conversationList, context);
        conversationList.setAdapter(this.conversationListAdapter);

		// handle clicks
        this.buttonCloseConversationView = (Button) UserInterface.findSubViewWithAssertion(this, R.id.ConversationViewCloseButton);
        this.buttonCloseConversationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Close conversation view button activated");

				// INVISIBLE keeps the panel attached and holding its space, so the adapter stays
				// subscribed while hidden.
				ConversationView.this.setVisibility(View.INVISIBLE);

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		ManagedLog.d(LOG_TAG, "onAttachedToWindow");

		super.onAttachedToWindow();

		// Relies on initialize having already created the adapter during onFinishInflate.
		this.conversationListAdapter.initialize();
	}

	@Override
	public void onDetachedFromWindow() {
		ManagedLog.d(LOG_TAG, "onDetachedFromWindow");

		super.onDetachedFromWindow();

		// Disposes the rows and removes the adapter's listeners so a detached panel gets no
		// further conversation events.
		this.conversationListAdapter.dispose();
	}
}
