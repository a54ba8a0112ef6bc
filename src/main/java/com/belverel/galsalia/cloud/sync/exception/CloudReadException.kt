/*
 * Sync failure without message or cause, catchable as SyncException.
 */
package com.belverel.galsalia.cloud.sync.exception

class CloudReadException : SyncException()
