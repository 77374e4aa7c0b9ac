package prg.innards.ui.visualizer.gl;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.GLController;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

/**
 * Text written over a GL controller's view. It joins the controller's scene list when built and
 * draws after the scene (post-render pass). What is written is drawn in the next frame only, so a
 * caller writes its texts again every tick.
 * <p>
 * Positions are window pixels as GL counts them: from the bottom-left corner of the view, at the
 * left end of the text's baseline.
 */
public class TextOverlayPool extends BasicUtilities.OnePassElement {

    protected static class Text {
        String text;
        Color color;
        Rectangle box;
        int descent;
    }

    protected GLController controller;
    protected Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    protected Color defaultColor = Color.WHITE;
    protected boolean avoidOverlap = false;
    protected final List<Text> texts = new ArrayList<Text>();
    protected final Graphics2D measuring = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public TextOverlayPool(GLController controller) {
        super("text overlay", Base.pass_postRender);
        this.controller = controller;
        controller.getSceneList().addChild(this);
    }

    public synchronized void setFontSize(float size) {
        font = font.deriveFont(size);
    }

    /**
     * Whether a text that would overlap one already written for the frame is moved up until it
     * does not.
     */
    public synchronized void setAttemptsToAvoidOverlap(boolean avoid) {
        avoidOverlap = avoid;
    }

    public synchronized void setDefaultColor(float r, float g, float b, float a) {
        defaultColor = new Color(r, g, b, a);
    }

    public void writeText(String text, float x, float y) {
        writeText(text, Math.round(x), Math.round(y), null);
    }

    /**
     * @param color the colour, or null for the default one
     */
    public synchronized void writeText(String text, int x, int y, Color color) {
        FontMetrics fm = measuring.getFontMetrics(font);
        Text t = new Text();
        t.text = text;
        t.color = color != null ? color : defaultColor;
        t.descent = fm.getDescent();
        t.box = new Rectangle(x, y - fm.getDescent(), Math.max(1, fm.stringWidth(text)), fm.getAscent() + fm.getDescent());
        if (avoidOverlap) {
            for (int tries = 0; tries <= texts.size() && overlapsAny(t.box); tries++) t.box.y += t.box.height;
        }
        texts.add(t);
    }

    /**
     * Writes at the window position where the world point shows through the controller's camera.
     */
    public void writeText(String text, Vec3 world, Color color) {
        Vec2 p = controller.getCamera().project(world);
        if (p != null) writeText(text, Math.round(p.x()), Math.round(p.y()), color);
    }

    protected boolean overlapsAny(Rectangle box) {
        for (Text other : texts) {
            if (other.box.intersects(box)) return true;
        }
        return false;
    }

    /**
     * Draws the texts written since the last frame as pixel images at their window positions,
     * then forgets them.
     */
    public synchronized void performPass() {
        GL gl = GL.getCurrentGL();
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
        for (Text t : texts) {
            gl.glWindowPos2i(t.box.x, t.box.y);
            gl.glDrawPixels(t.box.width, t.box.height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, render(t));
        }
        gl.glEnable(GL.GL_DEPTH_TEST);
        texts.clear();
    }

    /**
     * The text as RGBA bytes, bottom row first, as glDrawPixels takes them.
     */
    protected ByteBuffer render(Text t) {
        BufferedImage image = new BufferedImage(t.box.width, t.box.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(t.color);
        g.drawString(t.text, 0, t.box.height - t.descent);
        g.dispose();
        ByteBuffer pixels = ByteBuffer.allocateDirect(t.box.width * t.box.height * 4);
        for (int row = t.box.height - 1; row >= 0; row--) {
            for (int col = 0; col < t.box.width; col++) {
                int argb = image.getRGB(col, row);
                pixels.put((byte)(argb >> 16)).put((byte)(argb >> 8)).put((byte)argb).put((byte)(argb >>> 24));
            }
        }
        pixels.flip();
        return pixels;
    }
}
