/*
 * Sends a transaction through the account-abstraction service, which calls back into the adapter
 * whenever it needs a signature from the connected wallet. Both the signing replies and the final
 * outcome are passed between the service's WebServiceCallback and the caller's callbacks.
 */
package com.wallet.connect.adapter

import com.connect.common.SignCallback
import com.connect.common.TransactionCallback
import com.connect.common.model.ConnectError
import com.particle.base.ParticleNetwork
import com.particle.base.data.ErrorInfo
import com.particle.base.data.SignOutput
import com.particle.base.data.WebServiceCallback
import com.particle.base.iaa.FeeMode
import com.particle.base.iaa.MessageSigner

internal suspend fun BaseWalletConnectAdapter.sendSignedTransaction(transaction: String, feeMode: FeeMode, publicAddress: String, callback: TransactionCallback) {
    val aaService = ParticleNetwork.getAAService()
    // Each signMessage request from the service goes to the adapter's own signMessage for
    // publicAddress, and chainId is ignored.
    val signer = object : MessageSigner {
        override fun signMessage(
            message: String,
            webServiceCallback: WebServiceCallback<SignOutput>,
            chainId: Long?,
        ) {
            this@sendSignedTransaction.signMessage(publicAddress, message, object:SignCallback{
                override fun onSigned(signature: String) {
                    webServiceCallback.success(SignOutput(signature))
                }

                override fun onError(error: ConnectError) {
                    // The wallet's error message and code are kept, so the service sees why
                    // signing failed.
                    webServiceCallback.failure(ErrorInfo(error.message, error.code))
                }
            })
        }

        override fun eoaAddress(): String {
            return publicAddress
        }
    }

    aaService.quickSendTransaction(transaction, feeMode, signer, object :
        WebServiceCallback<SignOutput> {
        override fun success(output: SignOutput) {
            // The service's output signature is reported to the caller as the transaction result.
            callback.onTransaction(output.signature)
        }

        override fun failure(errMsg: ErrorInfo) {
            // A service failure becomes a custom connect error with the same code and message.
            callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
        }
    })
}
