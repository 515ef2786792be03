/*
 * Holds the bytes and password of a PKCS#12 bundle, given raw, as a file or as Base64 text. On
 * first use it loads them into a KeyStore, then builds X.509 key managers from that store. Each
 * lazy value is computed once per instance.
 */
package com.allaza.b5000pushapi

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory

class PKCS12(private val data: ByteArray, private val password: String)
{
    constructor(p12File: File, password: String) : this(p12File.readBytes(), password)
    /**
     * NO_WRAP means the Base64 text has no line breaks, and base64String encodes back the same
     * way.
     */
    constructor(base64String: String, password: String) : this(Base64.decode(base64String, Base64.NO_WRAP), password)

    val base64String by lazy { Base64.encodeToString(data, Base64.NO_WRAP) }

    private val keyStore : KeyStore by lazy {
        KeyStore.getInstance("PKCS12").apply {
            load(ByteArrayInputStream(data), password.toCharArray())
        }
    }

    val keyManagers : Array<KeyManager> by lazy {
        KeyManagerFactory.getInstance("X509").apply {
            init(keyStore, null)
        }.keyManagers
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as PKCS12

        // Compares array contents rather than identity, plus the password; hashCode combines the
        // same two values.
        return data.contentEquals(other.data) && password == other.password
    }

    override fun hashCode(): Int
    {
        return data.contentHashCode() * 31 + password.hashCode()
    }
}
