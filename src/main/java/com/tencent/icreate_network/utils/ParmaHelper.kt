/*
 * Appends map entries to a URL as key=value pairs, adding "?" or "&" separators as needed.
 */
package com.tencent.icreate_network.utils

object ParmaHelper {
    /**
     * 向Url后添加Params
     */
    fun appendParams(url: String, params: Map<String, Any>): String {
        // With nothing to add, the URL is returned unchanged.
        if (url.isEmpty() || params.isEmpty()) return url

        val sb = StringBuilder(url)
        if (!url.contains("?")) { // 要拼接参数且url参数中不包含"?"
            sb.append("?") // Url 后面添加?
        }

        params.forEach { (k, v) ->
            if (k.isNotEmpty()) {
                // Checking the builder's end lets "a?" take its first pair bare while "a?x=1" gets
                // "&"; pairs with an empty key are dropped and add no separator.
                if (!sb.endsWith("?")) { // 不是以?结尾，即非首参
                    sb.append("&")
                }
                sb.append(k)
                    .append("=")
                    .append(v)
            }
        }

        return sb.toString()
    }
}
