package de.braretix.onx.videolink.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Konstanten und Entscheider für Videoplattformen.
 *
 */
public enum VideoHoster
{
    /**
     * YouTube.
     */
    YOUTUBE
    {
        // Each constant overrides accept to reach its own visitor method. A new constant needs
        // both an override and a new Visitor method.
        @Override
        public <T> T accept(final Visitor<T> visitor)
        {
            return visitor.visitYoutube();
        }
    },

    /**
     * Vimeo.
     */
    VIMEO
    {
        @Override
        public <T> T accept(final Visitor<T> visitor)
        {
            return visitor.visitVimeo();
        }
    },

    /**
     * Selbst gehosted.
     */
    SELF_HOSTED
    {
        @Override
        public <T> T accept(final Visitor<T> visitor)
        {
            return visitor.visitSelfHosted();
        }
    };

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // Konstanten
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    /**
     * Alle {@link VideoHoster}.
     */
    public static final ImmutableSet<VideoHoster> ALL = ImmutableSet.copyOf(VideoHoster.values());

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // public API
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    /**
     * Methode zur Auswahl der Behandlung je Videoplattform!
     *
     * @param visitor
     *            Visitor
     * @return <T> Ergebnis der weiteren Prüfung
     */
    @Nonnull
    public abstract <T> T accept(@Nonnull final Visitor<T> visitor);

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // Hilfsklassen
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    /**
     * Visitormethode zur Auswahl der Behandlung je Videoplattform!
     *
     *
     * @param <T>
     *            var Parameter
     */
    public static interface Visitor<T>
    {
        /**
         * YouTube
         *
         * @return <T> Ergebnis der YouTube-Auswahl
         */
        @Nonnull
        T visitYoutube();

        /**
         * Eigene Hochladung
         *
         * @return <T> Ergebnis der selbst gehosteten Videos - Hochladung
         */
        @Nonnull
        T visitSelfHosted();

        /**
         * Vimeo
         *
         * @return <T>Ergebnis der Vimeo - Auswahl
         */
        @Nonnull
        T visitVimeo();
    }

    /**
     * Guava-Funktion.
     */
    public static abstract class VisitorFunction<T> implements Visitor<T>, Function<VideoHoster, T>
    {
        @Override
        public final T apply(final VideoHoster input)
        {
            // A null hoster gives null without calling the visitor.
            return (input != null) ? input.accept(this) : null;
        }
    }

    /**
     * Guava-Prädikat.
     */
    public static abstract class VisitorPredicate implements Visitor<Boolean>, Predicate<VideoHoster>
    {
        @Override
        public final boolean apply(final VideoHoster input)
        {
            // A null hoster counts as false. The visitor result is unboxed here, so it must not be
            // null, as the Visitor contract requires.
            return (input != null) && input.accept(this);
        }
    }
}
