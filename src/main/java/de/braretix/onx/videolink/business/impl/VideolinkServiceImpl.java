/*
 * Manages videolinks attached to parent items: it stores them through the DAO, caches rows per id
 * and id lists per parent, and turns rows into display models enriched with oEmbed embed HTML,
 * thumbnails, author teasers and permission sets. oEmbed data is fetched per video URL: detect the
 * hoster, call that hoster's endpoint, post-process the response, fall back to a hand-built
 * YouTube embed, and cache the outcome for a day, failures included. Deletion removes rows first
 * and leaves cache eviction and storage file removal to an after-commit callback. Inserts and
 * updates invalidate the per-parent id list or the per-id entry they affect.
 */
package de.braretix.onx.videolink.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gwt.regexp.shared.MatchResult;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.UniDirectionalCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.util.BeanUtil;
import de.braretix.onx.common.shared.server.util.DOMUtil;
import de.braretix.onx.common.shared.server.util.HtmlParserUtil;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.EncodingUtil;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.videolink.business.VideoConfig;
import de.braretix.onx.videolink.business.VideolinkServiceTestInterface;
import de.braretix.onx.videolink.business.events.VideolinkCreatedEvent;
import de.braretix.onx.videolink.integration.persistence.VideolinkDAO;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.GwtOembedVideoData;
import de.braretix.onx.videolink.shared.model.OembedVideoData;
import de.braretix.onx.videolink.shared.model.VideoHoster;
import de.braretix.onx.videolink.shared.model.Videolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.videolink.shared.model.VideolinkModuleData;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.videolink.shared.util.VideolinkHosters;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Service
@ParametersAreNonnullByDefault
public class VideolinkServiceImpl implements VideolinkServiceTestInterface {

	/**
	 * Icon name set on every Videolink built in dbToVideolink, whatever its hoster.
	 */
	private static final String MOVIE_IMAGE = "movie.png";

	/**
	 * One day in seconds (86400), used for both successful and failed oEmbed lookups, so a failed
	 * URL is not retried until the entry expires.
	 */
	private static final long OEMBED_CACHE_EXPIRE = TimeUnit.DAYS.toSeconds(1);

	/**
	 * 10000 ms, passed as the timeout when opening the oEmbed endpoint URL in
	 * loadOrCreateManually.
	 */
	private static final int OEMBED_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10L);

	/**
	 * Fallback YouTube embed markup used by buildManually; %s takes the video id and %<s reuses
	 * that same argument for the embed src.
	 */
	private static final String YOUTUBE_EMBED_SNIPPET =
			  "<object>"
			+ 	"<param name=\"movie\" value=\"//www.youtube.com/v/%s\"></param>"
			+ 	"<param name=\"allowFullScreen\" value=\"true\"></param>"
			+ 	"<param name=\"allowscriptaccess\" value=\"always\"></param>"
			+ 	"<embed src=\"//www.youtube.com/v/%<s\" type=\"application/x-shockwave-flash\" "
				+ "allowscriptaccess=\"always\""
				+ "allowfullscreen=\"true\">"
				+ "</embed>"
			+ "</object>";

	/**
	 * Fallback YouTube thumbnail template; %s is the video id.
	 */
	private static final String YOUTUBE_IMAGE_URL = "//img.youtube.com/vi/%s/default.jpg";

	private static final Logger LOG = LoggerFactory.getLogger(VideolinkServiceImpl.class);

	/**
	 * Actions checked on a parent item, for module data and for the parentMay set of each link.
	 */
	@SuppressWarnings("unchecked")
	private static final ImmutableSet<? extends Action> VIDEOLINK_LIST_CHECK_ACTIONS = ImmutableSet.of(
			  StaticAction.VIDEOLINK_CREATE
			, StaticAction.VIDEOLINK_SHOW_ACTIONS
		);


	/**
	 * Actions checked per videolink in dbToVideolink; the granted subset becomes the link's may
	 * set.
	 */
	@SuppressWarnings("unchecked")
	private static final ImmutableSet<? extends Action> VIDEOLINK_CHECK_ACTIONS = ImmutableSet.of(
		  StaticAction.VIDEOLINK_UPDATE
		, StaticAction.VIDEOLINK_DELETE
		, StaticAction.VIDEOLINK_SHOW_ACTIONS
		, StaticAction.COMMENT_CREATE
	);

	@Autowired
	private CacheHelper _cacheHelper;

	/**
	 * Memcached client used directly for oEmbed entries and single-key evictions, and shared with
	 * the per-parent id accessor.
	 */
	private final MemcachedClientCache _cache;

	private final VideolinkDAO _videolinkDAO;

	@Autowired
	private VideoConfig _videoConfig;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private InternalLinkService _internalLinkService;

	@Autowired
	private DeletionService _deletionService;

	@Autowired
	private StorageServerHelper _storageServerHelper;

	@Autowired
	private ServerUrlUtil _urlUtil;

	@Autowired
    private JCEventBus _eventBus;

	/**
	 * Base for decorators: forwards every getter to the wrapped data, so subclasses override only
	 * the getter they change.
	 */
	private static class DelegatingOembedVideoData implements OembedVideoData {

		private final OembedVideoData _delegate;

		protected DelegatingOembedVideoData(@Nonnull final OembedVideoData result) {
			_delegate = result;
		}

		@Override
		public String getTitle() {
			return _delegate.getTitle();
		}

		@Override
		public String getThumbnailUrl() {
			return _delegate.getThumbnailUrl();
		}

		@Override
		public String getHtml() {
			return _delegate.getHtml();
		}
	}

	/**
	 * Snapshot of an oEmbed JSON response: html is required and its absence makes the constructor
	 * throw JSONException, so loadOrCreateManually falls back; title and thumbnail are optional
	 * and become null when missing.
	 */
	public static class JsonOembedVideoData implements OembedVideoData {
		private final String _title;
		private final String _thumbnailUrl;
		private final String _html;

		public JsonOembedVideoData(@Nonnull final JSONObject obj) throws JSONException {
			_html = extractHtml(obj);
			_title = extractTitle(obj);
			_thumbnailUrl = extractThumbnailUrl(obj);
		}

		@CheckForNull
		private String extractThumbnailUrl(@Nonnull final JSONObject obj) {
			try {
				return obj.getString("thumbnail_url");
			} catch (final JSONException e) {
				return null;
			}
		}

		@CheckForNull
		private String extractTitle(@Nonnull final JSONObject obj) {
			try {
				return obj.getString("title");
			} catch (final JSONException e) {
				return null;
			}
		}

		@Nonnull
		private String extractHtml(@Nonnull final JSONObject obj) throws JSONException {
			return Preconditions.checkNotNull(obj.getString("html"));
		}

		@Override
		public String getTitle() {
			return _title;
		}

		@Override
		public String getThumbnailUrl() {
			return _thumbnailUrl;
		}

		@Override
		public String getHtml() {
			return _html;
		}
	}

	/**
	 * Cache names: the name string is the constant's own name, so renaming a constant changes the
	 * cache name it stands for.
	 */
	@VisibleForTesting
	enum VideoLinkServiceCacheName implements CacheName {
		VIDEOLINK,
		VIDEOLINK_IDS,
		VIDEOLINK_OEMBED;

		@Override
		public String getCacheName() {
			return name();
		}
	}

	/**
	 * Adapter handed to CacheHelper for per-id and per-parent paged loading: it supplies a
	 * parent's ids, the per-id cache key, the DAO bulk load, and the mapping to display models. It
	 * reads _videolinkIdsByParentCacheAccessor only when called, so the constructor assigning that
	 * field after this initializer is not a problem.
	 */
	private final CacheHelper.GetByOffsetLimitInterface<VideolinkId, DBVideolink, Videolink, GlobalId, AuthorizationCheckContextWithLocale> _bulkVideolink
	= new CacheHelper.GetByOffsetLimitInterface<VideolinkId, DBVideolink, Videolink, GlobalId, AuthorizationCheckContextWithLocale>() {

		@Override
		public List<VideolinkId> getIds(final GlobalId parentId) {
			return _videolinkIdsByParentCacheAccessor.getSingle(parentId).asList();
		}

		@Override
		public Iterable<Videolink> map(final Iterable<DBVideolink> ds, final AuthorizationCheckContextWithLocale authorizationContext) {
			final Map<VideolinkId, Videolink> r =
					dbToVideolink(Maps.uniqueIndex(ds, Identifiables.<VideolinkId>toId()), authorizationContext);
			return FluentIterable.from(ds)
					.transform(Identifiables.<VideolinkId>toId())
					.transform(Functions.forMap(r, null))
					.filter(Predicates.<Videolink>notNull());
		}

		@Override
		public CacheKey cacheKey(final VideolinkId id) {
			return videolinkCacheKey(id);
		}

		@Override
		public Map<VideolinkId, DBVideolink> ibatisGetByIds(final Set<VideolinkId> ids) {
			return _videolinkDAO.getByIds(ids);
		}
	};
	private final UniDirectionalCacheAccessor<VideoLinkServiceCacheName, GlobalId, VideolinkId> _videolinkIdsByParentCacheAccessor;

	/**
	 * Cache and DAO come through the constructor because the final id-list accessor is built from
	 * them here; the other collaborators are field-injected.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
    public VideolinkServiceImpl(final MemcachedClientCache cache, final VideolinkDAO videolinkDAO) {
		_cache = cache;
		_videolinkDAO = videolinkDAO;
		_videolinkIdsByParentCacheAccessor = createVideolinkIdsByParentCacheAccessor(cache, videolinkDAO);
	}

	@Nonnull
	private static UniDirectionalCacheAccessor<VideoLinkServiceCacheName, GlobalId, VideolinkId> createVideolinkIdsByParentCacheAccessor(final MemcachedClientCache cache, final VideolinkDAO videolinkDAO) {
		return new UniDirectionalCacheAccessor<VideoLinkServiceCacheName, GlobalId, VideolinkId>(cache,
				VideoLinkServiceCacheName.VIDEOLINK_IDS,
				videolinkDAO::getIdsByParentIds,
				ItemId::asString);
	}

    @Nonnull
	private static CacheKey videolinkCacheKey(final VideolinkId id) {
		return new CacheKey(VideoLinkServiceCacheName.VIDEOLINK, id);
	}



	@Nonnull
	private static CacheKey videolinkOembedCacheKey(final String url) {
		return new CacheKey(VideoLinkServiceCacheName.VIDEOLINK_OEMBED, url);
	}

	@Override
	public VideoHoster getVideoHoster(final String videoUrl) {
		if (StringUtils.isBlank(videoUrl)) {
			return null;
		}

		return Iterables.find(VideoHoster.ALL,
				new VideoHoster.VisitorPredicate() {

					@Override
					public Boolean visitYoutube() {
						return VideolinkHosters.getLongYoutubeRegExp().test(videoUrl)
								|| VideolinkHosters.getShortYoutubeRegexp().test(videoUrl);
					}

					@Override
					public Boolean visitVimeo() {
						return VideolinkHosters.getVimeoRegexp().test(videoUrl);
					}

					@Override
					public Boolean visitSelfHosted() {
						// The configured prefix is used as a regular expression and matches() must
						// cover the whole string, so with ".*" appended this tests that the URL
						// starts with a match of the prefix.
						return videoUrl.matches(_videoConfig.getOEmbedTokenPrefix() + ".*");
					}

				}, null);
	}

	@Nonnull
	private static String prependProtocolIfNecessary(final String videoUrl) {
		if (videoUrl.matches("(([^:]+://)|#).*")) {
			return videoUrl;
		}

		return "http://" + videoUrl;
	}

	@Override
	public String getOEmbedUrl(final String videoUrl, final VideoHoster videoHoster) {
		return videoHoster.accept(new VideoHoster.Visitor<String>() {

			@Override
			public String visitYoutube() {
				return "https://www.youtube.com/oembed?url="
						+ EncodingUtil.encodeURL(prependProtocolIfNecessary(videoUrl))
						+ "&format=json";
			}

			@Override
			public String visitVimeo() {
				return "https://vimeo.com/api/oembed.json?url="
                                                + EncodingUtil.encodeURL(
                                                prependProtocolIfNecessary(videoUrl));
			}

			@Override
			public String visitSelfHosted() {
				return _urlUtil.getSystemProtocol() + "://"
					+ _urlUtil.getSystemDomain()
					+ ":" + _urlUtil.getSystemPort()
					+ "/" + _urlUtil.getCommonResourcePrefix()
					+ "/video/oembed.json"
					+ "?url=" + EncodingUtil.encodeURL(videoUrl);
			}
		});
	}

	@CheckForNull
	private GwtOembedVideoData getOEmbed(final String videoUrl) {
		return getOEmbed(ImmutableSet.of(videoUrl)).get(videoUrl);
	}

	/**
	 * Per-URL work item between the key-building pass and the load pass of the bulk lookup. The
	 * cache key is derived from the oEmbed endpoint URL, so two video URLs producing the same
	 * endpoint URL share one cache entry.
	 */
	@VisibleForTesting
	static class OembedInterimResult {

		private final String _videoUrl;
		private final VideoHoster _videoHoster;
		private final String _oEmbedUrlString;
		private final CacheKey _cacheKey;

		public OembedInterimResult(@Nonnull final String videoUrl, @Nonnull final VideoHoster videoHoster, @Nonnull final String oEmbedUrlString, @Nonnull final CacheKey cacheKey) {
			_videoUrl = videoUrl;
			_videoHoster = videoHoster;
			_oEmbedUrlString = oEmbedUrlString;
			_cacheKey = cacheKey;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("videoUrl", _videoUrl)
					.add("videoHoster", _videoHoster)
					.add("oEmbedUrlString", _oEmbedUrlString)
					.add("cacheKey", _cacheKey).toString();
		}

	}

	@Nonnull
	private ImmutableMap<String, GwtOembedVideoData> getOEmbed(final Set<String> videoUrls) {
		final Set<CacheKey> cacheKeys = Sets.newHashSet();
		final LinkedList<OembedInterimResult> interimResults = Lists.newLinkedList();

		for (final String videoUrl : videoUrls) {
			final VideoHoster videoHoster = getVideoHoster(videoUrl);
			if (videoHoster == null) {
				LOG.warn("The video hoster for the video URL {} could not be detected", videoUrl);
				continue;
			}

			final String oEmbedUrlString = getOEmbedUrl(videoUrl, videoHoster);
			final CacheKey key = videolinkOembedCacheKey(oEmbedUrlString);
			cacheKeys.add(key);
			interimResults.add(new OembedInterimResult(videoUrl, videoHoster, oEmbedUrlString, key));
		}

		final Map<CacheKey, Optional<GwtOembedVideoData>> cached = _cache.getBulk(cacheKeys);

		final ImmutableMap.Builder<String, GwtOembedVideoData> result = ImmutableMap.builder();

		for (final OembedInterimResult entry : interimResults) {
			final Optional<GwtOembedVideoData> cachedResponse = cached.get(entry._cacheKey);
			// A null Optional means a cache miss; an absent Optional is a cached failure, which
			// leaves the URL out of the result without another request.
			if (cachedResponse != null) {
				if (cachedResponse.isPresent()) {
					result.put(entry._videoUrl, cachedResponse.get());
				}
			} else {
				final OembedVideoData videoData = loadOrCreateManually(entry);

				final GwtOembedVideoData newResult;
				if (videoData != null) {
					newResult = new GwtOembedVideoData(videoData);
					result.put(entry._videoUrl, newResult);
				} else {
					newResult = null;
				}

				// Stores absent for failures too, so a broken URL is remembered for the whole
				// expiry period.
				_cache.add(entry._cacheKey, Optional.fromNullable(newResult), OEMBED_CACHE_EXPIRE);
			}
		}

		return result.build();
	}

	@CheckForNull
	private OembedVideoData loadOrCreateManually(final OembedInterimResult entry) {
		try (final InputStream in = Resources2.asByteSource(new URL(entry._oEmbedUrlString), OEMBED_TIMEOUT_MILLIS).openStream()) {
			final String loadedResponse = IOUtils.toString(in, Charsets.UTF_8.name());
			return transformOembed(entry._videoHoster, new JsonOembedVideoData(new JSONObject(loadedResponse)));
		} catch (final MalformedURLException e) {
			return buildManually(entry, e);
		} catch (final IOException e) {
			return buildManually(entry, e);
		} catch (final JSONException e) {
			return buildManually(entry, e);
		}
	}

	@Override
	public OembedVideoData transformOembed(final VideoHoster videoHoster, final OembedVideoData result) {
		return videoHoster.accept(new VideoHoster.Visitor<OembedVideoData>() {

			@Override
			public OembedVideoData visitYoutube() {
				return addWmodeTransparent(convertToProtocolRelative(result));
			}

			@Override
			public OembedVideoData visitSelfHosted() {
				return convertToProtocolRelative(result);
			}

			@Override
			public OembedVideoData visitVimeo() {
				return convertToProtocolRelative(result);
			}
		});
	}

	@Nonnull
	protected OembedVideoData addWmodeTransparent(final OembedVideoData data) {
		// Decorator computed on each getHtml call. It parses the HTML, takes the src of the first
		// iframe and appends "&wmode=transparent" to every occurrence of that text, e.g. src
		// "//host/embed/X?feature=oembed" becomes
		// "//host/embed/X?feature=oembed&wmode=transparent". With no iframe, a blank src or a
		// parse error it logs and returns the HTML unchanged.
		return new DelegatingOembedVideoData(data) {

			@Override
			public String getHtml() {

				final String superHtml = super.getHtml();
				try {
					final Document parsed = HtmlParserUtil.parseHtml(superHtml);
					final NodeList iframes = parsed.getElementsByTagName("iframe");

					if (iframes.getLength() == 0) {
						LOG.error("error parsing youtube html:\n" + superHtml);
						return superHtml;
					}

					final Node first = iframes.item(0);
					final String src = DOMUtil.getAttributeValue(first, "src");

					if (StringUtils.isBlank(src)) {
						LOG.error("error parsing youtube html:\n" + superHtml);
						return superHtml;
					}

					return superHtml.replace(src, src + "&wmode=transparent");
				} catch (final SAXException e) {
					LOG.error("error parsing youtube html:\n" + superHtml, e);
					return superHtml;
				} catch (final IOException e) {
					LOG.error("error parsing youtube html:\n" + superHtml, e);
					return superHtml;
				}
			}
		};
	}

	@CheckForNull
	@VisibleForTesting
	OembedVideoData buildManually(final OembedInterimResult entry, final Exception ex) {
		LOG.info("Could not load JSON from " + entry, ex);

		return entry._videoHoster.accept(new VideoHoster.Visitor<Optional<OembedVideoData>>() {

			@Override
			public Optional<OembedVideoData> visitYoutube() {

				final String videoId;
				final MatchResult longUrlMatcher = VideolinkHosters.getLongYoutubeRegExp().exec(entry._videoUrl);
				if (longUrlMatcher != null) {
					videoId = longUrlMatcher.getGroup(3);
				} else {
					final MatchResult shortUrlMatcher = VideolinkHosters.getShortYoutubeRegexp().exec(entry._videoUrl);
					if (shortUrlMatcher == null) {
						return Optional.absent();
					}
					videoId = shortUrlMatcher.getGroup(1);
				}

				return Optional.<OembedVideoData>of(new OembedVideoData() {

					@Override
					public String getTitle() {
						// The fallback has no title; insertVideolink then sets the empty string as
						// the title of a link whose own title is blank.
						return "";
					}

					@Override
					public String getThumbnailUrl() {
						return String.format(YOUTUBE_IMAGE_URL, videoId);
					}

					@Override
					public String getHtml() {
						return String.format(YOUTUBE_EMBED_SNIPPET, videoId);
					}
				});
			}

			@Override
			public Optional<OembedVideoData> visitSelfHosted() {
				return Optional.absent();
			}

			@Override
			public Optional<OembedVideoData> visitVimeo() {
				return Optional.absent();
			}
		}).orNull();
	}



	@Nonnull
	private OembedVideoData convertToProtocolRelative(final OembedVideoData result) {
		return new DelegatingOembedVideoData(result) {

			@Override
			public String getHtml() {
				return replace(super.getHtml());
			}

			@Override
			public String getThumbnailUrl() {
				final String thumbnailUrl = super.getThumbnailUrl();
				if (StringUtils.isBlank(thumbnailUrl)) {
					return _videoConfig.getDefaultPublicThumbnailUrl();
				} else {
					return replace(thumbnailUrl);
				}
			}

			@Nonnull
			private String replace(@Nonnull final String s) {
				return s.replaceAll("(?i)https?:\\/\\/", "//");
			}
		};
	}

	@Nonnull
	private Map<VideolinkId, Videolink> dbToVideolink(final Map<VideolinkId, DBVideolink> dbVideolink, final AuthorizationCheckContextWithLocale authorizationContext) {

		final ImmutableSet<PersonId> authorIds = FluentIterable.from(dbVideolink.values())
				.transform(DBVideolink.GET_AUTHOR_ID)
				.filter(Predicates.<PersonId> notNull())
				.toSet();
		final ImmutableMap<PersonId, PersonTeaserModel> authors =_profileTeaserService.getPersonTeasersByIds(authorIds, authorizationContext);


		// Permissions come back keyed by Optional of the item id, hence the Optional.of lookup
		// below.
		final ImmutableSetMultimap<Optional<VideolinkId>, Action> may =
			authorizationContext.may(
					FluentIterable.from(dbVideolink.values())
						.transform(VideolinkItem.FROM_DBLINK),
					VIDEOLINK_CHECK_ACTIONS);

		final ImmutableSet<String> urls = FluentIterable.from(dbVideolink.values())
				.transform(DBVideolink.GET_URL)
				.filter(Predicates.<String> notNull())
				.toSet();
		final ImmutableMap<String, GwtOembedVideoData> oembed = getOEmbed(urls);


		// The view keeps the input map's keys, so a link without embed data stays present as a key
		// with a null value.
		return Maps.transformValues(dbVideolink, new NullPermeableFunction<DBVideolink, Videolink>() {

			@Override
			protected Videolink applySafe(final DBVideolink input) {
				final Videolink videolink = BeanUtil.createBeanFromChildBean(Videolink.class, input);

				final GwtOembedVideoData obj = oembed.get(input.getUrl());
				if (obj == null) {
					return null;
				}

				videolink.setEmbedHTML(obj.getHtml());
				videolink.setThumbnailURL(obj.getThumbnailUrl());
				videolink.setAuthor(authors.get(videolink.getAuthorId()));
				videolink.setMay(may.get(Optional.of(input.getId())));
				videolink.setIconUrl(MOVIE_IMAGE);

				// Internal videos get their URL replaced by an absolute link to the videolink item
				// itself.
				if (videolink.isInternalVideo()) {
					videolink.setUrl(_internalLinkService.linkToItemAbsolute(new VideolinkItem(videolink), authorizationContext).getHref());
				}

				return videolink;
			}
		});
	}

	@Override
	public GwtOembedVideoData getBaseData(final String videoUrl) throws JSONException {
		return getOEmbed(videoUrl);
	}

	@Override
	public DBVideolink getDBVideolinkById(final VideolinkId id) {
		return getDBVideolinksByIds(ImmutableSet.of(id)).get(id);
	}

	@Override
	public Map<VideolinkId, DBVideolink> getDBVideolinksByIds(final Set<VideolinkId> ids) {
		// CacheHelper does the per-id cache lookup and bulk DAO load through the adapter, keyed by
		// videolinkCacheKey.
		return _cacheHelper.getByIdsMap(ids, _bulkVideolink);
	}

	/**
	 * Both create overloads have empty bodies and do nothing.
	 */
	@Override
	public void create(final ComponentType componentType, final Iterable<DBEntity> entities, final ServerEventCollector eventCollector) {
	}

	@Override
	public void create(final ProfileItem parentProfileItem, final ComponentType componentType, final ServerEventCollector eventCollector) {
	}

	@Override
	public void deleteVideolink(final VideolinkId id, final AuthorizationCheckContextWithUserId authorizationContext) {
		final DBVideolink dbVideolink = getDBVideolinkById(id);
		if (dbVideolink == null) {
			return;
		}

		authorizationContext.check(id, StaticAction.VIDEOLINK_DELETE);

		final DeleteTransactionCallback callback =
		_deletionService.deleteInTransactionWithDeleteAction(
				id,
				authorizationContext.getUserId(),
				new TransactionCallbackWithDeleteAction<DeleteTransactionCallback>() {

			@Override
			public DeleteTransactionCallback doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
				return delete(ImmutableSet.of(id), ImmutableSet.of(dbVideolink.getParentId()));
			}
		});
		callback.afterCommit();
		
		_eventBus.post(new ItemDeletedEvent(id));
	}

	@Override
	public void deleteDependentVideolinks(final Set<VideolinkId> videoIds, final Set<GlobalId> parentIds, final DeletionContext deletionContext) {

		if (videoIds.isEmpty()) {
			return;
		}

		final DeleteTransactionCallback callback = delete(videoIds, parentIds);
		deletionContext.attach(callback);
	}

	@Override
	public DeleteTransactionCallback deleteDependentVideolinks(final Set<VideolinkId> videoIds, final Set<ItemId> parentIds) {

		if (videoIds.isEmpty()) {
			return DeleteTransactionCallback.DO_NOTHING_CALLBACK;
		}

		return delete(videoIds, parentIds);
	}

	@Nonnull
	private DeleteTransactionCallback delete(final Set<VideolinkId> videoIds, final Set<? extends ItemId> parentIds) {
		final Map<VideolinkId, DBVideolink> videolinks = getDBVideolinksByIds(videoIds);
		final ImmutableSet.Builder<String> filenameBuilder = ImmutableSet.builder();
		for (final DBVideolink videolink : videolinks.values()) {
			final String filename = videolink.getFileName();
			if (filename != null) {
				filenameBuilder.add(filename);
			}
		}
		final ImmutableSet<String> filenames = filenameBuilder.build();

		_videolinkDAO.deleteByIds(videoIds);

		final ImmutableSet.Builder<CacheKey> cacheKeyBuilder = ImmutableSet.builder();
		for (final VideolinkId videoId : videoIds) {
			cacheKeyBuilder.add(videolinkCacheKey(videoId));
		}
		final ImmutableSet<CacheKey> cacheKeys = cacheKeyBuilder.build();

		return new DeleteTransactionCallback() {

			@Override
			public void afterCommit() {
				_cacheHelper.delete(cacheKeys);
				// Only parents that are GlobalId instances are invalidated, since the id-list
				// cache is keyed by GlobalId.
				_videolinkIdsByParentCacheAccessor.invalidateKeys(FluentIterable.from(parentIds)
						.filter(GlobalId.class));

				for (final String filename : filenames) {
					_storageServerHelper.deleteGenericFileOnStorageServer(_videoConfig.getVideoStorageBasePath(), filename);
				}
			}
		};
	}

	@Override
	public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity, final ComponentType componentType) throws InvalidIDException {
		return getModuleData(authorizationContext, entity);
	}

	@Override
	public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final ProfileItem person, final ComponentType componentType) throws InvalidIDException {
		return getModuleData(authorizationContext, person);
	}

	@Nonnull
	private ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final Item<? extends GlobalId> parent) {
		return new VideolinkModuleData(
				getNewestVideolink(parent.getId(), authorizationContext),
				authorizationContext.may(parent, VIDEOLINK_LIST_CHECK_ACTIONS));
	}

	@Override
	public Map<VideolinkId, Videolink> getVideolinksByIds(final Set<VideolinkId> ids,
			final AuthorizationCheckContextWithLocale authorizationContext) {
		// An empty lookup returns an empty map without the parent permission query.
		final Map<VideolinkId, DBVideolink> dbVideoLinks = getDBVideolinksByIds(ids);
		if (dbVideoLinks.isEmpty()) {
			return ImmutableMap.of();
		}

		final Iterable<GlobalId> parents = Iterables.transform(dbVideoLinks.values(), DBVideolink.GET_PARENT);
		final ImmutableSetMultimap<Optional<GlobalId>, Action> parentMays = authorizationContext.mayByIds(parents, VIDEOLINK_LIST_CHECK_ACTIONS);

		// The copy materializes the lazy view once, so setParentMay below changes the same objects
		// that are returned.
		final Map<VideolinkId, Videolink> result = Maps.newHashMap(dbToVideolink(dbVideoLinks, authorizationContext));
		for (final Videolink videolink : Iterables.filter(result.values(), Predicates.<Videolink>notNull())) {
			videolink.setParentMay(parentMays.get(Optional.of(videolink.getParentId())));
		}

		return result;
	}

	@Override
	public Videolink getVideolink(final VideolinkId id, final AuthorizationCheckContextWithLocale authorizationContext) {
		// Null when the link does not exist or was dropped for lacking oEmbed data.
		return getVideolinksByIds(ImmutableSet.of(id), authorizationContext).get(id);
	}

	@Override
	public ListAndCount<Videolink> getVideolinksByParentId(final GlobalId parentId, final int offset, final int limit, final AuthorizationCheckContextWithLocale authorizationContext) {
		// Paging over the parent's cached id list; the adapter loads and maps only the requested
		// slice.
		return _cacheHelper.getListAndCount(parentId, offset, limit, _bulkVideolink, authorizationContext);
	}

	@Override
	public ImmutableSetMultimap<GlobalId, VideolinkId> getVideolinkIdsByParentIds(final Set<? extends GlobalId> parentIds) {
		return _videolinkIdsByParentCacheAccessor.getMultiMap(parentIds);
	}

	@Override
	public int getVideoLinkCount(final GlobalId parentId) {
		// Counts the cached id list, so the result includes links that later map to null for
		// lacking oEmbed data.
		return _videolinkIdsByParentCacheAccessor.getSingle(parentId).size();
	}

	@Override
	public VideolinkId insertVideolink(final DBVideolink videolink, final boolean generateFeedMessage, final boolean checkOEmbed) throws InvalidIDException {

		if (checkOEmbed) {
			final GwtOembedVideoData obj = getOEmbed(videolink.getUrl());
			if(obj != null) {
				if(!StringUtils.isNotBlank(videolink.getTitle())) {
					videolink.setTitle(obj.getTitle());
				}
			}
		}

		final VideolinkId newId = _videolinkDAO.insertVideolink(videolink);
		videolink.setId(newId);

		_videolinkIdsByParentCacheAccessor.invalidateKey(videolink.getParentId());

		_eventBus.post(new VideolinkCreatedEvent(videolink, generateFeedMessage));

		return newId;
	}

	@Override
	public void updateTitle(final VideolinkId id, final String newTitle) {
		_videolinkDAO.updateTitle(id, newTitle);
		// Evicts the per-id row so the next read reloads the new title from the DAO.
		_cache.delete(videolinkCacheKey(id));
	}

	@Override
	public Videolink getNewestVideolink(final GlobalId parentId, final AuthorizationCheckContextWithLocale authorizationContext) {
		final ImmutableSet<VideolinkId> videos = _videolinkIdsByParentCacheAccessor.getSingle(parentId);
		final VideolinkId first = Iterables.getFirst(videos, null);
		if (first == null) {
			return null;
		}

		return getVideolink(first, authorizationContext);
	}

	@Override
	public void updateUrl(final VideolinkId id, final String newUrl, final AuthorizationCheckContextWithLocale authorizationContext) {
		// Only the per-id row is evicted; oEmbed entries are keyed by URL, so the new URL simply
		// gets its own lookup.
		authorizationContext.check(id, StaticAction.VIDEOLINK_UPDATE);
		_videolinkDAO.updateUrl(id, newUrl);
		_cache.delete(videolinkCacheKey(id));
	}



	@Override
	public void setStorageServerHelper(final StorageServerHelper storageServerHelper) {
		_storageServerHelper = storageServerHelper;

	}

}
