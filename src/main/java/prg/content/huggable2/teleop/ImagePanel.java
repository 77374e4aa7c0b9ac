/*
 * Shows a fixed image and records where the left mouse button is released. The constructor sizes
 * the panel to the image's own pixel size, paintComponent draws the image at its stored offset and
 * size, and mouseReleased stores panel-relative coordinates in lastLeftClickLoc.
 */
package prg.content.huggable2.teleop;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import prg.innards.math.linalg.Vec2;

/**
 * A panel that draws a background image at (upperLeftX, upperLeftY), scaled to width by height, and
 * remembers where the left mouse button was last released.
 */
public class ImagePanel extends JPanel implements MouseListener
{
	private static final long serialVersionUID = 1L;

	protected Image background;
	protected int upperLeftX = 0, upperLeftY = 0;
	protected int width, height;
	protected Vec2 lastLeftClickLoc, lastLeftClickNorm;

	public ImagePanel(Image background)
	{
		this.background = background;
		// With a null observer, an image whose size is not yet known reports -1 here.
		width = background.getWidth(null);
		height = background.getHeight(null);
		setPreferredSize(new Dimension(width, height));
	}

	protected void paintComponent(Graphics g)
	{
		// Lets the panel fill its background first, so pixels outside the image do not keep stale
		// content.
		super.paintComponent(g);
		g.drawImage(background, upperLeftX, upperLeftY, width, height, null);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
			lastLeftClickLoc = new Vec2(e.getX(), e.getY());
	}

	/**
	 * Left empty; they exist only to complete the MouseListener interface.
	 */
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
