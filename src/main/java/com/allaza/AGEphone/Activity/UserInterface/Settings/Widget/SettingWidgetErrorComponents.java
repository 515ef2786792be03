package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;

/**
 * Error components for setting widget
 */
public class SettingWidgetErrorComponents 
{
	/** Error description (for setting widget, to which corresponds error) */
	public static class SettingWidgetErrorDescription
	{
		/** identifies corresponding setting widget */
		public IndexedPath settingIdentifier;

		/** name of corresponding setting */
		public String settingName;
		
		/** value of corresponding setting */
		public String settingValue;
		
		/** error message of error */
		public String errorMessage;

		/**
		 * Initializes a new error description
		 * @param settingIdentifier identifies corresponding setting widget 
		 * @param settingName name of corresponding setting
		 * @param settingValue value of corresponding setting
		 * @param errorMessage error message of error
		 */
		public SettingWidgetErrorDescription(IndexedPath settingIdentifier, String settingName, String settingValue, String errorMessage)
		{
			// Stores the four values exactly as given, with no null checks. The fields are public
			// and mutable so that SettingWidgetErrorOverride.adjustErrorMessage can rewrite a
			// description in place instead of building a new one. Any change to them is seen by
			// whoever holds this same instance.
			this.settingIdentifier = settingIdentifier;
			this.settingName = settingName;
			this.settingValue = settingValue;
			this.errorMessage = errorMessage;
		}
	}
	
	/** Interface for setting widget error override */
	public interface SettingWidgetErrorOverride
	{
		/**
		 * Checks whether error message of given setting in setting widget collection skip setting or not
		 * @param settingIdentifier identifies corresponding setting widget  
		 * @param error instance of error
		 * @return skip message decision (true => skip message, false => show message)
		 */
		public boolean skipErrorMessage(IndexedPath settingIdentifier, ValidityCheckFailedException error);
		
		/**
		 * Adjusts error description (if needed) by customized error message
		 * @param errorDescription error description which should be adjusted
		 * @param error instance of validity check failed exception
		 */
		public void adjustErrorMessage(SettingWidgetErrorDescription errorDescription, ValidityCheckFailedException error);
	}
}
