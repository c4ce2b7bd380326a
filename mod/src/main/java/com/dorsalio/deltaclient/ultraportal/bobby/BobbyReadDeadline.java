/*
 * Lets long reads stop early: check returns false once the supplied condition fails, and throws
 * TimeoutException once the System.nanoTime deadline has passed.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

final class BobbyReadDeadline {
    private BobbyReadDeadline() {
    }

    static boolean check(BooleanSupplier current, long deadline) throws TimeoutException {
        return check(current, deadline, System.nanoTime());
    }

    static boolean check(BooleanSupplier current, long deadline, long now) throws TimeoutException {
        if (!current.getAsBoolean()) {
            return false;
        }
        // Subtracting before comparing keeps the test right across nanoTime overflow; with
        // deadline 100 and now 100 the difference is 0, so the read times out.
        if (now - deadline >= 0L) {
            throw new TimeoutException("Cached portal tile exceeded its read deadline");
        }
        return true;
    }
}
