/*
 * Stand-in for the WalletConnect Kotlin SDK's SignClient, with the relay folded in: it keeps the
 * proposals, the settled sessions and the queued requests that the wallet stand-in takes, and the
 * dApp delegate through which every answer of the wallet reaches the app.
 */
package com.reown.sign.client

import com.reown.android.CoreClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong

object SignClient {
    interface DappDelegate {
        fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession)
        fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession)
        fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession)
        fun onSessionEvent(sessionEvent: Sign.Model.SessionEvent)
        fun onSessionDelete(deletedSession: Sign.Model.DeletedSession)
        fun onSessionExtend(session: Sign.Model.Session)
        fun onSessionRequestResponse(response: Sign.Model.SessionRequestResponse)
        fun onConnectionStateChange(state: Sign.Model.ConnectionState)
        fun onError(error: Sign.Model.Error)
        fun onProposalExpired(proposal: Sign.Model.ExpiredProposal)
        fun onRequestExpired(request: Sign.Model.ExpiredRequest)
    }

    /** A request on its way to the wallet, under the JSON-RPC id that its answer carries. */
    data class PendingRequest(val id: Long, val request: Sign.Params.Request)

    internal var delegate: DappDelegate? = null
    internal val proposals = ConcurrentHashMap<String, Sign.Params.Connect>()
    internal val sessions = ConcurrentHashMap<String, Sign.Model.Session>()
    internal val requests = ConcurrentLinkedQueue<PendingRequest>()
    private val ids = AtomicLong()

    fun setDappDelegate(delegate: DappDelegate) {
        this.delegate = delegate
    }

    fun connect(connect: Sign.Params.Connect, onSuccess: (Sign.Params.Connect) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        if (connect.pairing in CoreClient.Pairing.getPairings()) {
            proposals[connect.pairing.topic] = connect
            onSuccess(connect)
        } else {
            onError(Sign.Model.Error(IllegalStateException("Unknown pairing ${connect.pairing.topic}")))
        }
    }

    fun request(request: Sign.Params.Request, onError: (Sign.Model.Error) -> Unit) {
        if (sessions.containsKey(request.sessionTopic)) {
            requests.add(PendingRequest(ids.incrementAndGet(), request))
        } else {
            onError(Sign.Model.Error(IllegalStateException("No session for topic ${request.sessionTopic}")))
        }
    }

    fun getActiveSessionByTopic(topic: String): Sign.Model.Session? = sessions[topic]

    /** Dropping the session here is what tells the wallet, which reads its sessions from the relay. */
    fun disconnect(disconnect: Sign.Params.Disconnect, onSuccess: (Sign.Params.Disconnect) -> Unit, onError: (Sign.Model.Error) -> Unit) {
        if (sessions.remove(disconnect.sessionTopic) != null) {
            onSuccess(disconnect)
        } else {
            onError(Sign.Model.Error(IllegalStateException("No session for topic ${disconnect.sessionTopic}")))
        }
    }
}
