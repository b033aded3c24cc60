/*
 * Sends a raw message, possibly as a resend, reporting to a listener.
 */
package com.branerio.imui.interfaces

interface IMsgSender {
    fun send(msgRaw: Any, reSend: Boolean, sendListener: ISenderListener? = null)
}
