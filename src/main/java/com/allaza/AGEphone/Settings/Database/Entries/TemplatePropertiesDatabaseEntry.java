/*
 * Entry describing one template: its type, priority, country code lists, resource names and
 * whether users may create profiles from it. It is keyed by template id alone, so a collection
 * holds one properties entry per template. Equality and hashing combine the base entry's result
 * with template id and type only.
 */
package com.allaza.AGEphone.Settings.Database.Entries;

import com.google.common.base.Objects;

public class TemplatePropertiesDatabaseEntry extends SettingsDatabaseEntry 
{	
	private final String templateId;
	private final String templateType;
	private final float orderOfPriority;
	private final String availableIsoCountryCodes;
	private final String highlightedIsoCountryCodes;
	private final String templateIconResourceName;
	private final String templateNameResourceName;
	private final String defaultProfileNameResourceName;
	private final boolean canGetInstantiatedByUser;
	
	private final UniqueKey uniqueKey;
	
	/**
	 * The key holds the template id as its only prefix segment and no path.
	 */
	public static UniqueKey createUniqueKey(String templateId) {
		
		return new UniqueKey(new String[] { templateId });
	}
	
	public TemplatePropertiesDatabaseEntry(
			int id,
			String templateId 						, 
			String templateType 					,
			float orderOfPriority					, 
			String availableIsoCountryCodes 		,  
			String highlightedIsoCountryCodes		, 
			String templateIconResourceName 		,
			String templateNameResourceName			, 
			String defaultProfileNameResourceName 	, 
			boolean canGetInstantiatedByUser		)
	{

		super(id);
		
		// Only id and type are required; the country codes and resource names may be null and are
		// stored as given.
		if (templateId == null || templateType == null)
			
			throw new NullPointerException();
		
		this.templateId = templateId;
		this.templateType = templateType;
		this.orderOfPriority = orderOfPriority;
		this.availableIsoCountryCodes = availableIsoCountryCodes;
		this.highlightedIsoCountryCodes = highlightedIsoCountryCodes;
		this.templateIconResourceName = templateIconResourceName;
		this.templateNameResourceName = templateNameResourceName;
		this.defaultProfileNameResourceName = defaultProfileNameResourceName;
		this.canGetInstantiatedByUser = canGetInstantiatedByUser;
		
		this.uniqueKey = createUniqueKey(templateId);
	}

	@Override
	public int hashCode() {
		
		return 31 * super.hashCode() + Objects.hashCode(templateId, templateType);
	}



	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		if (!super.equals(obj)) {
			return false;
		}
		
		TemplatePropertiesDatabaseEntry other = (TemplatePropertiesDatabaseEntry) obj;
		
		// Two entries with the same id and type but different priorities, codes or resource names
		// are equal here, provided the base comparison also agrees.
		return Objects.equal(templateId, other.templateId) && Objects.equal(templateType, other.templateType);
	}
	
	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateType() {
		return templateType;
	}

	public float getOrderOfPriority() {
		return orderOfPriority;
	}

	public String getAvailableIsoCountryCodes() {
		return availableIsoCountryCodes;
	}

	public String getHighlightedIsoCountryCodes() {
		return highlightedIsoCountryCodes;
	}

	public String getTemplateIconResourceName() {
		return templateIconResourceName;
	}

	public String getTemplateNameResourceName() {
		return templateNameResourceName;
	}

	public String getDefaultProfileNameResourceName() {
		return defaultProfileNameResourceName;
	}

	public boolean canGetInstantiatedByUser() {
		return canGetInstantiatedByUser;
	}

	@Override
	public UniqueKey getUniqueKey() {
		return uniqueKey;
	}
}
