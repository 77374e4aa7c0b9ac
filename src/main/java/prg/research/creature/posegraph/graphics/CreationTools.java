/*
 * Builds a pose graph (motion graph) and the motor programs that play it, for one PhysicalObject.
 * provideAnimatedNodes fills a sampling loader with the scene nodes to animate. begin creates a
 * BaseMotorSystem, stores it in working memory and configures the loader. Each install method that
 * takes a filename samples the file into pose nodes, adds them to the graph and aliases its first,
 * middle and last nodes as label+"_START", "_MIDDLE" and "_END"; a step program that walks those
 * aliases is then aliased under the bare label. connect, connectEnds and anneal add edges between
 * programs, and end sets the starting pose and requires the graph to form one connected domain.
 * The loader, graph, lastProgramName, recentlyCreated, timingModulation and the static fpl are
 * shared by these calls, so begin must come before any install call and end after all connections.
 */
package prg.research.creature.posegraph.graphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.graphics.Base;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.iNamedGroup;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;
import prg.research.creature.PhysicalObject;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.MotorProgram;
import prg.research.creature.posegraph.general.BaseMotorSystem;
import prg.research.creature.posegraph.general.DelayedWorkingMemoryStateProgram;
import prg.research.creature.posegraph.general.GlobalTools;
import prg.research.creature.posegraph.general.SimpleStateProgram;
import prg.research.creature.posegraph.general.WorkingMemoryStateProgram;
import prg.research.creature.posegraph.general.adverbconverter.AdvancedAdverbConverter;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

/** subclass me to make pose graphs (motion graphs) that you can use elsewhere. 
 * 
 * this tool is basically an amalgam of the installers / samplerTools / test-creature() functions.
 * 
 * the sequence you should use:
 * 
 *   1. setup  
 *   
 *         Constructor() 
 *         provideAnimatedNodes() 
 *         begin(animFilename, object) // the begin function takes care of various things. 
 *         anneal() 
 *         
 *   2. create programs (repeat as needed)
 *   
 *          installDefaultAnimation()
 *          connectEnds() (optional)
 *          connect() (optional)
 *          modulateTimeOf()
 *          installReverse()
 *          connectEnds()
 *          .. etc.
 *           
 *   3. end 
 *         
 *         end(startProgramName) 
 *  
 *  in this way, the motor callback is constructed. this also means that nodes are added to the graph. 
 */
public class CreationTools extends NamedGroup implements iPosegraph_keys, iPosegraph_keys.Read, iPosegraph_keys.Write
{
   private static final long serialVersionUID = -5581507906515791183L;

   /**
    * Created by begin(); every install, find and timing method dereferences it, so none of them
    * may run before begin().
    */
   BaseMotorSystem motorSystem;
   String graphPathname;
   /**
    * begin() sets this to true; it gates sampling in the install methods and selects the
    * connectivity check in end().
    */
   boolean makeGraph = true;
   /**
    * Set by duplicateMotorSystem. After that, install methods skip sampling but still build and
    * alias their programs, while installAbsoluteResAnimation and declareAdverbConverter throw.
    */
   boolean noLoad = false;
      
   /**
    * The motor system's graph, taken in begin() and fetched again by the install methods after
    * sampling; sampled pose nodes are added to it as children.
    */
   Graph msGraph;   
   Samplers samplerUtils;
   /**
    * Created by provideAnimatedNodes and required by begin(). Its settings (file, looping,
    * resolution, sample count) carry over from one install call to the next until they are
    * changed.
    */
   Samplers.AnimationLoader loader;
   /**
    * Assigned by every install method except installReverse and installVectorProgram.
    */
   String lastProgramName; // used by findStart(), findEnd() and find().
   
   /**
    * Set by addConstrainingEndEffector and defineConstraints; in begin() it selects
    * Installer.AddConstraints over the plain blend-weight provider.
    */
   boolean useConstrainedRoutes = false;
   /**
    * Passed to Installer.AddConstraints and also added to the loader as effectors in begin().
    */
   java.util.List<String> endEffectorsForConstraint = null;

   java.util.List<String> additionalEndEffectors = null; // added to the loader as effectors in begin().
   
   /**
    * Handed to AddConstraints when constraints are used, otherwise installed by itself in begin()
    * if it is non-null.
    */
   Object blendProvider;
   
   /**
    * When set, begin() rescales the max-velocity time metric to overrideMaxVelTo.
    */
   boolean overrideMaxVel = false;
   double overrideMaxVelTo = 0.5;

   /** only exact name matches are forbidden. */
   Vector<String> forbiddenAnimNames;

   /**
    * Replaced with a new list by each sampling install and read by addPreviousToDomain and
    * addPreviousToSet; null until the first sampling install.
    */
   Vector<Graph.Node> recentlyCreated = null;
   
   /**
    * Must be called before begin(), which is the only place the list is read. The list is created
    * on first use, and each call also switches on constrained routes.
    */
   public void addConstrainingEndEffector( String endEffector)
   {
      if ( endEffectorsForConstraint == null)
      {
         endEffectorsForConstraint = new Vector<String>();
      }      
      endEffectorsForConstraint.add( endEffector);
      useConstrainedRoutes = true;
   }

   /**
    * Read only in begin(), where the names are added to the loader as effectors; calls made after
    * begin() do not reach the loader.
    */
   public void addAdditionalEndEffector( String endEffector)
   {
      if ( additionalEndEffectors == null)
      {
         additionalEndEffectors = new Vector<String>();
      }      
      additionalEndEffectors.add( endEffector);      
   }
   
   /**
    * Appends to any names already added rather than replacing them, so a name given twice is
    * stored twice.
    */
   public void defineConstraints( java.util.List<String> endEffectorsToWatch)
   {
      if (endEffectorsForConstraint == null)
      {
         endEffectorsForConstraint = new Vector<String>();
      }
      endEffectorsForConstraint.addAll( endEffectorsToWatch);
      useConstrainedRoutes = true;
   }
   
   /**
    * Must precede begin() to take effect; a later call replaces the earlier provider.
    */
   public void addBlendProvider( Object provider)
   {
      blendProvider = provider;
   }
   
   /**
    * Read only in begin(), so it must be called first.
    */
   public void overrideMaxVel( double to)
   {
      overrideMaxVel = true;
      overrideMaxVelTo = to;
   }
   
   /**
    * Replaces any existing loader with one that lists exactly these names; the forbidden list is
    * not consulted. begin(String, PhysicalObject) would replace this loader again, so pair this
    * overload with begin(PhysicalObject).
    */
   public void provideAnimatedNodes( String[] animateTheseAndTheseAlone)
   {
      loader = new Samplers.AnimationLoader();
      for (int i=0; i<animateTheseAndTheseAlone.length; i++)
      {
         loader.addName( animateTheseAndTheseAlone[i]);         
      }
   }
   
   /**
    * Linear scan with case-sensitive equals; with no list set, nothing is forbidden. animName must
    * not be null.
    */
   private boolean animIsForbidden( String animName)
   {
      if (forbiddenAnimNames != null)
      {
         for (int i=0; i<forbiddenAnimNames.size(); i++)
         {
            if (animName.equals( forbiddenAnimNames.get(i)))
            {
               return true;
            }
         }
         return false;
      }
      else
      {
         return false;
      }
   }
   
   /** will reset any existing set of forbidden names */
   public void setForbiddenAnims( Vector<String> animNames)
   {
      // Keeps a reference to the caller's vector, so later addForbiddenAnim calls append to that
      // same vector. Forbidden names only affect provideAnimatedNodes(String), so they must be set
      // before it or before begin(String, PhysicalObject).
      forbiddenAnimNames = animNames;            
   }

   /**  
    * @see addForbiddenAnim(String)
    * @see setForbiddenAnims(Vector<String>)   
    */
   public void addForbiddenAnims( String[] animNames)
   {
      // Appends each name in order through addForbiddenAnim; names already present are added
      // again.
      for (int i=0; i<animNames.length; i++)
      {
         addForbiddenAnim( animNames[i]);
      }
   }
   
   /** only exact name matches are forbidden. 
    * @see setForbiddenAnims(Vector<String>)
    */
   public void addForbiddenAnim( String animName)
   {
      if (forbiddenAnimNames == null)
      {
         forbiddenAnimNames = new Vector<String>();         
      }
      forbiddenAnimNames.add( animName);
   }
   
   public void provideAnimatedNodes( String defaultThingsInThisFile) // only nodes with "dummy", "L_", "R_", "B_" or "bone" in the name, or named "pelvis", are added; "skin_" nodes and forbidden ones are skipped.
   {
      // Any failure while loading is printed and rethrown as an IllegalStateException, so begin()
      // does not go on with an empty loader.
      try
      {
         // A fresh loader replaces any earlier one, discarding names listed through the array
         // overload.
         loader = new Samplers.AnimationLoader();
         // The indirecty reader is registered with the loader registry before the load call that
         // reads the file.
         IndirectyLoader.registerWithRegistry();
         Animation animation = (Animation)LoaderRegistry.load( defaultThingsInThisFile);
         // Every animation in the loaded tree is visited; each entry is cast to Animation only to
         // read its name.
         Vector<?> animationData = animation.getAllAnimationDataInThisTree();
         for (int i=0; i<animationData.size(); i++)
         {
            String animName = ((Animation)animationData.get(i)).getName();               
               // "dummy", "bone" and "pelvis" are matched after lower-casing, but "L_", "R_" and
               // "B_" are case-sensitive substrings. For example, "Bip_L_Hand" passes, "ArmBone"
               // passes, "l_hand" fails, and "Pelvis" passes only as an exact match ignoring case.
               if (animName.toLowerCase().indexOf( "dummy") != -1 ||
                   animName.indexOf( "L_") != -1 ||
                   animName.indexOf( "R_") != -1 ||
                   animName.indexOf( "B_") != -1 ||
                   animName.toLowerCase().equals( "pelvis") ||
                   animName.toLowerCase().indexOf( "bone") != -1)
            {
               // A name can pass the first test and still be dropped here: "Skin_L_Arm" contains
               // "L_" but starts with "skin_" once lower-cased.
               if (!animName.toLowerCase().startsWith( "skin_") &&
                   !animIsForbidden( animName))
               {
                  loader.addName( animName);
               }
            }
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new IllegalStateException( " problem loading animated nodes from <" + defaultThingsInThisFile + "> embedded ex:" + ex);
      }
   }
   
   /**
    * Rebuilds the loader from the file, discarding any loader set up earlier, then does the full
    * setup of begin(PhysicalObject).
    */
   public void begin( String exampleAnimationPathname, PhysicalObject obj)
   {
      provideAnimatedNodes( exampleAnimationPathname);
      begin( obj);
   }

   /** load / initialize callback and graph. has to come first before all other calls.  <br/>
    * only call if you aren't going to simply @see duplicateMotorSystem(BaseMotorSystem of).
    */
   public void begin( PhysicalObject obj)
   {
      try
      {
         // This exception is thrown inside the try, so callers receive it wrapped in the
         // IllegalStateException below.
         if (loader == null)
         {
            throw new IllegalArgumentException( " you must provide some nodes to animate, otherwise everything is going to be awfully still. call provideAnimatedNodes for example \n");
         }
         
         motorSystem = new BaseMotorSystem();
         // Stored under Context.MOTOR_SYSTEM so code reading that working-memory key reaches this
         // motor system.
         WorkingMemory.set( Context.MOTOR_SYSTEM, motorSystem);
         
         // Defaults go in first; constraint or blend-weight installation and the velocity override
         // are applied on top of them.
         Installer.Default( motorSystem, obj);
         
         // When constraints are used, the blend provider travels with them, and the else branch
         // does not run.
         if (useConstrainedRoutes)
         {         
            Installer.AddConstraints( motorSystem, obj, endEffectorsForConstraint, blendProvider);
         }
         else if (blendProvider != null)
         {
            /*
             * for generality, assume that this only still needs to be installed
             * if the Constraints have not been installed.
             */
            Installer.AddBlendWeightProvider( motorSystem, obj, blendProvider);
         }
         
         if (overrideMaxVel)
         {
            Installer.modulateMaxVelocityTimeMetric( motorSystem,
                                                     overrideMaxVelTo);
         }
         
         // The stack head is keyed on MOTOR_DESIRED, the same key that end() and reset() write the
         // starting pose into.
         Installer.WorkingMemoryStackHead head = new Installer.WorkingMemoryStackHead( MOTOR_DESIRED);      
         motorSystem.installStackHead( head);
         
      
         this.makeGraph = true;
         
         if (!this.makeGraph)
         {
            Log.println( " loading graph ... ");
            motorSystem.load( this.graphPathname);                     
            Log.println( " ... complete. loaded <" + motorSystem.getGraph().getChildrenList().size() + "> nodes");
         }
      
         // Install methods add their sampled nodes to this graph.
         msGraph = motorSystem.getGraph();
      
         samplerUtils = new Samplers();
                           
         // Effectors are added to the loader after the motor-system installers, from both the
         // constraint list and the additional list.
         if (endEffectorsForConstraint != null)
         {
            for (int i=0; i<endEffectorsForConstraint.size(); i++)
            {
               loader.addEffector( endEffectorsForConstraint.get(i));
            }
         }
         
         if (additionalEndEffectors != null)
         {
            for (int i=0; i<additionalEndEffectors.size(); i++)
            {
               loader.addEffector( additionalEndEffectors.get(i));
            }               
         }
         
         // These loader defaults (looped, root transform, resolution 0.05) stay in force until
         // setNotLooped, setResolution or a similar setter changes them.
         loader.setLooped( true);
         loader.setPhysicalObject( obj.getRootTransform());      
         loader.setResolution( 0.05);      
         
         Base.iTransform rootNode = obj.getRootTransform();
         
         // The root node's name is taken from the object's root transform and given to the loader.
         loader.setRootNodeName( rootNode.getName());
         Log.println( " set root node to be <" + rootNode.getName() + ">");
      }
      catch (Exception ex)
      {
         Log.println( " problem setting up motor system of creature <" + obj + "> embedded ex:" + ex);
         ex.printStackTrace();
         throw new IllegalStateException( " problem setting up motor system of creature <" + obj + "> embedded ex:" + ex);
      }
   }
   
   /**
    * Only names the group; no motor system or loader exists until provideAnimatedNodes and begin()
    * have run.
    */
   public CreationTools()
   {
      super( "CreationTools");
   }
      
   /**
    * Copies another motor system's graph into this one, which begin() must already have created.
    * Node aliases are then re-pointed to the copied nodes, and time modulations are carried over.
    * Afterwards noLoad makes install calls rebuild only their programs on top of the copied node
    * aliases.
    */
   public void duplicateMotorSystem( BaseMotorSystem of)
   {      
      Log.println( " duplicating graph ... ");      
      
      // The source graph is duplicated into this motor system's graph; the source graph then
      // answers getDuplicationMap for each of its nodes.
      of.getGraph().duplicate( motorSystem.getGraph());      
      
      Map namesToNodes = of.getKnownNames(); // copy the aliases.
      for (Iterator i=namesToNodes.entrySet().iterator(); i.hasNext();)
      {
         Map.Entry ent = (Map.Entry)i.next();
         String name = (String)ent.getKey();
         Object o = ent.getValue();
         
         // Only aliases that point at graph nodes are copied; aliases to programs are skipped. A
         // node with no copy aborts the duplication with IllegalArgumentException.
         if (o instanceof Graph.Node)
         {
            o = of.getGraph().getDuplicationMap( (Graph.Node)o);
            if (o != null)
            {
               motorSystem.installAlias( name, o);
            }
            else
            {
              throw new IllegalArgumentException( " copying problem: " + ent.getValue() + " has no counterpart in new graph ?  ");
            }
         }
      }
      
      // copy the modulations                  
      Log.println( " duplicating timing modulations ");
      // Modulations are copied only when the source's time metric is a BaseBodyMetric;
      // addModulations is given the source graph along with it.
      Metric from = of.newMetric( "time");
      if (from instanceof BaseBodyMetric)
      {
         BaseBodyMetric bbfrom = (BaseBodyMetric)from;
         Metric to = motorSystem.newMetric( "time");
         BaseBodyMetric bbto = (BaseBodyMetric)to;
         
         bbto.addModulations( bbfrom, of.getGraph());
      }
      
      Log.println( " ... duplicating graph complete ");
      Log.println( " source contained <" + of.getGraph().getNumChildren() + "> nodes, we now have <" + motorSystem.getGraph().getNumChildren() + "> nodes");
      
      // From here on, install calls skip sampling and reuse the duplicated _START, _MIDDLE and
      // _END aliases.
      noLoad = true;      
   }
   
   /**
    * @parameter amount, the value should be below 1.0. a rule of thumb is that it is the expected chance that an edge will exist between two pose nodes.
    */
   public void anneal( double amount)
   {
      if (this.makeGraph)
      {
         GlobalTools.ConnectionMaker maker = new GlobalTools.ConnectionMaker( msGraph, motorSystem.newMetric( "default"), new GlobalTools.CandidateFilter()
         {
            public boolean filter(Graph.Node n1, Graph.Node n2)
            {
               BodyPose p1 = (BodyPose)n1.getPayload(), p2 = (BodyPose)n2.getPayload();
               /*
                * exclude poses that come from the same animation
                */
               boolean b1 = p1.animationID != p2.animationID;
               
               /*
                * only connect poses that both lie in the second half of their animations.
                */
               boolean b2 = (p1.animationTime > 0.5) && (p2.animationTime > 0.5);
               
               if (b1 && b2)
                  return true;
               else
                  return false;               
            }
         });
         
         Log.println( " building stats... ");
         // Statistics are built over the candidate pairs first; connect(amount) then adds the
         // edges.
         maker.buildStats();
         Log.println( " ... complete");
         
         maker.connect( amount);
      }            
   }
   
   /** add overall end states to motor system. this concludes any necessary modification to the Creature's motor 
    * system.
    * 
    * IMPORTANT: any connection between pose nodes that should be there between nodes created with CreationTools
    * which have since then added another program or something, must be performed before the connection test in
    * end().
    */
   public void end( String startPose)
   {      
      // Actual and desired both become the start label and the status becomes finished, which is
      // the same state reset() restores later.
      WorkingMemory.set( MOTOR_ACTUAL, startPose);
      WorkingMemory.set( MOTOR_DESIRED, startPose);
      WorkingMemory.set( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED);
      
      // startPose must be a label whose _START alias exists, for example one created by a sampling
      // install or carried over by duplication.
      motorSystem.setCurrentNode( 0.0, (Graph.Node)motorSystem.lookupAlias( startPose + "_START"));            
               
      // Remembered so that reset() can return to the same pose.
      startPoseForReset = startPose;
      
      if (!this.makeGraph)
      {
         Log.println( " softening labels ... ");
         GlobalTools.LabelPropogator propogator;
         propogator = new GlobalTools.LabelPropogator( msGraph, "head_dummy", 0.1);
         propogator.propogate( 5.0);      
         
         Log.println( " saving graph (with <" + msGraph.getChildrenList().size() + " or " + msGraph.getClosure().size() + "> nodes ...");
         motorSystem.save( this.graphPathname);
         Log.println( " ... saving graph finished ");
      }
      else
      {
         /*
          * check connectivity.
          */
         Log.println( "  performing connectivity check...");
         // Each entry is a list of nodes forming one separate chunk. For example, two looped
         // animations never joined by connect, connectEnds, linkTo or anneal yield two chunks, and
         // the exception below is thrown, so every connection must be made before end().
         List l = motorSystem.getGraph().getSeperateDomainsList();
         if (l.size() != 1)
         {
            Log.println( "   motor graph has problems. it is broken up into <" + l.size() + "> chunks ");
            Log.println( "   I'm going to give you a chuck listing - this will take up a lot of screen space... ");
            for (int i=0; i<l.size(); i++)
            {
               Log.println( "     chunk :" + i + " of " + l.size());
               java.util.List chunk = (java.util.List)l.get(i);
               for (int c=0; c<chunk.size(); c++)
               {
                  Log.println( "        " + chunk.get(c));
               }
            }
            Log.println( "   now I'm going to thrown and exception, because you really want to fix this");
            throw new IllegalArgumentException( " motor graph has <" + l.size() + "> != 1 domains ");
         }         
      }
   }
   
   /**
    * Null until end() runs, so reset() must follow end().
    */
   String startPoseForReset;
   
   /** returns to poses set by @see end(String). */
   public void reset()
   {
      WorkingMemory.set( MOTOR_ACTUAL, startPoseForReset);
      WorkingMemory.set( MOTOR_DESIRED, startPoseForReset);
      WorkingMemory.set( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED);
      
      motorSystem.setCurrentNode( 0.0, (Graph.Node)motorSystem.lookupAlias( startPoseForReset + "_START"));         
   }
      
   public BaseMotorSystem getMotorSystem()
   {
      return motorSystem;
   }
   
   public Samplers.AnimationLoader getLoadAnimation()
   {
      return loader;
   }

   /**
    * Applied per node only by sampling installs made after it is set; the default of 1.0 skips the
    * modulateTimeOf call entirely.
    */
   double timingModulation = 1.0;
   
   /** modulates time of all new program creation madness, not all of the graph. */
   public void modulateTimeBy( double by)
   {
      timingModulation = by;      
   }
   
   /**
    * Static fields, shared by all instances. Each installVectorProgram call overwrites testNames
    * and aliasesTo, and installAbsoluteResAnimation sets num to its node count.
    */
   static String[] testNames, aliasesTo;
   static int num;
   public void installVectorProgram( final String programName, String alias1, String alias2)
   {
      installVectorProgram( programName, new String[] {alias1, alias2});
   }
   
   /**
    * Builds a program that repeatedly targets whichever of the given labels' _START nodes
    * SetClosestOf picks. Step indices count from 0 in add order, so Goto(1) returns to
    * WaitClosestOf, and SetClosestOf runs only on the first pass. The program is installed only
    * while building a graph, and lastProgramName is left unchanged.
    */
   public void installVectorProgram( final String programName, String[] aliasesTo)
   {
      if (makeGraph)
      {
         CreationTools.aliasesTo = aliasesTo;
         testNames = new String[ aliasesTo.length];
         for (int i=0; i<aliasesTo.length; i++)
         {
            testNames[ i] = aliasesTo[i] + "_START";
         }       
                     
         WorkingMemoryStateProgram sniffProgram = new WorkingMemoryStateProgram( "program:" + programName)
         {
            private static final long serialVersionUID = 7175328296545938248L;

            public void init()
            {
               add( new SetClosestOf( CreationTools.testNames, CreationTools.aliasesTo));
               add( new WaitClosestOf()); // waits for distance condition in working memory.
                              
               add( new Nop());               
               add( new Goto(1)); // all the way round again to target the body.
            }
         };
                  
         motorSystem.installAlias( programName, sniffProgram);                  
      }
   }
      
   public void installDefaultAnimation( String filename, String programLabel, Graph.Node linkTo)
   {
      installDefaultAnimation( filename, programLabel, linkTo, null, null, null, null);
   }
   
   public void installDefaultAnimation( String filename, String programLabel, Graph.Node linkTo, List startWriteKeys, List startWriteValues)
   {
      installDefaultAnimation( filename, programLabel, linkTo, startWriteKeys, startWriteValues, null, null);
   }
   
   public void installDefaultAnimation( String filename, String programLabel, Graph.Node linkTo, List startWriteKeys, List startWriteValues, List endWriteKeys, List endWriteValues)
   {
      // Without a fresh graph, nothing is sampled; the program below still assumes the label's
      // _START, _MIDDLE and _END aliases already exist, for example from duplication.
      if (makeGraph && !noLoad)
      {     
         loader.incAnimationID( 0);
         loader.setFilename( filename);
         loader.setGraphicsRenderer( null);
         Vector<Graph.BaseNode> poseNodeVec = samplerUtils.loadAnimation( loader, msGraph, programLabel);
                
         // When loopType is not 2, the last sampled node gets an edge back to the first, closing
         // the animation into a cycle.
         if (loader.loopType != 2)
         { 
            ((Graph.Node)poseNodeVec.get( poseNodeVec.size()-1)).addChild( poseNodeVec.get( 0));
         }
                  
         // Replaces the previous list, so addPreviousToDomain and addPreviousToSet only see this
         // animation's nodes.
         recentlyCreated = new Vector<Graph.Node>();
         
         Log.println( programLabel + ": poseNodeVec = " + poseNodeVec.size());
         
         msGraph = motorSystem.getGraph();
         for (int poseNodeI=0; poseNodeI<poseNodeVec.size(); poseNodeI++)
         {
            Graph.Node node = (Graph.Node)poseNodeVec.get( poseNodeI);
            msGraph.addChild( node);
            
            // The first node becomes _START. If linkTo is given, it is joined to that node by
            // edges in both directions.
            if (poseNodeI == 0)
            {
               motorSystem.installAlias( programLabel + "_START", node);
               if (linkTo != null)
               {
                  linkTo.addChild( node);
                  node.addChild( linkTo);
               }
            }

            // With more than 10 nodes, _MIDDLE is the node at index 2n/3 (integer division);
            // otherwise it is the second-to-last node. For example, 30 nodes give index 20, 11
            // give index 7, and 8 give index 6. A single-node animation gets no _MIDDLE alias.
            if (poseNodeVec.size() > 10)
            {
               if (poseNodeI == 2 * poseNodeVec.size() / 3)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            else
            {
               if (poseNodeI == poseNodeVec.size()-2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            
            // The last node becomes _END; with a single node, _START and _END are the same node.
            if (poseNodeI == poseNodeVec.size()-1)
            {
               motorSystem.installAlias( programLabel + "_END", node);                  
            }
                   
            if (timingModulation != 1.0)
            {
               modulateTimeOf( node, timingModulation);
            }
            
            recentlyCreated.add( node);
         } 
      } // ...makegraph?
      
      // fpl is a static field shared by every instance; the program's steps are built from its
      // value, which each install call overwrites.
      fpl = programLabel;
      
      WorkingMemoryStateProgram sniffProgram = new WorkingMemoryStateProgram( "program:" + programLabel)
      {
         private static final long serialVersionUID = 8942598332581528892L;

         // Steps, indexed from 0: set actual and started, move to _START, then the optional start
         // writes, then running, _MIDDLE, finished, _END, the optional end writes and a loop.
         public void init()
         {
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTUAL, fpl));
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_STARTED));
            add( new SimpleStateProgram.Set( fpl + "_START"));
            add( new SimpleStateProgram.Wait( fpl + "_START"));
            
            // now get them jumping into the right location.
            if ((startWriteKeys != null) && (startWriteValues != null))
            {
               Iterator keyIter = startWriteKeys.iterator();
               Iterator valueIter = startWriteValues.iterator();
               // Keys drive the loop, so the value list must hold at least as many entries as the
               // key list, or Iterator.next throws NoSuchElementException.
               while (keyIter.hasNext())
               {
                  add( new SetParentState( (Key)keyIter.next(), valueIter.next()));
               }
               // note we don't reset them after were're done.
            }
            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_RUNNING_ANIMATION, fpl));
            add( new SimpleStateProgram.Set( fpl + "_MIDDLE"));
            add( new SimpleStateProgram.Wait( fpl + "_MIDDLE"));
            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED));
            add( new SimpleStateProgram.Set( fpl + "_END"));
            add( new SimpleStateProgram.Wait( fpl + "_END"));            
                        
            // now get them to cleanup after themselves.
            if ((endWriteKeys != null) && (endWriteValues != null))
            {
               Iterator keyIter = endWriteKeys.iterator();
               Iterator valueIter = endWriteValues.iterator();
               while (keyIter.hasNext())
               {
                  add( new SetParentState( (Key)keyIter.next(), valueIter.next()));
               }
            }
            
            // With start writes, the loop skips the setup. For example, 2 keys give Goto(6), which
            // lands on the RUNNING_ANIMATION step after indices 0 to 3 and the two writes at 4 and
            // 5. Without start writes, the program restarts from step 0.
            if (startWriteKeys != null)
            {
               add( new Goto( 4 + startWriteKeys.size())); // skip the 4 start instructions and the start writes.
            }
            else
            {
               add( new Goto( 0)); // all the way round again to target the body.
            }
         }
      };
            
      // The bare label maps to the program, while the suffixed labels map to nodes.
      motorSystem.installAlias( fpl, sniffProgram);
      
      lastProgramName = programLabel;
   }
   
   /**
    * Adds no nodes. It plays an existing label's aliases in the order _END, _MIDDLE, _START under
    * newLabel. The parameter fpl shadows the static field, so the steps use the argument, and
    * lastProgramName is left unchanged.
    */
   public void installReverse( final String fpl, String newLabel)
   {
      WorkingMemoryStateProgram sniffProgram2 = new WorkingMemoryStateProgram( "program:" + newLabel)
      {
         private static final long serialVersionUID = 905353086314752495L;

         public void init()
         {
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTUAL, newLabel));
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_STARTED));

            add( new SimpleStateProgram.Set( fpl + "_END"));
            add( new SimpleStateProgram.Wait( fpl + "_END"));
            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_RUNNING_ANIMATION, newLabel));
            add( new SimpleStateProgram.Set( fpl + "_MIDDLE"));
            add( new SimpleStateProgram.Wait( fpl + "_MIDDLE"));
            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED));
            add( new SimpleStateProgram.Set( fpl + "_START"));
            add( new SimpleStateProgram.Wait( fpl + "_START"));         
   
            add( new SimpleStateProgram.Goto( 0)); // all the way round again to target the body.
         }
      };
   
      motorSystem.installAlias( newLabel, sniffProgram2);  
   }
   
   /**
    * Samples and aliases nodes exactly as installDefaultAnimation does, but installs a
    * DelayedWorkingMemoryStateProgram built from the key and value lists and delayPL.
    */
   public void installDelayedDefaultAnimation( String filename, String programLabel, Graph.Node linkTo, List targetKeys, List currentKeys, List startValues, List endValues, String delayPL)
   {
      if (makeGraph && !noLoad)   
      {
         loader.incAnimationID( 0);
         loader.setFilename( filename);
         loader.setGraphicsRenderer( null);
         Vector<Graph.BaseNode> poseNodeVec = samplerUtils.loadAnimation( loader, msGraph, programLabel);
         msGraph = motorSystem.getGraph();
                
         if (loader.loopType != 2)
         {
            ((Graph.Node)poseNodeVec.get( poseNodeVec.size()-1)).addChild( poseNodeVec.get( 0));
         }

         recentlyCreated = new Vector<Graph.Node>();
         
         for (int poseNodeI=0; poseNodeI<poseNodeVec.size(); poseNodeI++)
         {
            Graph.Node node = (Graph.Node)poseNodeVec.get( poseNodeI);
            msGraph.addChild( node);
            
            if (poseNodeI == 0)
            {
               motorSystem.installAlias( programLabel + "_START", node);
               if (linkTo != null)
               {
                  linkTo.addChild( node);
                  node.addChild( linkTo);
               }
            }

            if (poseNodeVec.size() > 10)
            {
               if (poseNodeI == 2 * poseNodeVec.size() / 3)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            else
            {
               if (poseNodeI == poseNodeVec.size()-2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            
            if (poseNodeI == poseNodeVec.size()-1)
            {
               motorSystem.installAlias( programLabel + "_END", node);                  
            }
            
            if (timingModulation != 1.0)
            {
               modulateTimeOf( node, timingModulation);
            }
            
            recentlyCreated.add( node);
         } 
      } // ... makeGraph?
      
      fpl = programLabel; 
      WorkingMemoryStateProgram sniffProgram = new DelayedWorkingMemoryStateProgram( programLabel, targetKeys, currentKeys, startValues, endValues, delayPL);
      
      motorSystem.installAlias( fpl, sniffProgram);
      lastProgramName = programLabel; 
   }
   
   /**
    * Refuses duplicated graphs up front. Every sampled node gets an alias programLabel+"_res_"+i,
    * and the program visits each one in turn. _MIDDLE here is always the node at index 2n/3,
    * whatever the size.
    */
   public void installAbsoluteResAnimation( String filename, String programLabel, Graph.Node linkTo)
   {
      if (noLoad)
      {
         throw new IllegalArgumentException( " installAbsoluteResAnimation cannot be used (currently) on duplicated graphs.");
      }
      
      if (makeGraph)
      {     
         loader.incAnimationID( 0);
         loader.setFilename( filename);
         loader.setGraphicsRenderer( null);
         
         Vector sniff = samplerUtils.loadAnimation( loader, msGraph, programLabel);
                  
         Graph graph = motorSystem.getGraph();
         if (loader.loopType != 2)
         { 
            ((Graph.Node)sniff.get( sniff.size()-1)).addChild( (iNamedGroup)sniff.get( 0));
         }
                  
         recentlyCreated = new Vector<Graph.Node>();
         
         for (int i=0; i<sniff.size(); i++)
         {
            Graph.Node node = (Graph.Node)sniff.get( i);
            graph.addChild( node);     
            
            if (i == 0)
            {
               motorSystem.installAlias( programLabel + "_START", node);
               if (linkTo != null)
               {
                  linkTo.addChild( node);
                  node.addChild( linkTo);
               }
            }
            
            if (i == 2 * sniff.size() / 3)
            {
               motorSystem.installAlias( programLabel + "_MIDDLE", node);
            }
            
            if (i == sniff.size()-1)
            {
               motorSystem.installAlias( programLabel + "_END", node);                  
            }
                      
            // These per-sample aliases are what the program below steps through, in sample order.
            motorSystem.installAlias( programLabel + "_res_" + i, node);
                        
            if (timingModulation != 1.0)
            {
               modulateTimeOf( node, timingModulation);
            }
            
            recentlyCreated.add( node);
         }
         // The static num passes the node count to the program's init below.
         num = sniff.size();
      }
      
      int in = 5;
      
      fpl = programLabel;
      WorkingMemoryStateProgram sniffProgram = new WorkingMemoryStateProgram( "program:" + programLabel)
      {
         private static final long serialVersionUID = -8781268601478926120L;

         public void init()
         {
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTUAL, fpl));
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_STARTED));
            
            // Each node is set and awaited in order. Running is written after node 3 and finished
            // after node num-3: with 10 nodes, after nodes 3 and 7; with 3 nodes, finished comes
            // after node 0 and running is never written.
            for (int i=0; i<num; i++)
            {
               add( new SimpleStateProgram.Set( fpl + "_res_" + i));
               add( new SimpleStateProgram.Wait( fpl + "_res_" + i));
               
               if (i == 3)
               {
                  add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_RUNNING_ANIMATION, fpl));
               }
               
               if (i == num - 3)
               {
                  add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED));
               }
            }            
            
            add( new SimpleStateProgram.Goto( 0)); // all the way round again to target the body.
         }
      };
   
      motorSystem.installAlias( fpl, sniffProgram);  
      lastProgramName = programLabel;      
   }   
   
   Key key = MOTOR_ADVERB;
   public void adverbConverterKey( Key key)
   {
      this.key = key;      
   }   
   
   public void defaultConverterKey()
   {
      key = MOTOR_ADVERB;      
   }
   
   /**
    * Stores the converter and its output key under the same name in two working-memory namespaces,
    * each opened with begin and closed with end. Duplicated poses would refer to converters
    * declared earlier, so this throws after duplication.
    */
   public void declareAdverbConverter( String name, Key outputKey, AdvancedAdverbConverter aac)
   {
      if (noLoad)
      {
         throw new IllegalArgumentException( " tried to declare an adverb converter after a pose graph duplication ? - duplicated poses will refer to the previously declared adverb converters. bah ");
      }
      
      WorkingMemory.begin( "adverbConverters/");
      WorkingMemory.set( name, aac);
      WorkingMemory.end( "adverbConverters/");
      
      WorkingMemory.begin( "adverbConverterKeys/");
      WorkingMemory.set( name, outputKey);
      WorkingMemory.end( "adverbConverterKeys/");   
   }
   
   public void installBlendedAnimation( String[] filename, String programLabel, String blenderName, Graph.Node linkTo)
   {
      // Copies the array into a Vector and delegates to the list overload.
      Vector<String> v = new Vector<String>();
      for (int i=0; i<filename.length; i++)
      {
         v.add( filename[i]);
      }
      installBlendedAnimation( v, programLabel, blenderName, linkTo);      
   }
   
   public void installBlendedAnimation( List<String> filename, String programLabel, String blenderName, Graph.Node linkTo)
   {
      Vector<String> v = new Vector<String>();
      // Wraps the single label in a one-element list.
      v.add( programLabel);
      installBlendedAnimation( filename, v, blenderName, linkTo);
   }
   
   /**
    * Samples each file separately, looped or not according to loopType, and makeBlendedPoses
    * combines the per-file sequences into one set of nodes using blenderName. Only the first label
    * receives _START, _MIDDLE and _END aliases. Every label is aliased to the same program, so
    * findStart of a later label throws.
    */
   public void installBlendedAnimation( List<String> filename, List programLabels, String blenderName, Graph.Node linkTo)
   {           
      if (makeGraph && !noLoad)
      {     
         loader.incAnimationID( 0);
         loader.setGraphicsRenderer( null);
         Vector<Vector<Graph.BaseNode>> vov = new Vector<Vector<Graph.BaseNode>>();
         for (int i=0; i<filename.size(); i++)
         {
            loader.setFilename( filename.get(i));
            if (loader.loopType != 2)
            {
               vov.add( samplerUtils.loadLoopedAnimation( loader, msGraph, (String)programLabels.get(0)));
            }
            else
            {
               vov.add( samplerUtils.loadAnimation( loader, msGraph, (String)programLabels.get(0))); 
            }
         }
         Vector<Graph.BaseNode> gallop = samplerUtils.makeBlendedPoses( vov, blenderName, loader.loopType != 2, msGraph, (String)programLabels.get(0));
         
         recentlyCreated = new Vector<Graph.Node>();
         // Filled before the loop, with every blended node.
         recentlyCreated.addAll( gallop);
         
         String programLabel = (String)programLabels.get(0);
         for (int i=0; i<gallop.size(); i++)
         {
            Graph.Node node = (Graph.Node)gallop.get( i);
            msGraph.addChild( node);
            
            if (i == 0)
            {
               motorSystem.installAlias( programLabel + "_START", node);
               if (linkTo !=null)
               {
                  node.addChild( linkTo);                           
                  linkTo.addChild( node);
               }
            }
            
            // Here fewer than 10 nodes choose the second-to-last node and otherwise index n/2. For
            // example, 9 nodes give index 7, 10 give 5 and 20 give 10.
            if (gallop.size() < 10)
            {
               if (i == gallop.size()-2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }               
            }
            else
            {
               if (i == gallop.size()/2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            
            
            if (i == gallop.size()-1)
            {
               motorSystem.installAlias( programLabel + "_END", node);
            }
                        
            if (timingModulation != 1.0)
            {
               modulateTimeOf( node, timingModulation);
            }            
         }
      } // ... if (makeGraph)
      
      fpl = (String)programLabels.get(0);
      // This program is named label+":Program", unlike the "program:"+label name used by the other
      // installs.
      WorkingMemoryStateProgram walkProgram = new WorkingMemoryStateProgram( fpl + ":Program")
      {
         private static final long serialVersionUID = -152186707677385262L;

         public void init()
         {            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTUAL, fpl));
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_STARTED));
            add( new SimpleStateProgram.Set( fpl + "_START"));
            add( new SimpleStateProgram.Wait( fpl + "_START"));                        
            
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_RUNNING_ANIMATION, fpl));
            add( new SimpleStateProgram.Set( fpl + "_MIDDLE"));
            add( new SimpleStateProgram.Wait( fpl + "_MIDDLE"));
                        
            add( new WorkingMemoryStateProgram.SetState( MOTOR_ACTION_STATUS, MOTOR_ACTION_STATUS_FINISHED));
            add( new SimpleStateProgram.Set( fpl + "_END"));
            add( new SimpleStateProgram.Wait( fpl + "_END"));
                        
            add( new SimpleStateProgram.Goto( 0));
         }
      };
            
      // Every label maps to the one shared program instance.
      for (int i=0; i<programLabels.size(); i++)
      {
         motorSystem.installAlias( (String)programLabels.get( i), walkProgram);
      }
      
      lastProgramName = (String)programLabels.get(0);   
   }   
      
   public void installDelayedBlendedAnimation( String[] filename, String programLabel, String blenderName, Graph.Node linkTo, List targetKeys, List currentKeys, List startValues, List endValues, String delayPL)
   {
      // Copies the array into a Vector and delegates to the list overload.
      Vector v = new Vector();
      for (int i=0; i<filename.length; i++)
      {
         v.add( filename[i]);
      }
      installDelayedBlendedAnimation( v, programLabel, blenderName, linkTo, targetKeys, currentKeys, startValues, endValues, delayPL);      
   }
   
   public void installDelayedBlendedAnimation( List filename, String programLabel, String blenderName, Graph.Node linkTo, List targetKeys, List currentKeys, List startValues, List endValues, String delayPL)
   {
      Vector v = new Vector();
      // Wraps the single label in a one-element list.
      v.add( programLabel);
      installDelayedBlendedAnimation( filename, v, blenderName, linkTo, targetKeys, currentKeys, startValues, endValues, delayPL);
   }
      
   /**
    * Blends the files and aliases the nodes exactly as installBlendedAnimation does, but installs
    * a DelayedWorkingMemoryStateProgram under every label.
    */
   public void installDelayedBlendedAnimation( List filename, List programLabels, String blenderName, Graph.Node linkTo, List targetKeys, List currentKeys, List startValues, List endValues, String delayPL)
   {          
      if (makeGraph && !noLoad)
      {     
         loader.incAnimationID( 0);
         loader.setGraphicsRenderer( null);
         Vector gallop = new Vector();
         for (int i=0; i<filename.size(); i++)
         {
            loader.setFilename( (String)filename.get( i));
            if (loader.loopType != 2)
            {
               gallop.add( samplerUtils.loadLoopedAnimation( loader, msGraph, (String)programLabels.get( 0)));
            }
            else
            {
               gallop.add( samplerUtils.loadAnimation( loader, msGraph, (String)programLabels.get( 0)));
            }
         }
         // The list of per-file sequences is replaced by the blended node list.
         gallop = samplerUtils.makeBlendedPoses( gallop, blenderName, loader.loopType != 2, msGraph, (String)programLabels.get( 0));
         
         recentlyCreated = new Vector<Graph.Node>();
         recentlyCreated.addAll( gallop);
         
         String programLabel = (String)programLabels.get(0);
         for (int i=0; i<gallop.size(); i++)
         {
            Graph.Node node = (Graph.Node)gallop.get( i);
            msGraph.addChild( node);
            
            if (i == 0)
            {
               motorSystem.installAlias( programLabel + "_START", node);
               if (linkTo !=null)
               {
                  node.addChild( linkTo);                           
                  linkTo.addChild( node);                           
               }
            }
            
            if (gallop.size() < 10)
            {
               if (i == gallop.size()-2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }               
            }
            else
            {
               if (i == gallop.size()/2)
               {
                  motorSystem.installAlias( programLabel + "_MIDDLE", node);
               }
            }
            
            
            if (i == gallop.size()-1)
            {
               motorSystem.installAlias( programLabel + "_END", node);
            }
            
            if (timingModulation != 1.0)
            {
               modulateTimeOf( node, timingModulation);
            }
         } 
      } // ... if (makeGraph)
         
      fpl = (String)programLabels.get(0);
		WorkingMemoryStateProgram walkProgram = new DelayedWorkingMemoryStateProgram( fpl, targetKeys, currentKeys, startValues, endValues, delayPL);

      for (int i=0; i<programLabels.size(); i++)
      {
         motorSystem.installAlias( (String)programLabels.get( i), walkProgram);
      }
      
      lastProgramName = (String)programLabels.get(0);
   }   
   
   /**
    * Uses the label of the most recent install that sets lastProgramName.
    */
   public Graph.Node findStart()
   {
      return findStart( lastProgramName);
   }
   
   /**
    * A null lookup throws IllegalArgumentException; a non-node value under the alias fails at the
    * cast instead.
    */
   public Graph.Node findStart( String name)
   {
      Object o = (Graph.Node)motorSystem.lookupAlias( name + "_START");
      if (o == null)
      {
         throw new IllegalArgumentException( " findStart(" + name + ") failed. perhaps this is because it didn't get loaded (because it was a blended thing, and makegraph is true). to get round this, wrap the call in a if (!makegraph). ");
      }
      return (Graph.Node)o;      
   }
   
   public Graph.Node findEnd( String name)
   {
      Object o = (Graph.Node)motorSystem.lookupAlias( name + "_END");
      if (o == null)
      {
         throw new IllegalArgumentException( " findEnd(" + name + ") failed. perhaps this is because it didn't get loaded (because it was a blended thing, and makegraph is true). to get round this, wrap the call in a if (!makegraph). ");
      }
      return (Graph.Node)o;
   }
   
   public Graph.Node findMiddle( String name)
   {
      Object o = (Graph.Node)motorSystem.lookupAlias( name + "_MIDDLE");
      if (o == null)
      {
         throw new IllegalArgumentException( " findEnd(" + name + ") failed. perhaps this is because it didn't get loaded (because it was a blended thing, and makegraph is true). to get round this, wrap the call in a if (!makegraph). ");
      }
      return (Graph.Node)o;      
   }

   public Graph.Node findEnd()
   {
      return findEnd( lastProgramName);
   }
   
   /**
    * Returns whatever the alias maps to: a node for suffixed labels, or a program for bare labels.
    */
   public Object find( String name)
   {
      return motorSystem.lookupAlias( name);
   }
   
   public Object find()
   {
      return find( lastProgramName);
   }
   
   /**
    * Adds a one-way edge only if it is not already there, so repeated calls do not duplicate
    * edges.
    */
   public void connect( Graph.Node from, Graph.Node to)
   {
      if (! from.hasChild( to))
      {
         from.addChild( to);
      }
   }
   
   /**
    * Joins from's _END to to's _START in that direction only; both aliases must exist or findEnd
    * or findStart throws.
    */
   public void connectEnds( String from, String to)
   {
      connect( findEnd( from), findStart( to));
   }

   public void connectEnds( String from, String to, double timingHint)
   {
      connect( findEnd( from), findStart( to));      
      // The hint is recorded on the time metric for this same _END to _START edge.
      transitionTimingHint( findEnd( from), findStart( to), timingHint);
   }
      
   /**
    * The bare label of the last install maps to its program, so the cast succeeds after any
    * install method that sets lastProgramName.
    */
   public MotorProgram getLastProgram()
   {
      Object o = find();
      return (MotorProgram)o;
   }
   
   /**
    * This and the following loader setters affect every later install until changed again.
    */
   public void setLooped()
   {
      loader.setLooped( true);      
   }
   
   public void setNotLooped()
   {
      loader.setLooped( false);      
   }
   
   public void rotationLooped()
   {
      loader.setLooped( 3);      
   }   
   
   /** specify resolution in seconds. */
   public void setResolution( double inSeconds)
   {
      loader.setResolution( inSeconds);      
   }
   
   /** specify the number of samples absolutely. */
   public void setAbsoluteNumberOfSamples( int numSamples)
   {
      loader.setAbsoluteNumberOfSamples( numSamples);
   }
   
   /** sets the absolute number of samples to numSamples scaled by timeMod, and modulates time by timeMod. */
   public void sampleNumberAndRate( int numSamples, double timeMod)
   {
      // The count is truncated: 20 samples with timeMod 1.5 give 30, and with 0.33 give 6. Each
      // node created by later installs is also modulated by timeMod.
      int absNumSamples = (int)(numSamples * timeMod);
      setAbsoluteNumberOfSamples( absNumSamples);
      
      modulateTimeBy( timeMod);
   }
      
   /** adds a hint for how long the transition from one node to another should take. */ 
   public void transitionTimingHint( Graph.Node from, Graph.Node to, double time)
   {
      // Requires the "time" metric to be a BaseBodyMetric; any other metric class makes this throw
      // IllegalArgumentException.
      Metric m = motorSystem.newMetric( "time");
      if (! (m instanceof BaseBodyMetric))
      {
         throw new IllegalArgumentException( " transitionTimingHint needs a BaseBodyMetric, not a <" + m.getClass().getName() + ">");
      }
      else
      {         
         BaseBodyMetric bbm = (BaseBodyMetric)m;
         bbm.addHint( from, to, time);
      }
   }
   
   /** multiply factor in time of a particular node */
   public void modulateTimeOf( Graph.Node node, double by)
   {
      // Same metric requirement as transitionTimingHint; the factor is recorded against this one
      // node.
      Metric m = motorSystem.newMetric( "time");
      if (! (m instanceof BaseBodyMetric))
      {
         throw new IllegalArgumentException( " transitionTimingHint needs a BaseBodyMetric, not a <" + m.getClass().getName() + ">");
      }
      else
      {         
         BaseBodyMetric bbm = (BaseBodyMetric)m;
         bbm.addModulation( node, by);
      }      
   }
      
   public void makeSuppressLookAt()
   {
   }      

   public void makeNotSuppressLookAt()
   {
   }
   
   /** adds the transitions out of the most recently created nodes to the given domain. */
   public void addPreviousToDomain( iFloatProvider domain)
   {
      // With nothing recently created, a duplicated graph returns quietly, and any other case
      // throws.
      if (recentlyCreated == null)
      {
         if (!noLoad)
         {
            throw new IllegalArgumentException( " problem in addPreviousToDomain, no previous ");            
         }
      }
      
      if (recentlyCreated != null)
      {
         Metric m = motorSystem.newMetric( "time");
         if (! (m instanceof BaseBodyMetric))
         {
            throw new IllegalArgumentException( " transitionTimingHint needs a BaseBodyMetric, not a <" + m.getClass().getName() + ">");
         }
         else
         {         
            BaseBodyMetric bbm = (BaseBodyMetric)m;
            
            for (int i=0; i<recentlyCreated.size(); i++)
            {
               Graph.Node node = recentlyCreated.get( i);
               // Children are read at call time, so edges added after creation, for example by
               // connectEnds, are included in the domain too.
               for (int n=0; n<node.getNumChildren(); n++)
               {
                  Graph.Node to = (Graph.Node)node.getChild( n);
                  bbm.addToDomain( domain, node, to);
               }
            }
         }               
      }
   }

   /**
    * Throws NullPointerException if no sampling install has run yet; duplicate nodes are handled
    * by the Set's own semantics.
    */
   public void addPreviousToSet( java.util.Set set)
   {         
      for (int i=0; i<recentlyCreated.size(); i++)
      {
         Graph.Node node = recentlyCreated.get( i);
         set.add( node);
      }      
   }
      
   /**
    * Collects only node-valued aliases, skipping programs, in the map's iteration order.
    */
   public List generateNamedList()
   {
      Map map = motorSystem.getKnownNames();
      List l = new ArrayList();
      for (Iterator it = map.entrySet().iterator(); it.hasNext();)
      {
         Map.Entry en = (Map.Entry)it.next();
         Object o = en.getValue();
         if (o instanceof Graph.Node)
         {
            l.add( o);
         }
      }
      return l;
   }   
   
   public void printMotorSystemGraph( String root_name)
   {      
      motorSystem.getGraph();
      // root_name must be an alias that maps to a graph node.
      Graph.Node root = (Graph.Node)find( root_name);
      
      Graph.printHeirarchy( root);
   }   
   
   /**
    * Static, so shared by every instance: it holds the label of the most recent program install,
    * and the anonymous programs build their steps from it.
    */
   public static String fpl;
}
