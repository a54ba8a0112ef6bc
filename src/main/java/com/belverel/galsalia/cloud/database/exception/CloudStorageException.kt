/*
 * Open base exception for cloud storage failures; CancellationException extends it.
 */
package com.belverel.galsalia.cloud.database.exception

open class CloudStorageException: Exception()
