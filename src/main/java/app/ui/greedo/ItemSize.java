package app.ui.greedo;

/**
 * Pixel size of one item, as produced by RowCalculator.
 */
public class ItemSize {
    /** Width of the item */
    public int width;

    /** Height of the item */
    public int height;

    public ItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
