package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ViewSwitcher

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.Tasks
import com.allaza.agephonelibrary.R

/**
 * [ViewSwitcher] which is able to show a [error indication][TaskErrorIndicationView] instead
 * of the first of its child elements
 */
class ViewSwitcherWithTaskErrorIndication : ViewSwitcher {
    /**
     * Constructor
     */
    constructor(context: Context) : super(context)
    /**
     * @see .ViewSwitcherWithTaskErrorIndication
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Instance of [TaskErrorIndicationView] used to display the error indication
     */
    private lateinit var errorIndicationView: TaskErrorIndicationView

    /**
     * Lifecycle callback from parent
     */
    override fun onFinishInflate() {
        // The layout supplies only the content child, and the error view becomes the second of the
        // two children a ViewSwitcher shows. Extra children are reported, but inflation continues.
        if (childCount > 1) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "There is only one child allowed to be specified within the layout")
        }

        val inflater = LayoutInflater.from(context)
        // The layout's root must be a TaskErrorIndicationView, or the cast throws. With no parent
        // given, the root's layout attributes are ignored.
        errorIndicationView = inflater.inflate(R.layout.view_task_error_indication, null) as TaskErrorIndicationView
        addView(errorIndicationView)
        // The view starts on the content child, switched through runOnMainThread like every later
        // switch.
        hideError()

        super.onFinishInflate()
    }

    /**
     * Method which shall be used in order to display a [error indication][TaskErrorIndicationView] instead
     * of the first of its child elements
     *
     * Can be called from non-UI-thread
     *
     * @param error Instance of [TaskError] showed within the view
     * @param additionalActions Optional list of [ErrorAction] which shall be added to the list of default [ErrorAction]s
     */
    @JvmOverloads
    fun showError(error: Tasks.TaskError, additionalActions: List<Tasks.TaskError.ErrorAction> = emptyList()) {
        ApplicationBase.runOnMainThread {
            errorIndicationView.updateError(error, additionalActions)
            // Index 1 is the error view, added after the single content child at index 0.
            displayedChild = 1
        }
    }

    /**
     * Method which shall be used in order to hide a [error indication][TaskErrorIndicationView] and
     * to display the first of its child elements
     *
     * Can be called from non-UI-thread
     */
    fun hideError() {
        ApplicationBase.runOnMainThread {
            displayedChild = 0
        }
    }

    companion object {
        /**
         * Logging tag
         */
        private val LOG_TAG = "ViewSwitcherWithTaskErrorIndication"
    }
}
