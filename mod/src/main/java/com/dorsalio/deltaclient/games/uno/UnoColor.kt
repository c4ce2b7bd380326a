/*
 * The four card colors, one for each 25-id block of colored cards.
 */
package com.dorsalio.deltaclient.games.uno

/**
 * Keep this order, because ordinals pick each card's color block and index playedCounts.
 */
enum class UnoColor { RED, BLUE, GREEN, YELLOW }
