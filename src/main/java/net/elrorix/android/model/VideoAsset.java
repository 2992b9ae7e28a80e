/*
 * Abstract base holding an id and title that only subclasses or package code can set.
 */
package net.elrorix.android.model;

public abstract class VideoAsset {

    protected long id;
    protected String title;

    public long getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }
}
