/*
 * Stand-in for the host SDK's Gson and hex helpers; web3j's Numeric does the hex work.
 */
package com.particle.base.utils

import com.google.gson.Gson
import org.web3j.utils.Numeric

object GsonUtils {
    private val gson = Gson()

    fun getGson(): Gson = gson

    fun toJson(value: Any?): String = gson.toJson(value)
}

object HexUtils {
    fun removePrefix(hex: String): String = Numeric.cleanHexPrefix(hex)

    fun decode(hex: String): ByteArray = Numeric.hexStringToByteArray(hex)
}
