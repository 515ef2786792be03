/*
 * Writes template default values into the profile templates table and deletes rows from it, using
 * the test copy of the table in TEST mode. The constructors pick one of three sources: template
 * definitions, optionally paired with a shared settings list; a bare settings list tied to no
 * template; or a TemplateSettingDefinitionCollection grouped by template id. The String and
 * no-argument constructors force DELETE with a single template id or with none. update() and
 * delete() check these sources in a fixed order, combined collection first. Each write is an
 * update followed by an insert, and the insert happens only when a template id is known.
 */
package com.allaza.AGEphone.Settings.Database.Transaction;

import android.content.ContentValues;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseTypes;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinitionCollection;

import java.util.Objects;

public class ProfileTemplatesUpdateTransaction extends SettingsDatabaseUpdateTransaction
{
	private static final String LOG_TAG = ProfileTemplatesUpdateTransaction.class.getName();

	private final TemplateDefinitionCollection profileTemplatesToUpdate;
	private final Iterable<TemplateSettingDefinition> generalTemplateSettingsToUpdate;
	private final TemplateSettingDefinitionCollection combinedTemplateSettingsToUpdate;
	private final String templateToDelete;

	/**
	 * A null settings list makes each template write its own settings; a non-null list applies the
	 * same settings to every template in the collection.
	 */
	public ProfileTemplatesUpdateTransaction(UpdateType updateType, TemplateDefinitionCollection profileTemplatesToUpdate, Iterable<TemplateSettingDefinition> templateSettingsToUptade)
	{
		super(updateType);

		this.profileTemplatesToUpdate = profileTemplatesToUpdate;
		this.generalTemplateSettingsToUpdate = templateSettingsToUptade;
		this.combinedTemplateSettingsToUpdate = null;
		this.templateToDelete = "";
	}

	public ProfileTemplatesUpdateTransaction(UpdateType updateType, TemplateDefinitionCollection profileTemplatesToUpdate)
	{
		this(updateType, profileTemplatesToUpdate, null);
	}

	/**
	 * With no template set, update() matches rows by Path alone, so each setting's value is
	 * written into that path for every template and no row is ever inserted.
	 */
	public ProfileTemplatesUpdateTransaction(UpdateType updateType, Iterable<TemplateSettingDefinition> templateSettingsToUpdate)
	{
		super(updateType);

		this.profileTemplatesToUpdate = null;
		this.generalTemplateSettingsToUpdate = templateSettingsToUpdate;
		this.combinedTemplateSettingsToUpdate = null;
		this.templateToDelete = "";
	}

	public ProfileTemplatesUpdateTransaction(UpdateType updateType, TemplateSettingDefinitionCollection templateSettingsToUpdate)
	{
		super(updateType);

		this.profileTemplatesToUpdate = null;
		this.generalTemplateSettingsToUpdate = null;
		this.combinedTemplateSettingsToUpdate = templateSettingsToUpdate;
		this.templateToDelete = "";
	}

	public ProfileTemplatesUpdateTransaction(UpdateType updateType, String templateIdToDelete)
	{
		super(UpdateType.DELETE);

		if(updateType != UpdateType.DELETE)
		{
			throw new RuntimeException("This update type is invalid for this transaction constructor");
		}

		// An empty collection rather than null lets delete() pass its first two branches and reach
		// the template id check.
		this.profileTemplatesToUpdate = new TemplateDefinitionCollection();

		if(templateIdToDelete == null)
		{
			templateIdToDelete = "";
		}

		this.templateToDelete = templateIdToDelete;
		this.generalTemplateSettingsToUpdate = null;
		this.combinedTemplateSettingsToUpdate = null;
	}

	public ProfileTemplatesUpdateTransaction(UpdateType updateType)
	{
		// The cast selects the String constructor; the resulting empty id makes delete() clear the
		// whole table.
		this(updateType, (String)null);
	}

	@Override
	protected SettingsDatabaseTypes.DatabaseTable getDatabaseTable()
	{
		switch (operationMode)
		{
			default:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES;

			case TEST:
				return SettingsDatabaseTypes.DatabaseTable.PROFILE_TEMPLATES_TEST;
		}
	}

	@Override
	protected void updateValues()
	{
		update();
	}

	@Override
	protected void updateDefaults()
	{
		update();
	}

	private void update()
	{
		// The combined collection takes priority over the other sources; each of its settings is
		// written under its own template id.
		if(combinedTemplateSettingsToUpdate != null)
		{
			for (String templateId : combinedTemplateSettingsToUpdate.getTemplateIds())
			{
				for (TemplateSettingDefinition templateSettingDefinition : combinedTemplateSettingsToUpdate.getTemplateSettings(templateId))
				{
					updateProfileTemplatesValue(templateId, templateSettingDefinition);
				}
			}
		}
		else if(profileTemplatesToUpdate != null)
		{
			for(TemplateDefinition profileTemplate : profileTemplatesToUpdate)
			{
				// Example: templates A and B with a shared list [x, y] give four writes, (A,x),
				// (A,y), (B,x) and (B,y); without a shared list each template writes only the
				// settings it contains.
				if(generalTemplateSettingsToUpdate == null)
				{
					for(TemplateSettingDefinition templateSettingDefinition : profileTemplate)
					{
						updateProfileTemplatesValue(profileTemplate, templateSettingDefinition);
					}
				}
				else
				{
					for(TemplateSettingDefinition templateSettingDefinition : generalTemplateSettingsToUpdate)
					{
						updateProfileTemplatesValue(profileTemplate, templateSettingDefinition);
					}
				}
			}
		}
		else
		{
			// Reached only when both collections are null, so the settings are written by path
			// with no template id.
			for(TemplateSettingDefinition templateSettingDefinition : generalTemplateSettingsToUpdate)
			{
				updateProfileTemplatesValue((String)null, templateSettingDefinition);
			}
		}
	}

	@Override
	protected void delete()
	{
		Objects.requireNonNull(database);

		if(combinedTemplateSettingsToUpdate != null)
		{
			for(String templateId : combinedTemplateSettingsToUpdate.getTemplateIds())
			{
				for(TemplateSettingDefinition templateSettingDefinition : combinedTemplateSettingsToUpdate.getTemplateSettings(templateId))
				{
					database.delete(table.toString(), "TemplateId=? AND Path=?", new String[]{templateId, templateSettingDefinition.getPath().getPathAsString()});
				}
			}
		}
		else if(profileTemplatesToUpdate == null && generalTemplateSettingsToUpdate != null)
		{
			for(TemplateSettingDefinition templateSettingDefinition : generalTemplateSettingsToUpdate)
			{
				database.delete(table.toString(), "Path=?", new String[]{templateSettingDefinition.getPath().getPathAsString()});
			}
		}
		else
		{
			if(profileTemplatesToUpdate != null && !profileTemplatesToUpdate.isEmpty())
			{
				for (TemplateDefinition profileTemplate : profileTemplatesToUpdate)
				{
					// The same choice as in update(): a shared list, when present, overrides each
					// template's own settings.
					Iterable<TemplateSettingDefinition> templateSettingDefinitions = generalTemplateSettingsToUpdate != null ? generalTemplateSettingsToUpdate : profileTemplate;

					for (TemplateSettingDefinition templateSettingDefinition : templateSettingDefinitions)
					{
						database.delete(table.toString(), "TemplateId=? AND Path=?", new String[]{profileTemplate.getTemplateId(), templateSettingDefinition.getPath().getPathAsString()});
					}
				}
			}
			else if (templateToDelete.length() > 0)
			{
				database.delete(table.toString(), "TemplateId=?", new String[]{templateToDelete});
			}
			else
			{
				// An empty id deletes every row, and the returned count is logged.
				int deleteCount = database.delete(table.toString(), null, null);
				ManagedLog.v(LOG_TAG, "delete() Deleted " + deleteCount + " entries from table " + table.toString());
			}
		}
	}

	protected void updateProfileTemplatesValue(TemplateDefinition templateDefinition, TemplateSettingDefinition templateSettingDefinition)
	{
		// A null definition turns into a path-only update across all templates.
		String templateId = templateDefinition != null ? templateDefinition.getTemplateId() : null;

		updateProfileTemplatesValue(templateId, templateSettingDefinition);
	}

	protected void updateProfileTemplatesValue(String templateId, TemplateSettingDefinition templateSettingDefinition)
	{
		Objects.requireNonNull(database);

		ContentValues contentValues = new ContentValues();
		// TemplateId is added only when known, so a path-only update does not overwrite the
		// template id of every row it matches.
		if(templateId != null)
		{
			contentValues.put("TemplateId", templateId);
		}
		contentValues.put("Path", templateSettingDefinition.getPath().getPathAsString());
		// The setting's default value is what gets stored in the Value column.
		contentValues.put("Value", templateSettingDefinition.getDefaultValue());

		int updatedRows = 0;

		if(templateId != null)
		{
			updatedRows = database.update(table.toString(), contentValues, "TemplateId=? AND Path=?", new String[]{templateId, templateSettingDefinition.getPath().getPathAsString()});
		}
		else
		{
			updatedRows = database.update(table.toString(), contentValues, "Path=?", new String[]{templateSettingDefinition.getPath().getPathAsString()});
		}

		// When no row matched, a row is inserted only if a template id exists. Without an id,
		// nothing is stored, and when AGEphoneProfile.isDebug() returns true a RuntimeException is
		// thrown.
		if(updatedRows <= 0)
		{
			if(templateId != null)
			{
				database.insertOrThrow(table.toString(), null, contentValues);
			}
			else
			{
				if(AGEphoneProfile.isDebug())
				{
					throw new RuntimeException();
				}
			}
		}
	}

	@Override
	protected String getTargetColumn()
	{
		return "";
	}
}
