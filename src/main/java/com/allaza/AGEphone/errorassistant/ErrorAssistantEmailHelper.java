/*
 * Builds a support email from the error assistant history and hands it to an email app the user
 * picks from a chooser. Both public entry points go through sendEmail, which assembles the body in
 * a fixed order. It starts with the short identifiers of each distinct error group, then an
 * optional user message, then a description of every finished step. Recipients come from
 * string-array resources, and the chooser is started from the application's current activity.
 */
package com.allaza.agephone.errorassistant;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ALL")
public class ErrorAssistantEmailHelper
{
    private static final String LOG_TAG = "ErrorAssistantEmailHelper";

    private static final String EMAIL_SUBJECT_SUCCESS = "ErrorAssistant success case";
    private static final String EMAIL_SUBJECT_FAILURE = "ErrorAssistant failure case";

    /**
     * A success report never carries a user comment, so its body has no user message section.
     */
    public static void writeSuccessEmail(final ErrorAssistantHistory errorAssistHistory)
    {
        ErrorAssistantEmailHelper.sendEmail(ErrorAssistantEmailHelper.EMAIL_SUBJECT_SUCCESS, errorAssistHistory, null);
    }

    public static void writeFailureEmail(final ErrorAssistantHistory errorAssistHistory, final String userCommentOrNull)
    {
        ErrorAssistantEmailHelper.sendEmail(ErrorAssistantEmailHelper.EMAIL_SUBJECT_FAILURE, errorAssistHistory, userCommentOrNull);
    }

    private static void sendEmail(final String emailSubject, final ErrorAssistantHistory errorAssistHistory, final String userCommentOrNull)
    {
        // list groups
        final List<ErrorAssistantManager.ErrorAssistantGroup> handledErrorGroups = new LinkedList<>();
        for (final ErrorAssistantHistory.ErrorAssistantHistoryEntry curHistoryEntry : errorAssistHistory.getFinishedErrorAssistantSteps())
        {
            // look for group
            final ErrorAssistantManager.ErrorAssistantGroup curErrorAssistantGroup = curHistoryEntry.getErrorAssistantProvider().getErrorAssistantGroup();
            if (!handledErrorGroups.contains(curErrorAssistantGroup))
            {
                // group not found yet, add it
                handledErrorGroups.add(curErrorAssistantGroup);
            }
        }

        // list error identifiers
        String errorIdentifierList;
        // With no finished steps the identifier section is empty, but the body still begins with
        // the two newlines appended below.
        if (!handledErrorGroups.isEmpty())
        {
            errorIdentifierList = "-------------------------------\n";
            errorIdentifierList += "ERROR_DESCRIPTION:\n";
            for (final ErrorAssistantManager.ErrorAssistantGroup curErrorAssistantGroup : handledErrorGroups)
            {
                // Identifier strings are joined exactly as returned; no separator is added between
                // groups here.
                errorIdentifierList += curErrorAssistantGroup.getShortErrorIdentifierString();
            }
        } else
        {
            errorIdentifierList = "";
        }

        // internal data
        String emailIntroduction = "-------------------------------\n";
        emailIntroduction += "INTERNAL DATA:\n";
        for (final ErrorAssistantHistory.ErrorAssistantHistoryEntry curHistoryEntry : errorAssistHistory.getFinishedErrorAssistantSteps())
        {
            // Each step description is preceded by a newline, so the entries are separated from
            // the header and from each other.
            emailIntroduction += "\n";
            emailIntroduction += curHistoryEntry.prepareDescription();
        }

        // user message
        String userMessage = "";
        // Only null omits the section; an empty comment still produces the header with no text
        // under it.
        if (userCommentOrNull != null)
        {
            userMessage = "-------------------------------\n";
            userMessage += "USER MESSAGE:\n";
            userMessage += userCommentOrNull;
        }

        // The body order is identifiers, then the user message, then internal data, each followed
        // by a blank line.
        String emailBody = "";
        emailBody += errorIdentifierList + "\n\n";
        if (userCommentOrNull != null)
        {
            emailBody += userMessage + "\n\n";
        }
        emailBody += emailIntroduction + "\n\n";

        // get email settings
        final String[] emailTo = StringFormatter.getStringArray(R.array.support_email_to);
        final String[] emailCc = StringFormatter.getStringArray(R.array.support_email_cc);
        final String[] emailBcc = StringFormatter.getStringArray(R.array.support_email_bcc);

        // prepare email intent with information
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");    // we specify "message/rfc822" to make sure this intent is only resolved to email clients
        // Each recipient field is added only when its resource array is non-null and non-empty, so
        // an empty cc or bcc list leaves that extra unset.
        if ((emailTo != null) && (emailTo.length > 0))
        {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        }
        if ((emailCc != null) && (emailCc.length > 0))
        {
            emailIntent.putExtra(Intent.EXTRA_CC, emailCc);
        }
        if ((emailBcc != null) && (emailBcc.length > 0))
        {
            emailIntent.putExtra(Intent.EXTRA_BCC, emailBcc);
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try
        {
            // start activity to choose and deliver email
            final BaseActivityClasses.AgephoneActivityInterface currentActivity = ApplicationBase.getCurrentActivity();
            // Without a current activity nothing is sent, and the failure is only logged.
            if (currentActivity != null)
            {
                // let the user choose the app to send the email with
                //noinspection ConstantConditions
                currentActivity.getActivity().startActivity(Intent.createChooser(emailIntent, StringFormatter.getText(R.string.error_assistant_email_activity_chooser_title)));
            } else
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantEmailHelper.LOG_TAG, "Current activity is not accessible");
            }
        } catch (final ActivityNotFoundException anf)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, ErrorAssistantEmailHelper.LOG_TAG, "No activity available to send email feedback report");
        }
    }
}
