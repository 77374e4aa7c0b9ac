/*
 * Builds a Swing control window for playing animations. The required zero-idle animation is loaded
 * and given to the animator. Then loops are loaded from one of three properties. Each loop gets a
 * control box with play, loop, pause, order, remove and a speed slider. getNextAnimation steps
 * through the requested loop, restarts it while its loop toggle is on, and otherwise falls back to
 * idle. Its speed comes from the loop's slider, optionally scaled by knobVal. The maps loops,
 * speeds, loopIts and order, and the list names, are all keyed by loop name and change together in
 * addLoop and removeComponent. Files queued by dropping or loadExtraAnim are loaded in update only
 * once idle has been chosen twice in a row.
 */
package prg.research.visualizer.animtest;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.animation.Animation;
import prg.innards.math.BaseMath;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;
import prg.innards.provider.iIntProvider;
import prg.innards.ui.Inflator;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingIntField;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingSlider;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.util.log.Log;

public class MotorsAnimTest extends MAShow implements DropTargetListener {

    /**
     * Name of the zero-idle animation file; setup exits the program when the property is missing.
     */
    String             idleAnimName;
    /**
     * Holds the name of the loop now playing, not a number; null while idling.
     */
    protected String   currentLoopIndex = null;

    /**
     * Position of the next animation to take from the current loop; -1 when no loop is playing.
     */
    int                    inLoopIndex  = -1;
    /**
     * Name requested by a play button, waiting until no loop is playing.
     */
    String                 playLoop     = null;
    /**
     * knobVal is divided by this, so a knob value of 5 gives a factor of 1.
     */
    public static final float knobDividor = 5f;

    protected Animation idle;

    /**
     * A named, ordered list of animations played one after another; the one-argument constructor
     * leaves it empty.
     */
    public static class Loop {
        private Vector anims = new Vector();
        private String name;

        public Loop(String name, Animation anim) {
            anims.add(anim);
            this.name = name;
        }

        public Loop(String name) {
            this.name = name;
        }

        public void addAnimation(Animation a) {
            anims.add(a);
        }

        public int getNumAnimations() {
            return anims.size();
        }

        /**
         * i must be below getNumAnimations(), or Vector.elementAt throws.
         */
        public Animation getAnimation(int i) {
            return (Animation) anims.elementAt(i);
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Maps from loop name to the Loop, its speed provider, its loop toggle and its order provider;
     * names keeps insertion order.
     */
    HashMap         loops  = new HashMap();
    HashMap         speeds = new HashMap();
    HashMap         loopIts = new HashMap();
    HashMap          order = new HashMap();
    Vector           names = new Vector();
    DropTarget       dt;
    SwingOnOffButton useKnobForAnims;

    public void setup() {
        super.setup();

        win = new SwingWindow("animation control");
        dt = new DropTarget(win, this);
        win.doAutoSize(true);
        String dir = InnardsDefaults.getProperty("MotorsAnimTest.loadAnimsFromDir", null);
        String Cdir = InnardsDefaults.getProperty("MotorsAnimTest.loadConnectedAnimsFromDir", null);
        String anims = InnardsDefaults.getProperty("MotorsAnimTest.loadAnimations", null);

        idleAnimName = InnardsDefaults.getProperty("MotorsAnimTest.zeroIdleAnimation", null);
        if (idleAnimName==null){
            Log.println("\n ERROR: \n\tNeed to specify zero-idle with -MotorsAnimTest.zeroIdleAnimation\n");
            System.exit(1);
        }
        idle = loadAnimation(idleAnimName);

        // The animator starts on idle before any loop is loaded.
        theAnimator.init(idle);

        // Only one source is used, checked in this order: loadAnimsFromDir, then loadAnimations,
        // then loadConnectedAnimsFromDir.
        if (dir != null) {
            try {
                File f = new File(dir);
                if (!f.isDirectory())
                    throw new RuntimeException(dir + " is not a valid directory");
                // Only names ending in .iy are kept; each becomes its own one-animation loop named
                // by the bare file name.
                String[] files = f.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".iy");
                    }
                });
                String[] filesWithPath = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filesWithPath[i] = f.getCanonicalPath() + "/" + files[i];
                }
                
                Log.println("Found Anim Files:");
                for (int i = 0; i < files.length; i++) {
                    Log.println("\t" + filesWithPath[i]);
                }

                for (int i = 0; i < files.length; i++) {
                    addLoop(new Loop(files[i], loadAnimation(filesWithPath[i])));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (anims != null) {
            // Colon-separated paths; for "x/walk.iy:run.iy" the names become "/walk.iy" (substring
            // keeps the slash) and "run.iy".
            StringTokenizer st = new StringTokenizer(anims, ":");
            while (st.hasMoreTokens()) {
                String nextFile = st.nextToken();
                String shortName = nextFile;
                int lastSlash = nextFile.lastIndexOf("/");
                
                Log.println("Loading file " + nextFile);
                if (lastSlash != -1)
                    shortName = nextFile.substring(lastSlash);

                addLoop(new Loop(shortName, loadAnimation(nextFile)));
            }
        } else if (Cdir != null) {
            try {
                File f = new File(Cdir);
                if (!f.isDirectory())
                    throw new RuntimeException(Cdir + " is not a valid directory");
                String[] files = f.list(new FilenameFilter() {
                    public boolean accept(File Cdir, String name) {
                        return name.endsWith(".iy");
                    }
                });
                String[] filesWithPath = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filesWithPath[i] = f.getCanonicalPath() + "/" + files[i];
                }
                
                Log.println("Found Anim Files:");
                for (int i = 0; i < files.length; i++) {
                    Log.println("\t" + filesWithPath[i]);
                }

                // The whole directory becomes one loop whose animations play in File.list order,
                // which is not sorted.
                Loop connectedAnims = new Loop("Connected Anims");
                for (int i = 0; i < files.length; i++) {
                    connectedAnims.addAnimation(loadAnimation(filesWithPath[i]));
                }
                addLoop(connectedAnims);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        useKnobForAnims = new SwingOnOffButton("Knob Control", false);
        win.addView(useKnobForAnims);
        // the "connect animations" view
        
        SwingBox connectAnimButton = new SwingBox("Connected Animiations");
        // The button is wired to connectAnimations by method name.
        connectAnimButton.addView(new SwingTriggerButton(
                "Connect the animiations listed below", this, "connectAnimations"));
        win.addView(connectAnimButton);

    }

    List newAnimsToLoad = java.util.Collections.synchronizedList(new LinkedList());
    SwingWindow win;
    iFloatProvider currentSpeedProvider;

    /**
     * Loading is deferred to update; the synchronized list makes each add and remove atomic.
     */
    public void loadExtraAnim(String animToLoad) {
        Log.println("Queueing Load of anim " + animToLoad);
        newAnimsToLoad.add(animToLoad);
    }
    
    /**
     * Each loop's order field picks its slot, so the numbers must be distinct and run from 0 to
     * loops-1; each field starts at its loop's place in the list. Otherwise the index goes out of
     * range or a slot stays null.
     */
    public void connectAnimations() {
        // Example: names [a, b, c] with orders 2, 0, 1 give orderedNames [b, c, a].
        String[] orderedNames = new String[names.size()];
        for (int i=0; i<names.size(); i++) {
            String animName = (String) names.get(i);
            int num = ((iIntProvider) order.get(animName)).evaluate();
            orderedNames[num] = animName;
        }
        // Every name gets a trailing underscore, so the loop above is named "Connected: b_c_a_".
        String nameOfAllanims = "";
        for (int i=0; i<orderedNames.length; i++) {
            nameOfAllanims += orderedNames[i] + "_";
        }
        Loop connectedAnims = new Loop("Connected: " + nameOfAllanims);
        for (int i=0; i<orderedNames.length; i++) {
            // Only the first animation of each loop is taken; a loop must not be empty here.
            Animation anim = ((Loop) loops.get(orderedNames[i])).getAnimation(0);
            connectedAnims.addAnimation(anim);
        }
        // The new loop gets its own control box and the next order number, like any other loop.
        addLoop(connectedAnims);
    }

    /**
     * For a name already present, only the Loop object is replaced. Its controls, speed and order
     * stay as they were.
     */
    protected void addLoop(Loop l) {
        Log.println("Adding Loop for loop "+l);
        if (!loops.containsKey(l.getName())) {
            // The starting speed is the one getAnimSpeed last saved under this name, else 0.2. The
            // slider spans 0 to 3.
            float oldSpeed = (float)InnardsDefaults.getDoubleProperty("Default MotorsAnimTest speed for " + l.getName(), .2d);
            final SwingSlider speed = new SwingSlider("speed", 0, 3, oldSpeed);
            final SwingOnOffButton loopIt = new SwingOnOffButton("loop", false);
            final SwingTextLabel orderTxt = new SwingTextLabel("Order:");
            // The initial order equals the count of loops added before, so loops start numbered 0,
            // 1, 2, ...
            final SwingIntField orderNum = new SwingIntField(names.size());
            final SwingOnOffButton pause = new SwingOnOffButton("pause", false);
            // Pause yields speed 0 without moving the slider, so unpausing restores the old speed.
            iFloatProvider speedWithPauseProvider = new iFloatProvider() {
                public float evaluate() {
                    if (pause.provideBoolean())
                        return 0;
                    else
                        return speed.evaluate();
                }
            };
            iIntProvider orderProvider = new iIntProvider() {
                public int evaluate() {
                    return orderNum.getInt();
                }
            };

            speeds.put(l.getName(), speedWithPauseProvider);
            loopIts.put(l.getName(), loopIt);
            order.put(l.getName(), orderProvider);
            names.add(l.getName());
            
            SwingBox cb = new SwingBox(l.getName());

            // The play button passes this loop's name to playNext.
            cb.addView(new SwingTriggerButton("play", this, "playNext", new Object[] { l.getName() },
                    new Class[] { String.class }));
            cb.addViewToRight(loopIt);
            cb.addViewToRight(pause);
            cb.addViewToRight(orderTxt);
            cb.addViewToRight(orderNum);
            // The remove button passes this box and name, so removeComponent can drop both the
            // view and the map entries.
            cb.addViewToRight(new SwingTriggerButton("remove", this, "removeComponent",
                    new Object[] { cb, l.getName() }, new Class[] { SwingBox.class, String.class }));
            cb.addView(speed);
            win.addView(cb);
        }
        // Runs for new and existing names alike, so the latest Loop wins.
        loops.put(l.getName(), l);
    }

    /**
     * Only records the request; getNextAnimation starts it once no loop is playing.
     */
    public void playNext(String which) {
        Log.println("setting " + which + " as next played");
        playLoop = which; 
    }
    
    /**
     * Other loops keep their order numbers, so after a removal they may need renumbering before
     * connectAnimations.
     */
    public void removeComponent(SwingBox c, String which) {
        win.removeView(c);
        loops.remove(which);
        speeds.remove(which);
        loopIts.remove(which);
        order.remove(which);
        names.remove(which);
        if (which.equals(playLoop))
            playLoop = null;
        // Clearing the current loop makes the next getNextAnimation call return idle.
        if (which.equals(currentLoopIndex)) {
            inLoopIndex = -1;
            currentLoopIndex = null;
        }
    }

    float lastKnobBrightness = 0;
    /**
     * Last slider speed saved to the defaults; reset to 0 when a loop ends, so the next loop's
     * first speed is saved.
     */
    float lastSpeed;

    /**
     * While idling, the speed comes from the idleSpeed control instead. Otherwise a loop is
     * playing and currentSpeedProvider is set. Each change is saved under the same key addLoop
     * reads, so a reload starts from the last speed used.
     */
    protected float getAnimSpeed() {

        if (idling) {
            return Inflator.getFloat("idleSpeed", .01f, 3f, .2f, "animation control");
        } else {

            if (useKnobForAnims.provideBoolean()) {

                if (lastKnobBrightness != 1.0f){
                    lastKnobBrightness = 1.0f;
                }
                float sliderspeed = currentSpeedProvider.evaluate();
                if (sliderspeed != lastSpeed){
                    InnardsDefaults.setDoubleProperty("Default MotorsAnimTest speed for " + currentLoopIndex,sliderspeed);
                    lastSpeed = sliderspeed;
                }
                // Example: knobVal 2.5 and slider 1 give 0.5. knobVal 10 gives 2, which is clamped
                // to 1. knobVal -10 gives -1, so the knob can reverse.
                float speed = (knobVal / knobDividor) * sliderspeed;
                speed = (float)BaseMath.clamp(speed,-sliderspeed,sliderspeed);
                return speed;
            } else {
                float sliderspeed = currentSpeedProvider.evaluate();
                if (sliderspeed != lastSpeed){
                    InnardsDefaults.setDoubleProperty("Default MotorsAnimTest speed for " + currentLoopIndex,sliderspeed);
                    lastSpeed = sliderspeed;
                }
                return sliderspeed;
            }
        }
    }

    @Override
    protected float getInterpStepMod() {
        // Without the knob the step is unchanged. With it, knobVal 2.5 gives 0.5, and values
        // beyond ±5 clamp to ±1.
        if (!useKnobForAnims.provideBoolean())
            return 1f;
        float r = knobVal/knobDividor;
        return (float)BaseMath.clamp(r,-1,1);
    }
    
    /**
     * select the next animation to play
     */
    @Override
    public Animation getNextAnimation(Animation current){
        Animation ananim = null;
        // A requested loop starts only when none is playing. While a loop has its toggle on, a
        // request waits until the toggle is turned off or the loop is removed.
        if (playLoop!=null && currentLoopIndex==null){
            currentLoopIndex = playLoop;
            currentSpeedProvider =(iFloatProvider) speeds.get(playLoop);
            playLoop = null;
            inLoopIndex = 0;
        }
        if (currentLoopIndex != null){
            
            // Hands out the loop's animations in order, advancing inLoopIndex after each.
            if (inLoopIndex < ((Loop)loops.get(currentLoopIndex)).getNumAnimations()){
                ananim = ((Loop)loops.get(currentLoopIndex)).getAnimation(inLoopIndex);
                inLoopIndex ++;
            }else{
                // At the end of the loop, restart from the first animation if its loop toggle is
                // on.
                if ((loopIts.get(currentLoopIndex) != null)
                        && ((iBooleanProvider)loopIts.get(currentLoopIndex)).provideBoolean()) {
                    inLoopIndex = 0;
                    ananim = ((Loop)loops.get(currentLoopIndex)).getAnimation(inLoopIndex);
                    inLoopIndex++;
                } else {
                    // Otherwise the loop ends, and the check below returns idle on this same call.
                    inLoopIndex = -1;
                    currentLoopIndex = null;
                    currentSpeedProvider = null;
                    lastSpeed = 0;
                }
            }
        } 
        if (currentLoopIndex == null){ 
            ananim = idle;      
        } 
        
        // secondIdling is true only when idle is picked on two calls in a row. Any other animation
        // clears both flags.
        if (ananim == idle){
            if (idling){
                secondIdling = true;
            }
            idling = true;                        
        }else{
            secondIdling = false;
            idling = false;
        }
        
        return ananim;
    }

    /**
     * Starts true, so getAnimSpeed uses the idle speed before the first pick.
     */
    boolean    idling       = true;
    boolean    secondIdling = false;
    /**
     * Knob reading used by getAnimSpeed and getInterpStepMod after division by knobDividor.
     */
    float      knobVal;

    
    /**
     * Queued files load only while secondIdling holds, that is, during an idle stretch. The whole
     * queue is drained in one pass. A failed load is logged and the loop moves on to the next
     * entry.
     */
    public void update() {
        super.update();
        //don't load animations when a motion is happening! (won't work!)    
        if (secondIdling && newAnimsToLoad.size() > 0) {
            // load in whatever is queued up to be loaded
            while (newAnimsToLoad.size() > 0) {
                try {
                    String newAnimString = (String) newAnimsToLoad.remove(0);
                    String shortName = newAnimString;
                    
                    int indexOfLastSlash = shortName.lastIndexOf("/");
                    if (indexOfLastSlash != -1)
                        shortName = shortName.substring(indexOfLastSlash);

                    addLoop(new Loop(shortName, loadAnimation(newAnimString)));
                } catch (Exception e) {
                    Log.println("Error loading anim \"" + (newAnimsToLoad) + "\"");
                    e.printStackTrace();
                }
            }
        }
    }

    //////////////////////DRAG AND DROP:
    public void dragEnter(DropTargetDragEvent dtde) {

    }

    public void dragExit(DropTargetEvent dte) {

    }

    public void dragOver(DropTargetDragEvent dtde) {

    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    /**
     * Accepts the first file-list flavor and queues only names ending in .iy; other files in the
     * drop are ignored. A drop without a file list, or one that throws, is rejected.
     */
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isFlavorJavaFileListType()) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    List list = (List) tr.getTransferData(flavors[i]);
                    for (int j = 0; j < list.size(); j++) {
                         if (list.get(j).toString().endsWith(".iy")){
                             Log.println("anim add -------->" + list.get(j).toString());
                             //this animation will be added to the available animations:
                             loadExtraAnim(list.get(j).toString());
                         }
                    }
                    dtde.dropComplete(true);
                    return;
                }
            }
            // the user did not drop a file list
            dtde.rejectDrop();
        } catch (Exception e) {
            e.printStackTrace();
            dtde.rejectDrop();
        }
    }

}
