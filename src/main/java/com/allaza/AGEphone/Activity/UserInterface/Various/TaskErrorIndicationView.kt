package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.allaza.AGEphone.Activity.UserInterface.UserInterface.findSubViewWithAssertion
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.R

/**
* View which is meant to indicate a [Task][com.allaza.AGEphone.Helper.Tasks.Task] error
* incl. possible actions in order to continue the
* [Task][com.allaza.AGEphone.Helper.Tasks.Task]
* @see com.allaza.AGEphone.Helper.Tasks.TaskError
*/
class TaskErrorIndicationView : LinearLayout {
    /**
     * Constructor
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    /**
     * @see .TaskErrorIndicationView
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * @see .TaskErrorIndicationView
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    /**
     * @see .TaskErrorIndicationView
     */
    constructor(context: Context) : super(context)

    /**
     * Instance of [TextView] used to display the error description
     */
    private lateinit var descriptionText: TextView
    /**
     * Instance of [LinearLayout] containing the action buttons
     */
    private lateinit var buttonLayout: LinearLayout

    /**
     * Lifecycle callback from parent
     */
    override fun onFinishInflate() {
        // Both lookups run before super.onFinishInflate, and the layout must contain
        // R.id.description and R.id.buttons. Calling updateError before this point throws, because
        // the lateinit fields are still unset.
        descriptionText = findSubViewWithAssertion(this, R.id.description)
        buttonLayout = findSubViewWithAssertion(this, R.id.buttons)

        super.onFinishInflate()
    }

    /**
     * Update the information regarding the showed [error] and the corresponding [additionalActions]
     *
     * @param error Instance of [TaskError]
     * @param additionalActions Optional list of [ErrorAction] which shall be added to the list of default [ErrorAction]s
     */
    fun updateError(error: Tasks.TaskError, additionalActions: List<Tasks.TaskError.ErrorAction> = emptyList()) {
        // Clearing first keeps repeated calls from stacking buttons left over from earlier errors.
        buttonLayout.removeAllViews()
        val errorHandler = error.errorHandler
        descriptionText.text = errorHandler.description
        // Additional actions come first, so their buttons appear before the handler's defaults. An
        // empty list shows only the defaults, and a duplicated action gives a duplicated button.
        for (errorAction in (additionalActions + errorHandler.actions)) {
            val actionButton = Button(buttonLayout.context)
            actionButton.text = errorAction.text
            actionButton.setOnClickListener {
                errorAction.handleAction()
            }

            // Each button wraps its content and is centred within the button layout.
            buttonLayout.addView(actionButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })
        }
    }
}
