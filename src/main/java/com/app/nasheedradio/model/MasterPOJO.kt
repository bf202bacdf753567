package com.app.nasheedradio.model

/**
 * One item of the version server's answer: status 2 means an update is available, and updateType 1
 * that it is forced.
 */
data class MasterPOJO(val status: Int? = null, val updateType: Int? = null)
