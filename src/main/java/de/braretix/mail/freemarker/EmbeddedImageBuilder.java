/*
 * Turns an image, given as a filename plus optional bytes, content type and external URL, into the
 * URL an img tag should use. Callers get an instance from create, set the optional parts with the
 * chained setters, and then call buildAndReturnNewUrl. That method reads the render context's
 * embed mode from the FreeMarker environment and returns a content-id reference, a base64 data URL
 * or the external URL. When no content type was set, it is guessed from the filename's extension.
 */
package de.braretix.mail.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.EmbeddedEmailAttachment;

import freemarker.core.Environment;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmbeddedImageBuilder {
   private static final Logger LOG = LoggerFactory
         .getLogger(EmbeddedImageBuilder.class);
   /**
    * Null until setContentType is called; while null, getMimeTypeInternal falls back to
    * guessMimeType(_filename) at build time.
    */
   private String _mimeType = null;
   /**
    * While null, no embedding happens and the build returns _externalUrl unchanged.
    */
   private ByteSource _attachmentData = null;
   private String _externalUrl = null;
   private final String _filename;
   /**
    * Fetched once in the constructor, so the environment must already carry a render context, or
    * getContext's checkNotNull throws here.
    */
   private final IMailTemplateRenderContext _context;
   
   EmbeddedImageBuilder(@Nonnull Environment environment,
         @Nonnull String filename) {
      this._context = FreemarkerDirectiveUtils.getContext(environment);
      this._filename = filename;
   }
   
   @Nonnull
   public EmbeddedImageBuilder setContentType(@Nonnull String mimeType) {
      this._mimeType = mimeType;
      return this;
   }
   
   @Nonnull
   public EmbeddedImageBuilder setAttachmentData(
         @Nonnull ByteSource attachmentData) {
      this._attachmentData = attachmentData;
      return this;
   }
   
   @Nonnull
   public EmbeddedImageBuilder setExternalUrl(@Nonnull String externalUrl) {
      this._externalUrl = externalUrl;
      return this;
   }
   
   @CheckForNull
   public String buildAndReturnNewUrl() throws IOException {
      // Without data there is nothing to embed, so the external URL is returned whatever the embed
      // mode is, and it may be null.
      if (this._attachmentData == null) {
         return this._externalUrl;
      }
      final byte[] bytes;
      // A read failure is logged and degrades to the external URL instead of propagating. The
      // bytes are read once and shared by every visitor branch.
      try {
         bytes = this._attachmentData.read();
      } catch (IOException e) {
         LOG.warn("error reading image, returning external url \""
               + this._externalUrl + "\"", e);
         return this._externalUrl;
      }
      
      return this._context
            .getEmbedImage()
            .accept(
                  new EmbedImage.EmbedImageVisitor<String, IOException>() {
                     @Nonnull
                     public String getMimeTypeInternal() {
                        return (EmbeddedImageBuilder.this._mimeType != null) ? EmbeddedImageBuilder.this._mimeType
                              : guessMimeType(EmbeddedImageBuilder.this._filename);
                     }
                     
                     @Override
                     @Nonnull
                     public String visitContentId() {
                        // Registers the image on the shared render context as a side effect, so
                        // each call in this mode creates and adds a new attachment.
                        EmailAttachment attachment = new EmbeddedEmailAttachment(
                              ByteSource.wrap(bytes),
                              EmbeddedImageBuilder.this._filename,
                              getMimeTypeInternal());
                        EmbeddedImageBuilder.this._context
                              .addAttachment(attachment);
                        
                        return "cid:" + attachment.getContentId();
                        
                     }
                     
                     @Override
                     @Nonnull
                     public String visitBase64Data() throws IOException {
                        // E.g. bytes {1,2,3}, no content type set and filename "logo.png" give
                        // "data:image/png;base64,AQID". Base64 output is ASCII, so decoding it as
                        // UTF-8 loses nothing.
                        return "data:" + getMimeTypeInternal() + ";base64,"
                              + new String(Base64.encodeBase64(bytes),
                                    Charsets.UTF_8);
                     }
                     
                     @Override
                     @Nonnull
                     public String visitExternal() throws IOException {
                        // External mode still embeds by content id when no external URL was set,
                        // so embedded data always yields a reference.
                        return (EmbeddedImageBuilder.this._externalUrl != null) ? EmbeddedImageBuilder.this._externalUrl
                              : visitContentId();
                     }
                  });
      
   }
   
   @Nonnull
   @VisibleForTesting
   static String guessMimeType(@Nullable String filename) {
      // Drops everything from the last "?", so "logo.PNG?v=2" becomes "logo.PNG" and matches png.
      // A name without "?" passes unchanged, and a null name stays null and fails every check.
      String filenameWithoutQuery = StringUtils.substringBeforeLast(filename,
            "?");
      // Suffixes are compared case-insensitively; jpg, gif and png are matched without a leading
      // dot, .jpeg and .jpe with one.
      if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "jpg")
            || StringUtils.endsWithIgnoreCase(filenameWithoutQuery, ".jpeg")
            || StringUtils.endsWithIgnoreCase(filenameWithoutQuery, ".jpe")) {
         return "image/jpeg";
      }
      if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "gif")) {
         return "image/gif";
      }
      if (StringUtils.endsWithIgnoreCase(filenameWithoutQuery, "png")) {
         return "image/png";
      }
      // Any other ending gets the generic binary type.
      return "application/octet-stream";
   }
   
   @Nonnull
   public static EmbeddedImageBuilder create(@Nonnull Environment environment,
         @Nonnull String filename) {
      return new EmbeddedImageBuilder(environment, filename);
   }
   
}
