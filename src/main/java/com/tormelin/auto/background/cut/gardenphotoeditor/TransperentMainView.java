/*
 * Image actor that draws a foreground image filling a size-by-size square, then the background
 * texture scaled to its own aspect ratio and centred inside that square with a margin, then an
 * optional overlay texture over the same rectangle and an optional overlay image on top. The
 * constructor computes that inner rectangle once from the background texture's size.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TransperentMainView extends Image {
    Texture backgroundTexture;
    Texture foregroundTexture;
    Image foregroundImage;
    Image overlayImage;
    Texture overlayTexture;
    boolean overlayEnabled;
    String label;
    float cellHeight;
    float cellWidth;
    int cellSize;
    boolean visible;
    float scaledWidth;
    float scaledHeight;
    float offsetX;
    float offsetY;

    public TransperentMainView(Texture backgroundTexture, Texture foregroundTexture, Texture overlayImageTexture, Texture overlayTexture, int size, String label) {
        super(backgroundTexture);
        // Integer division: a size of 400 gives a cell of 50, the total margin taken from the
        // longer side of the inner rectangle.
        this.cellSize = size / 8;
        this.backgroundTexture = backgroundTexture;
        this.foregroundTexture = foregroundTexture;
        this.foregroundImage = new Image(foregroundTexture);
        this.overlayTexture = overlayTexture;
        this.label = label;
        if (overlayImageTexture != null) {
            Image image = new Image(overlayImageTexture);
            this.overlayImage = image;
            image.setWidth(size);
            this.overlayImage.setHeight(size);
            this.overlayImage.setOrigin(this.foregroundImage.getWidth() / 2.0f, this.foregroundImage.getHeight() / 2.0f);
        }
        this.visible = true;
        this.overlayEnabled = false;
        // Image(Texture) sizes the actor to the texture, so these are the background texture's
        // dimensions. For size 400 and a 200 by 100 texture: aspect 2, scaled 400 by 200, cell 50
        // by 25, drawn rectangle 350 by 175 at offsets 25 and 112.5, centred in the square.
        if (super.getWidth() > super.getHeight()) {
            float aspect = super.getWidth() / super.getHeight();
            float side = size;
            this.scaledWidth = side;
            float scaledSide = side / aspect;
            this.scaledHeight = scaledSide;
            int cell = this.cellSize;
            this.cellWidth = cell;
            float cellSide = cell / aspect;
            this.cellHeight = cellSide;
            // cell / 2 is integer division, so an odd cell such as 25 gives 12.
            this.offsetX = cell / 2;
            this.offsetY = (side - (scaledSide - cellSide)) / 2.0f;
        } else {
            float aspect = super.getHeight() / super.getWidth();
            float side = size;
            this.scaledWidth = side / aspect;
            this.scaledHeight = side;
            int cell = this.cellSize;
            this.cellWidth = cell / aspect;
            this.cellHeight = cell;
            this.offsetX = (side - (this.scaledWidth - this.cellWidth)) / 2.0f;
            this.offsetY = cell / 2;
        }
        this.foregroundImage.setWidth(size);
        this.foregroundImage.setHeight(size);
        this.foregroundImage.setOrigin(this.foregroundImage.getWidth() / 2.0f, this.foregroundImage.getHeight() / 2.0f);
        Image image2 = this.overlayImage;
        if (image2 != null) {
            image2.setWidth(size);
            this.overlayImage.setHeight(size);
            this.overlayImage.setOrigin(this.foregroundImage.getWidth() / 2.0f, this.foregroundImage.getHeight() / 2.0f);
        }
    }

    @Override
    public void addAction(Action action) {
        super.addAction(action);
        this.foregroundImage.addAction(action);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Checks its own visible field, set true in the constructor, not the actor's visibility.
        // Super.draw is never called; each layer below is drawn over the one before.
        if (this.visible) {
            this.foregroundImage.setPosition(super.getX(), super.getY());
            this.foregroundImage.draw(batch, parentAlpha);
            Texture texture = this.backgroundTexture;
            if (texture != null) {
                batch.draw(texture, super.getX() + this.offsetX, super.getY() + this.offsetY, this.scaledWidth - this.cellWidth, this.scaledHeight - this.cellHeight);
            }
            if (this.overlayEnabled) {
                // Unlike backgroundTexture, overlayTexture is not checked for null before drawing.
                batch.draw(this.overlayTexture, super.getX() + this.offsetX, super.getY() + this.offsetY, this.scaledWidth - this.cellWidth, this.scaledHeight - this.cellHeight);
            }
            Image image = this.overlayImage;
            if (image != null) {
                image.setPosition(super.getX(), super.getY());
                this.overlayImage.draw(batch, parentAlpha);
            }
        }
    }

    public String getLabel() {
        return this.label;
    }

    public void setOverlayEnabled(boolean enabled) {
        this.overlayEnabled = enabled;
    }
}
