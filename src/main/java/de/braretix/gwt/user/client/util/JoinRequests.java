package de.braretix.gwt.user.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Joins two asynchronous requests: the callback gets both results once both requests succeeded,
 * or the first failure.
 *
 * @param <A> result type of the first request
 * @param <B> result type of the second request
 */
public class JoinRequests<A, B> {

	/**
	 * The results of both requests.
	 */
	public static final class TwoResults<A, B> {
		private final A _a;
		private final B _b;

		TwoResults(@Nullable final A a, @Nullable final B b) {
			_a = a;
			_b = b;
		}

		@Nullable
		public A getA() {
			return _a;
		}

		@Nullable
		public B getB() {
			return _b;
		}
	}

	private final AsyncCallback<TwoResults<A, B>> _callback;

	private A _resultA;

	private B _resultB;

	private boolean _hasA = false;

	private boolean _hasB = false;

	/** Set once the callback was answered, so it is answered only once. */
	private boolean _done = false;

	public JoinRequests(@Nonnull final AsyncCallback<TwoResults<A, B>> callback) {
		_callback = callback;
	}

	/**
	 * The callback to pass to the first request.
	 */
	@Nonnull
	public AsyncCallback<A> callbackA() {
		return new AsyncCallback<A>() {
			@Override
			public void onFailure(final Throwable caught) {
				fail(caught);
			}

			@Override
			public void onSuccess(final A result) {
				_resultA = result;
				_hasA = true;
				succeedIfComplete();
			}
		};
	}

	/**
	 * The callback to pass to the second request.
	 */
	@Nonnull
	public AsyncCallback<B> callbackB() {
		return new AsyncCallback<B>() {
			@Override
			public void onFailure(final Throwable caught) {
				fail(caught);
			}

			@Override
			public void onSuccess(final B result) {
				_resultB = result;
				_hasB = true;
				succeedIfComplete();
			}
		};
	}

	private void succeedIfComplete() {
		if (!_done && _hasA && _hasB) {
			_done = true;
			_callback.onSuccess(new TwoResults<A, B>(_resultA, _resultB));
		}
	}

	private void fail(final Throwable caught) {
		if (!_done) {
			_done = true;
			_callback.onFailure(caught);
		}
	}
}
