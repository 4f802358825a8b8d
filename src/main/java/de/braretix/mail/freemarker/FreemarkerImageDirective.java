/*
 * Directive "image" reads an image file located relative to the calling template. It passes the
 * file's bytes to EmbeddedImageBuilder and writes out the URL the builder returns.
 */
package de.braretix.mail.freemarker;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import freemarker.cache.TemplateCache;
import freemarker.core.Environment;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

public final class FreemarkerImageDirective extends SimpleFreemarkerDirective {

    public static final FreemarkerImageDirective INSTANCE = new FreemarkerImageDirective();

    public static final String NAME = "image";

    /**
     * ISO-8859-1 maps each byte 0–255 to exactly one char and back, so reading the file as text
     * and re-encoding it reproduces the original bytes.
     */
    private static final Charset ENCODING_8BIT = Charsets.ISO_8859_1;

    @Override
    protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
            IOException {
        final String fileName = FreemarkerDirectiveUtils.getStringParameter("file", params, env);

        final String currentTemplateName = env.getTemplate().getName();

        final int lastSlash = currentTemplateName.lastIndexOf('/');
        // Keeps the calling template's directory including its slash, e.g. "mails/welcome.ftl"
        // gives "mails/"; with no slash the prefix is "".
        final String templatePath = lastSlash == -1 ? "" : currentTemplateName.substring(0, lastSlash + 1);

        final String templateNameString = TemplateCache.getFullTemplatePath(env, templatePath, fileName);

        // the image is loaded raw, so it must not be parsed as a template
        final Template imageAsTemplate = env.getTemplateForInclusion(templateNameString, ENCODING_8BIT.name(), false);

        final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env, fileName);
        builder.setAttachmentData(ByteSource.wrap(imageAsTemplate.toString().getBytes(ENCODING_8BIT)));

        return builder.buildAndReturnNewUrl();
    }
}
