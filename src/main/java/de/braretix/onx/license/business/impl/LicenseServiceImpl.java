/*
 * Decides whether the application is licensed by reading a PGP-signed JSON license from a
 * configured file path or the classpath. It verifies the signature against an embedded public key,
 * then extracts the allowed domains, an optional expiry and an optional user limit. Those values
 * are checked against the current clock, the active user count and this server's domain, producing
 * a set of problems. The check result is memoized for a minute, while the license info view
 * rereads the file on every call. After construction, the license URL is registered with the file
 * watch service.
 */
package de.braretix.onx.license.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.shared.server.util.ClasspathURLStreamHandler;
import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.license.business.LicenseInvalidException;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.onx.license.shared.server.model.LicenseModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.toolbox.clock.Clock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import jakarta.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Implementation Of {@link LicenseService}
 *
 */
@Service
public class LicenseServiceImpl implements LicenseService {

	/**
	 * The memoized client model is rebuilt at most once per this many seconds, so license edits
	 * can take up to a minute to show there.
	 */
	private static final int CACHE_DURATION_S = 60;

	/**
	 * The public key for verifying the license signature.
	 */
	private static final String PUB_KEY =
		"mQENBFKKDnsBCACh5LpVhN5xay+da/l5Cr3h1jxNlNxzMjljOrBq43Du3LVP3B+rkzsmfqBmAOTVNGqJCiiW58bZQrZWzTE9"
			+ "w4BoTZA+xWJLXfAIe2ktXSjJCGQy0M4jpNQbfk5lTPrzWAW3V/WQEf40t8y7qpKeZ5u7AnuYHPVlUMAAMMpQQyAem7/C0BRv"
			+ "7W9+bG6npDHHPg9Mt6tGIY3VEC9HCxkN0fnNF5WN8UgHH2sz4DYiQhrba96QA3aOO6t4QLBpXAexTAoql1Nua2bHMLRhzZhW"
			+ "lFSj4o0kHQZkKrhVoPNiM1hmJb3hBxgdyjuCZbGJULdt2ZV0mxbW3jClA+MQ4PG7abHdABEBAAG0MUxpY2Vuc2UgSnVzdFNv"
			+ "ZnR3YXJlIDxsaWNlbnNlQGp1c3Rzb2Z0d2FyZWFnLmNvbT6JATgEEwECACIFAlKKDnsCGwMGCwkIBwMCBhUIAgkKCwQWAgMBAh4"
			+ "BAheAAAoJEKVAuQ078Fvh5FMIAIDZyCeNo37FyJ7WTH7+ZYWKyw6N52CLo5r7tLO8MYyu0gsZVUCYAKf4itrGZuAKVsj8Yb9C"
			+ "bK3xYuslbGbc3hq8e1cUGo5wBiKB8KZuaIqEY7YSb8nbIuDmO2ugL21YqyqlINgTHZLfNot09vDTgtSLvuyU3tOB2CrD7x04xGl"
			+ "YqQhwWkcedx4qrtoijmiuuft00UWukA4L868Bwngc6grMGmm0RjCeElLrQELqxH1uwOupjMcKLC8bQLbe878aGBFh6Sz06/62EdV"
			+ "z+ySaFMR7TmoFePYYaNyHFXedjd7aRqUfihN6IUpCw9qEyCODkUkQpFd/TuhmdRNwXsRCrB25AQ0EUooOewEIANRDO30Cqcl2LzqJ"
			+ "wgB/kqvp72tky5t4gYjZ0iciojJuY1hup5gOH83WcYUcx0Ca5dFMpOb2V4slJprPgA+tdcxqUtWc/5KSYrkDS2QEKeMjkNWjE7MNF"
			+ "FZMKtTGawA2sRUKY8vjxgt7qBVo4aegsH6NOAMMU9Y5pQNavsDU3lmDmLKohOoceaL+RHt+Dp5uqf/pWqAPbE6/SclzQdPqT1nnGy"
			+ "pP2v9by8mUEI/P6HaGfxH0z/BDUQ0Va+/3SLL58ca/Ofr6H+4i1MKksvv0qhm5K2Q3UkkXrl/aaa9UUPpIXLpgYBTG09cZc9fIEn9"
			+ "+iZgvI123stZcRQI2CV4g+80AEQEAAYkBHwQYAQIACQUCUooOewIbDAAKCRClQLkNO/Bb4bCoB/0f4XVfjrRqHkuLZBlNS7qgNo2"
			+ "P1tQZ1tuvJjf4861o5J7Kh/oXdgXz9S91Jml7risxSYnERtB1/17mRHopNFy6L/zLHUwSSQ+/DLkdvmmeDc7KErGA+ZmrwD3lEW"
			+ "JwDeOpjjBQVU/g9kMjoEBAeYb4gStpjEcx8jpn25TTq1qxJ57JS+zYxL2GS8vtAg8UWqGpIL/i1i6IxRL1PyTvQoCe2ocpNsXceT"
			+ "MTDNAf8F3fRA4CkZf13KjE62qn32VT07XabZNX5V1uTsY8HOhP8JkIWqhPbLe2sEL1BcSEqlOkFr1N85SLBzEr7IxQLBhAXglbfV"
			+ "kVM6ZQaFdO/flFCBSr";

	/**
	 * The license file is looked up in the root of the classpath
	 */
	private static final String LICENSE_FILE_NAME = "/juco.license";

	/**
	 * Expiry values in the license JSON must use this year-month-day form; other input makes
	 * parsing throw IllegalArgumentException.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

	private static final Logger LOG = LoggerFactory.getLogger(LicenseServiceImpl.class);

	/**
	 * When null, the license is looked up as a classpath resource instead.
	 */
	@Nullable
	private final URL _licensePath;

	/**
	 * Matched against the license's wildcard domain list.
	 */
	@Nonnull
	private final String _domain;

	@Nonnull
	private final FileWatchService _fileWatchService;

	@Nonnull
	private final PersonService _personService;

	@Nonnull
	private final Clock _clock;

	/**
	 * cache to avoid reparsing the license file on every call
	 */
	@Nonnull
	private final Supplier<LicenseClientModel> _licenseCache = Suppliers.memoizeWithExpiration(new Supplier<LicenseClientModel>() {
		@Override
		public LicenseClientModel get() {
			// Each time the cache expires, this reloads the file, verifies its signature and
			// checks it again.
			return loadLicenseClientModelImpl();
		}
	}, CACHE_DURATION_S, TimeUnit.SECONDS);

	@Autowired
	public LicenseServiceImpl(
		@Nonnull @Value("${domain}") String domain,
		@Nullable @Value("${license.path}") String licensePath,
		@Nonnull PersonService personService,
		@Nonnull FileWatchService fileWatchService,
		@Nonnull Clock clock)
		throws MalformedURLException
	{
		// A blank path becomes null, which selects the classpath fallback; a leading tilde is
		// expanded to the user's home directory first.
		this(
			domain,
			StringUtils.isNotBlank(licensePath) ? new File(Filenames.replaceTildeByUserHome(licensePath)).toURI().toURL() : null,
			personService,
			fileWatchService,
			clock);
	}

	/**
	 * Takes a ready URL so callers can point at any license resource without touching the file
	 * system.
	 */
	@VisibleForTesting
	LicenseServiceImpl(
		@Nonnull String domain,
		@Nullable URL licensePath,
		@Nonnull PersonService personService,
		@Nonnull FileWatchService fileWatchService,
		@Nonnull Clock clock)
	{
		super();
		_licensePath = licensePath;
		_domain = domain;
		_personService = personService;
		_fileWatchService = fileWatchService;
		_clock = clock;
		// Registers the provider that the "BC" name in loadPGPSignature refers to; JCA ignores a
		// second add of a provider that is already installed.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Verifies the signature of a PGP signed message and returns its literal data.
	 */
	@Nonnull
	private byte[] loadPGPSignature(@Nonnull InputStream in, @Nonnull InputStream keyIn) throws LicenseInvalidException {
		// Both start as null so the finally block can close whichever streams were actually
		// opened.
		InputStream decoded = null;
		InputStream literalIn = null;
		try {
			decoded = PGPUtil.getDecoderStream(in);

			final JcaKeyFingerprintCalculator fingerPrintCalculator = new JcaKeyFingerprintCalculator();
			PGPObjectFactory pgpObjectFactory = new PGPObjectFactory(decoded, fingerPrintCalculator);
			// The signed message is expected to be compressed, so the outer packet is unwrapped
			// and its contents are parsed by a second factory.
			PGPObjectFactory pgpFact = new PGPObjectFactory(((PGPCompressedData) pgpObjectFactory.nextObject()).getDataStream(), fingerPrintCalculator);

			// Packets are read in stream order: one-pass signature header, then literal data, then
			// the trailing signature.
			PGPOnePassSignatureList signatureList = (PGPOnePassSignatureList) pgpFact.nextObject();
			PGPOnePassSignature ops = signatureList.get(0);

			PGPLiteralData literalData = (PGPLiteralData) pgpFact.nextObject();

			literalIn = literalData.getInputStream();

			final PGPPublicKeyRingCollection pgpRing = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyIn), fingerPrintCalculator);

			// The key is selected by the key ID named in the one-pass signature header.
			final PGPPublicKey key = pgpRing.getPublicKey(ops.getKeyID());

			try {
				// If the key ring has no key with that ID, the null key surfaces here as a
				// NullPointerException and is reported as an invalid license.
				ops.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), key);
			} catch (final NullPointerException e) {
				throw new LicenseInvalidException(e);
			}

			// The literal stream must be fully consumed before the trailing signature packet can
			// be read from the factory.
			final byte[] result = IOUtils.toByteArray(literalIn);
			ops.update(result);

			PGPSignatureList signature = (PGPSignatureList) pgpFact.nextObject();
			if (!ops.verify(signature.get(0))) {
				throw new LicenseInvalidException("The license does not have a valid signature");
			}

			return result;
		} catch (final IOException e) {
			throw new LicenseInvalidException(e);
		} catch (final PGPException e) {
			throw new LicenseInvalidException(e);
		} finally {
			IOUtils.closeQuietly(literalIn);
			IOUtils.closeQuietly(decoded);
			// The caller's stream is closed here too, so callers must not reuse it.
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public URL getLicenceFileURL()
	{
		// Class.getResource returns null when no such resource exists, which loadLicense turns
		// into an error.
		return _licensePath != null ? _licensePath : LicenseServiceImpl.class.getResource(LICENSE_FILE_NAME);
	}

	@Nonnull
	private LicenseModel loadLicense() throws LicenseInvalidException {
		URL path = getLicenceFileURL();
		if (path == null) {
			throw new LicenseInvalidException("Could not find " + LICENSE_FILE_NAME);
		}

		try {
			byte[] licenseBytes =
				loadPGPSignature(
					path.openStream(),
					new ByteArrayInputStream(Base64Util.decode(PUB_KEY)));

			// The verified payload is treated as a UTF-8 JSON object.
			JSONObject license = new JSONObject(new String(licenseBytes, Charsets.UTF_8));
			String domains = license.optString("domains");
			String expiryStr = license.optString("expiry");
			// A missing users field yields Integer.MAX_VALUE, which checkLicense treats as no
			// limit.
			int users = license.optInt("users", Integer.MAX_VALUE);
			// Without an expiry the license never expires.
			DateTime expiry = StringUtil.isEmpty(expiryStr) ? null : DATE_FORMAT.parseDateTime(expiryStr);
			return new LicenseModel(domains, expiry, users);
		} catch (FileNotFoundException e) {
			throw new LicenseInvalidException(e);
		} catch (JSONException e) {
			throw new LicenseInvalidException(e);
		} catch (IllegalArgumentException e) {
			throw new LicenseInvalidException(e);
		} catch (IOException e) {
			throw new LicenseInvalidException(e);
		}
	}

	@Nonnull
	private ImmutableSet<LicenseProblem> checkLicense(@Nullable LicenseModel license) {
		// Null stands for a license that failed to load or verify, and that single problem
		// replaces all other checks.
		if (license == null) {
			return ImmutableSet.of(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY);
		}
		ImmutableSet.Builder<LicenseProblem> problems = ImmutableSet.builder();
		DateTime expiry = license.getExpiry();
		// Expiry counts only when strictly before the clock's current time.
		if (expiry != null && expiry.isBefore(_clock.now())) {
			problems.add(LicenseProblem.EXPIRED);
		}
		int users = license.getUsers();
		// The active user count is fetched only for limited licenses; for example, a limit of 10
		// with 12 active users adds TOO_MANY_USERS, while 10 active users passes.
		if (users < Integer.MAX_VALUE) {
			int activeUserCount = _personService.getActiveUserCount();
			if (activeUserCount > users) {
				problems.add(LicenseProblem.TOO_MANY_USERS);
			}
		}
		// The domain list is turned into one regex with wildcards, which must match this server's
		// whole domain.
		if (!RegExUtilServer.wildcardsListToRegEx(license.getDomains()).matcher(_domain).matches()) {
			problems.add(LicenseProblem.NO_DOMAIN_MATCH);
		}

		return problems.build();
	}

	private LicenseClientModel loadLicenseClientModelImpl() {
		try {
			LicenseModel license = loadLicense();
			// A loaded license can still carry problems, such as expiry or a domain mismatch.
			return new LicenseClientModel(
				checkLicense(license),
				license.getDomains()
			);
		} catch (LicenseInvalidException e) {
			// Loading or verification failures are logged and turned into a model with no domains
			// instead of propagating.
			LOG.error(e.getMessage(), e);
			return new LicenseClientModel(checkLicense(null), null);
		}
	}

	@Override
	public LicenseClientModel loadLicenseClientModel() {
		// Callers may receive a result up to the cache duration old.
		return _licenseCache.get();
	}

	@Override
	public LicenseInfo getLicenseInfo() {
		// Read before loading so the count is reported even when the license is invalid.
		int usedUsersLicense = _personService.getActiveUserCount();
		try {
			// Bypasses the cache, so every call reads and verifies the license file again.
			LicenseModel license = loadLicense();
			DateTime expiry = license.getExpiry();
			return new LicenseInfo(
				license.getDomains(),
				expiry != null ? DateWithoutTimezone.clone(expiry.toDate()) : null,
				license.getUsers(),
				usedUsersLicense
			);
		} catch (LicenseInvalidException e) {
			// An unreadable license is reported with no domains, no expiry and a user limit of
			// zero.
			return new LicenseInfo(
				null,
				null,
				0,
				usedUsersLicense
			);
		}
	}

	@PostConstruct
	public void registerLicenseFileWatch() throws MalformedURLException {
		URL licenceFileURL = getLicenceFileURL();
		if (licenceFileURL == null) {
			// With no license found, a classpath URL is still built so the watch can notice the
			// file when it appears later.
			licenceFileURL = new URL(null, "classpath:" + LICENSE_FILE_NAME, new ClasspathURLStreamHandler());
		}
		_fileWatchService.registerWatchesFiles(ImmutableList.of(licenceFileURL), FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED);
	}
}
