/*
 * Roster entry: id and name, with an optional avatar URL.
 */
package com.zalsanix.referee

data class Member(
    val id: String,
    val name: String,
    val avatarUrl: String?,
)
