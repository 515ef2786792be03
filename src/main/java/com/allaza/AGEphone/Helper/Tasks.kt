/*
 * Result and error types for tasks that either succeed or fail. TaskResult carries a value and
 * SimpleTaskResult only the outcome. Each has a succeeded and a failed subclass that fill in the
 * base constructor, and a failed result holds a TaskError. A TaskError supplies its texts and
 * actions through ErrorHandler, and BaseTaskError turns these into a message box or a notification
 * bar.
 */
package com.allaza.AGEphone.Helper

import android.content.DialogInterface
import android.view.View
import com.allaza.AGEphone.Activity.UserInterface.ErrorNotificationBar
import java.io.Serializable

object Tasks
{
    open class TaskResult<T>
    // The internal constructor limits code outside the module to the two subclasses, so
    // taskSucceeded stays consistent with which of result and error is set.
    internal constructor(
        val taskSucceeded: Boolean,
        val resultOrNull: T?,
        val errorOrNull: TaskError?)
    {
        class SucceededTaskResult<T>(
            val result: T
        ) : TaskResult<T>(
            taskSucceeded = true,
            resultOrNull = result,
            errorOrNull = null)

        class FailedTaskResult<T>(
            val error: TaskError
        ) : TaskResult<T>(
            taskSucceeded = false,
            resultOrNull = null,
            errorOrNull = error)
    }

    open class SimpleTaskResult
    internal constructor(
        val taskSucceeded: Boolean,
        val errorOrNull: TaskError?)
    {
        companion object
        {
            internal val LOG_TAG: String = "SimpleTaskResult"

            // A success ignores errorOrNull. A failure without an error is reported as a BUG and
            // given a MissingError, so the failed result still has an error to show.
            @JvmStatic
            fun byResult(
                taskSucceeded: Boolean,
                errorOrNull: TaskError?): SimpleTaskResult
            {
                return if (taskSucceeded)
                {
                    SucceededSimpleTaskResult()
                }
                else
                {
                    val error = errorOrNull ?:
                    run {
                        ErrorManager.handleError(
                            ErrorManager.ErrorEventType.BUG,
                            LOG_TAG,
                            "Failed task misses error object")
                        TaskError.MissingError()
                    }

                    FailedSimpleTaskResult(error)
                }
            }
        }

        class SucceededSimpleTaskResult()
            : SimpleTaskResult(
            taskSucceeded = true,
            errorOrNull = null)

        class FailedSimpleTaskResult(
            val error: TaskError
        ) : SimpleTaskResult(
            taskSucceeded = false,
            errorOrNull = error)
    }

    interface TaskError : Serializable
    {
        interface ErrorHandler
        {
            val tickerText: String
            val title: String
            val description: String
            val actions: List<ErrorAction>

        }

        interface ErrorAction
        {
            val text: String
            fun handleAction()
        }

        fun showErrorDialog()
        fun dismiss()
        val errorHandler: ErrorHandler

        abstract class BaseTaskError()
            : TaskError, ErrorHandler
        {
            fun showErrorNotification(view: View)
            {
                ErrorNotificationBar.show(view, this)
            }

            // BaseTaskError is its own ErrorHandler, so subclasses only need to supply the texts
            // and actions.
            override val errorHandler: ErrorHandler get() = this

            override fun showErrorDialog()
            {
                // The actions getter is read once here, so a computed list is not rebuilt for each
                // check below.
                val actions = actions

                val data = DialogManager.MessageBoxData()
                data.title = "Error"
                data.message = description
                // The first action becomes the positive button and the second the negative; each
                // button runs its action's handleAction when clicked.
                actions.getOrNull(0)?.let {
                    data.positiveButtonText = it.text
                    data.positiveButtonOnClickListener =
                        DialogInterface.OnClickListener { _, _ -> it.handleAction() }
                }
                actions.getOrNull(1)?.let {
                    data.negativeButtonText = it.text
                    data.negativeButtonOnClickListener =
                        DialogInterface.OnClickListener { _, _ -> it.handleAction() }
                }
                // The Cancel button gets no listener here and is only added when there is at least
                // one action, so an error with no actions shows just the title and message.
                if(actions.isNotEmpty())
                {
                    data.neutralButtonText = "Cancel"
                }
                // Actions beyond the second are only warned about; the dialog is still shown with
                // the first two.
                if (actions.size > 2)
                {
                    ErrorManager.handleError(
                        ErrorManager.ErrorEventType.WARNING,
                        LOG_TAG,
                        "Can not display more than two actions in dialog")
                }
                DialogManager.showMessageBox(data)
            }

            // Does nothing by default.
            override fun dismiss()
            {
            }

        }

        companion object
        {
            internal val LOG_TAG: String = "TaskError"
        }

        // byResult substitutes this when a failed result arrives without an error; every text
        // reads the same fixed phrase and the action list is empty.
        class MissingError : BaseTaskError()
        {
            override val tickerText: String
                get() = "Missing Error Object"

            override val title: String
                get() = "Missing Error Object"

            override val description: String
                get() = "Missing Error Object"

            override val actions: List<ErrorAction>
                get() = listOf()
        }
    }
}
