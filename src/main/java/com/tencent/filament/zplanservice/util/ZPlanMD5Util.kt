/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.tencent.filament.zplanservice.util

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object ZPlanMD5Util {
    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(input.toByteArray())
        val bigInt = BigInteger(1, digest)
        // BigInteger drops leading zeros, so a digest starting with byte 0x0f gives 31 digits
        // before padding.
        var md5 = bigInt.toString(16)

        // 补足32位，前导零可能被去掉
        md5 = md5.padStart(32, '0')
        return md5
    }
}
