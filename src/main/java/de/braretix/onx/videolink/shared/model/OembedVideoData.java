package de.braretix.onx.videolink.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * API für die von den Hostern (Youtube, Vimeo, ...) angefragten OEmbed-Daten der Videos.
 *
 */
public interface OembedVideoData
{
    /**
     * @return Titel des Videos.
     */
    @CheckForNull
    String getTitle();

    /**
     * @return Thumbnail-URL des Videos
     */
    @CheckForNull
    String getThumbnailUrl();

    /**
     * Einbettungs-HTML.
     *
     * @return HTML-String für die Einbettung
     */
    @Nonnull
    String getHtml();
}
