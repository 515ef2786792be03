/*
 * Base for LocalUserInfo and RemoteUserInfo, holding the info and contact SIP URIs that both
 * share; the constructor sets them once and nothing here changes them afterwards.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;

import java.io.Serializable;

public abstract class UserInfo implements Serializable {

		private ParsedSipUri info;
		private ParsedSipUri contact;

		
		private static final long serialVersionUID = -1289499430743477927L;

		public UserInfo (ParsedSipUri info,	
							ParsedSipUri contact) {						
			
			this.info = info;
			this.contact = contact;
		}
		
		
		public ParsedSipUri getInfo() {
			return this.info;
		}
		
		public ParsedSipUri getContact() {
			return this.contact;
		}
}
