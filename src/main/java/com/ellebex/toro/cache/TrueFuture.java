package com.ellebex.toro.cache;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * An already completed {@link Future} with the result {@code true}, for cache operations that run
 * synchronously.
 */
public final class TrueFuture implements Future<Boolean>
{
  public static final TrueFuture INSTANCE = new TrueFuture();

  private TrueFuture()
  {
  }

  @Override
  public boolean cancel( final boolean mayInterruptIfRunning )
  {
    // already completed, so it cannot be cancelled
    return false;
  }

  @Override
  public boolean isCancelled()
  {
    return false;
  }

  @Override
  public boolean isDone()
  {
    return true;
  }

  @Nonnull
  @Override
  public Boolean get()
  {
    return Boolean.TRUE;
  }

  @Nonnull
  @Override
  public Boolean get( final long timeout, @Nonnull final TimeUnit unit )
  {
    return Boolean.TRUE;
  }
}
