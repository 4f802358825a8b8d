/*
 * Checks that Redis answers, in the production profile only, through the connection factory
 * qualified "redisTomcatSessionClient". Each checkHealth call opens a connection, sends PING and
 * closes the connection again. A reply other than PONG raises RedisHealthException, while
 * connection or command failures surface as DataAccessException.
 */
package de.braretix.session;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Service;

@Service
@Profile("production")
@ParametersAreNonnullByDefault
public class RedisHealthService {
	private final RedisConnectionFactory _redisConnectionFactory;

	/**
	 * Unchecked, so callers of checkHealth are not forced to catch it.
	 */
	public static class RedisHealthException extends RuntimeException {

		public RedisHealthException(String message) {
			super(message);
		}

	}

	@Autowired
	public RedisHealthService(@Qualifier("redisTomcatSessionClient") RedisConnectionFactory redisConnectionFactory) {
		super();
		_redisConnectionFactory = redisConnectionFactory;
	}

	@SuppressFBWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE", justification = "false positive - there is no explicit null check here...")
	public void checkHealth() throws DataAccessException, RedisHealthException {

		// Try-with-resources closes the connection even when ping fails or the health exception is
		// thrown.
		try (RedisConnection connection = _redisConnectionFactory.getConnection()) {
			final String result = connection.ping();
			// The case is ignored, so "PONG" passes. A null reply fails the check, and the message
			// then ends in "null".
			if (!"pong".equalsIgnoreCase(result)) {
				throw new RedisHealthException("Unexpected ping result: " + result);
			}
		}
	}
}
