/*
 * Contract for binding a backend and for a future that completes pending saves.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import java.util.concurrent.CompletableFuture;

public interface BobbyManagerBinding {
    boolean delta$bindBackend();

    CompletableFuture<Void> delta$finishSaves();
}
