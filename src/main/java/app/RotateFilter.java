/*
 * Rotates an image as it streams through the AWT producer-consumer pipeline. setDimensions sizes
 * the rotated output and allocates a buffer the size of the source, so it must come before
 * setPixels. The setPixels overloads copy incoming pixels into that buffer as default-RGB ints.
 * imageComplete then builds each output row by mapping it back into the buffer and sends it on in
 * the default RGB model.
 */
package app;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

public final class RotateFilter extends ImageFilter
{
	private static ColorModel defaultRgb;
	private double sinAngle;
	private double cosAngle;
	private double[] rotatedPoint;
	/**
	 * Whole source image as ARGB ints, row-major with stride srcWidth.
	 */
	private int[] pixels;
	private int offsetX;
	private int offsetY;
	private int srcWidth;
	private int srcHeight;
	private int destWidth;
	private int destHeight;

	static
	{
		defaultRgb = ColorModel.getRGBdefault();
	}

	public RotateFilter(double angle)
	{
		this.rotatedPoint = new double[2];
		this.sinAngle = Math.sin(angle);
		this.cosAngle = Math.cos(angle);
	}

	private void rotatePoint(double x, double y, double[] out)
	{
		out[0] = this.cosAngle * x - this.sinAngle * y;
		out[1] = this.cosAngle * y + this.sinAngle * x;
	}

	/**
	 * Replaces the rectangle with the integer box around its four rotated corners. The +1 means
	 * even an angle of 0 turns a 54x72 source into a 55x73 output.
	 */
	private void computeBounds(Rectangle rectangle)
	{
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;

		for (int row = 0; row <= 1; row++)
		{
			for (int col = 0; col <= 1; col++)
			{
				double x = rectangle.x + (col * rectangle.width);
				double y = rectangle.y + (row * rectangle.height);

				// Corner rotated in the opposite direction to rotatePoint
				this.rotatedPoint[0] = this.cosAngle * x + this.sinAngle * y;
				this.rotatedPoint[1] = this.cosAngle * y - this.sinAngle * x;

				minX = Math.min(minX, this.rotatedPoint[0]);
				minY = Math.min(minY, this.rotatedPoint[1]);
				maxX = Math.max(maxX, this.rotatedPoint[0]);
				maxY = Math.max(maxY, this.rotatedPoint[1]);
			}
		}

		rectangle.x = (int)Math.floor(minX);
		rectangle.y = (int)Math.floor(minY);
		rectangle.width = (int)Math.ceil(maxX) - rectangle.x + 1;
		rectangle.height = (int)Math.ceil(maxY) - rectangle.y + 1;
	}

	public final void setDimensions(int width, int height)
	{
		Rectangle rectangle = new Rectangle(0, 0, width, height);
		this.computeBounds(rectangle);
		// Negating the box origin gives the shift that moves the lowest rotated corner to output
		// pixel 0.
		this.offsetX = -rectangle.x;
		this.offsetY = -rectangle.y;
		this.srcWidth = width;
		this.srcHeight = height;
		this.destWidth = rectangle.width;
		this.destHeight = rectangle.height;
		this.pixels = new int[this.srcWidth * this.srcHeight];
		this.consumer.setDimensions(this.destWidth, this.destHeight);
	}

	/**
	 * The source model is ignored because the buffered pixels are already converted to default
	 * RGB.
	 */
	public final void setColorModel(ColorModel model)
	{
		this.consumer.setColorModel(defaultRgb);
	}

	public final void setHints(int hints)
	{
		// 0x0E promises top-down-left-right, complete-scanline, single-pass delivery, which
		// imageComplete keeps by sending whole rows in order once. Only the single-frame bit
		// (0x10) passes through.
		this.consumer.setHints(0x0E | hints & 0x10);
	}

	public final void setPixels(int x, int y, int w, int h, ColorModel model, byte[] bytes, int off, int scan)
	{
		int srcIndex = off;
		int destIndex = y * this.srcWidth + x;

		for (int row = 0; row < h; row++)
		{
			// Masking with 0xFF turns each signed byte into a colour-model index from 0 to 255.
			for (int col = 0; col < w; col++)
				this.pixels[destIndex++] = model.getRGB(bytes[srcIndex++] & 0xFF);

			// Skips the source row padding (scan - w) and moves the buffer back to column x on the
			// next row.
			srcIndex += scan - w;
			destIndex += this.srcWidth - w;
		}
	}

	public final void setPixels(int x, int y, int w, int h, ColorModel model, int[] ints, int off, int scan)
	{
		int srcIndex = off;
		int destIndex = y * this.srcWidth + x;

		// Identity test: pixels already in the default model are copied a row at a time without
		// conversion.
		if (model == defaultRgb)
		{
			for (int row = 0; row < h; row++)
			{
				System.arraycopy(ints, srcIndex, this.pixels, destIndex, w);
				srcIndex += scan;
				destIndex += this.srcWidth;
			}
		}
		else
		{
			for (int row = 0; row < h; row++)
			{
				for (int col = 0; col < w; col++)
					this.pixels[destIndex++] = model.getRGB(ints[srcIndex++]);

				srcIndex += scan - w;
				destIndex += this.srcWidth - w;
			}
		}
	}

	public final void imageComplete(int status)
	{
		// Status 1 and 4 are IMAGEERROR and IMAGEABORTED; they pass straight through and no
		// rotated pixels are sent.
		if (status == 1 || status == 4)
		{
			this.consumer.imageComplete(status);
		}
		else
		{
			int[] line = new int[this.destWidth];

			for (int row = 0; row < this.destHeight; row++)
			{
				// Map both ends of the destination row back into the source image
				this.rotatePoint(0 - this.offsetX, row - this.offsetY, this.rotatedPoint);
				double srcX = this.rotatedPoint[0];
				double srcY = this.rotatedPoint[1];
				this.rotatePoint(this.destWidth - this.offsetX, row - this.offsetY, this.rotatedPoint);
				double endX = this.rotatedPoint[0];
				double endY = this.rotatedPoint[1];
				// Steps are linear between the two ends. Sampling rounds to the nearest source
				// pixel, and points outside the source become 0, which is fully transparent in
				// ARGB.
				double stepX = (endX - srcX) / this.destWidth;
				double stepY = (endY - srcY) / this.destWidth;

				for (int col = 0; col < this.destWidth; col++)
				{
					int sx = (int)Math.round(srcX);
					int sy = (int)Math.round(srcY);
					if (sx >= 0 && sy >= 0 && sx < this.srcWidth && sy < this.srcHeight)
						line[col] = this.pixels[sy * this.srcWidth + sx];
					else
						line[col] = 0;

					srcX += stepX;
					srcY += stepY;
				}

				this.consumer.setPixels(0, row, this.destWidth, 1, defaultRgb, line, 0, this.destWidth);
			}

			this.consumer.imageComplete(status);
		}
	}
}
