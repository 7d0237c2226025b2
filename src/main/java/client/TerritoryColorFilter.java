/*
 * Repaints each territory's pixels in its owner's color, choosing the territory by the pixel's
 * blue value.
 */
package client;

import java.awt.image.RGBImageFilter;

final class TerritoryColorFilter extends RGBImageFilter
{
    private TerritoryGamePanel board;

    public TerritoryColorFilter(TerritoryGamePanel board)
    {
        this.board = board;
        // This is valid because filterRGB ignores x and y, which lets the filter recolor an
        // indexed image's palette entries rather than each pixel.
        this.canFilterIndexColorModel = true;
    }

    // The blue channel encodes the territory index plus one.
    @Override
    public final int filterRGB(int x, int y, int rgb) {
        // Blue 0 yields -1 and leaves the pixel unchanged; blue 5 selects territory 4.
        int idx = (rgb & 0xFF) - 1;
        if ((idx < 0) || (idx >= board.territories.length)) {
            return rgb;
        }
        // Unowned or inactive territories keep the image's own color.
        if ((board.territories[idx].owner == -1) || (!board.territories[idx].active)) {
            return rgb;
        }
        return TerritoryGamePanel.playerColors[board.territories[idx].owner].getRGB();
    }
}
