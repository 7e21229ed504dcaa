/*
 * Four court-position keys; ALL fixes the order in which parseMatchup reads them.
 */
package com.zalsanix.referee

object Slot { const val LL = "left_court_left_player"; const val LR = "left_court_right_player"; const val RL = "right_court_left_player"; const val RR = "right_court_right_player"
               val ALL = listOf(LL, LR, RL, RR) }
