package de.braretix.gwt.requestcollect.server;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.SerializationPolicyProvider;
import com.google.gwt.user.server.rpc.jakarta.RPC;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;

import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteService;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;
import de.braretix.gwt.requestcollect.shared.RequestCollectorResult;

import jakarta.servlet.http.HttpServletMapping;
import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Server side of the request collector ("/rpc/collector"): answers a batch of GWT RPC calls that
 * the client collected into one request.
 * <p>
 * Each collected request names the path of its service below the RPC context ("/host" for
 * "/toro/rpc/host") and carries the GWT RPC payload the service's proxy would have posted there.
 * The path has to be one of the GWT RPC services registered in applicationContext.xml; the payload
 * is decoded with GWT's server RPC utilities, with the serialization policies of the module and
 * permutation it names, which the collector's own RPC servlet loads; the call runs on the Spring
 * bean that implements the service interface named in the payload (the target of the proxy the
 * service's servlet holds), and the answer is the response text the service's own
 * servlet would have written ("//OK..." or "//EX..."), which the client's RequestAndCallback
 * decodes with the proxy that made the call. A call that fails outside the service's declared
 * exceptions is answered with the servlet's generic failure text, which the client reports as an
 * InvocationException, as for a failed single call.
 */
@Service
@ParametersAreNonnullByDefault
public class RequestCollectorRemoteServiceImpl implements RequestCollectorRemoteService {

	private static final Logger LOG = LoggerFactory.getLogger(RequestCollectorRemoteServiceImpl.class);

	/** The servlet path below which the GWT RPC services are registered (UrlUtil.RPC_PATH). */
	private static final String RPC_SERVLET_PATH = "/rpc";

	/** What GWT's RPC servlet answers when a call fails unexpectedly. */
	static final String GENERIC_FAILURE_MESSAGE = "The call failed on the server; see server log for details";

	private final ApplicationContext _applicationContext;

	/**
	 * The registered GWT RPC servlets: the paths the client names (e.g. "/host" for "/rpc/host")
	 * and the servlets by servlet name.
	 */
	private record RpcServlets(Set<String> paths, Map<String, RemoteServiceServlet> byName) {
	}

	/** Made on first use: the servlets are registered while the web server starts. */
	@CheckForNull
	private volatile RpcServlets _rpcServlets;

	@Autowired
	public RequestCollectorRemoteServiceImpl(final ApplicationContext applicationContext) {
		_applicationContext = applicationContext;
	}

	@Override
	public RequestCollectorResult[] handleRequest(final RequestCollectorRequest[] requests) {
		final SerializationPolicyProvider policies = currentSerializationPolicyProvider();
		final RequestCollectorResult[] results = new RequestCollectorResult[requests.length];
		for (int i = 0; i < requests.length; i++) {
			results[i] = new RequestCollectorResult(handle(requests[i], policies));
		}
		return results;
	}

	/**
	 * Runs one collected call and returns its encoded response.
	 */
	@Nonnull
	private String handle(final RequestCollectorRequest request, @Nullable final SerializationPolicyProvider policies) {
		final String path = request.getPath();
		if ((path == null) || !rpcServlets().paths().contains(path) || (request.getRequestData() == null)) {
			LOG.warn("Collected request for {}: no GWT RPC service is registered under {}{}", path, RPC_SERVLET_PATH, path);
			return GENERIC_FAILURE_MESSAGE;
		}

		final RPCRequest rpcRequest;
		try {
			rpcRequest = RPC.decodeRequest(request.getRequestData(), null, policies);
		} catch (final IncompatibleRemoteServiceException e) {
			// As GWT's servlet does: the client gets the exception to report.
			LOG.warn("Collected request for {} could not be decoded", path, e);
			return encodeFailure(null, e);
		} catch (final RuntimeException e) {
			// A refused payload (e.g. a type the serialization policy does not allow) fails this
			// call only, not the whole batch.
			LOG.warn("Collected request for {} was refused", path, e);
			return GENERIC_FAILURE_MESSAGE;
		}

		final Class<?> serviceInterface = rpcRequest.getMethod().getDeclaringClass();
		final Object service = serviceFor(serviceInterface);
		if (service == null) {
			LOG.warn("Collected request for {}: no single service bean implements {}", path, serviceInterface.getName());
			return GENERIC_FAILURE_MESSAGE;
		}

		try {
			return RPC.invokeAndEncodeResponse(service, rpcRequest.getMethod(), rpcRequest.getParameters(),
				rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
		} catch (final IncompatibleRemoteServiceException e) {
			LOG.warn("Collected call {} on {} is incompatible", rpcRequest.getMethod().getName(), path, e);
			return encodeFailure(rpcRequest, e);
		} catch (final SerializationException | RuntimeException e) {
			LOG.error("Collected call {} on {} failed", rpcRequest.getMethod().getName(), path, e);
			return GENERIC_FAILURE_MESSAGE;
		}
	}

	@Nonnull
	private static String encodeFailure(@Nullable final RPCRequest rpcRequest, final Throwable failure) {
		try {
			return RPC.encodeResponseForFailedRequest(rpcRequest, failure);
		} catch (final SerializationException e) {
			LOG.error("Failure of a collected call could not be encoded", e);
			return GENERIC_FAILURE_MESSAGE;
		}
	}

	/**
	 * The Spring bean implementing a GWT RPC service interface, or null when there is none, more
	 * than one or the interface is no RPC service (the collector itself is not collected again).
	 */
	@CheckForNull
	private Object serviceFor(final Class<?> serviceInterface) {
		if (!serviceInterface.isInterface() || !RemoteService.class.isAssignableFrom(serviceInterface)
			|| RequestCollectorRemoteService.class.isAssignableFrom(serviceInterface)) {
			return null;
		}
		return _applicationContext.getBeanProvider(serviceInterface).getIfUnique();
	}

	/**
	 * The serialization policies of the servlet serving the current request: the RPC servlet of
	 * the collector loads them for the module and permutation each payload names, as it does for
	 * the collector's own request. Null (GWT's default policy) outside such a request.
	 */
	@CheckForNull
	private SerializationPolicyProvider currentSerializationPolicyProvider() {
		final RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (!(attributes instanceof ServletRequestAttributes servletAttributes)) {
			return null;
		}
		final HttpServletRequest request = servletAttributes.getRequest();
		final HttpServletMapping mapping = request.getHttpServletMapping();
		if (mapping == null) {
			return null;
		}
		return rpcServlets().byName().get(mapping.getServletName());
	}

	/**
	 * The GWT RPC servlets registered in the application context (applicationContext.xml, block
	 * "The GWT RPC services of the client").
	 */
	@Nonnull
	private RpcServlets rpcServlets() {
		RpcServlets servlets = _rpcServlets;
		if (servlets == null) {
			final Set<String> paths = new HashSet<>();
			final Map<String, RemoteServiceServlet> byName = new HashMap<>();
			for (final ServletRegistrationBean<?> registration : _applicationContext
				.getBeansOfType(ServletRegistrationBean.class).values()) {
				if (registration.getServlet() instanceof final RemoteServiceServlet servlet) {
					byName.put(registration.getServletName(), servlet);
					for (final String mapping : registration.getUrlMappings()) {
						if (mapping.startsWith(RPC_SERVLET_PATH + "/")) {
							paths.add(mapping.substring(RPC_SERVLET_PATH.length()));
						}
					}
				}
			}
			servlets = new RpcServlets(Set.copyOf(paths), Map.copyOf(byName));
			_rpcServlets = servlets;
		}
		return servlets;
	}
}
