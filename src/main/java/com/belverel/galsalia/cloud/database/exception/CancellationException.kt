/*
 * Cloud storage failure subtype, distinct from java.util.concurrent.CancellationException despite
 * the name.
 */
package com.belverel.galsalia.cloud.database.exception

class CancellationException: CloudStorageException()
