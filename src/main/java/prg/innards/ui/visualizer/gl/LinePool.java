package prg.innards.ui.visualizer.gl;

import java.util.ArrayList;
import java.util.List;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.gl.GL;
import prg.innards.math.linalg.Vec3;

/**
 * A pool of coloured line segments in the world of a camera, drawn in the render pass. A leased
 * line is drawn every frame until it is returned; a line for the tick is drawn in the next frame
 * only and then goes back to the pool by itself.
 */
public class LinePool extends BasicUtilities.OnePassElement {

    /**
     * A segment from one point to another, in one colour.
     */
    public static class Line {
        protected final Vec3 from = new Vec3();
        protected final Vec3 to = new Vec3();
        protected float r, g, b, a = 1;

        public void setPosition(Vec3 from, Vec3 to) {
            this.from.setValue(from);
            this.to.setValue(to);
        }

        public void setColor(float r, float g, float b, float a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }
    }

    protected BasicCamera camera;
    protected float width = 1;
    protected final List<Line> free = new ArrayList<Line>();
    protected final List<Line> leased = new ArrayList<Line>();
    protected final List<Line> forTick = new ArrayList<Line>();

    /**
     * @param camera the camera whose world the lines are in
     */
    public LinePool(BasicCamera camera) {
        super("line pool", Base.pass_render);
        this.camera = camera;
    }

    /**
     * @param width in pixels
     */
    public void setWidth(float width) {
        this.width = width;
    }

    protected Line take() {
        return free.isEmpty() ? new Line() : free.remove(free.size() - 1);
    }

    /**
     * A line drawn every frame until it is handed back with returnLeased.
     */
    public synchronized Line leaseLine() {
        Line l = take();
        leased.add(l);
        return l;
    }

    public synchronized void returnLeased(Line l) {
        if (leased.remove(l)) free.add(l);
    }

    /**
     * A line drawn in the next frame only.
     */
    public synchronized Line getLineForTick() {
        Line l = take();
        forTick.add(l);
        return l;
    }

    /**
     * Draws the leased lines and the lines for this tick, in the camera's world, then puts the
     * lines for this tick back in the pool.
     */
    public synchronized void performPass() {
        GL gl = GL.getCurrentGL();
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadMatrixd(camera.getModelViewMatrix(), 0);
        gl.glLineWidth(width);
        gl.glBegin(GL.GL_LINES);
        draw(gl, leased);
        draw(gl, forTick);
        gl.glEnd();
        gl.glPopMatrix();
        free.addAll(forTick);
        forTick.clear();
    }

    protected void draw(GL gl, List<Line> lines) {
        for (Line l : lines) {
            gl.glColor4f(l.r, l.g, l.b, l.a);
            gl.glVertex3f(l.from.x(), l.from.y(), l.from.z());
            gl.glVertex3f(l.to.x(), l.to.y(), l.to.z());
        }
    }
}
