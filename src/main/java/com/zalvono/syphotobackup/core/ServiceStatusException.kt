/*
 * Declares an unchecked exception with no message, cause or fields.
 */
package com.zalvono.syphotobackup.core

class ServiceStatusException : RuntimeException()
