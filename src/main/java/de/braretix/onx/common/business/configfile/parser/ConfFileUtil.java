/*
 * Resolves config file names to URLs and parses each one into a shared ConfFileNode tree using the
 * generated ANTLR lexer and parser. A name is looked up first as a classpath resource, then as a
 * file path, then under each registered search directory in list order. The search path list is
 * static, so it is shared by every caller and every load. load(sources) resolves all sources
 * before parsing any of them. Each file is then parsed in source order into one root node. A
 * missing required source throws LoadConfigFileException, and a missing optional source is
 * skipped.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods to deal with onx config file format.
 *
 */
public class ConfFileUtil {

  private static final Logger LOG = LoggerFactory.getLogger(ConfFileUtil.class);

  /**
   * Lookup order follows list order, so an earlier directory wins when several hold the same name.
   * setSearchPaths replaces this list with the caller's own list object, and getSearchPaths hands
   * out the live list.
   */
  private static List<File> _searchPaths = new ArrayList<>();

  /**
   * Adds a path, where config files should be searched at.
   *
   * @param path the path to search config files at.
   */
  public static void addSearchPath(@Nonnull File path) {
    // Duplicates are detected with File.equals, which compares path names, so two spellings of one
    // directory are both kept.
    if (!_searchPaths.contains(path)) {
      _searchPaths.add(path);
    }
  }

  /**
   * The result keeps the order of the sources but omits optional sources that were not found, so
   * it can be shorter than the input. The first required source that is missing throws before any
   * file is parsed.
   */
  @Nonnull
  public static List<URL> getConfigFileUrls(@Nonnull ConfFileSource... sources)
  {
    List<URL> result;
    result = Lists.newArrayListWithCapacity(sources.length);
    for (ConfFileSource source : sources)
    {
      URL configFileUrl = getConfigFileUrl(source.getFileName());
      if(configFileUrl != null)
      {
        result.add(configFileUrl);
      } else if (source.isRequired())
      {
        throw new LoadConfigFileException(String.format("Failed to load required config file '%s'", source.getFileName()));
      }
    }
    return result;
  }

  /**
   * Returns the first hit in this order: classpath resource, the name as a relative or absolute
   * path, then each search directory. Returns null when nothing matches.
   */
  @CheckForNull
  private static URL getConfigFileUrl(@Nonnull String fileName) throws LoadConfigFileException
  {
    URL configFileUrl;
    try {
      configFileUrl = ConfFileUtil.class.getClassLoader().getResource(fileName);
      if(configFileUrl == null)
      {
        // fileToURL yields null for directories and for nonexistent paths, so only regular files
        // stop the search.
        configFileUrl = fileToURL(new File(fileName));
      }
      if(configFileUrl == null)
      {
        for (File path : _searchPaths)
        {
          configFileUrl = fileToURL(new File(path, fileName));
          if(configFileUrl != null)
          {
            break;
          }
        }
      }
    } catch (MalformedURLException e) {
      throw new LoadConfigFileException(String.format("Failed to load config file '%s'", fileName), e);
    }
    return configFileUrl;
  }

  /**
   * Loads a config file into a ConfFileNode object.
   *
   * @param fileName
   *          the name of the resource
   * @return the file nodes read.
   */
  @Nonnull
  public static ConfFileNode load(@Nonnull String fileName) throws LoadConfigFileException {
    // The name is wrapped as a required source, so a file that cannot be found throws instead of
    // producing an empty node.
    return load(requiredUnwatchedSourceOf(fileName));
  }

  /**
   * Loads config file source code into a ConfFileNode object.
   *
   * @param source the config file source code
   * @return the file nodes read.
   */
  @Nonnull
  @VisibleForTesting
  public static ConfFileNode loadSourceCode(@Nonnull String source) throws LoadConfigFileException {
    return load(fileSourceFromSourceCode(source));
  }

  /**
   * Loads the given config file sources into a ConfFileNode object.
   *
   * @param sources
   *          the config file sources
   * @return the file nodes read.
   * @throws LoadConfigFileException
   *           if a required file is missing or a file cannot be read or parsed.
   */
  @Nonnull
  public static ConfFileNode load(@Nonnull ConfFileSource... sources) throws LoadConfigFileException {
    ConfFileNode c;
    // The root has no position, and every file is included into this same node, so their contents
    // accumulate in source order.
    c = new ConfFileNode(null);
    for(URL url : getConfigFileUrls(sources))
    {
      include(url, c, null);
    }
    return c;
  }

  private static URL fileToURL(@Nonnull File file) throws MalformedURLException
  {
    return file.isFile() ? file.toURI().toURL() : null;
  }

  /**
   * Used for includes that carry a position, so errors point at the including location. A name
   * that cannot be resolved always throws here, with no optional case.
   */
  public static void include(@Nonnull String fileName, @Nonnull ConfFileNode c, @Nonnull ConfFilePosition pos) throws LoadConfigFileException {
    URL configFileUrl = getConfigFileUrl(fileName);
    if(configFileUrl == null)
    {
      throw new LoadConfigFileException(pos, String.format("Could not find config file '%s'", fileName));
    } else
    {
      include(configFileUrl, c, pos);
    }
  }

  /**
   * The stream is closed in finally whether parsing succeeds or fails. pos is null for top-level
   * loads, so wrapped errors then carry no position.
   */
  @SuppressWarnings ("resource")
  private static void include(@Nonnull URL configFileUrl, @Nonnull ConfFileNode c, @Nullable ConfFilePosition pos)
      throws LoadConfigFileException
  {
    InputStream is = null;
    try {
      LOG.info("Loading config file " + configFileUrl.getFile());
      URLConnection configFileConn = configFileUrl.openConnection();
      // Disables cached data for this connection so each load reads the current content.
      configFileConn.setUseCaches(false);
      is = configFileConn.getInputStream();
      // The full URL string, not just the path, becomes the input name used in parse diagnostics.
      include(configFileUrl.toString(), is, c, pos);
    } catch (IOException e) {
      LOG.error("ERROR while loading config file " + configFileUrl.getFile(), e);
      throw new LoadConfigFileException(pos, e.getMessage(), e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Adapted version of the above method just taking an InputStream instead of
   * resource.
   */
  @VisibleForTesting
  public static void include(@Nonnull String inputName, @Nonnull InputStream is, @Nonnull ConfFileNode c,
                             @Nullable ConfFilePosition pos) throws LoadConfigFileException
  {
    try {
      ANTLRInputStream stream = new ANTLRInputStream(is);
      // Sets the stream name so positions produced during lexing and parsing identify this input.
      stream.name = inputName;
      ConfigFileLexer lex = new ConfigFileLexer(stream);
      CommonTokenStream tokens = new CommonTokenStream(lex);
      ConfigFileParser g = new ConfigFileParser(tokens);
      // Passes c to the parser as the node to fill, which lets several inputs be merged into one
      // tree.
      g.config(c);
    } catch (IOException e) {
      LOG.error("ERROR while loading config from " + inputName, e);
      throw new LoadConfigFileException(pos, e.getMessage(), e);
    } catch (RecognitionException e) {
      // Syntax errors are wrapped with the include position but, unlike read errors, are not
      // logged here.
      throw new LoadConfigFileException(pos, e.getMessage(), e);
    }
  }

  @Nonnull
  public static List<File> getSearchPaths() {
    return _searchPaths;
  }

  public static void setSearchPaths(@Nonnull List<File> searchPaths) {
    // The given list is used directly, so later addSearchPath calls modify it. An unmodifiable
    // list makes addSearchPath throw.
    ConfFileUtil._searchPaths = searchPaths;
  }

  @Nonnull
  public static ConfFileSource requiredUnwatchedSourceOf(@Nonnull final String fileName) {
    // Required and never reloaded on change, so it behaves like a plain load by name.
    return new ConfFileSource() {
      @Override public String getFileName()
      {
        return fileName;
      }

      @Override public boolean isRequired()
      {
        return true;
      }

      @Override public boolean reloadOnChange()
      {
        return false;
      }
    };
  }

  @Nonnull
  @VisibleForTesting
  public static ConfFileSource fileSourceFromSourceCode(@Nonnull String sourceCode) throws LoadConfigFileException {
    try {
      // The temp file is removed only when the JVM exits. The text is written as UTF-8.
      File file = File.createTempFile("configFile", ".cfg");
      file.deleteOnExit();
      FileOutputStream os = new FileOutputStream(file);
      Writer out = new OutputStreamWriter(os, Charsets.UTF_8);
      out.write(sourceCode);
      // Closing flushes the writer, which must happen before the file is read back. Any close
      // failure is swallowed.
      IOUtils.closeQuietly(out);
      final File finalFile = file;
      return new ConfFileSource() {
        @Override public String getFileName()
        {
          // The absolute temp path is returned, so the file is found by the file path step of the
          // lookup.
          return finalFile.toString();
        }

        @Override public boolean isRequired()
        {
          return true;
        }

        @Override public boolean reloadOnChange()
        {
          return false;
        }
      };
    } catch (IOException e) {
      throw new LoadConfigFileException("Could not create temp file", e);
    }
  }
} // end of class ConfFileUtil
