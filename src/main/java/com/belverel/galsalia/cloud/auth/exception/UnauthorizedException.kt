/*
 * Authentication failure without message or cause, catchable as RAMSCloudAuthException.
 */
package com.belverel.galsalia.cloud.auth.exception

class UnauthorizedException : RAMSCloudAuthException()
