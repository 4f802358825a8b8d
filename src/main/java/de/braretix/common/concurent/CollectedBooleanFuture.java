/*
 * Wraps a group of Boolean futures as one future that is true only if every wrapped result is
 * Boolean.TRUE, with null counting as false. The group is held by reference and iterated on each
 * call, and an empty group reports true from get.
 */
package de.braretix.common.concurent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.BooleanUtils;

/**
 * Combines serveral {@link Future<? extends Boolean>} into one {@link Future}.
 * 
 * Operation:
 * 
 * It will use AND to combine results, or OR for the combination of completion states and cancelation states. 
 */
public final class CollectedBooleanFuture implements Future<Boolean> {
	private final Iterable<? extends Future<? extends Boolean>> _futures;

	public CollectedBooleanFuture(final Iterable<? extends Future<? extends Boolean>> futures) {
		_futures = futures;
	}
	
	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		boolean result = true;
		for (final Future<?> future : _futures) {
			// The non-short-circuit &= makes cancel reach every future, even after one has
			// returned false.
			result &= future.cancel(mayInterruptIfRunning);
		}
		return result;
	}

	@Override
	public boolean isCancelled() {
		for (final Future<?> future : _futures) {
			if(future.isCancelled()){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDone() {
		// Reports done as soon as any single future is done, so get may still block afterwards.
		for (final Future<?> future : _futures) {
			if(future.isDone()){
				return true;
			}
		}
		return false;
	}

	@Override
	public Boolean get() throws InterruptedException, ExecutionException {
		boolean result = true;
		for (final Future<? extends Boolean> future : _futures) {
			result&=BooleanUtils.isTrue(future.get());
		}
		return result;
	}

	@Override
	public Boolean get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// All futures share one deadline, so with a 2 second timeout and a first future taking 1.5
		// seconds, the next get waits at most about 0.5 seconds.
		final long end = System.currentTimeMillis()+unit.toMillis(timeout); 
		boolean result = true;
		for (final Future<? extends Boolean> future : _futures) {
			final long remainingTimeout = end-System.currentTimeMillis();
			if(remainingTimeout<=0){
				throw new TimeoutException();
			}
			result&=BooleanUtils.isTrue(future.get(remainingTimeout,TimeUnit.MILLISECONDS));
		}
		return result;
	}

}
