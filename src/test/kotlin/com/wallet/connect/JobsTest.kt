/*
 * Runs each wallet adapter against a wallet on the far side of the relay, which is driven from the
 * test. Most tests connect an adapter first, start a request, give the settle helper a condition
 * before asserting, then have the wallet answer into a Result that collects value, error or
 * disconnect. The assertions tie the adapters' behaviour to wire-level facts: the pairing URI, the
 * stored session file, request methods and params, the deep link opened, and signatures recovered
 * with web3j. The shared job slot and Constants.signerMethods show up through the request and sign
 * paths.
 */
package com.wallet.connect

import android.net.Uri
import com.connect.common.eip4361.Eip4361Message
import com.connect.common.model.Account
import com.connect.common.model.ConnectError
import com.connect.common.model.WalletReadyState
import com.google.gson.JsonParser
import com.particle.base.ParticleNetwork
import com.particle.base.iaa.FeeMode
import com.particle.base.model.MobileWCWallet
import com.reown.android.CoreClient
import com.reown.sign.client.SignClient
import com.wallet.connect.adapter.BitGetConnectAdapter
import com.wallet.connect.adapter.BitKeepConnectAdapter
import com.wallet.connect.adapter.ImTokenConnectAdapter
import com.wallet.connect.adapter.MetaMaskConnectAdapter
import com.wallet.connect.adapter.OKXConnectAdapter
import com.wallet.connect.adapter.ParticleWalletConnectAdapter
import com.wallet.connect.adapter.RainbowConnectAdapter
import com.wallet.connect.adapter.TrustConnectAdapter
import com.wallet.connect.adapter.WalletConnectAdapter
import com.wallet.connect.adapter.secondory.AlphaWalletConnectAdapter
import com.wallet.connect.adapter.secondory.BitpieConnectAdapter
import com.wallet.connect.adapter.secondory.TokenPocketConnectAdapter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.teldevo.dapp.domain.ParticleSignDappDelegate
import org.web3j.crypto.Credentials
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.crypto.StructuredDataEncoder
import org.web3j.utils.Numeric

class JobsTest : WalletTestBase() {

    @Test
    fun `J1 init sets WalletConnect up and registers the delegate`() {
        // The dApp metadata name and the delegate identity are fixed when the base class sets
        // WalletConnect up.
        assertEquals("Test dApp", CoreClient.metaData?.name)
        assertSame(ParticleSignDappDelegate, SignClient.delegate)
    }

    @Test
    fun `J2 readyState of every adapter follows the installed apps`() {
        // Only MetaMask and TokenPocket are installed, so every other app-backed adapter reports
        // NotDetected as long as the current chain is in its supportChains.
        install(MobileWCWallet.metaMask.packageName)
        install(MobileWCWallet.tokenPocket.packageName)
        val states = listOf(
            MetaMaskConnectAdapter(), RainbowConnectAdapter(), TrustConnectAdapter(), ImTokenConnectAdapter(),
            BitKeepConnectAdapter(), BitGetConnectAdapter(), OKXConnectAdapter(), ParticleWalletConnectAdapter(),
            AlphaWalletConnectAdapter(), BitpieConnectAdapter(), TokenPocketConnectAdapter(), WalletConnectAdapter()
        ).map { it.readyState }
        val n = WalletReadyState.NotDetected
        // Order matches the adapter list: MetaMask Installed, nine NotDetected, TokenPocket
        // Installed, then WalletConnect Loadable, because its getter checks EVM support and never
        // looks for an installed app.
        assertEquals(listOf(WalletReadyState.Installed, n, n, n, n, n, n, n, n, n, WalletReadyState.Installed, WalletReadyState.Loadable), states)
    }

    @Test
    fun `J3 connect offers a pairing URI proposing the current chain for 7 days`() {
        val adapter = WalletConnectAdapter()
        // The collector is started before pairing so it catches the first URI the adapter
        // publishes.
        val emitted = CoroutineScope(Dispatchers.IO).async { adapter.qrUriModel.first() }
        // Pairing waits until exactly one subscriber is attached, so the emission happens after
        // the collector is listening.
        settle { adapter._qrUriModel.subscriptionCount.value == 1 }
        val uri = pair(adapter)
        // The pattern needs a 64-hex topic, version 2, the irn relay and a 64-hex symKey.
        assertTrue(uri, Regex("wc:[0-9a-f]{64}@2\\?relay-protocol=irn&symKey=[0-9a-f]{64}").matches(uri))
        assertEquals(uri, adapter.qrCodeUri())
        settle { emitted.isCompleted }
        assertEquals(uri, emitted.getCompleted())
        val proposal = SignClient.proposals.values.single { it.pairing.uri == uri }
        assertEquals(listOf("eip155:1"), proposal.namespaces!!["eip155"]!!.chains)
        // sessionExpiry is in seconds, so wall-clock milliseconds are divided by 1000 before
        // subtracting.
        val expiry = proposal.properties!!["sessionExpiry"]!!.toLong() - System.currentTimeMillis() / 1000
        // Seven days is 604800 seconds; the lower bound leaves five seconds for the time between
        // proposing and this check.
        assertTrue(expiry in 604_795..604_800)
    }

    @Test
    fun `J4 an approval stores the session and connects, a rejection is Rejected`() {
        val account = connect(MetaMaskConnectAdapter().also { install(MobileWCWallet.metaMask.packageName) })
        assertEquals(wallet.address, account.address)
        // The session store lives under the app's files directory, in a folder named for the
        // MetaMask adapter, and must hold the one topic the wallet knows.
        val store = File(app.filesDir, "Particle/Connect/MetaMask/session_store_v2.json").readText()
        assertTrue(store.contains(wallet.sessionTopics().single()))

        val result = Result()
        // A rejected proposal must reach the callback as ConnectError.Rejected and not as a
        // generic error.
        wallet.reject(pair(WalletConnectAdapter(), result))
        settle { result.done }
        assertTrue(result.error is ConnectError.Rejected)
    }

    @Test
    fun `J5 accounts come from the stored sessions and survive a new adapter`() {
        connect(WalletConnectAdapter())
        val expected = Account(wallet.address, "Stand-in Wallet", "https://wallet.example", "The wallet on the far side of the relay", listOf("https://wallet.example/icon.png"))
        // A fresh adapter still sees the account, so accounts are read from stored sessions rather
        // than kept per instance.
        assertEquals(listOf(expected), WalletConnectAdapter().getAccounts())
        // An upper-cased address still counts as connected, so the address match ignores case.
        assertTrue(WalletConnectAdapter().connected(wallet.address.uppercase()))
    }

    @Test
    fun `J6 disconnect removes the sessions and tells the wallet`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        val result = Result()
        adapter.disconnect(wallet.address, result)
        assertTrue(result.disconnected)
        assertEquals(emptyList<Account>(), adapter.getAccounts())
        assertEquals(emptySet<String>(), wallet.sessionTopics())
    }

    @Test
    fun `J7 a session the wallet deletes leaves every store`() {
        connect(WalletConnectAdapter())
        wallet.deleteSession(wallet.sessionTopics().single())
        settle { WalletConnectAdapter().getAccounts().isEmpty() }
        assertNull(ParticleSignDappDelegate.selectedSessionTopic)
    }

    @Test
    fun `J8 signMessage returns the wallet's personal_sign signature`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        val result = Result()
        adapter.signMessage(wallet.address, "hello", result)
        settle { wallet.pendingRequests().isNotEmpty() }
        val request = wallet.pendingRequests().single().request
        // The request goes out as personal_sign on eip155:1 over the single stored session topic.
        assertEquals(listOf("personal_sign", "eip155:1", wallet.sessionTopics().single()), listOf(request.method, request.chainId, request.sessionTopic))
        // Sending the request also launches an activity on the session's redirect deep link.
        assertEquals(Uri.parse("standinwallet://wc"), startedActivity()?.data)
        answer(result)
        assertTrue(adapter.verify(wallet.address, result.value!!, "hello"))
    }

    @Test
    fun `J9 login signs the EIP-4361 text`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        val message = Eip4361Message("dapp.example", wallet.address, "Sign in", "https://dapp.example", 1, "32891756", "2026-12-18T00:00:00Z")
        val result = Result()
        adapter.login(wallet.address, message, result)
        answer(result)
        // The login signature is checked against the hex form of the EIP-4361 message, not its
        // plain text.
        assertTrue(adapter.verify(wallet.address, result.value!!, message.toHex()))
    }

    @Test
    fun `J10 verify accepts the signer's own signature only`() {
        val keys = Keys.createEcKeyPair()
        val data = Sign.signPrefixedMessage("hi".toByteArray(), keys)
        // A signature is r, s and v joined, 65 bytes, the layout verify expects.
        val signature = Numeric.toHexString(data.r + data.s + data.v)
        val adapter = WalletConnectAdapter()
        assertTrue(adapter.verify(Credentials.create(keys).address, signature, "hi"))
        // Changing the message or the claimed address must each make verify fail.
        assertFalse(adapter.verify(Credentials.create(keys).address, signature, "ho"))
        assertFalse(adapter.verify(wallet.address, signature, "hi"))
    }

    @Test
    fun `J11 signTypedData returns the wallet's EIP-712 signature`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        val result = Result()
        adapter.signTypedData(wallet.address, TYPED_DATA, result)
        settle { wallet.pendingRequests().isNotEmpty() }
        // The typed-data params are the address followed by the JSON string, both as plain
        // strings.
        assertEquals(listOf(wallet.address, TYPED_DATA), JsonParser.parseString(wallet.pendingRequests().single().request.params).asJsonArray.map { it.asString })
        answer(result)
        val bytes = Numeric.hexStringToByteArray(result.value)
        // Byte 64 is v, bytes 0 to 31 are r and bytes 32 to 63 are s; the key is recovered from
        // the EIP-712 hash of TYPED_DATA.
        val key = Sign.signedMessageHashToKey(
            StructuredDataEncoder(TYPED_DATA).hashStructuredData(),
            Sign.SignatureData(bytes[64], bytes.copyOfRange(0, 32), bytes.copyOfRange(32, 64))
        )
        // Keys.getAddress gives hex without a prefix, so 0x is added before comparing.
        assertEquals(wallet.address, "0x" + Keys.getAddress(key))
    }

    @Test
    fun `J12 a hex JSON transaction is sent in the wallet's shape and its hash returned`() {
        install(MobileWCWallet.metaMask.packageName)
        val adapter = MetaMaskConnectAdapter()
        connect(adapter)
        // An EIP-1559 transaction (type 0x2) with gasLimit 0x5208, which is 21000, and
        // maxFeePerGas 0x2.
        val json = """{"chainId":"0x1","from":"${wallet.address}","to":"0x000000000000000000000000000000000000dEaD","value":"0x1","data":"0x","nonce":"0x0","gasLimit":"0x5208","maxPriorityFeePerGas":"0x1","maxFeePerGas":"0x2","type":"0x2"}"""
        val result = Result()
        // The adapter is given the JSON as a hex string of its bytes, not as an object.
        adapter.signAndSendTransaction(wallet.address, Numeric.toHexString(json.toByteArray()), result)
        settle { wallet.pendingRequests().isNotEmpty() }
        val sent = JsonParser.parseString(wallet.pendingRequests().single().request.params).asJsonArray[0].asJsonObject
        // MetaMask's createTxData sends maxFeePerGas 0x2 as gasPrice and gasLimit 0x5208 as gas,
        // and leaves gasLimit out, so it reads back as null.
        assertEquals(listOf("0x2", "0x5208", null), listOf("gasPrice", "gas", "gasLimit").map { sent[it]?.asString })
        answer(result)
        assertTrue(result.value!!, Regex("0x[0-9a-f]{64}").matches(result.value!!))
    }

    @Test
    fun `J13 a send through AA has the wallet sign the operation`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        // The flag must be on before the send so the request takes the AA route.
        ParticleNetwork.aaSendEnabled = true
        val result = Result()
        adapter.signAndSendTransaction(wallet.address, "0x7b7d", FeeMode.Native, result)
        answer(result)
        assertTrue(result.value!!, Regex("0x[0-9a-f]{64}").matches(result.value!!))
    }

    @Test
    fun `J14 request brings the wallet app forward for signer methods`() {
        install(MobileWCWallet.metaMask.packageName)
        val result = Result()
        // eth_sendTransaction is in Constants.signerMethods, so the installed MetaMask app is
        // opened through its wc deep link and no error is raised.
        MetaMaskConnectAdapter().request(wallet.address, "eth_sendTransaction", null, result)
        assertEquals(Uri.parse("metamask://wc"), startedActivity()?.data)
        assertNull(result.error)
        // The same Result is reused; Rainbow is not installed, so its request fails with
        // NotDetected.
        RainbowConnectAdapter().request(wallet.address, "personal_sign", null, result)
        assertTrue(result.error is ConnectError.NotDetected)
    }

    @Test
    fun `J15 signing without sending is refused`() {
        val adapter = WalletConnectAdapter()
        // Every form (hex string, transaction object, array, empty list) must be refused with
        // UnSupportMethod, even with no session connected.
        val results = List(4) { Result() }
        adapter.signTransaction(wallet.address, "0x", results[0])
        adapter.signTransaction(wallet.address, object : org.p2p.solanaj.core.ITransactionData {}, results[1])
        adapter.signAllTransactions(wallet.address, arrayOf("0x"), results[2])
        adapter.signAllTransactions(wallet.address, emptyList(), results[3])
        assertTrue(results.all { it.error is ConnectError.UnSupportMethod })
    }

    @Test
    fun `J16 requestMethod sends personal_sign and hands on the session's redirect`() {
        val adapter = WalletConnectAdapter()
        connect(adapter)
        var deepLink: Uri? = null
        // The callback receives the session's redirect deep link as the request goes out.
        adapter.requestMethod(wallet.address, "0x68656c6c6f") { deepLink = it }
        assertEquals(Uri.parse("standinwallet://wc"), deepLink)
        assertEquals("personal_sign", wallet.pendingRequests().single().request.method)
    }

    companion object {
        /**
         * A minimal EIP-712 document with one Mail field; J11 uses it both as the request param
         * and to compute the hash for recovery.
         */
        val TYPED_DATA = """{"types":{"EIP712Domain":[{"name":"name","type":"string"},{"name":"chainId","type":"uint256"}],"Mail":[{"name":"contents","type":"string"}]},"primaryType":"Mail","domain":{"name":"Test","chainId":1},"message":{"contents":"Hello"}}"""
    }
}
