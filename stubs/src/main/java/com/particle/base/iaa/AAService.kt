/*
 * Stand-in for the host SDK's account-abstraction service, a server that is not to be had: it has
 * the signer sign the hash of the operation built from the transaction, then answers with the hash
 * of the signed operation it sends, or with the signer's error.
 */
package com.particle.base.iaa

import com.particle.base.data.ErrorInfo
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import org.web3j.crypto.Hash

enum class FeeMode { Native, Gasless }

interface MessageSigner {
    fun signMessage(message: String, webServiceCallback: WebServiceCallback<SignOutput>, chainId: Long?)

    fun eoaAddress(): String
}

class AAService {
    fun quickSendTransaction(
        transaction: String,
        feeMode: FeeMode,
        signer: MessageSigner,
        callback: WebServiceCallback<SignOutput>
    ) {
        val operationHash = Hash.sha3String("${signer.eoaAddress()}:$feeMode:$transaction")
        signer.signMessage(operationHash, object : WebServiceCallback<SignOutput> {
            override fun success(output: SignOutput) {
                callback.success(SignOutput(Hash.sha3String(operationHash + output.signature)))
            }

            override fun failure(errMsg: ErrorInfo) {
                callback.failure(errMsg)
            }
        }, null)
    }
}
