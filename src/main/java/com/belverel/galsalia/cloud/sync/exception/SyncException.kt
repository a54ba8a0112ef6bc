/*
 * Open base exception for sync failures; CloudReadException extends it.
 */
package com.belverel.galsalia.cloud.sync.exception

open class SyncException : Exception()
