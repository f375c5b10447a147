/*
 * Four shared crop edges, each holding one mutable coordinate; the crop window's width and height
 * are read as differences between them.
 */
package mobi.quarador.music.standard.cropper.cropoverlay.edge;

/**
 * The four edges of the crop window, in view coordinates; CropOverlayView places them.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    public float coordinate;

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
