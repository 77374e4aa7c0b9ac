/*
 * Manages the files derived from one model's ".x" file and regenerates them when they are older
 * than what they are built from. getInstance reads the sibling ".customClass" file to choose the
 * configurator class, or writes a template naming this class when that file is missing. The
 * constructor fills in every sibling path and reads every modification time once, so files this
 * instance writes later do not change its up-to-date checks. fixenateModel rebuilds the hierarchy
 * info file from the calibration animation, and createDOFManager rebuilds the DOF data through
 * generateDOFsData before handing the file to a DOFManager. generateDOFsData reads the
 * joint-to-motor map, builds one LogicalDOF per discovered dof, runs the subclass rendering hooks
 * and serializes the result.
 */
package prg.research.motor.util;

import JSX.ObjOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.util.HashMapOfLists;
import prg.innards.util.log.Log;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.ModelDOF;
import prg.research.motor.dofs.Rotational2DModelDOF;
import prg.research.motor.dofs.RotationalModelDOF;
import prg.research.motor.dofs.TranslationalModelDOF;
import prg.research.motor.dofs.TranslationalNDModelDOF;
import prg.research.rendering.CalibratedSimpleMotorRenderingDOF;
import prg.research.rendering.SimpleMotorRenderingDOF;

/**
 * a class that can manage data for a particular model
 * included within it is the dofs data, a map for joint map names to motor names
 * and other related data.
 * it will check modification times and regenerate that data as necessary.
 */
public class AutoDOFConfigurator {
    /**
     * Hierarchy given at construction; the public methods take their own hierarchy argument
     * instead.
     */
    protected BasicHierarchy modelHierarchy;

    /**
     * Each path below is derived from the .x path by discoverPathsAndMod, and each paired mod
     * field holds File.lastModified for it, which is 0 when the file does not exist, so a missing
     * output compares as older than any existing input.
     */
    protected String dofsFilePath;
    protected long dofsFileMod;

    /**
     * Serialized with plain ObjectOutputStream, and written only when the writeBinaryDOFs property
     * is 1.
     */
    protected String binaryDofsFilePath;
    protected long binaryDofsMod;
    
    protected String hierarchyInfoPath;
    protected long hierarchyInfoMod;

    protected String xFilePath;
    protected long xFileMod;

    /**
     * Calibration animation read by HierarchyFixenator and DofDiscoverer; it is required unless
     * forceUseBinaryDOFS is 1.
     */
    protected String calibAnimPath;
    protected long calibAnimMod;

    /**
     * Text file of joint name and motor name pairs; a mod of 0 here always forces DOF
     * regeneration.
     */
    protected String jointToMotorsMapPath;
    protected long jointToMotorsMapMod;

    /**
     * Names the configurator class getInstance instantiates; its time counts as an input of the
     * DOF data.
     */
    protected String customSubclassPath;
    /**
     * The fine calibration time is reported as a cause in the DOF regeneration log but is not part
     * of the up-to-date condition.
     */
    protected String fineCalibFilePath;
    protected long fineCalibFileMod;
    protected long customSubclassMod;

    /**
     * a list of the classes related to this autoconfigurator.
     * config files older than any of these classes get regenerated.
     * paths are calculated from the dot separated class names
     * which must have their .class files avaliable.
     */
    final protected String[] relevantClassNames = {            
            getClass().getName(), //the class we're constructing, for custom subclasses
            AutoDOFConfigurator.class.getName(),
            HierarchyFixenator.class.getName(),
            DofDiscoverer.class.getName(),
            LogicalDOF.class.getName(),
            SimpleMotorRenderingDOF.class.getName(),
            CalibratedSimpleMotorRenderingDOF.class.getName()
    };
    /**
     * Newest modification time among the relevant class files that could be located, or -1 when
     * none was, in which case classes never force regeneration.
     */
    protected long newestClassMod;

	/**
	 * Resolves the .x path, then either instantiates the class named in "<model>.customClass" or
	 * writes that file as a template and builds the base class. Returns null when reading the file
	 * or constructing the named class throws.
	 */
	public static AutoDOFConfigurator getInstance(String xFilePathLocal,BasicHierarchy modelHierarchy) {
        String xFilePath = ResourceLocator.getPathForResource(xFilePathLocal);
        if (xFilePath== null) 
            throw new IllegalArgumentException("AutoDOFConfigurator:Cannot do AutoDOFConfig, x file path not valid?("+xFilePath+")");
        
        int lastDot;
        // The last dot must sit just before the final character, so "robot.x" (length 7, dot at 5)
        // passes while "robot.xml" or a path with no dot is rejected.
        if ( (lastDot= xFilePath.lastIndexOf(".")) != xFilePath.length()-2)
            throw new IllegalArgumentException("AutoDOFConfigurator:Cannot do AutoDOFConfig, x file path has no .x("+xFilePath+")");
        
        // For "/models/robot.x" this gives "/models/robot", the stem every derived file name is
        // built from.
        String preX = xFilePath.substring(0,lastDot);
        
        String customSubclassPath = preX+".customClass";
        File customSubclassFile =new File(customSubclassPath);
        if (customSubclassFile.exists()) {
            FileReader fr = null;
            try
            {
                fr = new FileReader(customSubclassFile);
                // Only the first token is used; comments of both styles are skipped so the header
                // written by the template branch is ignored.
                StreamTokenizer st = new StreamTokenizer(fr);
                st.slashSlashComments(true);
                st.slashStarComments(true);
                // Lets '.' and '_' stay inside the word token, so a package-qualified class name
                // comes back whole in sval.
                st.wordChars('.','.');
                st.wordChars('_','_');
                st.nextToken();
                String className = st.sval;
                Log.println("AutoDOFConfigurator: "+customSubclassPath+" file indicates custom dofs class "+className);
                Class cls = Class.forName(className);
                // The named class must declare a constructor taking (String, BasicHierarchy); it
                // receives the already resolved .x path.
                return (AutoDOFConfigurator)cls.getDeclaredConstructor(new Class[]{String.class,BasicHierarchy.class}).newInstance(new Object[]{xFilePath,modelHierarchy});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fr != null) try { fr.close(); } catch (IOException e) {}
            }
            // Reached only after an exception was printed, so the caller gets null rather than a
            // fallback configurator.
            return null;
        } else {//if it does not exist, write out a template, then construct the base case.
            // The template names this base class, so on the next run the file is found and the
            // base class is built by reflection instead.
            try
            {
                FileWriter fw = new FileWriter(customSubclassPath);
                fw.write("//This file contains the name of the custom AutoDOFConfigurator subclass for use with this model.\n");
                fw.write("//not every model needs a custom subclass.\n");
                fw.write(AutoDOFConfigurator.class.getName()+"\n");
                fw.flush();
                fw.close();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Built even when writing the template failed.
            return new AutoDOFConfigurator(xFilePath,modelHierarchy);
        }        
    }
    
    protected AutoDOFConfigurator(String xFilePath,BasicHierarchy modelHierarchy) {
        this.modelHierarchy = modelHierarchy;
        discoverPathsAndMod(xFilePath);
    }

    /**
     * Resolves the .x path again, derives every sibling path from its stem, then reads all
     * modification times; the up-to-date checks only compare the values stored here.
     */
    protected void discoverPathsAndMod(String xFilePathLocal) {
        xFilePath = ResourceLocator.getPathForResource(xFilePathLocal);
        if (xFilePath== null) 
            throw new IllegalArgumentException("AutoDOFConfigurator:Cannot do AutoDOFConfig, x file path not valid?("+xFilePath+")");
        
        int lastDot;
        if ( (lastDot= xFilePath.lastIndexOf(".")) != xFilePath.length()-2)
            throw new IllegalArgumentException("AutoDOFConfigurator:Cannot do AutoDOFConfig, x file path has no .x("+xFilePath+")");
        
        String preX = xFilePath.substring(0,lastDot);
        
        dofsFilePath = preX+".dofs";
        binaryDofsFilePath = preX + ".dofs.bin";
        hierarchyInfoPath = preX+".info";
        // No dot is inserted here, so "/models/robot.x" yields "/models/robotCalib.iy".
        calibAnimPath = preX+"Calib.iy";
        jointToMotorsMapPath = preX+".jointmap";
        customSubclassPath = preX+".customClass";
        fineCalibFilePath = preX+".calib.jsx";
    
        // When binary DOFs are forced, the calibration animation is not read to build the DOFs, so
        // it may be absent.
        if (    
                InnardsDefaults.getIntProperty("AutoDOFConfigurator.forceUseBinaryDOFS", 0) != 1
             && !(new File(calibAnimPath)).exists())
            throw new IllegalArgumentException("AutoDOFConfigurator:Cannot do AutoDOFConfig, calib.iy file path not valid? should be:\""+calibAnimPath+"\"");
        
        LinkedList relevantClassesPaths = new LinkedList();
        for (int i = 0 ;i < relevantClassNames.length; i++) {
            // Looks each class up through the system class loader as "a/b/C.class"; a class it
            // cannot find is simply left out of the date check.
            URL url = ClassLoader.getSystemResource(relevantClassNames[i].replace('.', '/')+".class");

            if (url == null) { //we can't find the resource.
                Log.println("AutoDOFConfigurator:CANNOT CHECK DATE ON "+relevantClassNames[i]+" SINCE WE CANNOT FIND THE PATH.");
                Log.println("assuming it is not newer than config files.  manually delete config files to regenerate.");
            } else {
                // If the URL path does not name an existing file, lastModified later returns 0,
                // which cannot raise newestClassMod above any existing file's time.
                relevantClassesPaths.add(url.getPath());
            }           
        }

        xFileMod= (new File(xFilePath)).lastModified();
        dofsFileMod = (new File(dofsFilePath)).lastModified();
        binaryDofsMod = (new File(binaryDofsFilePath)).lastModified();
        hierarchyInfoMod = (new File(hierarchyInfoPath)).lastModified();
        calibAnimMod= (new File(calibAnimPath)).lastModified();
        jointToMotorsMapMod= (new File(jointToMotorsMapPath)).lastModified();
        customSubclassMod= (new File(customSubclassPath)).lastModified();
        fineCalibFileMod= (new File(fineCalibFilePath)).lastModified();

        // Starts below 0 so that even a class file reporting 0 is taken as the maximum.
        newestClassMod = -1;
        for (Iterator pathIter = relevantClassesPaths.iterator(); pathIter.hasNext();) {
            String next = (String) pathIter.next();
            long lastMod= (new File(next)).lastModified();
            if (lastMod > newestClassMod)
                newestClassMod = lastMod;
        }
    }
    
    /**
     * The hierarchy info is current only when it is at least as new as the newest relevant class,
     * the .x file and the calibration animation; otherwise each newer input is logged as a cause.
     */
    protected boolean hierarchyInfoUpToDate(){
        // A missing info file has mod 0, so it counts as stale whenever any of the three inputs
        // exists.
        boolean upToDate = hierarchyInfoMod >= newestClassMod &&
                            hierarchyInfoMod >= xFileMod &&
        					hierarchyInfoMod >= calibAnimMod;
        if (!upToDate) {
            Log.print("AutoDOFConfigurator:REGENERATING hierarchyInfo since ");
            // pre becomes ", " after the first cause so the causes are logged as a comma separated
            // list.
            String pre = "";
            if (newestClassMod > hierarchyInfoMod) {
                Log.print(pre+"classes");
                pre = ", ";
            }
            if (xFileMod > hierarchyInfoMod) {
                Log.print(pre+"xFile");
                pre = ", ";
            }
            if (calibAnimMod > hierarchyInfoMod) {
                Log.print(pre+"calib anim");
                pre = ", ";
            }
            Log.println(" is(are) newer than it.");            
        }
        return upToDate;
   }
    
    protected boolean dofsUpToDate(){
        return dofsUpToDate("DOFs",dofsFileMod);
    }
    protected boolean binaryDofsUpToDate() {
        return dofsUpToDate("Binary DOFs",binaryDofsMod);
    }
    
    /**
     * Shared check for the text and binary DOF files: mod must be at least as new as every input,
     * including the hierarchy info and joint map, and the joint map must exist.
     */
    protected boolean dofsUpToDate(String fileDescription,long mod){
        // Example: joint map written at 200, .dofs at 150, everything else at 100 gives false with
        // "jointmap" logged as the cause.
        boolean upToDate = mod >= newestClassMod &&
        mod >= xFileMod &&
        mod >= calibAnimMod &&
        mod >= hierarchyInfoMod &&
        mod >= jointToMotorsMapMod &&
        mod >= customSubclassMod &&
        jointToMotorsMapMod != 0;
        if (!upToDate) {
            Log.print("AutoDOFConfigurator:REGENERATING Dofs since ");
            String pre = "";
            if (newestClassMod > mod) {
                Log.print(pre+"classes");
                pre = ", ";
            }
            if (xFileMod > mod) {
                Log.print(pre+"xFile");
                pre = ", ";
            }
            if (calibAnimMod > mod) {
                Log.print(pre+"calib anim");
                pre = ", ";
            }
            if (hierarchyInfoMod > mod) {
                Log.print(pre+"hierarchyInfo");
                pre = ", ";
            }
            if (jointToMotorsMapMod > mod) {
                Log.print(pre+"jointmap");
                pre = ", ";
            }
            if (customSubclassMod > mod) {
                Log.print(pre+"customSubclassFile");
                pre = ", ";
            }
            if (fineCalibFileMod > mod) {
                Log.print(pre+"fine_calib");
                pre = ", ";
            }          
            
            // A missing joint map is logged as a cause even though no time comparison names it.
            if (jointToMotorsMapMod == 0) {
                Log.print(pre+"jointmap");
                pre = ", ";                
            }
            Log.println(" is(are) newer than "+fileDescription+".");            
        }
        return upToDate;
    }
    
    /**
     * Regenerates the hierarchy info file when stale, then builds a HierarchyFixenator from the
     * hierarchy root and the info file path.
     */
    public HierarchyFixenator fixenateModel(BasicHierarchy basicHierarchy) {
        if (!hierarchyInfoUpToDate()) {
            Log.println("AutoDOFConfigurator:Regenerating Hierarchy Info.");
            HierarchyFixenator.FixenatingData data = HierarchyFixenator.createData(calibAnimPath);
            if (data == null){
                Log.println("AutoDOFConfigurator:hierarchy fixenator failed to generate data?");
                // Missing fixenating data ends the whole process rather than continuing with an
                // old info file.
                System.exit(1);
            }
            ObjOut oos = null;
            try {
                oos = new ObjOut(new FileOutputStream(new File(hierarchyInfoPath)));
                oos.writeObject(data);
                oos.flush();
                oos.close();
            } catch (Exception ex) {
                Log.println("AutoDOFConfigurator:failed to write hiearchyInfo to file.");
                ex.printStackTrace();
            } finally {
                // Closes the stream if writing failed before the explicit close; a second close
                // after success is caught and ignored.
                try { if (oos != null) oos.close(); } catch (Exception e) {}
            } 
        } else {
            Log.println("AutoDOFConfigurator:HierarchyInfo up to date, not regenerating.");
        }
        // The fixenator is given the path, not the data, so it is handed whatever file now exists
        // there, whether just written or kept from before.
        HierarchyFixenator hf=new HierarchyFixenator(basicHierarchy.getRoot(), hierarchyInfoPath);
        return hf;
    }
    
    /**
     * Writes an identity joint map (each name mapped to itself) in the format
     * getJointsToMotorsNamesMap reads back, with "//" header lines it skips as comments.
     */
    protected void writeDefaultJointsToMotorsMap(Set names) {
        Log.println("AutoDOFConfigurator:writing default joint name mappings to file "+jointToMotorsMapPath);
        FileWriter fw = null;
        try {
            fw = new FileWriter(jointToMotorsMapPath);
        } catch (IOException e) {
            Log.println("AutoDOFConfigurator:Couldn't create writer to write out default motor names map at "+jointToMotorsMapPath);
            e.printStackTrace();
            return;
        }
        
        List list = new LinkedList(names);
        // Sorts while ignoring one leading 'r' or 'l' so left and right joints end up next to each
        // other. Example: "rElbow", "Neck", "lElbow" compare as "Elbow", "Neck", "Elbow"; the
        // equal pair falls back to the full names, giving lElbow, rElbow, Neck. Any name starting
        // with lowercase r or l is stripped this way, so "leg" sorts as "eg".
        Collections.sort(list,new Comparator(){
            public int compare(Object o1, Object o2) {
                String n1 = (String)o1;
                String n2 = (String)o2;
                if (n1.startsWith("r") || n1.startsWith("l")){
                    n1 = n1.substring(1);
                }
                if (n2.startsWith("r") || n2.startsWith("l")){
                    n2 = n2.substring(1);
                }
                if (n1.equals(n2)) {
                    n1 = (String)o1;
                    n2 = (String)o2;
                }
                    
                int cmp = n1.compareToIgnoreCase(n2);
                return cmp;
            } 
        });
        
        
        Iterator listIter = list.iterator();
        try {
            fw.write("//Mapping from joint names to motor names\n");
            fw.write("//initially autogenerated with jointname->jointname\n");
            fw.write("//the names of custom handled joints (like those in differentials) \n//\tare not important, but still must be here.\n");
            fw.write("//JOINTNAME  \tMOTORNAME\n");
        
            while (listIter.hasNext()) {
                String animatedNode = (String) listIter.next();
                // Joint and motor name share one line, which the reader requires because it treats
                // a line end between them as an error.
                fw.write(animatedNode+"  \t"+animatedNode+"\n");
            }
            fw.flush();
            fw.close();

        } catch (IOException e) {
            Log.println("AutoDOFConfigurator:Could not write default joint to motor mapping.");
            e.printStackTrace();
        } finally {
            // Runs after the explicit close too; the second close is caught and ignored.
            try { fw.close(); } catch (IOException e) {}
        }
        
    }

    
    /**
     * Set when no joint map could be resolved; generateDOFsData writes the default map once every
     * dof name is known and then clears this flag.
     */
    protected boolean generateDefaultJointsMap = false;
    
    /**
     * Parses the joint map as pairs of word tokens, joint name then motor name, one pair per line;
     * blank lines are skipped. Returns an empty map when the file cannot be resolved, and null
     * when a line starts with or continues with a token that is not a word.
     */
    protected Map getJointsToMotorsNamesMap() {
        Log.println("AutoDOFConfigurator:Loading Map from Names to Motors.");
        // Only checks that the resource resolves; the file is then opened using the unresolved
        // path.
        String resolved = ResourceLocator.getPathForResource(jointToMotorsMapPath);
        if (resolved == null) {
            Log.println("AutoDOFConfigurator:Names To Motors Map not found at "+jointToMotorsMapPath+", will write default mapping out.");
            generateDefaultJointsMap = true; //we wait to do the default map after we've found out all the model's dofs.
            return new HashMap();
        }
        StreamTokenizer st = null ;
        FileReader fr = null;
        try {
            fr = new FileReader(jointToMotorsMapPath);
            st = new StreamTokenizer(fr);
        } catch (FileNotFoundException e) {
            Log.println("AutoDOFConfigurator:Cannot read joint to motor names map file "+jointToMotorsMapPath);
            e.printStackTrace();
        }
        // With line ends significant, a line end between joint and motor name comes back as TT_EOL
        // and fails the second word check.
        st.eolIsSignificant(true);
        st.slashSlashComments(true);
        st.slashSlashComments(true);
        st.wordChars('_','_');
        // Lets '-' appear inside a name instead of starting a number token; names beginning with a
        // digit still come back as numbers and are rejected.
        st.wordChars('-','-'); //use the dash as a component on names.
        
        HashMap jointMap = new HashMap();
        try {
            while(true) {
                int token = st.nextToken();
                
                if (token == StreamTokenizer.TT_EOL){
                    continue;
                }

                if (token == StreamTokenizer.TT_EOF)
                    break;
                
                if (token != StreamTokenizer.TT_WORD) {
                    Log.println("AutoDOFConfigurator:Error(1) Reading File "+jointToMotorsMapPath+" at "+st.lineno());
                    return null;
                }
                
                String jointName = st.sval;
                if (st.nextToken() != StreamTokenizer.TT_WORD) {
                    Log.println("AutoDOFConfigurator:Error(2) Reading File "+jointToMotorsMapPath+" at "+st.lineno());
                    return null;
                }

                String motorName = st.sval;
                // A joint listed twice keeps the motor name from its last line.
                jointMap.put(jointName,motorName);
            }
        } catch (IOException e) {
            
            e.printStackTrace();
        } finally {
            if (fr != null) try { fr.close(); } catch (IOException e) {}
        }
        
        return jointMap;
    }

    /**
     * Chooses between three cases. With forceUseBinaryDOFS at 1, dofsFilePath is switched to the
     * binary path and nothing is regenerated. Otherwise the data is kept only if the text DOFs are
     * current and, when writeBinaryDOFs is 1, the binary DOFs are also current. Example:
     * writeBinaryDOFs at 1, .dofs current and .dofs.bin missing (mod 0) leads to regeneration,
     * which writes both files.
     */
    public DOFManager createDOFManager(BasicHierarchy basicHierarchy) {
        String useDOFs;
        useDOFs = dofsFilePath;
        // The switch changes the field, so every later use in this instance, including
        // generateDOFsData writing, targets the binary path.
        if (InnardsDefaults.getIntProperty("AutoDOFConfigurator.forceUseBinaryDOFS", 0) == 1) 
            dofsFilePath = binaryDofsFilePath;
        else if (dofsUpToDate() &&
                 !(InnardsDefaults.getIntProperty("AutoDOFConfigurator.writeBinaryDOFs", 0) == 1 && !binaryDofsUpToDate()) //if not writing binary, true...  else binaryUpToDate
                )
           Log.println("AutoDOFConfigurator:DOFs up to date, not regenerating.");
        else 
           generateDOFsData(basicHierarchy);
        
        DOFManager dofManager = new DOFManager(basicHierarchy,dofsFilePath);
        
        return dofManager;        
    }

    /**
     * Checks only the text DOF file, ignoring both binary properties, and passes doPrivate through
     * to the DOFManager.
     */
    public DOFManager createDOFManager(BasicHierarchy basicHierarchy, boolean doPrivate) {
        if (!dofsUpToDate())
           generateDOFsData(basicHierarchy);
        else 
           Log.println("AutoDOFConfigurator:DOFs up to date, not regenerating.");
        
        DOFManager dofManager = new DOFManager(basicHierarchy,doPrivate,dofsFilePath);
        
        return dofManager;        
    }
    
    /**
     * Main dof names already given to a logical dof during the current generation; used to make
     * names unique, then to check or write the joint map. Cleared at the start of each
     * generateDOFsData.
     */
    protected HashSet seenSoFar = new HashSet();

    /**
     * Per-call scratch results of logicalDOFFromMultiDOF, reset on each call and passed into the
     * new LogicalDOF; both stay null when the multi dof has no other dofs.
     */
    protected float mainDOFSamples[];
    protected float modsSamples[][];
     
    /**
     * Builds one LogicalDOF from a multi dof. A dof with an axis becomes a rotational model dof
     * and one without becomes translational, using the N-dimensional variant when the dof is in
     * jointsWith2D. The other dofs are converted the same way and their samples copied. The main
     * dof name is then made unique and mapped to a motor name through namesMap, falling back to
     * another dof's mapping or to the dof name itself.
     */
    protected LogicalDOF logicalDOFFromMultiDOF(DofDiscoverer.MultiDOF multiDOF, Map namesMap, Set jointsWith2D) {
        ModelDOF md=null;
        if (multiDOF.getAxis() != null) {
            Log.println("creating rotational dof for "+multiDOF.getName()+" axis "+multiDOF.getAxis());
            // jointsWith2D holds DOF objects, not names, so membership is tested with the main DOF
            // object.
            if (jointsWith2D.contains(multiDOF.getMainDOF())) {
                md = new Rotational2DModelDOF(multiDOF.getName(),multiDOF.getAxis(),multiDOF.getStartRotation(),multiDOF.getMin(),multiDOF.getMax());
                Log.println("CREATED Rotaional2DModelDOF");
            } else {
                md = new RotationalModelDOF(multiDOF.getName(),multiDOF.getAxis(),multiDOF.getStartRotation(),multiDOF.getMin(),multiDOF.getMax());
            }
        }
        else {
            Log.println("creating translational dof for "+multiDOF.getName());
            if (jointsWith2D.contains(multiDOF.getMainDOF())) {
                md = new TranslationalNDModelDOF(multiDOF.getName(),multiDOF.getRay(),multiDOF.getStartTranslation(),multiDOF.getMin(),multiDOF.getMax());
                Log.println("CREATED TranslationNDModelDOF");
            } else
                md = new TranslationalModelDOF(multiDOF.getName(),multiDOF.getRay(),multiDOF.getStartTranslation(),multiDOF.getMin(),multiDOF.getMax());
        }
        
        List otherDOFs = multiDOF.getOtherDOFs();
        Iterator otherDOFsIter = otherDOFs.iterator();
        ModelDOF[] mods = new ModelDOF[otherDOFs.size()];
        
        mainDOFSamples=null;
        modsSamples = null;
        
        if (otherDOFs.size() > 0) {
            mainDOFSamples = multiDOF.getMainDOF().getSamples();
            // One row per other dof, each sized to the main dof's sample count, so every dependent
            // joint must have exactly as many samples as the main joint.
            modsSamples = new float[otherDOFs.size()][mainDOFSamples.length];
        }
        
        int i=0;
        while(otherDOFsIter.hasNext()) {
            DofDiscoverer.DOF od = (DofDiscoverer.DOF) otherDOFsIter.next();
            if (od.getAxis() != null) {
                Log.println("creating rotational (OTHER) dof for "+od.getName()+" axis "+od.getAxis()+" as part of "+multiDOF.getName());
                if (jointsWith2D.contains(od)) {
                    mods[i]=new Rotational2DModelDOF(od.getName(),od.getAxis(),od.getStartRotation(),od.getMin(),od.getMax());
                } else
                    mods[i]=new RotationalModelDOF(od.getName(),od.getAxis(),od.getStartRotation(),od.getMin(),od.getMax());
            }
            else {
                Log.println("creating translational (OTHER) dof for "+od.getName()+" as part of "+multiDOF.getName());
                if (jointsWith2D.contains(od)) {
                    mods[i]=new TranslationalNDModelDOF(od.getName(),od.getRay(),od.getStartTranslation(),od.getMin(),od.getMax());
                    Log.println("CREATED TranslationNDModelDOF (OTHER)");
                } else
                    mods[i]=new TranslationalModelDOF(od.getName(),od.getRay(),od.getStartTranslation(),od.getMin(),od.getMax());        
            }

            // Checked before copying so a mismatched joint fails with a message naming both joints
            // rather than an index error.
            if (od.getSamples().length != modsSamples[i].length)
                throw new RuntimeException("Not Sample Number of samples across dependent motor joints of "+multiDOF.getName()+" master joint:"+
                        multiDOF.getMainDOF().getName()+" has "+multiDOF.getMainDOF().getSamples().length+" and dep joint:"+od.getName()+" has "+od.getSamples().length);
            
            for (int k=0; k < od.getSamples().length; k++)
                modsSamples[i][k] = od.getSamples()[k];
            
            i++;
        }
        
        String mdname = multiDOF.getName();
        
        // Duplicate names get the first free numeric suffix: if "neck" and "neck_1" were already
        // used, this dof becomes "neck_2".
        if (seenSoFar.contains(mdname)) {
            int suffix = 1;
            while (seenSoFar.contains(mdname+"_"+suffix))
                suffix++;
            mdname = mdname + "_"+suffix;
        }
        
        String rname;
        
       
        rname = (String)namesMap.get(mdname);
        if (rname==null){
            Log.println("Can't find rending name for "+mdname);
            //no mapping for the main dof: use the first other dof that has one
            //as the main dof, swapping it with the current main dof and samples.
            
            Iterator backupIter = multiDOF.getOtherDOFs().iterator();
            while (backupIter.hasNext()) {
                DofDiscoverer.DOF d = (DofDiscoverer.DOF) backupIter.next();
                if (namesMap.containsKey(d.getName())) {
                    mdname = d.getName();
                    rname = (String)namesMap.get(d.getName());
                    Log.println("AutoDOFConfigurator:Using backup modeldof ("+d.getName()+") to find motor name ("+rname+")");
                    
                    // Index into mods and modsSamples is valid because both were filled in the
                    // same order as getOtherDOFs.
                    int newMainIndex = multiDOF.getOtherDOFs().indexOf(d);
                    ModelDOF newMain = mods[newMainIndex];

                    // Swaps the model dof and its samples so the dof that has a motor mapping
                    // becomes the LogicalDOF's main dof and the old main joins the others.
                    mods[newMainIndex] = md;
                    md = newMain; 

                    float newMainSamples[] = modsSamples[newMainIndex];
                    modsSamples[newMainIndex] = mainDOFSamples;
                    mainDOFSamples = newMainSamples;
                    
                    break;
                }
            }
            // With no mapping for the main or any other dof, the motor name falls back to the dof
            // name.
            if (rname == null) {
                rname = mdname;
            }
        }
        
        // Named by the motor name, so generateDOFsData keys its map by motor; a later dof mapped
        // to the same motor replaces the earlier one there.
        LogicalDOF ld =  new LogicalDOF(rname,md,mods,mainDOFSamples,modsSamples);
        Log.println("Logical DOF created "+ld.getName()+" dname "+multiDOF.getName()+" axis "+multiDOF.getAxis()+" mdname "+mdname);
        // Records the name actually used (suffixed or backup), which is what the joint map is
        // checked against and what a default map is written from.
        seenSoFar.add(mdname);
        return ld;
    }

    /**
     * hook for subclasses, called before the default rendering dofs are created.
     * a SimpleMotorRenderingDOF is added to rendererDOFs for every logical dof
     * still left in logicalDOFsWithoutRenderingDOFs afterwards.
     * @param logicalDOFsWithoutRenderingDOFs
     *      a map from dof names (strings) to logical dofs that still need rendering dofs.
     * @param rendererDOFs
     *      the current list of Rendering dofs.
     */ 
    protected void preAddRenderingDOFs(HashMap logicalDOFsWithoutRenderingDOFs, List rendererDOFs) { 
    }
    
    /**
     * hook for subclasses, called after the default rendering dofs were added.
     * @param logicalDOFs
     *      a map from dof names (strings) to all logical dofs.
     * @param renderingDOFs
     *      the currently active list of rendering dofs.
     */
    protected void postModifyRenderingDOFs(HashMap logicalDOFs, List renderingDOFs) {        
    }
    
    /**
     * groups the main and other dofs of every multi dof by their names.
     */
    private HashMapOfLists dofsByName(List dofs) {        
        // Every dof is filed under its own name, so a main and other dofs sharing a name land in
        // one list.
        Iterator dofIter = dofs.iterator();
        HashMapOfLists hmol = new HashMapOfLists();
        while (dofIter.hasNext()) {
            DofDiscoverer.MultiDOF md = (DofDiscoverer.MultiDOF) dofIter.next();
            hmol.addToList(md.getName(),md.getMainDOF());
            for (Iterator otherIter = md.getOtherDOFs().iterator(); otherIter.hasNext();) {
                DofDiscoverer.DOF d = (DofDiscoverer.DOF) otherIter.next();
                hmol.addToList(d.getName(),d);
            }
        }
        return hmol;
    }

    /**
     * finds the dofs that share their name with another dof of the same kind
     * (rotational or translational); these get N-dimensional model dofs.
     */
    private HashSet ndDOFs(List dofs) {
        // A name group with more than one rotational dof, or more than one translational dof, puts
        // those dofs in the result. Example: a group holding two dofs with axes and one with a ray
        // adds only the two rotational ones.
        HashSet result = new HashSet();
        HashMapOfLists dofsByName = dofsByName(dofs);
        for (Iterator groupIter = dofsByName.values().iterator(); groupIter.hasNext();) {
            List group = (List) groupIter.next();
            
            int numRot = 0;
            int numTrans = 0;
            
            if (group.size() > 1) {
                for (Iterator dofIter = group.iterator(); dofIter.hasNext();) {
                    DofDiscoverer.DOF d = (DofDiscoverer.DOF) dofIter.next();
                    if (d.getAxis() != null) {
                        numRot++;
                    }
                    if (d.getRay() != null) {
                        numTrans++;
                    }
                }
                
                //several rotational dofs with the same name form a multi axis joint.
                if (numRot > 1) {
                    for (Iterator dofIter = group.iterator(); dofIter.hasNext();) {
                        DofDiscoverer.DOF d = (DofDiscoverer.DOF) dofIter.next();
                        if (d.getAxis() != null) {
                            result.add(d);
                        }
                    }
                }
                if (numTrans > 1) {
                    for (Iterator dofIter = group.iterator(); dofIter.hasNext();) {
                        DofDiscoverer.DOF d = (DofDiscoverer.DOF) dofIter.next();
                        if (d.getRay() != null) {
                            result.add(d);
                        }
                    }
                }

            }
        }
        
        return result;
    }
    
    /**
     * Regenerates the DOF data file. The joint map is read first, dofs are discovered from the
     * calibration animation under the hierarchy root, one LogicalDOF is built per multi dof, and
     * the map is then written or checked. Rendering dofs are added with the subclass hooks before
     * both lists are serialized.
     */
    protected void generateDOFsData(BasicHierarchy basicHierarchy) {
        Map jointMap = getJointsToMotorsNamesMap();
        DofDiscoverer dd = new DofDiscoverer(calibAnimPath,basicHierarchy.getRoot());
        List dofs = dd.getDOFs();
        HashMap logicalDOFs= new HashMap();

        // Must be cleared before building, since every name added during this pass feeds unique
        // naming, the default map and the validation below.
        seenSoFar.clear();
        HashSet jointsWith2D = ndDOFs(dofs);
        
        for (Iterator dofIter = dofs.iterator(); dofIter.hasNext();) {
            DofDiscoverer.MultiDOF d = (DofDiscoverer.MultiDOF) dofIter.next();
            LogicalDOF ld = logicalDOFFromMultiDOF(d,jointMap,jointsWith2D);
            logicalDOFs.put(ld.getName(), ld);
        }

        // The default map uses the final main dof names, suffixes included, so it matches what
        // this generation expects on the next run.
        if (generateDefaultJointsMap){
            writeDefaultJointsToMotorsMap(seenSoFar);
            generateDefaultJointsMap = false;
        } else {//a map file was read, so check it against the model's dofs.

            //check for map file entries that are not main dofs of the model
            Set diff = new HashSet(jointMap.keySet());
            // Map entries whose joint name was never used as a main dof name in this generation.
            diff.removeAll(seenSoFar);
            Iterator diffIter = diff.iterator();
            boolean error = false;
            if (diffIter.hasNext()) {
                error = true;
                Log.println("AutoDOFConfigurator:JOINT MAPPING ERROR:");
                while (diffIter.hasNext()) {
                    String unusedJoint = (String) diffIter.next();
                    Log.println("\tFILE HAS ("+unusedJoint+"->"+jointMap.get(unusedJoint)+") but "+unusedJoint+" not found as main dof");
                }
            }
            
            //check if any joints are unmapped
            //i.e. appear in the model dofs but not in the map file
            diff = new HashSet(seenSoFar);
            // Main dof names that have no entry in the map file.
            diff.removeAll(jointMap.keySet());
            diffIter = diff.iterator();
            if (diffIter.hasNext()) {
                error = true;
                Log.println("AutoDOFConfigurator:JOINT MAPPING ERROR:");
                while (diffIter.hasNext()) {
                    String unmappedJoint = (String) diffIter.next();
                    Log.println("\tMODEL HAS "+unmappedJoint+" but no entry exist in map file, using default motor=jointname, WRONG");
                }                
            }

            if(error) {
                Log.println("AutoDOFConfigurator:Quitting, this error should be checked out.  could be that the model has changed.");
                // Either kind of mismatch ends the process before any DOF file is written.
                System.exit(1);
            }
                
        }
                
        LinkedList rendererDOFs = new LinkedList();
        
        // A copy so preAddRenderingDOFs can remove the dofs it supplies its own rendering dofs for
        // without touching logicalDOFs.
        HashMap logicalDOFsWithoutRenderingDOFs = new HashMap();
        logicalDOFsWithoutRenderingDOFs.putAll(logicalDOFs);
        preAddRenderingDOFs(logicalDOFsWithoutRenderingDOFs, rendererDOFs);
        
        Iterator dofIter = logicalDOFsWithoutRenderingDOFs.values().iterator();

        // Every logical dof the hook left in the copy gets a default SimpleMotorRenderingDOF.
        while (dofIter.hasNext()) {
            LogicalDOF d = (LogicalDOF) dofIter.next();            
            rendererDOFs.add(new SimpleMotorRenderingDOF(d));
        }

        // Receives all logical dofs, not only those left without rendering dofs, and may edit the
        // final rendering list.
        postModifyRenderingDOFs(logicalDOFs,rendererDOFs);

        DOFManager.DOFsData dofsData = new DOFManager.DOFsData();
        dofsData.logicalDOFs = new LinkedList(logicalDOFs.values());
        dofsData.renderingDOFs = rendererDOFs;
        
        ObjOut oos = null;
        ObjectOutputStream binaryOut = null;
        try {
            // The data object is written first and a timestamp string second, for both the ObjOut
            // file and the binary file.
            oos = new ObjOut(new FileOutputStream(new File(dofsFilePath)));                          
            oos.writeObject(dofsData);
            oos.writeObject((new Date(System.currentTimeMillis())).toString());
            oos.close();
            // The binary copy is written only after the text file closed successfully, since an
            // exception skips straight to the catch.
            if (InnardsDefaults.getIntProperty("AutoDOFConfigurator.writeBinaryDOFs", 0) == 1){
                Log.println("AutoDOFConfigurator also writing binary dofs");            
                ObjectOutputStream binaryOOS = new ObjectOutputStream(new FileOutputStream(new File(binaryDofsFilePath)));                          
                binaryOut = binaryOOS;
                binaryOOS.writeObject(dofsData);
                binaryOOS.writeObject((new Date(System.currentTimeMillis())).toString());                
                binaryOOS.close();
            }
            
        } catch (Exception ex) {
            Log.println("AutoDOFConfigurator:failed to write dofs to file.");
            ex.printStackTrace();
        } finally {
            // Closes whichever stream an exception left open; closing an already closed stream is
            // caught and ignored.
            try { if (oos != null) oos.close(); } catch (Exception e) {}
            try { if (binaryOut != null) binaryOut.close(); } catch (Exception e) {}
        }        
    }

}
