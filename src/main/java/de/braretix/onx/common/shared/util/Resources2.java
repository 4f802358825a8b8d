package de.braretix.onx.common.shared.util;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Resources2 {

  /**
   * Returns a {@link ByteSource} backed by the specified url.
   * The timeout is used as connect and read timeout.
   */
  @Nonnull
  public static ByteSource asByteSource(final URL url, final int timeoutMillis) {
      // Every openStream call opens a new connection with both timeouts set. For URLConnection, a
      // timeout of 0 means waiting without limit.
      return new ByteSource() {

    @Override
    public InputStream openStream() throws IOException {
      URLConnection connection = url.openConnection();
      connection.setConnectTimeout(timeoutMillis);
      connection.setReadTimeout(timeoutMillis);
      return connection.getInputStream(); 
    }
    };
  }

}
