/*
 * Unique key for a global setting, made of the setting path with an empty prefix.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.allaza.AGEphone.Settings.Path.IndexedPath;

public class GlobalUniqueKey extends UniqueKey {

	public GlobalUniqueKey(IndexedPath settingPath) {

		super(new String[0], settingPath);
	}

	public IndexedPath getSettingPath() {
		return super.getKey();
	}

}
