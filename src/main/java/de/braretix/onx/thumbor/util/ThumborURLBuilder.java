package de.braretix.onx.thumbor.util;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThumborURLBuilder {
	private static final String URI_ENCODING = "UTF-8";
	private static final String DOCKER_HOST = "dockerhost";

	/**
	 * Compared against the lower-cased host, so "LOCALHOST" also matches.
	 */
	private static final ImmutableSet<String> LOCALHOST_NAMES = ImmutableSet.of("localhost", "127.0.0.1");

	private final String _thumborHostname;
	private final int _port;
	private final URL _imageURL;
	private int _width = 0;
	private int _height = 0;
	private boolean _trim = false;
	private boolean _smart = false;
	private boolean _flipHorizontally = false;
	private boolean _flipVertically = false;
	private boolean _fitIn = false;
	/**
	 * TreeMap keeps filter names sorted, so their order in the URL does not depend on call order;
	 * each value holds that filter's parameters already turned into strings.
	 */
	private final SortedMap<String, ImmutableList<String>> _filtersAndParams = new TreeMap<>();

	public ThumborURLBuilder(final String thumborHostname, final int port, final URL imageUrl) {
		_thumborHostname = thumborHostname;
		_port = port;
		_imageURL = rewriteLocalhostToDockerHostIP(imageUrl);
	}

	/**
	 * Rewrite a localhost URL to one that uses the docker host name instead.
	 *
	 * @param url original webapp server url
	 * @return URL where localhost is replaced by the docker host name
	 */
	@Nonnull
	private static URL rewriteLocalhostToDockerHostIP(final URL url) {
		if (!LOCALHOST_NAMES.contains(url.getHost().toLowerCase())) {
			return url;
		}
		try {
			return new URL(url.getProtocol(), DOCKER_HOST, url.getPort(), url.getFile());
		} catch (final MalformedURLException e) {
			// The parts come from an already valid URL, so a MalformedURLException is not expected
			// here and is wrapped as unchecked.
			throw new IllegalStateException(
					"Unexpected error while rewriting URL host from localhost to docker host IP: " + e.getMessage(), e);
		}
	}

	@Nonnull
	public ThumborURLBuilder withWidth(final int width) {
		// Zero is accepted and is also the default, which gives "0x..." in the URL.
		if (width < 0) {
			throw new IllegalArgumentException("Width has to be >= 0");
		}
		_width = width;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withHeight(final int height) {
		if (height < 0) {
			throw new IllegalArgumentException("Height has to be >= 0");
		}
		_height = height;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withTrim(final boolean trim) {
		_trim = trim;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withSmart(final boolean smart) {
		_smart = smart;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withFitIn(final boolean fitIn) {
		_fitIn = fitIn;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withFlipHorizontally(final boolean flipHorizontally) {
		_flipHorizontally = flipHorizontally;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withFlipVertically(final boolean flipVertically) {
		_flipVertically = flipVertically;
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withExtractCoverFilter() {
		addFilter("extract_cover");
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withGrayscaleFilter() {
		addFilter("grayscale");
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withBlurFilter(final int radius) {
		// Only a radius above 150 is rejected here.
		if (radius > 150) {
			throw new IllegalArgumentException("Radius of blur filter has to be <= 150");
		}
		addFilter("blur", String.valueOf(radius));
		return this;
	}

	@Nonnull
	public ThumborURLBuilder withQualityFilter(final int amount) {
		// Both bounds are inclusive: 0 and 100 are accepted.
		if (amount < 0 || amount > 100) {
			throw new IllegalArgumentException("Amount of quality filter has to be between 0 and 100");
		}

		addFilter("quality", String.valueOf(amount));
		return this;
	}

	private void addFilter(final String filtername, final String... filterParams) {
		// put replaces any earlier entry, so calling the same filter method twice keeps only the
		// last parameters; a filter with no parameters stores an empty list and renders as
		// "name()".
		_filtersAndParams.put(filtername, ImmutableList.copyOf(filterParams));
	}

	private void conditionalAppend(final StringBuilder destination, final boolean condition, final String value) {
		if (condition) {
			destination.append(value);
		}
	}

	@Nonnull
	private static String encodeUrl(final String url) {
		try {
			return URLEncoder.encode(url, URI_ENCODING);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(URI_ENCODING + " encoding is not supported", e);
		}
	}

	private void appendFilters(final StringBuilder destination) {
		// With no filters nothing is written, not even the "filters" segment or its trailing
		// slash.
		final boolean hasFilters = _filtersAndParams.size() > 0;
		if (hasFilters) {
			destination.append("filters");
		}
		for (final Map.Entry<String, ImmutableList<String>> filterAndParams : _filtersAndParams.entrySet()) {
			// Each filter renders as ":name(p1,p2)" with the name and every parameter
			// form-encoded. For example, blur 5 plus quality 80 gives
			// "filters:blur(5):quality(80)/".
			destination.append(":").append(encodeUrl(filterAndParams.getKey())).append("(").append(Joiner.on(",")
					.join(filterAndParams.getValue().stream().map(ThumborURLBuilder::encodeUrl).collect(Collectors.toList())))
					.append(")");
		}
		if (hasFilters) {
			destination.append("/");
		}
	}

	@Nonnull
	public String build() {
		final StringBuilder builder = new StringBuilder("http://").append(_thumborHostname).append(":").append(_port)
				.append("/");
		conditionalAppend(builder, _trim, "trim/");
		conditionalAppend(builder, _fitIn, "fit-in/");
		// A horizontal flip puts a minus before the width and a vertical flip puts one before the
		// height, e.g. "-300x-200".
		conditionalAppend(builder, _flipHorizontally, "-");
		builder.append(_width).append("x");
		conditionalAppend(builder, _flipVertically, "-");
		builder.append(_height).append("/");
		conditionalAppend(builder, _smart, "smart/");
		appendFilters(builder);
		builder.append(_imageURL.toString());
		return builder.toString();
	}
}
