/*
 * Unchecked exception thrown when a sound effect cannot be loaded or rebuilt.
 */
package com.allaza.AGEphone.Helper;

public class SoundEffectException extends RuntimeException
{
	private static final long serialVersionUID = 7721754470442521322L;
}
