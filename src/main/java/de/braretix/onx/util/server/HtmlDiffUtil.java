package de.braretix.onx.util.server;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.outerj.daisy.diff.HtmlCleaner;
import org.outerj.daisy.diff.html.HTMLDiffer;
import org.outerj.daisy.diff.html.HtmlSaxDiffOutput;
import org.outerj.daisy.diff.html.TextNodeComparator;
import org.outerj.daisy.diff.html.dom.DomTreeBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides html diffs. Internally uses the daisydiff lib.
 */
public final class HtmlDiffUtil {

    /**
     * Creates a html diff view of the given html input strings using daisydiff.
     */
    @Nonnull
    public static String htmlDiff( @Nonnull String oldVersion,
                                   @Nonnull String newVersion ) throws TransformerConfigurationException, SAXException, IOException {
        // One cleaner is shared for parsing both inputs; each input still gets its own
        // DomTreeBuilder.
        HtmlCleaner cleaner = new HtmlCleaner();
        TextNodeComparator leftComparator = getComparator( cleaner, oldVersion );
        TextNodeComparator rightComparator = getComparator( cleaner, newVersion );

        StringWriter writer = new StringWriter();
        // The cast is needed because newTransformerHandler exists only on SAXTransformerFactory; a
        // default factory without SAX support fails here with ClassCastException.
        SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory.newInstance();
        // identity TransformerHandler writing the SAX events to the writer
        TransformerHandler result = tf.newTransformerHandler();
        result.setResult( new StreamResult( writer ) );

        // The handler must see startDocument before the differ emits its events; otherwise the
        // output is not well-formed.
        result.startDocument();

        final HtmlSaxDiffOutput output = new HtmlSaxDiffOutput( result, "diff" );
        final HTMLDiffer differ = new HTMLDiffer( output );
        differ.diff( leftComparator, rightComparator );

        // All events must be closed before the writer is read. The rewrite below turns e.g.
        // <IFRAME src="a"/> into <iframe src="a"></iframe>, case-insensitively, and leaves tags
        // whose attributes contain < or > untouched.
        result.endDocument();

        // iframes in the diff output may be written as self-closing tags,
        // which breaks html. We need to fix that:

        return writer.toString().replaceAll( "(?i)<iframe([^<>]*?)/>", "<iframe$1></iframe>" );
    }

    /**
     * Cleans and parses the string and create a TextNodeComparator.
     *
     * @param htmlString
     *            The string to parse
     * @return A new TextNodeComparator, based on a DomTreeBuilder, filled with
     *         the cleaned and parsed html string.
     * @throws IOException
     *             Common IO exception.
     * @throws SAXException
     *             When parsing of the underlying htmlparser fails.
     */
    @Nonnull
    private static TextNodeComparator getComparator( @Nonnull HtmlCleaner cleaner,
                                                     @Nonnull String htmlString ) throws IOException, SAXException {
        InputSource source = new InputSource( new StringReader( htmlString ) );
        DomTreeBuilder handler = new DomTreeBuilder();
        cleaner.cleanAndParse( source, handler );
        // Text comparison uses the JVM default locale, so word splitting can differ between
        // servers.
        return new TextNodeComparator( handler, Locale.getDefault() );
    }

}
