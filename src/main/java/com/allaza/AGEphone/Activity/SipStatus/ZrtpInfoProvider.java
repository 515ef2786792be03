/*
 * Declares the read-only view of ZRTP status that ZrtpInfo implements, plus four enums that give
 * ZRTP levels, events and plugin kinds an int code and a name. Each enum follows one pattern:
 * toInt returns the code stored at construction, fromInt searches values() for a matching code,
 * and safeValueOf parses a constant name. Both lookups return that enum's DEFAULT_VALUE instead of
 * throwing when the input does not match. Codes are given explicitly, so converting an int back to
 * a constant does not depend on declaration order.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Helper.ManagedLog;

public interface ZrtpInfoProvider
{
	public enum ZrtpSecurityLevel
	{
		/**
		 * These int codes are what toInt and fromInt exchange. Each code must be unique, since
		 * fromInt returns the first constant whose code matches.
		 */
		PENDING(0), //
		NOT_SECURE(1), //
		SECURE(2);

		private static final String LOG_TAG = "ZrtpSecurityLevel";
		/**
		 * fromInt and safeValueOf return this for unrecognised input, so a bad stored value reads
		 * as PENDING rather than failing.
		 */
		public static final ZrtpSecurityLevel DEFAULT_VALUE = ZrtpSecurityLevel.PENDING;

		public int toInt()
		{
			return intValue;
		}

		/**
		 * Static form of toInt. data must not be null, or reading intValue throws
		 * NullPointerException.
		 */
		public static int toInt(ZrtpSecurityLevel data)
		{
			return data.intValue;
		}

		/**
		 * Scans the three constants in order. Example: fromInt(2) returns SECURE, while fromInt(5)
		 * matches nothing, reports the bad id to ManagedLog and returns PENDING.
		 */
		public static ZrtpSecurityLevel fromInt(int id)
		{
			for (ZrtpSecurityLevel data : ZrtpSecurityLevel.values())
			{
				if (id == data.intValue)
				{
					return data;
				}
			}

			// fall back to default value
			ManagedLog.w(LOG_TAG, "fromInt() \"" + id + "\" is not a valid value. Using default value instead: "
			        + DEFAULT_VALUE);
			return DEFAULT_VALUE;
		}

		/**
		 * Enum.valueOf throws IllegalArgumentException for an unknown or wrongly cased name and
		 * NullPointerException for null; catching Exception turns both into DEFAULT_VALUE.
		 * Example: "SECURE" gives SECURE, "secure" gives PENDING.
		 */
		public static ZrtpSecurityLevel safeValueOf(String value)
		{
			ZrtpSecurityLevel data = DEFAULT_VALUE;
			try
			{
				data = ZrtpSecurityLevel.valueOf(value);
			}
			catch (Exception e)
			{
				ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: "
				        + DEFAULT_VALUE);
			}

			return data;
		}

		private final int intValue;

		private ZrtpSecurityLevel(int intValue)
		{
			this.intValue = intValue;
		}
	}

	/**
	 * Same code and fallback scheme as ZrtpSecurityLevel, with UNKNOWN as the fallback. SECURE
	 * here has code 3 rather than 2, so a code is only meaningful together with its enum type.
	 */
	public enum ZrtpProtocolEvent
	{
		UNKNOWN(0), //
		DISCOVERY(1), //
		GOING_SECURE(2), //
		SECURE(3), //
		NEW_ENROLLMENT(4), //
		ALREADY_ENROLLED(5), //
		SAS_RELAYED(6), //
		NO_ZRTP(7);

		private static final String LOG_TAG = "ZrtpProtocolEvent";
		public static final ZrtpProtocolEvent DEFAULT_VALUE = ZrtpProtocolEvent.UNKNOWN;

		public int toInt()
		{
			return intValue;
		}

		public static int toInt(ZrtpProtocolEvent data)
		{
			return data.intValue;
		}

		/**
		 * Example: fromInt(7) returns NO_ZRTP; fromInt(8) or any negative id falls back to
		 * UNKNOWN.
		 */
		public static ZrtpProtocolEvent fromInt(int id)
		{
			for (ZrtpProtocolEvent data : ZrtpProtocolEvent.values())
			{
				if (id == data.intValue)
				{
					return data;
				}
			}

			// fall back to default value
			ManagedLog.w(LOG_TAG, "fromInt() \"" + id + "\" is not a valid value. Using default value instead: "
			        + DEFAULT_VALUE);
			return DEFAULT_VALUE;
		}

		public static ZrtpProtocolEvent safeValueOf(String value)
		{
			ZrtpProtocolEvent data = DEFAULT_VALUE;
			try
			{
				data = ZrtpProtocolEvent.valueOf(value);
			}
			catch (Exception e)
			{
				ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: "
				        + DEFAULT_VALUE);
			}

			return data;
		}

		private final int intValue;

		private ZrtpProtocolEvent(int intValue)
		{
			this.intValue = intValue;
		}
	}

	/**
	 * Falls back to PROTOCOL_ERROR, so an unrecognised code or name is read as a protocol error.
	 */
	public enum ZrtpSecurityEvent
	{
		PROTOCOL_ERROR(0), //
		WRONG_SIGNALING_HASH(1), //
		MITM_WARNING(2), //
		PEER_VERIFICATION(3), //
		SAS_HASH_WRONG_SIGNATURE(4), //
		SIP_URI_CHANGED_WARNING(5);

		private static final String LOG_TAG = "ZrtpSecurityEvent";
		public static final ZrtpSecurityEvent DEFAULT_VALUE = ZrtpSecurityEvent.PROTOCOL_ERROR;

		public int toInt()
		{
			return intValue;
		}

		public static int toInt(ZrtpSecurityEvent data)
		{
			return data.intValue;
		}

		public static ZrtpSecurityEvent fromInt(int id)
		{
			for (ZrtpSecurityEvent data : ZrtpSecurityEvent.values())
			{
				if (id == data.intValue)
				{
					return data;
				}
			}

			// fall back to default value
			ManagedLog.w(LOG_TAG, "fromInt() \"" + id + "\" is not a valid value. Using default value instead: "
			        + DEFAULT_VALUE);
			return DEFAULT_VALUE;
		}

		public static ZrtpSecurityEvent safeValueOf(String value)
		{
			ZrtpSecurityEvent data = DEFAULT_VALUE;
			try
			{
				data = ZrtpSecurityEvent.valueOf(value);
			}
			catch (Exception e)
			{
				ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: "
				        + DEFAULT_VALUE);
			}

			return data;
		}

		private final int intValue;

		private ZrtpSecurityEvent(int intValue)
		{
			this.intValue = intValue;
		}
	}

	/**
	 * Falls back to NONE for unknown codes or names; fromInt(3) gives MOCK.
	 */
	public enum ZrtpPluginType
	{
		NONE(0), //
		ETHON(1), //
		ZRTPCPP(2), //
		MOCK(3);

		private static final String LOG_TAG = "ZrtpPluginType";
		public static final ZrtpPluginType DEFAULT_VALUE = ZrtpPluginType.NONE;

		public int toInt()
		{
			return intValue;
		}

		public static int toInt(ZrtpPluginType data)
		{
			return data.intValue;
		}

		public static ZrtpPluginType fromInt(int id)
		{
			for (ZrtpPluginType data : ZrtpPluginType.values())
			{
				if (id == data.intValue)
				{
					return data;
				}
			}

			// fall back to default value
			ManagedLog.w(LOG_TAG, "fromInt() \"" + id + "\" is not a valid value. Using default value instead: "
			        + DEFAULT_VALUE);
			return DEFAULT_VALUE;
		}

		public static ZrtpPluginType safeValueOf(String value)
		{
			ZrtpPluginType data = DEFAULT_VALUE;
			try
			{
				data = ZrtpPluginType.valueOf(value);
			}
			catch (Exception e)
			{
				ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: "
				        + DEFAULT_VALUE);
			}

			return data;
		}

		private final int intValue;

		private ZrtpPluginType(int intValue)
		{
			this.intValue = intValue;
		}
	}

	/**
	 * ZrtpInfo implements these accessors by returning its stored fields unchanged.
	 */
	public ZrtpSecurityLevel getZrtpSecurityLevel();

	public int getZrtpSecureSince();

	public boolean getZrtpPluginIsActive();

	public boolean getZrtpShortAuthenticationStringIsConfirmed();

	public String getZrtpPeerClientId();

	public String getZrtpShortAuthenticationString();

	public String getZrtpHashName();

	public String getZrtpCipherName();

	public String getZrtpAuthName();

	public String getZrtpShortAuthenticationStringName();

	public String getZrtpPublicKeyExchangeName();

	/**
	 * ZrtpInfo answers true unconditionally.
	 */
	public boolean isValid();

	/**
	 * Renders the values as multi-line text; in ZrtpInfo, prefix is placed before the header and
	 * each field line.
	 */
	public String toString(String prefix);
}
