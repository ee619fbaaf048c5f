/*
 * Hashes bytes or strings with MD5 into lowercase hex and draws bounded random integers from one
 * shared generator. Both md5 entry points end in digestToHex, and nextRandomInt counts calls in
 * companion state so it can reseed from the clock.
 */
package com.bilibili.lib.accountoauth.digest

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Random

class DigestUtil {

    companion object {

        private var random: Random? = null

        private var counter: Int = 0

        private val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        private fun digestToHex(bs: ByteArray, digest: MessageDigest): String {
            digest.update(bs)
            val temp = digest.digest()
            val strDigits = CharArray(temp.size * 2)
            var k = 0
            for (aTemp in temp) {
                // Masking after ushr keeps only the high nibble of a negative byte, so 0xAB (-85)
                // gives 'A' here and 'B' below, which becomes "ab" once lowercased.
                strDigits[k++] = hexDigits[aTemp.toInt().ushr(4) and 0xf]
                strDigits[k++] = hexDigits[aTemp.toInt() and 0xf]
            }
            return String(strDigits).lowercase(Locale.getDefault())
        }

        fun md5String(source: String): String {
            val bs = source.toByteArray()
            // Kotlin's default UTF-8 encoding is used, and an unavailable MD5 algorithm yields an
            // empty string instead of null.
            return md5(bs) ?: ""
        }

        fun md5(bs: ByteArray?): String? {
            bs ?: return null
            try {
                val digest = MessageDigest.getInstance("MD5")
                return digestToHex(bs, digest)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * 返回由java.util.Random产生的[0, top)范围内的整数值, 每调用100次用当前时间重新设置种子
         */
        fun nextRandomInt(top: Int): Int {
            if (random == null) {
                random = Random()
            }
            counter++
            if (counter >= 100) {
                // The hundredth call reseeds and resets the count, so calls 100, 200 and so on
                // draw from a clock-based seed.
                random?.setSeed(System.currentTimeMillis())
                counter = 0
            }

            // top must be positive, or nextInt throws IllegalArgumentException.
            return random?.nextInt(top) ?: 0
        }

        fun getHexDigits(): CharArray {
            // Returns the table itself, so writes to it change digestToHex output.
            return hexDigits
        }
    }
}
