package prg.research.rendering;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.graphics.TextureUtils;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.util.log.Log;
import prg.research.animtools.AnimRecorder;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;

/**
 This class listens for motor "last actual position" events and
 updates a connected DOFManager.

 */

public class MotorPositionMonitor implements iUpdateable, IRCPConstants.MOTION {

    protected DOFManager dofManager;
    // collection referencing motor name to MRD objects.
    protected ArrayList mrsByIndex;
    /**
     * The module ID comes from the IRCP.RenderMotorsToID property, default 5, truncated to a byte.
     */
    protected byte motor_module = (byte)InnardsDefaults.getIntProperty("IRCP.RenderMotorsToID", 5);
    protected RemoteMotorParamsInterface.MotorParamsTypeKey keyToShow;

    /**
     create a new monitor using the dofmanager as a lookup for DOFS
     */
    public MotorPositionMonitor(DOFManager dofManager) {
        this(dofManager, RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.ACTUAL_POSITIONS);
    }

    /**
     * The parameter request starts here in the constructor, before the first update.
     */
    public MotorPositionMonitor(DOFManager dofManager, RemoteMotorParamsInterface.MotorParamsTypeKey keyToShow) {
        this.dofManager = dofManager;
        this.keyToShow = keyToShow;
        // registers for prams we care about.
        RemoteMotorParamsInterface.getRemoteMotorParamsInterface(motor_module).startRequestingParameter(keyToShow);
    }

    /**
     this method asks for a list of what each motor is called by index, then populates mrsByIndex accordingly
     */
    protected void getMRSByIndex() {
        RemoteMotorParamsInterface rmpi = RemoteMotorParamsInterface.getRemoteMotorParamsInterface(motor_module);
        String[] indicesToNames = rmpi.getIndicesToNames();   //blocks...
        if (indicesToNames!=null) {
            for (int i = 0; i < indicesToNames.length; i++) {
                int index = i;
                String name = indicesToNames[i];
                if (name!=null) {
                    // create structure if null.
                    if (mrsByIndex==null)
                        mrsByIndex = new ArrayList();
                    // ArrayList.set throws when the index is at or past size, so the list is
                    // padded first.
                    ensureCapacity(mrsByIndex, index);

                    MotorRenderingDOF mrd = dofManager.getRenderingDOF(name);
                    if (mrd == null)
                        Log.println("Error, no MotorRendereringDOF for " + name + " (which came from motor app)");
                    else {
                        mrsByIndex.set(index, mrd);
                    }
                }
            }
        }
    }

    // pads the list with nulls so that maxIndex is a valid index.
    protected void ensureCapacity(List list, int maxIndex) {
        // When i equals size, add(i, null) appends, which grows the list one slot at a time up to
        // maxIndex.
        for (int i = list.size(); i <= maxIndex; i++) {
            list.add(i, null);
        }
    }


    /**
     * The first successful call only builds the index table. Positions are applied from the next
     * call onward.
     */
    public void update() {
        // if we don't have an mrs by index set, go get one.
        if (mrsByIndex==null)
            getMRSByIndex();
        else {
            // get last motor params from motor app (might block, with corresponding dt cost - slows entire graphics system until motors that are asked for paramteres come online)
            RemoteMotorParamsInterface.MotorParams mp = RemoteMotorParamsInterface.getRemoteMotorParamsInterface(motor_module).getLastParams(keyToShow);
            if (mp != null) { // "no params here yet"
                int[] indices = mp.getIndices();
                float[] vals = mp.getFloatVals();
                for (int i = 0; i < indices.length; i++) {
                    // skip motors that have no rendering DOF
                    if (indices[i] < 0 || indices[i] >= mrsByIndex.size()) continue;
                    MotorRenderingDOF mrd = (MotorRenderingDOF)mrsByIndex.get(indices[i]);
                    if (mrd != null)
                        mrd.setPosition(vals[i]);
                }
            }
        }
    }



    public static class Standalone extends GLController implements IRCPConstants {
        /**
         ircp module to listen on.  Note that we set the PORT OFFSET by convential technique, IRCPUtils.getRobotPortFromRobotID, using the "-IRCP.RobotID XX" flag
         passed via command line
         */
        protected byte moduleID = 92;// could register in IRCPContants, but no real reason to, only active one is motor module on other side.

        protected boolean showDesiredPositionsAlso;

        protected Base.iTransform desiredRoot, actualRoot;
        protected BasicProgram.SimpleVertexProgram shader;

        protected DOFManager mainDofManager, desiredDOFManager;

        protected void setup() {
            super.setup();

			super.setWindowTitle("Motor Pos Monitor");

            // Only the value 1 enables desired-position mode; any other integer leaves it off.
            showDesiredPositionsAlso = InnardsDefaults.getIntProperty("MotorPositionsMonitor.showDesiredPositions", 0) == 1; // could probably do with a boolean property function

            BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
            shader = shaderLibrary.ambientWithFixedLight("unnamed vertex program");

            String geomString = InnardsDefaults.getProperty("model", null);
            if (geomString==null) {
                Log.println("Error specify a model (-model blah.x)");
                // Setup cannot continue without a model, so the process exits.
                System.exit(1);
            }
            BasicGeometry geometry = new BasicGeometry("model geometry");
            BasicHierarchy hierarchy = new BasicHierarchy("model hierarchy");
            DirectXReader xReader = new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry, getSceneList()));
            xReader.loadFile(geomString);

            // dangerous if there are naming conflicts....
            TextureUtils.setRepeatMode(geometry);

            shader.addChild(geometry);

            if (showDesiredPositionsAlso) {
                // **** this is just an ugly hack to get the skeleton where it belongs, while leaving the geometry white'ish
                new BaseTraversalAction() {
                    protected boolean actionImplementation(iNamedObject node) {
                        if (node instanceof Base.iGeometry) {
                            // set color for "skeleton mode"
                            FloatBuffer fb = ((Base.iGeometry)node).aux(3, 4);
                            int num = fb.capacity();
                            for (int i = 3; i < num; i += 4) fb.put(i, .4f);

                            return true;
                        }
                        return true;
                    }
                }.applyAction(geometry);
            }
            addCamera();

            getSceneList().addChild(shader);
            getSceneList().addChild(hierarchy);
            ((TrivialGLContext)super.getContext()).show();
            super.update();

            // Read in dofnames
            AutoDOFConfigurator dofConfig = AutoDOFConfigurator.getInstance(geomString, hierarchy);
            dofConfig.fixenateModel(hierarchy);

            // create dof manager to go with the model
            mainDofManager = dofConfig.createDOFManager(hierarchy);


            // check to see if we're rendering motors, or rendereing desired.
            Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte)0, moduleID));

            actualRoot = hierarchy.getRoot();
            if (showDesiredPositionsAlso) {
                // copy main hiearchy to use for desired dofs
                desiredRoot = HierarchyUtils.copyHierarchy(mainDofManager.getHier().getRoot());
                BasicHierarchy desiredHier = new BasicHierarchy();
                desiredHier.setRoot(desiredRoot);
                // create dof manager for desired hierarchiy
                desiredDOFManager = new DOFManager(desiredHier, true, mainDofManager.getBasePathToModelFiles()+".dofs");
                // register for motor "desired" position picoints
                Launcher.getLauncher().registerUpdateable(new MotorPositionMonitor(desiredDOFManager, RemoteMotorParamsInterface.RemoteMotorParamsInterface_Keys.REQUESTED_POSITION_RADIANS));
                // add the hierarchy to scene.
                getSceneList().addChild(desiredHier);

                shader.removeChild(geometry); // *force* to end so skeleton inside object.
                shader.addChild(SkeletonRenderer.createGeometry(desiredRoot));
                shader.addChild(geometry);

                Launcher.getLauncher().registerUpdateable(new MotorPositionMonitor(mainDofManager));
            } else {
                Launcher.getLauncher().registerUpdateable(new MotorPositionMonitor(mainDofManager));
            }
            // The recorder always follows the main DOF manager, whichever parameter drives it.
            Launcher.getLauncher().registerUpdateable(new AnimRecorder(mainDofManager));


        }

        protected void addCamera() {
            new MouseCamera(this, "Standalong Motor Position Monitor");
        }


    }
}
