/*
 * Single exception type Api raises, carrying the error text.
 */
package com.zalsanix.referee

class ApiException(message: String) : Exception(message)
