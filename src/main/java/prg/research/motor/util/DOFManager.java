/*
 * Loads the robot's degree-of-freedom description and indexes it for lookup by joint name. The
 * file constructors read a list of MotorRenderingDOFs, or a DOFsData holding one, plus an optional
 * version string. They attach each rendering DOF to the root of the given hierarchy, then
 * initHashMap builds maps of logical DOFs by primary joint name and by their own name, and of
 * model DOFs by name. Unless built private, the last file-constructed instance becomes the shared
 * manager used by the static convertQuatToScalar. The remaining methods look up a model DOF and
 * hand the conversion to its rotational or translational type.
 */
package prg.research.motor.util;

import JSX.ObjIn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.ModelDOF;
import prg.research.motor.dofs.Rotational2DModelDOF;
import prg.research.motor.dofs.RotationalModelDOF;
import prg.research.motor.dofs.TranslationalModelDOF;
import prg.research.rendering.MotorRenderingDOF;

public class DOFManager {

    /**
     * Default resource path for constructors not given one.
     */
    public static final String DOFS_FILE = "robots/leo/config/DOFs";

    /**
     * DOFs file path with a trailing ".dofs" or ".dofs.bin" removed; stays null when built from an
     * already loaded list.
     */
    protected String basePathToModelFiles;
    /**
     * Set by the file constructors unless doPrivate is true, so the last such instance wins; null
     * until then.
     */
    protected static DOFManager theManager;
    /**
     * Keyed by the primary model DOF's name, with "_digit" appended for logical DOFs whose own
     * name ends that way.
     */
    protected HashMap<String, LogicalDOF> logicalDOFsByPrimaryJointName;/*actually contains logicalDOF's not lists of them*/
    protected HashMap<String, LogicalDOF> logicalDOFsByLogicalDOFName;/*actually contains logicalDOF's not lists of them*/
    /**
     * Filled by insertWithCollision, which may add "_1" keys for model DOFs shared by two logical
     * DOFs.
     */
    protected HashMap<String, ModelDOF> modelDOFsByName;/*actually contains modelDOF's not lists of them*/
    protected HashMap renderingDOFsByName;
    protected List renderingDofs;
    /**
     * Second object in the DOFs file when it is present; otherwise null.
     */
    protected String dateString;
    protected BasicHierarchy hier;

    // holder class so that the rendering DOFs and logical DOFs can be serialised together in one file
    public static class DOFsData implements Serializable {

    	/**
    	 * When the file's first object is a DOFsData, this list becomes the rendering DOF list.
    	 */
    	public List renderingDOFs;
    	public List	logicalDOFs;
    }

    /**
     * Uses an already loaded list of MotorRenderingDOFs and connects them to the given hierarchy.
     */
    public DOFManager(List d, BasicHierarchy heir) {


        // Unlike the file constructors, this one never sets the shared manager and leaves the base
        // path null.
        this.renderingDofs = d;
        //connect the motorRenderingDOF BasicNodes etc
        Iterator ii = d.iterator();
        this.renderingDOFsByName = new HashMap();
        while (ii.hasNext()) {
            MotorRenderingDOF d2 = (MotorRenderingDOF) ii.next();
            d2.connectToHierarchy(heir.getRoot());
            renderingDOFsByName.put(d2.getName(), d2);
        }

        // Must follow the assignment of renderingDofs, which initHashMap iterates.
        initHashMap();

        hier = heir;
    }

    public DOFManager(BasicHierarchy heir) {
        this(heir, DOFS_FILE);
    }

    public DOFManager(BasicHierarchy heir, boolean doPrivate){
    	this(heir, doPrivate, DOFS_FILE);
    }

    public DOFManager(BasicHierarchy heir, String pathToDofsFile) {
    	this(heir, false, pathToDofsFile);
    }

    public DOFManager(BasicHierarchy heir, boolean doPrivate, String pathToDofsFile) {
        // For example "robots/leo/config/leo.dofs.bin" becomes "robots/leo/config/leo"; a path
        // with neither suffix, like the default DOFS_FILE, is kept as is.
        this.basePathToModelFiles = pathToDofsFile.replaceFirst("\\.dofs(\\.bin)?$", "");
        File loadFile;
        try {
        	Log.println("Loading DOFs file: " + pathToDofsFile);
        	String path = ResourceLocator.getPathForResource(pathToDofsFile);
        	
        	Object o;
        	// Paths ending in .bin hold standard Java serialization, and any other path is read
        	// with the JSX ObjIn reader; both branches read the same two objects in the same
        	// order.
        	if (path.endsWith(".bin")) {
            	loadFile = new File(path);
            	
            	// Thrown into the outer catch below, which logs it.
            	if (!loadFile.exists())
            		throw new RuntimeException("Cannot find file " + path);
            	
            	Log.println("loading binary version of dofs file");
            	ObjectInputStream bIn = new ObjectInputStream(new BufferedInputStream(new FileInputStream(loadFile)));
            	
                try {
                o = bIn.readObject();
                try{
	                // The version string is optional: a missing second object, or one of another
	                // type, is only logged and dateString stays null.
	                String vers = (String)bIn.readObject();
	                dateString = vers;
	                Log.println("DOFs FILE LAST UPDATED " + vers);
                }catch(Exception ex){
                	Log.println("DOFs FILE HAS NO VERSION, PROBABLY OLD!!");
                }
                } finally {
                bIn.close();
                }
        	} else {
                ObjIn in = new ObjIn(new BufferedInputStream(new FileInputStream(loadFile = new File(path))));
        		try {
        		o = in.readObject();
        		try{
	                String vers = (String)in.readObject();
	                dateString = vers;
	                Log.println("DOFs FILE LAST UPDATED " + vers);
	            }catch(Exception ex){
	            	Log.println("DOFs FILE HAS NO VERSION, PROBABLY OLD!!");
	            }
        		} finally {
	            in.close();
        		}
        	}
        	
            // Accepts both layouts: a DOFsData wrapper or a bare List.
            if (o instanceof DOFsData)
            	renderingDofs = ((DOFsData) o).renderingDOFs;
            else
            	renderingDofs = (List) o;
        } catch (Exception ex) {
            // Load failures are logged here, not rethrown.
            Log.println("failed to read dofs from file:"+pathToDofsFile);
            ex.printStackTrace();
        }


        //connect the motorRenderingDOF BasicNodes etc
        Iterator ii = renderingDofs.iterator();
        this.renderingDOFsByName = new HashMap();
        while (ii.hasNext()) {
            MotorRenderingDOF d2 = (MotorRenderingDOF) ii.next();
            d2.connectToHierarchy(heir.getRoot());
            renderingDOFsByName.put(d2.getName(), d2);
        }

        initHashMap();
        // A private manager leaves the shared static instance unchanged.
        if (!doPrivate) {
            this.theManager = this;
        }

        hier = heir;
    }

    public String getDOFsFileDateString() {
        return dateString;
    }

    public static DOFManager getDOFManager() {
        return theManager;
    }

    public MotorRenderingDOF getRenderingDOF(String name) {
        return (MotorRenderingDOF) renderingDOFsByName.get(name);
    }

    public BasicHierarchy getHier() {
        return hier;
    }

    /**
     * Rebuilds the logical and model DOF maps from renderingDofs. Every rendering DOF's logical
     * DOFs go into both logical maps, then the model map is filled from the primary-joint map's
     * values.
     */
    protected void initHashMap() {
        logicalDOFsByPrimaryJointName = new HashMap();
        logicalDOFsByLogicalDOFName = new HashMap();
        Iterator ii = renderingDofs.iterator();

        while (ii.hasNext()) {
            MotorRenderingDOF d = (MotorRenderingDOF) ii.next();
            Log.println("DOF:"+d.getName());
            Iterator jj = d.getLogicalDOFs().iterator();

            while (jj.hasNext()) {
                LogicalDOF ld = (LogicalDOF) jj.next();
				// The suffix test needs names of at least two characters, and only one trailing
				// digit counts: "arm_12" ends in "12", not underscore-digit, so it is keyed by the
				// primary name alone.
				String ldName = ld.getName();
                // LogicalDOFs whose name ends in '_digit' are keyed in
                // 'logicalDOFsByPrimaryJointName' as '{primaryDOF.getName()}_digit',
                // so that they don't overwrite the entry keyed by
                // primaryDOF.getName() alone.
            	if (ldName.substring(ldName.length() - 2, ldName.length() - 1).equals("_")
                    && Character.isDigit(ldName.charAt(ldName.length() - 1))) {
                    int suffix = Integer.parseInt(Character.toString(ldName.charAt(ldName.length() - 1)));
                    String key = ld.getPrimaryDOF().getName() + "_" + suffix;
                    Object o = logicalDOFsByPrimaryJointName.get(key);
                    // These asserts run only with assertions enabled; without them, a repeated key
                    // is overwritten by the later DOF.
                    assert (o == null || o == ld) : "ld.getName should be unique - " + key + " is not";
                    logicalDOFsByPrimaryJointName.put(key, ld);
            	} else {
                    String key = ld.getPrimaryDOF().getName();
                    Object o = logicalDOFsByPrimaryJointName.get(key);
                    assert (o == null || o == ld) : "ld.getName should be unique - " + key + " is not";
                    logicalDOFsByPrimaryJointName.put(key, ld);
            	}

                Object o = logicalDOFsByLogicalDOFName.get(ldName);
                assert (o == null || o == ld) : "ld.getName should be unique - " + ldName + " is not";
                logicalDOFsByLogicalDOFName.put(ldName, ld);
            }
        }
        // Built from the primary-joint map's values, so each logical DOF kept there adds its
        // primary model DOF and all its other model DOFs.
        modelDOFsByName = new HashMap();
        ii = logicalDOFsByPrimaryJointName.values().iterator();
        while (ii.hasNext()) {
            LogicalDOF ld = (LogicalDOF) ii.next();

            ModelDOF md = ld.getPrimaryDOF();
            insertWithCollision(md, ld);

            for (int i = 0; i < ld.getNumberOfOtherDofs(); i++) {
                md = ld.getOtherDOF(i);
                insertWithCollision(md, ld);
            }

        }

    }

    public ModelDOF getModelDOF(String name) {
        return modelDOFsByName.get(name);
    }

    /**
     * On a name clash, the pair is split between the plain key and key + "_1": an owner named
     * "..._1" takes the "_1" key, otherwise the earlier entry moves there. For owners "leg" and
     * "leg_1" sharing "hip", either arrival order ends with leg's DOF under "hip" and leg_1's
     * under "hip_1".
     */
    protected void insertWithCollision(ModelDOF md, LogicalDOF owner) {
        String key = md.getName();
        if (modelDOFsByName.containsKey(key)) {
            //collision: the ModelDOF whose owner name ends in "_1" gets the key with "_1" appended
            if (owner.getName().endsWith("_1")) {
                key += "_1";
            } else {
                ModelDOF other = modelDOFsByName.get(key);
                modelDOFsByName.put(key + "_1", other);
            }
        }
        modelDOFsByName.put(key, md);
    }

    public List getRenderingDOFs() {
        return renderingDofs;
    }

    public HashMap<String, LogicalDOF> getLogicalDOFs() {
        // Returns the map itself, keyed by primary joint name as built in initHashMap.
        return logicalDOFsByPrimaryJointName;
    }

    public Vec3 getAxisForName(String jointName) {
        return getAxisForName(jointName, new Vec3());
    }

    /**
     * Only rotational and 2D rotational DOFs have an axis; any other type or an unknown name logs,
     * prints a stack trace and returns null.
     */
    public Vec3 getAxisForName(String jointName, Vec3 inplace) {
        ModelDOF md = modelDOFsByName.get(jointName);

        if (md instanceof RotationalModelDOF) {
            return ((RotationalModelDOF) md).getAxis(inplace);
        }
        if (md instanceof Rotational2DModelDOF) {
            return ((Rotational2DModelDOF) md).getAxis(inplace);
        }
        Log.println("Error, cannot get initial rotation of non rotational dof:"+md+" named:"+jointName);
        new Exception("where?").printStackTrace();

        return null;//bad!!
    }

    /**
     * Returns null, after a log line, when the name is unknown or its DOF is not rotational.
     */
    public Quaternion getInitialRotationForName(String jointName, Quaternion inplace) {
        ModelDOF md = modelDOFsByName.get(jointName);

        if (md instanceof RotationalModelDOF) {
            return ((RotationalModelDOF) md).getInitialRotation(inplace);
        }
        if (md instanceof Rotational2DModelDOF) {
            return ((Rotational2DModelDOF) md).getInitialRotation(inplace);
        }
        Log.println("Error, cannot get initial rotation of non rotational dof:"+md);

        return null;//bad!!
    }

    public Vec3 getInitialTranslationForName(String jointName, Vec3 inplace) {
        ModelDOF md = modelDOFsByName.get(jointName);

        // The check only logs; the cast below still needs the name to map to a
        // TranslationalModelDOF.
        if (!(md instanceof TranslationalModelDOF)){

            Log.println("Error, cannot get initial translation of non translational dof:"+md);
        }

        return ((TranslationalModelDOF) md).getInitialTranslation(inplace);
    }

    protected Vec3 tempV = new Vec3();
    protected Quaternion tempQ = new Quaternion();

    public Quaternion convertScalerToQuat(String jointName, float rotation, Quaternion inplace) {
        ModelDOF md = modelDOFsByName.get(jointName);

        // The check only logs; callers must pass the name of a RotationalModelDOF.
        if (!(md instanceof RotationalModelDOF)) {
            Log.println("this only works on RotationalModelDOF's, of which " + md + " isnt");
        }
        RotationalModelDOF rdof = (RotationalModelDOF) md;

        return rdof.convertScalarToQuat(rotation, inplace);
    }

    public Quaternion convertScalarsToQuat(String joint1, String joint2, float rotation1, float rotation2, Quaternion inplace) {
        // Both joints are looked up by primary joint name, not in the model DOF map. Both primary
        // DOFs must be Rotational2DModelDOFs, since the check below only logs.
        LogicalDOF ldof = logicalDOFsByPrimaryJointName.get(joint1);
        ModelDOF md = ldof.getPrimaryDOF();
        LogicalDOF ldof2 = logicalDOFsByPrimaryJointName.get(joint2);
        ModelDOF md2 = ldof2.getPrimaryDOF();
        if (!(md instanceof Rotational2DModelDOF) || !(md2 instanceof Rotational2DModelDOF)) {
            Log.println("this only works on RotationalModel2DDOF's, of which " + md + " or " + md2 + " isn't");
        }
        Rotational2DModelDOF rdof = (Rotational2DModelDOF) md;
        Rotational2DModelDOF rdof2 = (Rotational2DModelDOF) md2;
        return Rotational2DModelDOF.convertScalarsToQuat(rdof, rdof2, rotation1, rotation2, inplace);
    }

    public static float convertQuatToScalar(String jointName, Quaternion q) {
        // Needs a non-private, file-constructed manager to exist first, since theManager is null
        // until then.
        return theManager.lconvertQuatToScalar(jointName, q);
    }

    public float lconvertQuatToScalar(String jointName, Quaternion q) {
        ModelDOF md = modelDOFsByName.get(jointName);
        if (md instanceof RotationalModelDOF) {
            RotationalModelDOF rdof = (RotationalModelDOF) md;
            return rdof.convertQuatToScalar(q);
        } else if (md instanceof Rotational2DModelDOF) {
            Rotational2DModelDOF rdof = (Rotational2DModelDOF) md;
            return rdof.convertQuatToScalar(q);
        }
        Log.println("this only works on RotationalModelDOF's (or Rotational2DModelDOF's), of which " + md + " isnt");

        // Returns 0, after a log line, for unknown names and non-rotational DOFs.
        return 0;
    }

    public LogicalDOF getLogicalDOF(String jointName) {
        // A missing name is logged and null is returned.
        if (!logicalDOFsByPrimaryJointName.containsKey(jointName)) {
            Log.println("LogicalDOFByPrimaryJointName doesn't have " + jointName);
        }

        return logicalDOFsByPrimaryJointName.get(jointName);
    }

    public LogicalDOF getLogicalDOFByLogicalDOFName(String ldname) {
        return logicalDOFsByLogicalDOFName.get(ldname);
    }

    public HashMap<String, ModelDOF> getmodelDOFsByName() {
        return modelDOFsByName;
    }

    public String getBasePathToModelFiles() {
        return basePathToModelFiles;
    }

    public String getBasePathToModelFileFolder() {
        System.err.println("HERE : " + basePathToModelFiles);
        // Cuts at the last '/' or '\', so either separator works: "robots/leo/config/DOFs" gives
        // "robots/leo/config", and with no separator the whole base path is returned.
        int ind = Math.max(basePathToModelFiles.lastIndexOf('/'), basePathToModelFiles.lastIndexOf('\\'));
        if (ind != -1) {
            return basePathToModelFiles.substring(0, ind);
        }
        return basePathToModelFiles;
    }
}
