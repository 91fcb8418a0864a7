/*
 * Receives Sign SDK callbacks for a dapp, logs them and republishes each model on one shared flow
 * from a background IO scope. The approved session's topic is remembered as the selected topic
 * until any session is deleted. A successful deletion also removes that topic from the stored
 * sessions before the event is published.
 */
package org.teldevo.dapp.domain

import android.util.Log
import com.reown.sign.client.Sign
import com.reown.sign.client.SignClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.teldevo.impls.WCSessionStoreUtils
import timber.log.Timber

object ParticleSignDappDelegate : SignClient.DappDelegate {

    /**
     * SupervisorJob keeps one failed emit coroutine from cancelling the scope for later callbacks;
     * each callback launches separately, so emission order across callbacks is not guaranteed.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * No replay or buffer: emit suspends until every current collector takes the value, and values
     * emitted with no collector are lost.
     */
    internal val _wcEventModels: MutableSharedFlow<Sign.Model> = MutableSharedFlow()
    val wcEventModels: SharedFlow<Sign.Model> = _wcEventModels.asSharedFlow()

    var selectedSessionTopic: String? = null
        private set

    init {
        Timber.d("init")
    }

    override fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession) {
        Timber.d("onSessionApproved($approvedSession)")
        // Set before launching the emit, so a collector reacting to the approval already sees this
        // topic.
        selectedSessionTopic = approvedSession.topic
        scope.launch { _wcEventModels.emit(approvedSession) }
    }

    override fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession) {
        Timber.d("onSessionRejected($rejectedSession)")
        scope.launch { _wcEventModels.emit(rejectedSession) }
    }

    override fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession) {
        Timber.d("onSessionUpdate($updatedSession)")
        scope.launch { _wcEventModels.emit(updatedSession) }
    }

    override fun onSessionEvent(sessionEvent: Sign.Model.SessionEvent) {
        Timber.d("onSessionEvent($sessionEvent)")
        scope.launch { _wcEventModels.emit(sessionEvent) }
    }

    override fun onSessionDelete(deletedSession: Sign.Model.DeletedSession) {
        Timber.d("onSessionDelete($deletedSession)")
        // Cleared synchronously and whatever topic was deleted, so the selection is null before
        // collectors get the event.
        deselectAccountDetails()

        scope.launch {
            // Only the Success variant is used for store removal; other deletion results are just
            // published.
            if (deletedSession is Sign.Model.DeletedSession.Success) {
                WCSessionStoreUtils.deleteByTopic(deletedSession.topic)
            }
            // Emitted after the store removal, so collectors see the session already gone.
            _wcEventModels.emit(deletedSession)
        }
    }

    override fun onSessionExtend(session: Sign.Model.Session) {
        Timber.d("onSessionExtend($session)")
        scope.launch { _wcEventModels.emit(session) }
    }

    override fun onSessionRequestResponse(response: Sign.Model.SessionRequestResponse) {
        Timber.d("onSessionRequestResponse($response)")
        scope.launch { _wcEventModels.emit(response) }
    }

    fun deselectAccountDetails() {
        selectedSessionTopic = null
    }

    override fun onConnectionStateChange(state: Sign.Model.ConnectionState) {
        Timber.d("onConnectionStateChange($state)")
    }

    override fun onError(error: Sign.Model.Error) {
        // Logs the full stack trace of the wrapped throwable; nothing is emitted to collectors.
        Log.e(ParticleSignDappDelegate::class.java.simpleName, error.throwable.stackTraceToString())
    }

    override fun onProposalExpired(proposal: Sign.Model.ExpiredProposal) {
    }

    override fun onRequestExpired(request: Sign.Model.ExpiredRequest) {
    }
}
