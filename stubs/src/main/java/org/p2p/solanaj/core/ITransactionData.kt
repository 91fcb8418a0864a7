/*
 * Stand-in for solanaj's transaction type, which the host SDK's transactions implement.
 */
package org.p2p.solanaj.core

interface ITransactionData
