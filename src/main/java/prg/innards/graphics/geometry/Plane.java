package prg.innards.graphics.geometry;

import java.nio.FloatBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;

/**
 * A flat rectangle in the z=0 plane of its frame, facing +z, made of two triangles over four
 * vertices in strip order: top left, bottom left, top right, bottom right. It carries normals and
 * texture coordinates for a texture child; the texture methods set the coordinates for a texture
 * of w by h texels (rectangle textures are addressed in texels), the first row of the image at
 * the top.
 *
 * @see BasicGeometry.TriangleMesh
 */
public class Plane extends BasicGeometry.TriangleMesh {

    /**
     * A plane of the given width and height centred on the origin of its frame. Unlike the other
     * shapes it is not added to inside; the caller adds it.
     *
     * @param inside the geometry the plane is meant for.
     */
    public Plane(BasicGeometry inside, String name, Base.iCoordinateFrameProvider coordinateFrame, float width, float height) {
        super(name, coordinateFrame);
        rebuildVertex(4);
        rebuildTriangle(2);
        vertex().put(new float[]{-width / 2, height / 2, 0})
                .put(new float[]{-width / 2, -height / 2, 0})
                .put(new float[]{width / 2, height / 2, 0})
                .put(new float[]{width / 2, -height / 2, 0});
        triangle().put(new int[]{0, 1, 2}).put(new int[]{2, 1, 3});
        FloatBuffer normals = aux(2, 3);
        for (int i = 0; i < 4; i++) normals.put(new float[]{0, 0, 1});
        texture(1, 1);
    }

    /**
     * Texture coordinates for an upright image.
     */
    public Plane texture(int w, int h) {
        return setTextureCoordinates(0, w, 0, h);
    }

    /**
     * Texture coordinates for an image mirrored left to right.
     */
    public Plane textureMirrored(int w, int h) {
        return setTextureCoordinates(w, 0, 0, h);
    }

    /**
     * Texture coordinates for an image turned upside down.
     */
    public Plane textureUpsideDown(int w, int h) {
        return setTextureCoordinates(0, w, h, 0);
    }

    public Plane textureMirroredUpsidedown(int w, int h) {
        return setTextureCoordinates(w, 0, h, 0);
    }

    /**
     * @param sLeft s at the left edge, sRight at the right, tTop t at the top edge, tBottom at
     *              the bottom
     */
    protected Plane setTextureCoordinates(float sLeft, float sRight, float tTop, float tBottom) {
        aux(8, 2).put(new float[]{sLeft, tTop, sLeft, tBottom, sRight, tTop, sRight, tBottom});
        return this;
    }
}
