package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Holds snapshots of source regions for rollback; pixmaps and points stay parallel, so entry i was
 * copied from points[i].
 */
public class AIImageUndo {
    Texture texture;
    Pixmap source;
    Array<Pixmap> pixmaps;
    Array<Vector2> points;
    int capacityBytes;
    int usedBytes;

    public AIImageUndo(Pixmap pixmap, Texture texture) {
        this.pixmaps = new Array();
        this.points = new Array();
        this.source = pixmap;
        // The budget is twice the product of the source's getWidth() and getHeight(); for example, 100 and 50
        // give 10000.
        this.capacityBytes = pixmap.getWidth() * pixmap.getHeight() * 2;
        this.texture = texture;
    }

    void addRegion(Rectangle region) {
        int newBytes = ((int) region.width) * ((int) region.height);
        // Drops and disposes the oldest snapshots first. Once the list is empty, the new snapshot
        // is kept even if it alone exceeds the budget.
        while (this.usedBytes + newBytes > this.capacityBytes && this.pixmaps.size > 0) {
            this.usedBytes -= this.pixmaps.get(0).getWidth() * this.pixmaps.get(0).getHeight();
            this.pixmaps.removeIndex(0).dispose();
            this.points.removeIndex(0);
        }
        Pixmap pixmap = new Pixmap((int) region.width, (int) region.height, Pixmap.Format.RGBA8888);
        // With blending off, the copy takes source pixels as they are, alpha included.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.drawPixmap(this.source, 0, 0, (int) region.x, (int) region.y, (int) region.width, (int) region.height);
        this.pixmaps.add(pixmap);
        this.points.add(new Vector2(region.x, region.y));
        this.usedBytes = (int) (this.usedBytes + (region.width * region.height));
        notifyChanged();
    }

    void disposePixmaps() {
        for (int i = 0; i < this.pixmaps.size; i++) {
            this.pixmaps.get(i).dispose();
        }
    }

    // Change hook; does nothing here.
    void notifyChanged() {
    }

    int size() {
        return this.pixmaps.size;
    }

    /**
     * Writes the newest snapshot back into source at its point, uploads source to the texture,
     * then pops and disposes it. Returns false when empty.
     */
    boolean undo() {
        int count = this.pixmaps.size;
        if (count <= 0) {
            return false;
        }
        this.source.drawPixmap(this.pixmaps.get(count - 1), (int) this.points.get(this.pixmaps.size - 1).x, (int) this.points.get(this.pixmaps.size - 1).y);
        this.texture.draw(this.source, 0, 0);
        this.usedBytes -= this.pixmaps.get(this.pixmaps.size - 1).getWidth() * this.pixmaps.get(this.pixmaps.size - 1).getHeight();
        this.pixmaps.removeIndex(this.pixmaps.size - 1).dispose();
        this.points.removeIndex(this.points.size - 1);
        notifyChanged();
        return true;
    }
}
