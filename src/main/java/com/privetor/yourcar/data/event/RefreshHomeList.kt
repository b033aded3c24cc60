/*
 * Event payload holding a single flag, ignoreStatus, which defaults to false.
 */
package com.privetor.yourcar.data.event

class RefreshHomeList(val ignoreStatus: Boolean = false)
