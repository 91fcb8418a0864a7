/*
 * Tests the WalletConnect adapters against a live pairing with the wallet object from
 * WalletTestBase. They cover readiness by chain and installed app, the deep-link launch, the order
 * of argument checks, how refusals map to errors, session choice and disconnect, the file session
 * store, how each adapter shapes transactions, and the chains a proposal asks for. Each test
 * starts from the state setUp builds and then changes globals such as ConnectManager.chainType or
 * ParticleNetwork.aaSendEnabled itself. Tests that need the wallet to act wait with settle and
 * awaitListener before asserting, so the main looper has delivered the events.
 */
package com.wallet.connect

import android.net.Uri
import com.connect.common.ConnectManager
import com.connect.common.model.ChainInfo
import com.connect.common.model.ConnectError
import com.connect.common.model.WalletReadyState
import com.particle.base.ParticleNetwork
import com.particle.base.iaa.FeeMode
import com.particle.base.model.ChainType
import com.particle.base.model.EVMTransactionUtil
import com.particle.base.model.MobileWCWallet
import com.reown.android.CoreClient
import com.reown.sign.client.SignClient
import com.wallet.connect.adapter.BitGetConnectAdapter
import com.wallet.connect.adapter.MetaMaskConnectAdapter
import com.wallet.connect.adapter.OKXConnectAdapter
import com.wallet.connect.adapter.ParticleWalletConnectAdapter
import com.wallet.connect.adapter.RainbowConnectAdapter
import com.wallet.connect.adapter.WalletConnectAdapter
import com.wallet.connect.adapter.secondory.AlphaWalletConnectAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.p2p.solanaj.core.ITransactionData
import org.teldevo.ConnectLogic
import org.teldevo.Session
import org.teldevo.impls.FileWCSessionStore
import org.teldevo.impls.WCSessionStore
import org.teldevo.impls.WCSessionStoreUtils

class RulesTest : WalletTestBase() {

    @Test
    fun `readyState checks the chain before the app, except where the adapter does not`() {
        // Both apps are installed so that an Unsupported result below can only come from the chain
        // check, not from a missing app.
        install(MobileWCWallet.metaMask.packageName)
        install(MobileWCWallet.bitget.packageName)
        ConnectManager.chainType = ChainType.Solana
        // MetaMask is installed yet reports Unsupported under Solana, so its chain check runs
        // before its app check.
        assertEquals(WalletReadyState.Unsupported, MetaMaskConnectAdapter().readyState)
        assertEquals(WalletReadyState.Unsupported, AlphaWalletConnectAdapter().readyState)
        // BitGet is installed and reports Installed even on Solana, so this adapter skips the
        // chain check.
        assertEquals(WalletReadyState.Installed, BitGetConnectAdapter().readyState)
        // The generic adapter reports Loadable under Solana, with no wallet app behind it.
        assertEquals(WalletReadyState.Loadable, WalletConnectAdapter().readyState)
        ConnectManager.chainType = ChainType.EVM
        // On EVM the same AlphaWallet adapter, whose app is not installed, gives NotDetected, so
        // the Unsupported it gave under Solana came from the chain.
        assertEquals(WalletReadyState.NotDetected, AlphaWalletConnectAdapter().readyState)
    }

    @Test
    fun `connect opens the wallet app by its deep link, or reports it missing`() {
        install(MobileWCWallet.metaMask.packageName)
        val uri = pair(MetaMaskConnectAdapter())
        val intent = startedActivity()!!
        // The expected link is the wallet's scheme with the pairing URI percent-encoded into the
        // uri query, sent to the wallet's own package.
        assertEquals(Uri.parse("metamask://wc?uri=${Uri.encode(uri)}"), intent.data)
        assertEquals("io.metamask", intent.`package`)

        install("com.okinc.okex.gp")
        val okxUri = pair(OKXConnectAdapter())
        // For OKX the intent carries the bare pairing URI rather than a scheme link.
        assertEquals(Uri.parse(okxUri), startedActivity()!!.data)

        val missing = Result()
        // Rainbow is not installed, so the test expects connect to end in an error; pair then
        // stops waiting on that error and returns an empty string.
        pair(RainbowConnectAdapter(), missing)
        assertTrue(missing.error is ConnectError.NotDetected)
    }

    @Test
    fun `checks come in each entry's order`() {
        val adapter = WalletConnectAdapter()
        val results = List(5) { Result() }
        ConnectManager.chainType = ChainType.Solana
        // The adapter is not connected and the chain is Solana: the expected UnSupportChain shows
        // signMessage checks the chain first.
        adapter.signMessage(wallet.address, "hi", results[0])
        // The same situation gives UnConnectedWallet here, so this entry checks the connection
        // before the chain.
        adapter.signAndSendTransaction(wallet.address, "0x7b7d", results[1])
        adapter.request(wallet.address, "personal_sign", null, results[2])
        ConnectManager.chainType = ChainType.EVM
        adapter.signTypedData(wallet.address, "{}", results[3])
        // Errors are read below with no settle, so each check must call onError before its method
        // returns.
        connect(adapter)
        // This anonymous transaction is neither EVM transaction class, so once connected the only
        // failing check left is the params check.
        adapter.signAndSendTransaction(wallet.address, object : ITransactionData {}, results[4])
        assertEquals(
            listOf(ConnectError.UnSupportChain::class, ConnectError.UnConnectedWallet::class, ConnectError.UnSupportChain::class,
                ConnectError.UnConnectedWallet::class, ConnectError.Params::class),
            results.map { it.error!!::class }
        )
    }

    @Test
    fun `a refused request is a Custom error with the wallet's code and message`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        // The Gasless send goes through the account-abstraction service, which throws unless this
        // is on.
        ParticleNetwork.aaSendEnabled = true
        val sends = listOf<(Result) -> Unit>(
            { adapter.signMessage(wallet.address, "hi", it) },
            { adapter.signTypedData(wallet.address, JobsTest.TYPED_DATA, it) },
            { adapter.signAndSendTransaction(wallet.address, "0x7b2274797065223a22307830227d", it) },
            { adapter.signAndSendTransaction(wallet.address, "0x7b7d", FeeMode.Gasless, it) }
        )
        for (send in sends) {
            val result = Result()
            send(result)
            // The test waits until the wallet holds the request and the listener is collecting, so
            // the refusal is not emitted before anyone hears it.
            settle { wallet.pendingRequests().isNotEmpty() }
            awaitListener()
            wallet.refuse(4001, "User rejected the request.")
            settle { result.done }
            // The wallet's own code and message must reach the callback unchanged, for every kind
            // of send, including the Gasless one signed through the service.
            assertEquals(listOf(4001, "User rejected the request."), listOf(result.error!!.code, result.error!!.message))
        }
    }

    @Test
    fun `a pairing that cannot be made is Custom 10000, and AA sending needs turning on`() {
        val metaData = CoreClient.metaData
        CoreClient.metaData = null
        val result = Result()
        // The finally block puts the metadata back even if connect throws, so later code sees an
        // initialized CoreClient again.
        try {
            WalletConnectAdapter().connect(null, result)
        } finally {
            CoreClient.metaData = metaData
        }
        // The error is read right after connect returns, so this failure is reported
        // synchronously.
        assertEquals(listOf(10000, "CoreClient is not initialized"), listOf(result.error!!.code, result.error!!.message))

        ParticleNetwork.aaSendEnabled = false
        // With AA sending off, the FeeMode overload throws IllegalStateException from the call
        // itself instead of reporting through the callback.
        assertThrows(IllegalStateException::class.java) {
            WalletConnectAdapter().signAndSendTransaction(wallet.address, "0x7b7d", FeeMode.Native, Result())
        }
    }

    @Test
    fun `requests go to the account's newest session, and disconnect drops every one`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        // The pause keeps the two sessions' updateTime values from being equal, so maxBy picks one
        // newest session.
        Thread.sleep(5)
        connect(adapter)
        val newest = adapter.storage.list().maxBy { it.updateTime }.topic
        adapter.signMessage(wallet.address, "hi", Result())
        // A single pending request, on the newest topic, shows the older session for the same
        // account is not used.
        assertEquals(newest, wallet.pendingRequests().single().request.sessionTopic)

        // The address is upper-cased, so disconnect is expected to match accounts regardless of
        // letter case.
        adapter.disconnect(wallet.address.uppercase(), Result())
        assertFalse(adapter.connected(wallet.address))
        // The wallet holds no topics afterwards, so both sessions were ended, not only the newest.
        assertEquals(emptySet<String>(), wallet.sessionTopics())
    }

    @Test
    fun `the session store reads back what it wrote, and a topic leaves every wallet folder`() {
        // createNewFile leaves an empty file in the wallet's folder under Particle/Connect, as the
        // store reads it.
        val file = File(app.filesDir, "Particle/Connect/MetaMask/session_store_v2.json").apply { parentFile!!.mkdirs(); createNewFile() }
        val other = File(app.filesDir, "Particle/Connect/Rainbow/session_store_v2.json").apply { parentFile!!.mkdirs(); createNewFile() }
        val state = WCSessionStore.State("t1", listOf(1), listOf("0xabc"), null, emptyMap(), 7)
        FileWCSessionStore(file).store("t1", state)
        FileWCSessionStore(other).store("t1", state)
        FileWCSessionStore(other).store("t2", state.copy(topic = "t2"))
        assertEquals(state, FileWCSessionStore(file).load("t1"))

        // deleteByTopic is given no file, so it must search every wallet folder; both files held
        // t1.
        WCSessionStoreUtils.deleteByTopic("t1")
        assertEquals(emptyList<WCSessionStore.State>(), FileWCSessionStore(file).list())
        assertEquals(listOf("t2"), FileWCSessionStore(other).list().map { it.topic })

        file.writeText("not json")
        // Content that does not parse reads back as an empty list rather than throwing.
        assertEquals(emptyList<WCSessionStore.State>(), FileWCSessionStore(file).list())

        // A file caught half written leaves what an instance holds, and its next write keeps it.
        val holder = FileWCSessionStore(other)
        other.writeText("{\"t2\":")
        assertEquals(listOf("t2"), holder.list().map { it.topic })
        holder.store("t3", state.copy(topic = "t3"))
        // The topics are sorted because the test does not rely on the order the store writes them
        // in.
        assertEquals(listOf("t2", "t3"), FileWCSessionStore(other).list().map { it.topic }.sorted())
    }

    @Test
    fun `each adapter shapes EIP-1559 and legacy transactions for its wallet`() {
        val eip1559 = EVMTransactionUtil.createTransactionWithJson(
            """{"chainId":"0x1","from":"0xa","to":"0xb","value":"0x1","data":"0x","nonce":"0x3","gasLimit":"0x5208","maxPriorityFeePerGas":"0x1","maxFeePerGas":"0x2","type":"0x2"}"""
        )
        val legacy = EVMTransactionUtil.createTransactionWithJson(
            """{"chainId":"0x1","from":"0xa","to":"0xb","value":"0x1","data":"0x","nonce":"0x3","gasLimit":"0x5208","gasPrice":"0x9","type":"0x0"}"""
        )
        // The helper fixes the fields both transactions share and varies the price, limit, type,
        // tip, cap and gas fields.
        fun tx(gasPrice: String?, gasLimit: String?, type: String?, tip: String?, cap: String?, gas: String?) =
            Session.TxData("0xa", "0xb", "0x3", gasPrice, gasLimit, "0x1", "0x", type, tip, cap, "0x1", gas)
        // The generic adapter keeps the EIP-1559 fields as given and leaves gasPrice unset.
        assertEquals(tx(null, "0x5208", "0x2", "0x1", "0x2", null), WalletConnectAdapter().createTxData(eip1559))
        assertEquals(tx("0x9", "0x5208", "0x0", null, null, null), WalletConnectAdapter().createTxData(legacy))
        // MetaMask puts maxFeePerGas 0x2 into gasPrice, moves the limit 0x5208 into gas and drops
        // the type.
        assertEquals(tx("0x2", null, null, null, null, "0x5208"), MetaMaskConnectAdapter().createTxData(eip1559))
        assertEquals(tx("0x9", null, null, null, null, "0x5208"), MetaMaskConnectAdapter().createTxData(legacy))
        for (adapter in listOf(RainbowConnectAdapter(), ParticleWalletConnectAdapter())) {
            // These adapters also take 0x2 as gasPrice but keep the limit in gasLimit and send no
            // type.
            assertEquals(tx("0x2", "0x5208", null, null, null, null), adapter.createTxData(eip1559))
            assertEquals(tx("0x9", "0x5208", null, null, null, null), adapter.createTxData(legacy))
        }
    }

    @Test
    fun `a proposal asks for the configured chains, else the current one, on a new or given pairing`() {
        // Chain ids 1 and 137 are expected in the proposal as eip155:1 and eip155:137.
        ConnectManager.setWalletConnectSupportChains(listOf(ChainInfo(1), ChainInfo(137)))
        var uri: String? = null
        // The error callback rethrows, so a failed proposal throws instead of passing unnoticed.
        ConnectLogic.connectToWallet(onProposedSequence = { uri = it }) { throw it.throwable }
        settle { uri != null }
        // single over proposals with this pairing's URI means exactly one proposal exists for the
        // pairing.
        assertEquals(listOf("eip155:1", "eip155:137"), SignClient.proposals.values.single { it.pairing.uri == uri }.namespaces!!["eip155"]!!.chains)

        // With no configured chains the proposal falls back to the current chain id, 56 here.
        ConnectManager.setWalletConnectSupportChains(null)
        ParticleNetwork.setChainId(56)
        // topic takes the pairing's index in getPairings, not a topic string.
        val index = CoreClient.Pairing.getPairings().indexOfFirst { it.uri == uri }
        var again: String? = null
        ConnectLogic.connectToWallet(topic = index, onProposedSequence = { again = it }) { throw it.throwable }
        settle { again != null }
        // Passing that index reuses the pairing, so the same URI comes back.
        assertEquals(uri, again)
        // Only one proposal remains for the pairing, now asking for eip155:56 alone, so the new
        // proposal replaced the earlier one.
        assertEquals(listOf("eip155:56"), SignClient.proposals.values.single { it.pairing.uri == uri }.namespaces!!["eip155"]!!.chains)
    }
}
