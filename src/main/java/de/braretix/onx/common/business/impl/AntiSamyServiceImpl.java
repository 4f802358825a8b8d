/*
 * Builds one AntiSamy scanner at startup and uses it to scan and clean HTML. The policy XML is
 * first rendered as a Freemarker template with imageServerUrl in its model, and only the rendered
 * bytes are parsed into a Policy. The policy location comes from a configured path, falling back
 * to a classpath default. A small template loader makes Freemarker read that resolved file
 * regardless of the template name. checkAndCleanHtml wraps scan failures in ServiceException,
 * while scan passes AntiSamy's checked exceptions through.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.AntiSamyService;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Implementation for the AntiSamyService.
 *
 * <p>This implementation checks if the provided (maybe) HTML matches the given antisamy policy
 * file.
 *
 */
@Service
public class AntiSamyServiceImpl implements AntiSamyService {

    private static final Logger LOG = LoggerFactory.getLogger(AntiSamyService.class);

    /**
     * Used whenever the configured path is null, empty or cannot be resolved to an existing
     * resource.
     */
    private static final String DEFAULT_ANTI_SAMY_POLICY_PATH = "classpath:etc/antisamy-policy.xml";

    private final AntiSamy _antiSamy;

    /**
     * Constructor with all dependencies provided.
     *
     * @param specificAntisamyPolicyPath
     *          the path of the AntiSamyPolicyFile
     * @param imageServerUrl
     *          image server url
     * @throws PolicyException
     *          error on reading Policies
     * @throws TemplateException
     *          error of templateengine
     * @throws IOException
     *          io error
     */
    @Autowired
    public AntiSamyServiceImpl(@Value("${antisamy.policy.path}") @Nullable String specificAntisamyPolicyPath,
                               @Value("${imageServerUrl}") @Nonnull String imageServerUrl)
                throws PolicyException, TemplateException, IOException {
        // Declared outside the try so the finally block can close it even if Policy.getInstance
        // fails. If template processing throws, it stays null, which closeQuietly accepts.
        InputStream templateStream = null;
        try {
            // Resolved here only for the log line; the template loader resolves the path again
            // through getPolicyFile, so the same fallback applies to what is actually read.
            URL policyFile = getPolicyFile(specificAntisamyPolicyPath);
            LOG.info(String.format("Loading antisamy policy from %s", policyFile.toString()));

            // Running the policy through Freemarker lets the policy file refer to imageServerUrl
            // as a template variable.
            templateStream = processAntiSamyTemplate(specificAntisamyPolicyPath, imageServerUrl);
            Policy policy = Policy.getInstance(templateStream);
            _antiSamy = new AntiSamy(policy);
        } finally {
            IOUtils.closeQuietly(templateStream);
        }
    }

    @Nonnull
    private static InputStream processAntiSamyTemplate(@Nullable String specificAntisamyPolicyPath,
                                                       @Nonnull String imageServerUrl)
            throws TemplateException, IOException {
        ByteArrayOutputStream outStream = null;
        Writer outWriter = null;
        try {
            Configuration cfg = new Configuration();
            cfg.setObjectWrapper(new DefaultObjectWrapper());
            cfg.setTemplateLoader(new AntisamyTemplateLoader(specificAntisamyPolicyPath));
            // The name is irrelevant because the loader ignores it and always reads the resolved
            // policy file.
            Template template = cfg.getTemplate("does not matter");

            outStream = new ByteArrayOutputStream();
            // UTF-8 is used both when reading the policy and when writing the rendered output, so
            // the bytes handed to Policy stay in one encoding.
            outWriter = new OutputStreamWriter(outStream, Charsets.UTF_8);
            ImmutableMap<String, String> rootMap = ImmutableMap.of("imageServerUrl", imageServerUrl);
            template.process(rootMap, outWriter);
            // The rendered policy is fully buffered in memory, so the returned stream does not
            // depend on the streams closed in the finally block.
            return new ByteArrayInputStream(outStream.toByteArray());
        } finally {
            IOUtils.closeQuietly(outStream);
            IOUtils.closeQuietly(outWriter);
        }
    }

    @Nonnull
    private static URL getPolicyFile(@Nullable String specificAntisamyPolicyPath) throws FileNotFoundException {
        // A null or empty path skips straight to the default without logging.
        if (!Strings.isNullOrEmpty(specificAntisamyPolicyPath)) {
            try {
                URL url = ResourceUtils.getURL(specificAntisamyPolicyPath);

                // Non-file URLs such as classpath ones are accepted as they are. File URLs are
                // accepted only if the file exists, so a missing file:/x.xml falls through to the
                // log line and the default.
                if (!ResourceUtils.isFileURL(url) || FileUtils.toFile(url).exists()) {
                    return url;
                }
            } catch (FileNotFoundException e) { // NOSONAR
                // Just continue with default path
            }

            LOG.info(String.format("Failed to load specific antisamy policy file %s, using default policy file %s",
                                   specificAntisamyPolicyPath, DEFAULT_ANTI_SAMY_POLICY_PATH));
        }

        // If the default resource is missing too, FileNotFoundException propagates and the
        // constructor fails.
        return ResourceUtils.getURL(DEFAULT_ANTI_SAMY_POLICY_PATH);
    }

    @Override
    public String checkAndCleanHtml(String html) {
        try {
            // Leading and trailing whitespace is trimmed from the cleaned output.
            return _antiSamy.scan(html).getCleanHTML().trim();
        } catch (ScanException e) { // NOSONAR
            LOG.error("Failed to parse HTML", e);
            // Both failures are rethrown as ServiceException, which must be unchecked because the
            // method declares no checked exceptions.
            throw new ServiceException(e);
        } catch (PolicyException e) {
            LOG.error("Failed to parse the antisamy policy file", e);
            throw new ServiceException(e);
        }
    }

    /**
     * A Freemarker TemplateLoader that loads Antisamy policies from a file.
     *
     */
    private static class AntisamyTemplateLoader implements TemplateLoader {

        /**
         * Kept so every getReader call resolves the policy file afresh with the same fallback
         * rule.
         */
        private final String _specificAntisamyPolicyPath;

        /**
         * Constructor.
         * @param specificAntisamyPolicyPath the specific policy path
         */
        AntisamyTemplateLoader(@Nullable String specificAntisamyPolicyPath) {
            _specificAntisamyPolicyPath = specificAntisamyPolicyPath;
        }

        @Override
        public void closeTemplateSource(Object templateSource) throws IOException {
            // Nothing to do (is not a stream).
        }

        @Override
        public Object findTemplateSource(String name) throws IOException {
            // The name itself serves as the template source; returning it non-null tells
            // Freemarker the template always exists.
            return name;
        }

        @Override
        public long getLastModified(Object templateSource) {
            // Reports the current time on every call, so the source always appears newer than any
            // earlier read.
            return System.currentTimeMillis();
        }

        @Override
        public Reader getReader(Object templateSource, String encoding) throws IOException {
            return new InputStreamReader(getPolicyFile(_specificAntisamyPolicyPath).openStream(), Charsets.UTF_8);
        }
    }

    @Override
    public CleanResults scan(String html) throws ScanException, PolicyException {
        // Unlike checkAndCleanHtml, this returns the raw CleanResults and leaves ScanException and
        // PolicyException to the caller.
        return _antiSamy.scan(html);
    }
}
