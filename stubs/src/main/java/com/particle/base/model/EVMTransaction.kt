/*
 * Stand-in for the host SDK's EVM transactions: EIP-1559 or legacy, read from JSON.
 */
package com.particle.base.model

import com.google.gson.JsonParser
import com.particle.base.utils.GsonUtils
import org.p2p.solanaj.core.ITransactionData

/**
 * Two EVM transaction shapes; createTransactionWithJson builds EIP1559TransactionData only when
 * the JSON "type" is exactly "0x2", and LegacyTransactionData otherwise, including when "type" is
 * absent.
 */
sealed class EVMTransaction : ITransactionData

data class EIP1559TransactionData(
    val chainId: String?,
    val from: String?,
    val to: String?,
    val value: String?,
    val data: String?,
    val nonce: String?,
    val gasLimit: String?,
    val maxPriorityFeePerGas: String?,
    val maxFeePerGas: String?,
    val type: String? = "0x2"
) : EVMTransaction()

data class LegacyTransactionData(
    val chainId: String?,
    val from: String?,
    val to: String?,
    val value: String?,
    val data: String?,
    val nonce: String?,
    val gasLimit: String?,
    val gasPrice: String?,
    val type: String? = "0x0"
) : EVMTransaction()

object EVMTransactionUtil {
    fun createTransactionWithJson(json: String): EVMTransaction {
        val type = JsonParser.parseString(json).asJsonObject.get("type")
        val kind = if (type != null && !type.isJsonNull && type.asString == "0x2") {
            EIP1559TransactionData::class.java
        } else {
            LegacyTransactionData::class.java
        }
        return GsonUtils.getGson().fromJson(json, kind)
    }
}
