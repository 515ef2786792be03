/*
 * Carries a set of ZRTP status values and hands them back through the ZrtpInfoProvider getters.
 * The constructor sets every value. No method here changes a field afterwards, but the fields are
 * protected and not final, so subclasses and classes in the same package can. Because the class is
 * Serializable, an instance can be written out and read back as a whole. toString(prefix) renders
 * every field on its own line.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import java.io.Serializable;

public class ZrtpInfo implements ZrtpInfoProvider, Serializable
{
	// Constants
	private static final long serialVersionUID = 8883289636318792269L;

	// Values
	protected ZrtpSecurityLevel zrtpSecurityLevel;
	protected int zrtpSecureSince;
	protected boolean zrtpPluginIsActive;
	protected boolean zrtpShortAuthenticationStringIsConfirmed;
	/**
	 * The String fields may be null: the constructor stores them unchecked, and toString(prefix)
	 * then prints the text null for them.
	 */
	protected String zrtpPeerClientId;
	protected String zrtpShortAuthenticationString;
	protected String zrtpHashName;
	protected String zrtpCipherName;
	protected String zrtpAuthName;
	protected String zrtpShortAuthenticationStringName;
	protected String zrtpPublicKeyExchangeName;

	/**
	 * Stores each argument as given, with no checks or copying. There are eleven parameters and
	 * seven of them are Strings in a row, so a swapped argument at a call site still compiles.
	 */
	public ZrtpInfo(ZrtpSecurityLevel zrtpSecurityLevel,
	                int zrtpSecureSince,
	                boolean zrtpPluginIsActive,
	                boolean zrtpShortAuthenticationStringIsConfirmed,
	                String zrtpPeerClientId,
	                String zrtpShortAuthenticationString,
	                String zrtpHashName,
	                String zrtpCipherName,
	                String zrtpAuthName,
	                String zrtpShortAuthenticationStringName,
	                String zrtpPublicKeyExchangeName)
	{
		this.zrtpSecurityLevel = zrtpSecurityLevel;
		this.zrtpSecureSince = zrtpSecureSince;
		this.zrtpPluginIsActive = zrtpPluginIsActive;
		this.zrtpShortAuthenticationStringIsConfirmed = zrtpShortAuthenticationStringIsConfirmed;
		this.zrtpPeerClientId = zrtpPeerClientId;
		this.zrtpShortAuthenticationString = zrtpShortAuthenticationString;
		this.zrtpHashName = zrtpHashName;
		this.zrtpCipherName = zrtpCipherName;
		this.zrtpAuthName = zrtpAuthName;
		this.zrtpShortAuthenticationStringName = zrtpShortAuthenticationStringName;
		this.zrtpPublicKeyExchangeName = zrtpPublicKeyExchangeName;
	}

	@Override
	public ZrtpSecurityLevel getZrtpSecurityLevel()
	{
		return zrtpSecurityLevel;
	}

	@Override
	public int getZrtpSecureSince()
	{
		return zrtpSecureSince;
	}

	@Override
	public boolean getZrtpPluginIsActive()
	{
		return zrtpPluginIsActive;
	}

	@Override
	public boolean getZrtpShortAuthenticationStringIsConfirmed()
	{
		return zrtpShortAuthenticationStringIsConfirmed;
	}

	@Override
	public String getZrtpPeerClientId()
	{
		return zrtpPeerClientId;
	}

	@Override
	public String getZrtpShortAuthenticationString()
	{
		return zrtpShortAuthenticationString;
	}

	@Override
	public String getZrtpHashName()
	{
		return zrtpHashName;
	}

	@Override
	public String getZrtpCipherName()
	{
		return zrtpCipherName;
	}

	@Override
	public String getZrtpAuthName()
	{
		return zrtpAuthName;
	}

	@Override
	public String getZrtpShortAuthenticationStringName()
	{
		return zrtpShortAuthenticationStringName;
	}

	@Override
	public String getZrtpPublicKeyExchangeName()
	{
		return zrtpPublicKeyExchangeName;
	}

	/**
	 * Returns true for every instance, whatever the fields hold, including null strings or a
	 * PENDING level.
	 */
	@Override
	public boolean isValid()
	{
		return true;
	}

	/**
	 * Builds the text by repeated string concatenation. prefix goes before the header and before
	 * each of the eleven field lines, but not before the closing parenthesis, and the result has
	 * no trailing newline. With prefix "  " the text starts "  ZrtpInfo(" and its last two lines
	 * are "  zrtpPublicKeyExchangeName = ..." and ")".
	 */
	@Override
	public String toString(String prefix)
	{
		String result = prefix + "ZrtpInfo(\n";
		// The enum prints its constant name here, such as SECURE, not its int code.
		result += prefix + "zrtpSecurityLevel = " + zrtpSecurityLevel + "\n";
		result += prefix + "zrtpSecureSince = " + zrtpSecureSince + "\n";
		result += prefix + "zrtpPluginIsActive = " + zrtpPluginIsActive + "\n";
		result += prefix + "zrtpShortAuthenticationStringIsConfirmed = " + zrtpShortAuthenticationStringIsConfirmed + "\n";
		result += prefix + "zrtpPeerClientId = " + zrtpPeerClientId + "\n";
		result += prefix + "zrtpShortAuthenticationString = " + zrtpShortAuthenticationString + "\n";
		result += prefix + "zrtpHashName = " + zrtpHashName + "\n";
		result += prefix + "zrtpCipherName = " + zrtpCipherName + "\n";
		result += prefix + "zrtpAuthName = " + zrtpAuthName + "\n";
		result += prefix + "zrtpShortAuthenticationStringName = " + zrtpShortAuthenticationStringName + "\n";
		result += prefix + "zrtpPublicKeyExchangeName = " + zrtpPublicKeyExchangeName + "\n";
		result += ")";

		return result;
	}
}
