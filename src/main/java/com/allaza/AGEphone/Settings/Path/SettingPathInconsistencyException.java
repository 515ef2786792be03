/*
 * Signals an inconsistent setting path; the superclass gets the plain message and a second text
 * with the path appended in parentheses.
 */
package com.allaza.AGEphone.Settings.Path;

import com.allaza.AGEphone.Settings.Exceptions;

public class SettingPathInconsistencyException extends Exceptions.SettingBaseException {
		public SettingPathInconsistencyException(String message, String path) {
			super(message, String.format("%s (%s)", message, path));
		}
		
		private static final long serialVersionUID = 7128709341006783057L;
}
