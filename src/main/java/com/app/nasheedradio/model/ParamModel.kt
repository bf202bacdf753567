package com.app.nasheedradio.model

/**
 * One key/value pair of the Params JSON list sent to the version server.
 */
data class ParamModel(val key: String, val value: String)
