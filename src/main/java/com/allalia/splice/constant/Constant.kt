/*
 * Holds shared constants: an empty string, string keys, the log tag, a success status and zero.
 */
package com.allalia.splice.constant

const val EMPTY = ""
const val START_FLAG = "start_flag"

const val HISTORY = "history"
const val COLLECTION = "collection"
const val MINE_CLASS = "mine_class"

const val PID = "pid"
const val URL = "url"
const val PATH = "path"
const val PATHS = "paths"

const val HOTSX = "hotsx"

const val SUCCESS_CODE = 200

const val ZERO = 0
