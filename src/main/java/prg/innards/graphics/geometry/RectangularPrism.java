package prg.innards.graphics.geometry;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.math.linalg.Vec3;

/**
 * A Rectangular Prism.
 *
 * @see BasicGeometry.TriangleMesh
 */
public class RectangularPrism extends BasicGeometry.TriangleMesh {
    /**
     * Construct a rectangular prism with specified extents, as a child of
     * a specified parent.
     *
     * @param inside The parent object.
     * @param name The name to use when dumping.
     * @param coordinateFrame An iCoordinateFrameProvider object that will
     *      be consulted to get the coordinate frame for this object when
     *      required.
     * @param extent1 One corner.
     * @param extent2 The opposite corner.
     */
    public RectangularPrism(BasicGeometry inside,String name,
                            Base.iCoordinateFrameProvider coordinateFrame,
                            Vec3 extent1,Vec3 extent2) {
        // The parent link is added before the geometry is built.
        super(name,coordinateFrame);
        inside.addChild(this);
        CreatePrism(extent1,extent2);
    }

    /**
     * Construct a prism of the given size centred on the origin, as a
     * child of a specified parent.
     *
     * @param inside The parent object.
     * @param name The name to use when dumping.
     * @param coordinateFrame An iCoordinateFrameProvider object that will
     *      be consulted to get the coordinate frame for this object when
     *      required.
     * @param dim1 The size in one dimension.
     * @param dim2 The size in another dimension.
     * @param dim3 The size in another dimension.
     */
    public RectangularPrism(BasicGeometry inside,
                        String name,
                        Base.iCoordinateFrameProvider coordinateFrame,
                         float dim1,
                         float dim2,
                         float dim3) {
        super(name,coordinateFrame);
        inside.addChild(this);
        // This centres the prism on the origin. For example, sizes 2, 4, 6 give corners (-1,-2,-3)
        // and (1,2,3).
        CreatePrism(new Vec3(-dim1/2.0f,-dim2/2.0f,-dim3/2.0f),
                  new Vec3(dim1/2.0f,dim2/2.0f,dim3/2.0f));
    }

    private void CreatePrism(Vec3 extent1,Vec3 extent2) {
        // 12 triangles are 6 faces × 2, and there are 8 corners.
        rebuildTriangle(12);
        rebuildVertex(8);
        // Vertices must be filled here, before the normal loop below reads them.
        setExtent(extent1,extent2);

        // Now construct the faces
        IntBuffer t = triangle();
        // Indices 0–3 are the corners at extent2.z and 4–7 those at extent1.z, in the order
        // setExtent writes them. Changing that order changes these faces.
        t.put(new int[]{0,1,3}).
                put(new int[]{1,2,3}).
                put(new int[]{7,3,6}).
                put(new int[]{3,2,6}).
                put(new int[]{4,0,7}).
                put(new int[]{0,3,7}).
                put(new int[]{5,1,4}).
                put(new int[]{1,0,4}).
                put(new int[]{6,2,5}).
                put(new int[]{2,1,5}).
                put(new int[]{4,7,5}).
                put(new int[]{5,7,6})
                ;

        // Buffer 2 holds three floats per vertex (normals) and buffer 3 holds four floats per
        // vertex (RGBA).
        FloatBuffer normals = aux(2,3);
        FloatBuffer colors = aux(3,4);
        
        for(int i = 0; i < normals.capacity() / 3; i++) {
            // Each normal is the corner's direction from the origin. It points away from the
            // prism's centre only when the prism is centred on the origin. setExtent does not
            // recompute these normals.
            normals.put(normalFromVertexIndex(i));
        }

        // invent some colors!
        for(int i = 0; i < colors.capacity() / 4; i++) {
            // Colours are random per vertex and per construction, with alpha fixed at 1.
            colors.put((float)Math.random()).put((float)Math.random()).put((float)Math.random()).put(1.0f);
        }
    }

    private float[] normalFromVertexIndex(int i) {
        // Reads the vertex at index i, so it must run after the vertex buffer is filled.
        Vec3 v = new Vec3(vertex().get(i*3),vertex().get(i*3 + 1),vertex().get(i*3 + 2));
        v = v.normalize();
        return v.getValue();
    }

    /**
     * Set the extent of the prism, centred on the origin. Can be called
     * to "scale".
     *
     * @param dim1 One dimension (width).
     * @param dim2 Another dimension (height).
     * @param dim3 Another dimension (depth).
     */
    public void setExtent(float dim1,float dim2,float dim3) {
        // Centred on the origin, as in the size constructor.
        setExtent(new Vec3(-dim1/2.0f,-dim2/2.0f,-dim3/2.0f),
                  new Vec3(dim1/2.0f,dim2/2.0f,dim3/2.0f));
    }

    /**
     * Set the extent of the prism. Can be called to "scale".
     *
     * @param extent1 One corner.
     * @param extent2 Opposite corner.
     */
    public void setExtent(Vec3 extent1,Vec3 extent2) {
        // Rewinding makes the 8 corners overwrite the existing ones instead of continuing past
        // them.
        vertex().position(0);
        vertex().put(new float[]{extent1.x(),extent1.y(),extent2.z()}).
                put(new float[]{extent1.x(),extent2.y(),extent2.z()}).
                put(new float[]{extent2.x(),extent2.y(),extent2.z()}).
                put(new float[]{extent2.x(),extent1.y(),extent2.z()}).
                put(new float[]{extent1.x(),extent1.y(),extent1.z()}).
                put(new float[]{extent1.x(),extent2.y(),extent1.z()}).
                put(new float[]{extent2.x(),extent2.y(),extent1.z()}).
                put(new float[]{extent2.x(),extent1.y(),extent1.z()});
    }
}
