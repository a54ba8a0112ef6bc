/*
 * Declares an exception type that takes no message, cause or data.
 */
package com.belverel.sw.ion.export.exception

class ExporterException : Exception()
