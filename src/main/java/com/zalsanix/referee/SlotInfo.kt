/*
 * A player in a court slot or serving: id, name and optional avatar.
 */
package com.zalsanix.referee

data class SlotInfo(val id: String, val name: String, val avatarUrl: String?)
