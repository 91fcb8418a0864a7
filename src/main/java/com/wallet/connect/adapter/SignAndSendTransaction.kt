/*
 * Sends a transaction through the Particle AA service and lets the connected wallet sign whatever
 * the service requests. Each message the service passes to the MessageSigner goes to
 * adapter.signMessage for publicAddress. The signature or error is relayed back through the
 * service's WebServiceCallback. The outer callback then maps the final result to onTransaction or
 * a custom ConnectError.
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

internal suspend fun signAndSendTransaction(
    adapter: BaseWalletConnectAdapter,
    transaction: String,
    feeMode: FeeMode,
    publicAddress: String,
    callback: TransactionCallback
) {
    val aaService = ParticleNetwork.getAAService()

    aaService.quickSendTransaction(transaction, feeMode, object : MessageSigner {
        override fun signMessage(
            message: String,
            webServiceCallback: WebServiceCallback<SignOutput>,
            chainId: Long?
        ) {
            adapter.signMessage(publicAddress, message, object : SignCallback {
                override fun onSigned(signature: String) {
                    webServiceCallback.success(SignOutput(signature))
                }

                override fun onError(error: ConnectError) {
                    // The ConnectError's message and code are repacked as ErrorInfo so that the
                    // service sees the signing failure.
                    webServiceCallback.failure(ErrorInfo(error.message, error.code))
                }
            })
        }

        override fun eoaAddress(): String = publicAddress
    }, object : WebServiceCallback<SignOutput> {
        override fun success(output: SignOutput) {
            // The service's final output signature is what the caller receives as the transaction
            // result.
            callback.onTransaction(output.signature)
        }

        override fun failure(errMsg: ErrorInfo) {
            // The ErrorInfo code and message are turned back into a custom ConnectError for the
            // caller.
            callback.onError(ConnectError.Custom(errMsg.code, errMsg.message))
        }
    })
}
