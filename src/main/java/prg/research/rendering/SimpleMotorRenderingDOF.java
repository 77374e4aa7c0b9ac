package prg.research.rendering;

import java.util.LinkedList;
import java.util.List;

import prg.innards.graphics.Base;
import prg.research.motor.dofs.LogicalDOF;

/**
 * SimpleMotorRenderingDOF
 * <p/>
 * 1-1 ratio of the removed MessyDOF to visual representation updated by non-messy jASE.
 */

public class SimpleMotorRenderingDOF extends MotorRenderingDOF {

    /**
     * Serialization also writes myDof, so a non-null LogicalDOF must itself be serializable or
     * writing this object fails.
     */
    static final long serialVersionUID = 1L;

    protected LogicalDOF myDof;
    protected int index;

    /**
     * Constructor.
     *
     * @param myDof
     */
    public SimpleMotorRenderingDOF(LogicalDOF myDof) {
        this.myDof = myDof;
        // Stays -1 until setIndex assigns a place in the list.
        this.index = -1;
    }

    /**
     * This returns the current position of the DOF in question.
     *
     * @return the current position of the DOF in question.
     */
    public float getPosition () {
        // Every accessor delegates to the wrapped LogicalDOF, so a null myDof fails with
        // NullPointerException on first use.
        return myDof.getPosition();
    }

    /**
     * Returns this guy's assiigned index. The index represents the order this DOF should be placed in the list of iMessyLinkDOF's that is
     * sent to user code.
     *
     * @return this guy's assiigned index. The index represents the order this DOF should be placed in the list of iMessyLinkDOF's that is
     *         sent to user code.
     */
    public int getIndex () {
        return this.index;
    }

    /**
     * sets the index
     *
     * @param newIndex the new value to be assigned.
     */
    public void setIndex (int newIndex) {
        this.index = newIndex;
    }

    /**
     * connects it's instance DOFs to a hierarchy
     *
     * @param root
     */
    public void connectToHierarchy(Base.iTransform root) {
        myDof.connectToHierarchy(root);
    }

    /**
     * This method returns a name (a string identifier) for this degree of freedom.
     *
     * @return a name (a string identifier) for this degree of freedom.
     */
    public String getName () {
        return myDof.getName();
    }

    /**
     * name of the primary joint in this dof
     *
     * @return String
     */
    public String getPrimaryJointName () {
        // Taken from the logical DOF's primary DOF, so it can differ from getName.
        return myDof.getPrimaryDOF().getName();
    }

    /**
     * returns the corresponding DOF in the non-messy ASE
     *
     * @return the corresponding DOF
     */
    public LogicalDOF getLogicalDOF () {
        return myDof;
    }

    /**
     * sets the position to the value specified
     *
     * @param position value to set the position to.
     */
    public void setPosition (float position) {
        // Writes straight through; the safety monitor is not consulted here.
        myDof.setPosition(position);
    }

    /**
     * returns the max joint limit of myDof
     *
     * @return float
     */
    public float getMax () {
        return this.myDof.getMax();
    }

    /**
     * returns the min joint limit of myDof
     *
     * @return float
     */
    public float getMin () {
        return this.myDof.getMin();
    }

    /**
     * implemented here
     *
     * @return
     */
    public List getLogicalDOFs() {
        // A new list on every call, so callers may change it without affecting this object.
        List l = new LinkedList();
        l.add( myDof);
        return l;
    }

}
