/*
 * Wraps a version number that the cache advances through invalidate() and readers poll through
 * version(), with a close callback that runs at most once.
 */
package com.dorsalio.deltaclient.ultraportal.bobby;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/** Holds a version number that can be moved on by the cache and runs a callback once when closed. */
public final class PortalCacheWatch implements AutoCloseable {
  private final AtomicLong version;
  private final AtomicBoolean closed = new AtomicBoolean();
  private final Consumer<PortalCacheWatch> onClose;

  PortalCacheWatch(long initialVersion, Consumer<PortalCacheWatch> onClose) {
    this.version = new AtomicLong(initialVersion); this.onClose = onClose;
  }

  public long version() { return version.get(); }
  void invalidate(long next) { version.set(next); }
  @Override public void close() {
    // compareAndSet makes repeated or concurrent close calls run onClose only once.
    if (closed.compareAndSet(false, true)) onClose.accept(this);
  }
}
