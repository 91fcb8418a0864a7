/*
 * Stand-in for the host connect SDK's signature verifier: recovers the personal_sign signer with
 * web3j and compares it with the address.
 */
package com.connect.common.eip4361

import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

object Web3jSignatureVerifier {
    fun verifySignature(address: String, signature: String, message: String): Boolean = try {
        val bytes = Numeric.hexStringToByteArray(signature)
        val v = bytes[64].let { if (it < 27) (it + 27).toByte() else it }
        val data = Sign.SignatureData(v, bytes.copyOfRange(0, 32), bytes.copyOfRange(32, 64))
        val key = Sign.signedPrefixedMessageToKey(messageBytes(message), data)
        Numeric.prependHexPrefix(Keys.getAddress(key)).equals(address, ignoreCase = true)
    } catch (e: Exception) {
        false
    }

    /** A personal_sign message is signed as its bytes when it comes as 0x hex, else as UTF-8 text. */
    fun messageBytes(message: String): ByteArray =
        if (Regex("0x([0-9a-fA-F]{2})*").matches(message)) Numeric.hexStringToByteArray(message)
        else message.toByteArray(Charsets.UTF_8)
}
