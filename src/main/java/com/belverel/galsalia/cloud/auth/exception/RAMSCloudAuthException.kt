/*
 * Open base exception with no message or cause; UnauthorizedException extends it.
 */
package com.belverel.galsalia.cloud.auth.exception

open class RAMSCloudAuthException : Exception()
