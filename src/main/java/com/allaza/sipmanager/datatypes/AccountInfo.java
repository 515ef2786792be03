package com.allaza.sipmanager.datatypes;

/**
 * class AccountInfo
 *
 * \brief Information about the account.
 */
public class AccountInfo extends com.allaza.sipmanager.datatypes.SipManagerObject {
	/**
	 * Address of the wrapped native object. A value of 0 means there is none, either from the
	 * start or after delete().
	 */
	private transient long swigCPtr;

	/**
	 * cMemoryOwn decides whether delete() frees the native object. The base class receives the
	 * upcast pointer so that it can work with its own view of the same object.
	 */
	protected AccountInfo(long cPtr, boolean cMemoryOwn) {
		super(DatatypesJNI.AccountInfo_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	/**
	 * A null wrapper maps to pointer 0 for native calls.
	 */
	protected static long getCPtr(AccountInfo obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Finalization releases an owned native object that was never deleted explicitly, but its
	 * timing follows garbage collection.
	 */
	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized and repeatable. Ownership and the pointer are cleared on the first call, so a
	 * second call, or finalize after an explicit delete, never frees the native object again.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				DatatypesJNI.delete_AccountInfo(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	/**
	 * Creates a native object that this wrapper owns and frees in delete().
	 */
	public AccountInfo() {
		this(DatatypesJNI.new_AccountInfo__SWIG_0(), true);
	}

	public AccountInfo(int accountId, boolean isDefault, String accountUri, boolean hasRegistration, int expires, int status, int registrationLastError, String statusText, boolean onlineStatus, String onlineStatusText, String serverHeader, AccountUserData.RegistrationStatus registrationStatus) {
		// registrationStatus must not be null, since swigValue() is called on it before the native
		// constructor runs.
		this(DatatypesJNI.new_AccountInfo__SWIG_1(accountId, isDefault, accountUri, hasRegistration, expires, status, registrationLastError, statusText, onlineStatus, onlineStatusText, serverHeader, registrationStatus.swigValue()), true);
	}

	/**
	 * Get the identification number of the account.
	 *
	 * @return
	 * Identification number (integer value.)
	 */
	public int getAccountId() {
		// All getters read the native object through swigCPtr, so call them only before delete()
		// sets it to 0.
		return DatatypesJNI.AccountInfo_getAccountId(swigCPtr, this);
	}

	/**
	 * Get if the account is the default one.
	 *
	 * @return
	 * True if default (boolean.)
	 */
	public boolean isDefault() {
		return DatatypesJNI.AccountInfo_isDefault(swigCPtr, this);
	}

	/**
	 * Get the uri of the account.
	 *
	 * @return
	 * Uri of the account (string.)
	 */
	public String getAccountUri() {
		return DatatypesJNI.AccountInfo_getAccountUri(swigCPtr, this);
	}

	/**
	 * Get if the account is enabled registration.
	 *
	 * @return
	 * True if enable registration (boolean.)
	 */
	public boolean hasRegistration() {
		return DatatypesJNI.AccountInfo_hasRegistration(swigCPtr, this);
	}

	/**
	 * Get the remaining time to the end of registration validity time.
	 *
	 * @return
	 * Registration expires value (integer.)
	 */
	public int getExpires() {
		return DatatypesJNI.AccountInfo_getExpires(swigCPtr, this);
	}

	/**
	 * Get the SIP status code of the registration.
	 *
	 * @return
	 * Status of registration (integer.)
	 */
	public int getStatus() {
		return DatatypesJNI.AccountInfo_getStatus(swigCPtr, this);
	}

	/**
	 * Get the SIP Status registration last error code.
	 *
	 * @return
	 * Last registration error (integer.)
	 */
	public int getRegistrationLastError() {
		return DatatypesJNI.AccountInfo_getRegistrationLastError(swigCPtr, this);
	}

	/**
	 * Get the SIP Status registration reason phrase.
	 *
	 * @return
	 * Status message of registration (string.)
	 */
	public String getStatusText() {
		return DatatypesJNI.AccountInfo_getStatusText(swigCPtr, this);
	}

	/**
	 * Get if the account is enabled online status.
	 *
	 * @return
	 * True if enable online status (boolean.)
	 */
	public boolean isOnlineStatus() {
		return DatatypesJNI.AccountInfo_isOnlineStatus(swigCPtr, this);
	}

	/**
	 * Get the online status reason phrase.
	 *
	 * @return
	 * Status message of online status (string.)
	 */
	public String getOnlineStatusText() {
		return DatatypesJNI.AccountInfo_getOnlineStatusText(swigCPtr, this);
	}

	/**
	 * Get the data from the response message of server header.
	 *
	 * @return
	 * The data content of server header (string.)
	 */
	public String getServerHeader() {
		return DatatypesJNI.AccountInfo_getServerHeader(swigCPtr, this);
	}

	public AccountUserData.RegistrationStatus getRegistrationStatus() {
		return AccountUserData.RegistrationStatus.swigToEnum(DatatypesJNI.AccountInfo_getRegistrationStatus(swigCPtr, this));
	}


  	@Override
  	public String getClassName() {
    	return DatatypesJNI.AccountInfo_getClassName(swigCPtr, this);
  	}

  	@Override
  	public String toString(long flags) {
    	return DatatypesJNI.AccountInfo_toString__SWIG_0(swigCPtr, this, flags);
  	}

  	@Override
  	public String toString() {
    	return DatatypesJNI.AccountInfo_toString__SWIG_1(swigCPtr, this);
  	}

  	public String getShortDescription() {
    	return DatatypesJNI.AccountInfo_getShortDescription(swigCPtr, this);
  	}

}
