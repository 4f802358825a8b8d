package de.braretix.onx.common.business.configfile.pathmatcher;

import de.braretix.toolbox.model.AbstractImmutableEqualsObject;

import javax.annotation.Nonnull;

/***
 * Class that defines an element on a path.
 */
public final class PathMatchElement<C> extends AbstractImmutableEqualsObject
{
    private final C _context;

    private final String _word;

    /**
     * @param word name of the element
     * @param context searching context of the element
     */
    public PathMatchElement( @Nonnull final String word, @Nonnull final C context )
    {
        // Word and context both go to the superclass. This class does not implement PathElement,
        // so it serves as query input to PathMatcher#get but cannot be passed to PathMatcher#add.
        super( word, context );
        _word = word;
        _context = context;
    }

    /**
     * @return the word
     */
    @Nonnull
    String getWord()
    {
        return _word;
    }

    /**
     * @return the context
     */
    @Nonnull
    C getContext()
    {
        return _context;
    }
}
