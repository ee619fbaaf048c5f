/*
 * Hashes a string, encoded as UTF-8, into a lowercase hexadecimal SHA-1 or MD5 digest string.
 */
package com.tencent.icreate_network.utils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {

    fun sha1(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-1").digest(input.toByteArray())
        // BigInteger drops leading zero digits, so padding restores the fixed width: 20 bytes give
        // 40 hex digits, and MD5's 16 bytes give 32.
        return BigInteger(1, bytes).toString(16).padStart(40, '0')
    }

    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray())
        return BigInteger(1, bytes).toString(16).padStart(32, '0')
    }

}
