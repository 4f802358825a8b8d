package de.braretix.connect.api.common.model;

/**
 * The sizes in which the API renders thumbnails of images and documents, in pixels. The thumbnail
 * is scaled to fit into width and height.
 */
public enum ThumbnailSize
{
    MOBILE(480, 480),
    DESKTOP_SMALL(240, 240),
    DESKTOP_LARGE(960, 960);

    private final int _width;
    private final int _height;

    ThumbnailSize(final int width, final int height)
    {
        _width = width;
        _height = height;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }
}
