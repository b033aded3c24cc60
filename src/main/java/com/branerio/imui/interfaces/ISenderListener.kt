/*
 * Three send callbacks: when the send starts, when it fails and when it succeeds.
 */
package com.branerio.imui.interfaces

interface ISenderListener {
    fun onStart()
    fun onError()
    fun onSuccess()
}
