/*
 * Builds a translucent red stick figure for a transform hierarchy as one geometry, with a cube at
 * every transform reached and a tapered bar from each transform toward each child transform. The
 * two convenience overloads reduce their input to a set of node names, or null for no filtering,
 * and hand it to the set-based builder, which walks the hierarchy with a traversal action.
 * Standalone loads the model named by the model property and draws its skeleton under an ambient
 * shader.
 */
package prg.research.rendering;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.geometry.RectangularPrism;
import prg.innards.graphics.gl.GLController;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.util.DOFManager;

/**
 * This sets up a really simple renderable skeleton for the model
 */
public class SkeletonRenderer {
    /**
     * Edge length of the cube drawn at each joint; it is read while geometry is built, so it must
     * be set before a createGeometry call to take effect.
     */
    public static float jointSize = 1;

    /**
     * Creates a new skeleton renderer for the specified model pointed to by rootTransform
     */
    public static BasicGeometry createGeometry(Base.iTransform rootTransform) {
        // A null name set means every child transform gets a bar.
        return createGeometry(rootTransform, (Set)null);
    }

    /**
     * Creates a new skeleton renderer for the specified model, based on the specified dofs
     */
    public static BasicGeometry createGeometry(Base.iTransform rootTransform, DOFManager dofManager) {
        Set animatedJoints = new HashSet();

        // Gathers the transform names of each logical DOF's primary and other DOFs; the set drops
        // names shared between DOFs.
        for (Iterator ii = dofManager.getLogicalDOFs().values().iterator(); ii.hasNext();) {
            LogicalDOF ld = (LogicalDOF) ii.next();
            animatedJoints.add(ld.getPrimaryDOF().getTransform().getName());
            for (int i = 0; i < ld.getNumberOfOtherDofs(); i++) {
                animatedJoints.add(ld.getOtherDOF(i).getTransform().getName());
            }
        }

        return createGeometry(rootTransform, animatedJoints);
    }

    /**
     * Creates a new skeleton renderer for the specified model, based on the specified animated node set
     */
    public static BasicGeometry createGeometry(Base.iTransform rootTransform, final Set animatedNodeNames) {
        final BasicGeometry skeletonGeom = new BasicGeometry(rootTransform.getName() + "'s Skeleton Geom");

        new BaseTraversalAction() {
            protected boolean actionImplementation(iNamedObject node) {
                if (node instanceof Base.iTransform) {
                    Base.iTransform it = (Base.iTransform)node;

                    // The cube is attached to the transform itself, so it follows that joint.
                    RectangularPrism rpj = new RectangularPrism(skeletonGeom, it.getName(), it, jointSize, jointSize, jointSize);
                    BasicShaderLibrary.allVertexColor(rpj, 1f, 0f, 0f, 0.3f);

                    for (Iterator ii = it.getChildrenIterator(); ii.hasNext();) {
                        Object o = ii.next();

                        if (o instanceof Base.iTransform) {

                            // The filter applies only to bars toward children; the joint cube
                            // above is drawn for every transform visited.
                            if (animatedNodeNames!=null && !animatedNodeNames.contains(((iNamedObject)o).getName())) {
                                Log.println("Skipping " + ((iNamedObject)o).getName());
                                continue;
                            }

                            Base.iTransform itc = (Base.iTransform)o;

                            // The child's current translation serves as the vector from this joint
                            // to the child, and its magnitude is the bar length.
                            Vec3 cvec = itc.getCurrentTranslation(new Vec3());
                            float length = cvec.mag();
                            // The bar starts as a box along +z with a square cross-section of side
                            // length/10: for length 20, x and y span -1 to 1 and z spans 0 to 20.
                            Vec3 corner1 = new Vec3(length / 20, length / 20, 0);
                            Vec3 corner2 = new Vec3(-length / 20, -length / 20, length);
                            Vec3 endPoint = new Vec3(0, 0, length);

                            // Attached to the parent transform, so its vertices live in the same
                            // frame as the child's translation.
                            RectangularPrism rp = new RectangularPrism(skeletonGeom, it.getName(), it, corner1, corner2);

                            // Rotates +z onto the child direction; the small angle threshold skips
                            // the rotation when the bar already points that way.
                            if (endPoint.angleBetween(cvec) > 0.00000001f) { //If not already along the positive z axis
                                Quaternion q = new Quaternion(endPoint, cvec);
                                // The vertex buffer holds packed x, y, z triples, so limit over 3
                                // is the vertex count.
                                for (int i = 0; i < rp.vertex().limit() / 3; i++) {
                                    int base = i * 3;
                                    Vec3 v = new Vec3(rp.vertex().get(base), rp.vertex().get(base + 1), rp.vertex().get(base + 2));
                                    q.rotateVec(v);
                                    rp.vertex().put(base, v.x());
                                    rp.vertex().put(base + 1, v.y());
                                    rp.vertex().put(base + 2, v.z());
                                }
                            }

                            // snap the far end of the bone onto the child's position
                            for (int i = 0; i < rp.vertex().limit() / 3; i++) {
                                int base = i * 3;
                                Vec3 v = new Vec3(rp.vertex().get(base), rp.vertex().get(base + 1), rp.vertex().get(base + 2));
                                // Near-end vertices lie about 0.07 of the length from the joint
                                // and far-end ones about the full length, so the half-length test
                                // splits them: for length 20, magnitudes near 1.4 stay and those
                                // near 20 are moved onto the child, tapering the bar to a point.
                                if (v.mag() > length / 2) {
                                    v.setValue(cvec);
                                    rp.vertex().put(base, v.x());
                                    rp.vertex().put(base + 1, v.y());
                                    rp.vertex().put(base + 2, v.z());
                                }
                            }

                            BasicShaderLibrary.allVertexColor(rp, 1, 0, 0, 0.3f);
                        }
                    }

                }

                return true;
            }
        }.applyAction(rootTransform);

        return skeletonGeom;
    }

    /**
     * Example of how to use this as a stand-alone application
     */
    public static class Standalone extends GLController {
        protected void setup() {
            super.setup();
            BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
            BasicProgram.SimpleVertexProgram shader = shaderLibrary.ambientWithFixedLight("unnamed vertex program");

            String geomString = InnardsDefaults.getProperty("model", null);
            // Without a model property the application exits with status 1.
            if (geomString == null) {
                Log.println("Error specify a model (-model blah.x)");
                System.exit(1);
            }

            BasicGeometry geometry = new BasicGeometry("model geometry");
            BasicHierarchy hierarchy = new BasicHierarchy("model hierarchy");
            DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry, getSceneList()));
            xReader.loadFile(geomString);

            getSceneList().addChild(shader);
            getSceneList().addChild(hierarchy);
            // The skeleton is built from the loaded hierarchy's root with no name filter and
            // placed under the shader so it is drawn with it.
            shader.addChild(createGeometry(hierarchy.getRoot()));

            MouseCamera camera = new MouseCamera(this, "Standalong Skeleton Renderer Test Position Monitor");
        }

    }
}
