/*
 * Adapts EmDatabase results for callers: it unwraps by throwing, falls back to empty collections,
 * concatenates list results and runs Exposed statements synchronously.
 */
package com.zaldetra.ctmconvert.databaseCommon

import arrow.core.Either
import arrow.core.zip
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.transactions.experimental.suspendedTransactionAsync

/**
 * Rethrows the exception held in DataBaseFailure as it is.
 */
fun <T> Either<DataBaseFailure, T>.getOrThrow(): T {
    return when (this) {
        is Either.Right -> this.value
        is Either.Left -> throw this.value.exception
    }
}

fun <T> Either<DataBaseFailure, List<T>>.orEmpty(): List<T> {
    return when (this) {
        is Either.Right -> this.value
        is Either.Left -> emptyList()
    }
}

fun <K, V> Either<DataBaseFailure, Map<K, V>>.orEmpty(): Map<K, V> {
    return when (this) {
        is Either.Right -> this.value
        is Either.Left -> emptyMap()
    }
}

/**
 * zip keeps the first Left, dropping the other list; on success, this list comes first.
 */
operator fun <T> Either<DataBaseFailure, List<T>>.plus(that: Either<DataBaseFailure, List<T>>): Either<DataBaseFailure, List<T>> {
    return this.zip(that).map { it.first + it.second }
}

// Runs the statement in an Exposed transaction on the IO dispatcher and blocks until it completes.
public fun <T> suspendedTransaction(db: Database? = null, statement: Transaction.() -> T): T {
    return runBlocking {
        // Calling this inside a coroutine blocks that coroutine's thread until the transaction
        // ends.
        suspendedTransactionAsync(Dispatchers.IO, db, statement = statement).await()
    }
}
