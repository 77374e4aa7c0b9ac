package prg.content.huggable2.teleop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import prg.content.huggable2.HuggableUtils;
import prg.innards.math.linalg.Vec2;

/**
 * The CameraViewPanel class draws the camera view of the robot. 
 * It also retrieves the last mouse click onscreen and the
 * corresponding normalized position within the camera viewport.
 */
public class CameraViewPanel extends ImagePanel implements MouseMotionListener
{
    //	 Contains the most recent camera image
    BufferedImage latestImg = null;
    
    // last right click location, on screen and normalized
    protected Vec2 lastRightClickLoc = null;
	/**
	 * Null until the first right-button release. After that each axis lies in [-1, 1], measured
	 * from the panel centre in units of half the camera view size.
	 */
	protected Vec2 lastRightClickNorm = null;
    
    protected float initDistance = 0.0f;
    
	// For visualization of mouse xy location
    private int ovalHeight = 50;    
    protected boolean rotating = false;
    
    /**
     * The constructor overwrites both sizes. Half of each is an integer divisor in mouseReleased,
     * so a value below 2 makes that divisor zero.
     */
    protected int camViewWidth = 240;        // aspect width
    protected int camViewHeight = 180;    // aspect height
    /**
     * Centre of the drawn camera view in panel pixels. The constructor and setPreferredSize set it
     * to the panel centre, and updateCameraView replaces it.
     */
    protected int camViewX; 
    protected int camViewY;    
    /**
     * Radians, applied with Graphics2D.rotate; the default of PI draws the image turned half a
     * turn.
     */
    protected float camViewR = (float)Math.PI;    


	// Placed onto the camera view
	protected int gazeX = -1, gazeY = -1;

    protected HuggableLogicalPose pose;
    
    // set when a new look-at / point-at target has been clicked
	public boolean lookAtAvailable, pointAtAvailable;

    // set while the mouse is dragged
    private boolean startScan = false;

    /**
     * Constructor
     * @param displayImg - background image for this panel
     */
    public CameraViewPanel(Image displayImg)
    {
        // default camera view size of 240x180
        this(displayImg, 240, 180);
    }

    /**
     * Constructor. Using specified camera view width and height. 
     * 
     * @param displayImg - background image for this panel
     * @param camViewWidth - width of area where camera image is displayed
     * @param camViewHeight - height of area where camera image is displayed
     */
    public CameraViewPanel(Image displayImg, final int camViewWidth, final int camViewHeight)
    {
        super(displayImg);
        
        this.camViewWidth = camViewWidth;
        this.camViewHeight = camViewHeight;
        
        // Initialize
        this.latestImg = new BufferedImage(camViewWidth, camViewHeight, BufferedImage.TYPE_INT_RGB);
        // upperLeftX, upperLeftY, width and height come from ImagePanel, so they hold values only
        // after super(displayImg) has run. With the origin at (0, 0) and a 960x540 panel the
        // centre is (480, 270).
        this.camViewX = upperLeftX + width / 2;
        this.camViewY = upperLeftY + height / 2;
        
        lastLeftClickLoc = null;
        lastLeftClickNorm = null;
        // mouse has not been pressed yet
        lastRightClickLoc = null;
		lastRightClickNorm = null;
		
        pose = null;
        
        // Register callback for mouse events
        addMouseListener(this);
    
        // Register callback for mouse motion events
		addMouseMotionListener(this);
    }
    
    /**
     * 
     * Right click sets a point-at target, left click sets a look-at target.
     * 
     */
    public void mouseReleased(MouseEvent e)
    {
        // Runs before the button tests; the left-click branch reads lastLeftClickLoc, which this
        // method never assigns.
        super.mouseReleased(e);
        
        if (SwingUtilities.isRightMouseButton(e))
        {
            // Normalization uses the panel centre, not camViewX/camViewY, so moving or rotating
            // the view through updateCameraView does not shift it. With width 960 and camViewWidth
            // 240, x = 600 gives (600 - 480) / 120 = 1.0 and x = 420 gives -0.5. Y grows downward,
            // so +1 is the bottom edge.
            lastRightClickLoc = new Vec2(e.getX(), e.getY());
        	
            // Clamp normalized value to range [-1 ... +1] (can be out of array bounds otherwise)
            lastRightClickNorm = new Vec2(HuggableUtils.clamp((lastRightClickLoc.getX() - width / 2) / (camViewWidth / 2), -1.0f, 1.0f),
					HuggableUtils.clamp((lastRightClickLoc.getY() - height / 2) / (camViewHeight / 2), -1.0f, 1.0f));
            
        	// Nothing in this class clears the flag; whoever consumes the target must reset it.
        	pointAtAvailable = true;
        }
        else if (SwingUtilities.isLeftMouseButton(e))
        {
            // Clamp normalized value to range [-1 ... +1] (can be out of array bounds otherwise)
            lastLeftClickNorm = new Vec2(HuggableUtils.clamp((lastLeftClickLoc.getX() - width / 2) / (camViewWidth / 2), -1.0f, 1.0f),
                    HuggableUtils.clamp((lastLeftClickLoc.getY() - height / 2) / (camViewHeight / 2), -1.0f, 1.0f));
            // Like pointAtAvailable, this stays true until cleared elsewhere.
            lookAtAvailable = true;
        }   
    }
    
    /**
     * Draws image in camera view at specified position and rotation.
     * 
     * @param img - image to be displayed
     * @param posX - x location on screen
     * @param posY - y location on screen
     * @param rot -  rotation to apply to camera view
     * @param graphPaperView - if false, a red frame is drawn around the image
     */
    protected void drawCameraView(Graphics g, final BufferedImage img, final int posX, final int posY, final float rot, final boolean graphPaperView)
    {
		Graphics2D g2d = (Graphics2D) g;
		// Translate before rotate so the rotation pivots on (posX, posY), which becomes the image
		// centre.
		g2d.translate(posX, posY);
		g2d.rotate(rot);
		
        // Scales the image to camViewWidth x camViewHeight whatever its own size.
        g2d.drawImage(img, -camViewWidth / 2, -camViewHeight / 2, camViewWidth, camViewHeight, null);        
        if (!graphPaperView)
        {
        	g2d.setColor(Color.red);
        	
        	g2d.setStroke(new BasicStroke(5));

        	// drawing of the image plane frame here
        		g2d.drawRect(-camViewWidth / 2, -camViewHeight / 2, camViewWidth, camViewHeight);
        }

		// Undo in reverse order to restore the caller's transform; the colour and stroke set above
		// stay in effect.
		g2d.rotate(-rot);
		g2d.translate(-posX, -posY);
    }
    
    /**
     * Draw camera view and other stuff
     */
    protected void paintComponent(Graphics g)
    {
		// Background first, then camera view, then click markers, so each layer paints over the
		// one before.
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
        // updateCameraView may store null, in which case only the background and markers show.
        if (latestImg != null)
        {
            drawCameraView(g, latestImg, camViewX, camViewY, camViewR, false);
        }

        // draw last mouse click location
        if (lastLeftClickLoc != null)
        {
            // crop if necessary to panel height/width
			int clickX = (int) HuggableUtils.clamp(lastLeftClickLoc.getX(), 0, getWidth());
            // Clamped so a release outside the panel still marks its nearest edge.
            int clickY = (int) HuggableUtils.clamp(lastLeftClickLoc.getY(), 0, getHeight());
            
			g2d.setStroke(new BasicStroke(2));
			
			// Alpha 170 of 255 for the lines and 80 for the circle keeps the camera image visible.
			// Each location is nulled after drawing, so a marker lasts a single repaint.
			g.setColor(new Color(255, 0, 0, 170));
			g.drawLine(clickX, 0, clickX, getHeight());
			g.drawLine(0, clickY, getWidth(), clickY);
			
			g.setColor(new Color(255, 255, 0, 80));
			g.fillOval(clickX - ovalHeight / 2, clickY - ovalHeight / 2, ovalHeight, ovalHeight);
			
            // left click has been dealt with, so reset
            lastLeftClickLoc = null;
        }
        if (lastRightClickLoc != null)
        {
            // crop if necessary to panel height/width
			int clickX = (int) HuggableUtils.clamp(lastRightClickLoc.getX(), 0, getWidth());
            int clickY = (int) HuggableUtils.clamp(lastRightClickLoc.getY(), 0, getHeight());
            
			g2d.setStroke(new BasicStroke(2));
			
			// Right clicks draw green lines where left clicks draw red.
			g.setColor(new Color(0, 255, 0, 170));
			g.drawLine(clickX, 0, clickX, getHeight());
			g.drawLine(0, clickY, getWidth(), clickY);
			
			g.setColor(new Color(255, 255, 0, 80));
			g.fillOval(clickX - ovalHeight / 2, clickY - ovalHeight / 2, ovalHeight, ovalHeight);
			
            // right click has been dealt with, so reset
            lastRightClickLoc = null;
        }
	}
    
    /**
     * Overrides setPreferredSize so that the camera image
     * position is properly updated when the size is set.
     * 
     * @param newSize width and height in pixels
     */
    public void setPreferredSize(Dimension newSize)
    {
        // Let superclass handle everything else
        super.setPreferredSize(newSize);
        
        // Update width and height
        width = newSize.width;
        // Keeps the inherited size in step so click normalization uses the new centre.
        height = newSize.height;
        
        // new center of panel for camera view
        this.camViewX = upperLeftX + width / 2;
        // Discards any position set by updateCameraView.
        this.camViewY = upperLeftY + height / 2;
    }
    
    /**
     * Update the panel with the latest camera image and view position. 
     * 
     * @param img - last camera image
     * @param posX - x position
     * @param posY - y position
     * @param rot - rotation
     */
    public void updateCameraView(final BufferedImage img, final int posX, final int posY, final float rot)
    {
    	// -1 matches the initial gaze values.
    	updateCameraView(img, posX, posY, rot, -1, -1);
    }
    
    /**
     * This is to update the gaze visualization position.
     * @param img
     * @param posX
     * @param posY
     * @param rot
     * @param gazeX
     * @param gazeY
     */
    public void updateCameraView(final BufferedImage img, final int posX, final int posY, final float rot, final int gazeX, final int gazeY)
    {
        // Stores the reference only and does not repaint; the image appears on the next paint.
        this.latestImg = img;
        this.camViewX = posX;
        this.camViewY = posY;
        this.camViewR = rot;
        // gaze visualization data
        this.gazeX = gazeX;
        this.gazeY = gazeY;  	
    }

    public void saveView()
    {
    }    

    /**
     * Fires for any button; startScan stays true until setStartScan(false).
     */
    public void mouseDragged(MouseEvent e)
    {
    		// start scanning
    		startScan = true;
    }

    public void mouseMoved(MouseEvent e)
    {
    	
    }
    
    public void setStartScan(boolean set)
    {
     startScan = set;	
    }
    public boolean getStartScan()
    {
    return startScan;	
    }
}

// vim:et:ci:sw=4:sts=0:ts=4
