package com.dorsalio.deltaclient.util

/**
 * Represents a value that can be one of two types: Left or Right.
 * This is useful for error handling where Left can represent an error
 * and Right can represent a success value.
 */
sealed class Either<out L, out R> {
    /**
     * Left is typed Either<L, Nothing>, so through covariance it can be assigned to any Either<L,
     * R>.
     */
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()

    val isLeft: Boolean get() = this is Left
    val isRight: Boolean get() = this is Right

    /**
     * The sealed hierarchy makes this when exhaustive, so no else branch is needed.
     */
    fun <T> fold(onLeft: (L) -> T, onRight: (R) -> T): T = when (this) {
        is Left -> onLeft(value)
        is Right -> onRight(value)
    }
}
