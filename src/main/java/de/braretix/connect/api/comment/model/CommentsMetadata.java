package de.braretix.connect.api.comment.model;

/**
 * How many comments an item has and whether the viewer may add one.
 */
public class CommentsMetadata {

    private final int _count;
    private final boolean _mayCreate;


    public CommentsMetadata(int count, boolean mayCreate) {
        this._count = count;
        this._mayCreate = mayCreate;
    }


    public int getCount() {
        return _count;
    }


    public boolean isMayCreate() {
        return _mayCreate;
    }

}
