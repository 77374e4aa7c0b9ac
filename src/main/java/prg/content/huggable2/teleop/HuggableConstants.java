package prg.content.huggable2.teleop;

/**
 * Class for declaring common variables (eg. hardware, physical, mathematical).
 */
public class HuggableConstants
{
    /**
     * Every member is static, so instances hold no state. DEG_TO_RAD and RAD_TO_DEG are built on
     * 3.14159, not Math.PI: 3.14159 / 180 = 0.0174532777... INVKIN_OFFSET_RAD is the literal 215 *
     * DEG_TO_RAD = 3.75245472..., so editing INVKIN_OFFSET alone leaves it unchanged. offsetSin
     * and offsetCos are computed from INVKIN_OFFSET_RAD once, when the class loads. They are not
     * final, so any code can reassign them.
     */
    public HuggableConstants()
    {}
    
    /** PI constant */
    public static final double PI = 3.14159;
    
    /** degree to radian conversion */
    public static final double DEG_TO_RAD = 0.017453277777777776;
    
    /** radian to degree conversion */
    public static final double RAD_TO_DEG = 180.0/3.14159;
    
    
    ////////////
    // for Huggable's foam pludium and upper foot plates.
    ////////////    
    /** lower arm bone length 1 */
    public static final double E1 = 29.24;

    /** lower arm bone length 2 */
    public static final double E2 = 29.24;

    /** upper arm bone */
    public static final double RB = 55.48;

    /** arm bone length for the motor rotation */
    public static final double B2 = 33.02; 
    
    /** foot plate length */
    public static final double a = 111.76;

    /** foot plate width */
    public static final double b = 49.68;

    public static final double d = 8.255;

    
    ////////////
    // for v5 of Huggable's foam pludium and upper foot plates.
    ////////////
    /** lower arm bone length 1 */
    public static final double E1_v5 = 29.239;

    /** lower arm bone length 2 */
    public static final double E2_v5 = 29.239;

    /** upper arm bone */
    public static final double RB_v5 = 55.48;

    /** arm bone length for the motor rotation */
    public static final double B2_v5 = 34.1675; 
    
    /** foot plate length */
    public static final double a_v5 = 111.76;

    /** foot plate width */
    public static final double b_v5 = 53.98;

    /**
     * The v5 set differs from the first only in E1, E2, B2 and b; RB, a and d keep their values.
     */
    public static final double d_v5 = 8.255;    
    
    //////////////////////////
    // Leg DOF Constraints
    //////////////////////////
    /** Minimum X value */
    public static final double X_MIN = -80;

    /** Maximum X value */
    public static final double X_MAX = 80;
        
    /** Minimum Y value */
    public static final double Y_MIN = -80;

    /** Maximum Y value */
    public static final double Y_MAX = 80;
    
    /** Minimum Z value */
    public static final double Z_MIN = 69;

    /** Maximum Z value */
    public static final double Z_MAX = 150;

    /** Minimum theta value */
    public static final double T_MIN = -60;

    /** Maximum theta value */
    public static final double T_MAX = 60;
    
    
    //////////////////////////
    // Neck DOF Constraints
    //////////////////////////
    /** Minimum tilt */
    public static final double NECK_TILT_MIN = 0.0;
    
    /** Maximum tilt */
    public static final double NECK_TILT_MAX = 0.0;
    
    
    //////////
    // Motion defaults
    //////////
    /** initial spatial x-position */
    public static final double X_INIT = 0;

    /** initial spatial y-position */
    public static final double Y_INIT = 0;

    /** initial spatial z-position */
    public static final double Z_INIT = 105;
    
    /** initial theta (roll) position (degrees) */
    public static final double T_INIT = 0;

    /** initial Neck tilt (pitch) position */
    public static final double NECK_INIT = 0;
    
    
    ///////////
    // Hardware
    ///////////
    
    /** Offset angle for inverse kinematics, in degrees */
    public static final double INVKIN_OFFSET = 215;

    /** Offset angle for inverse kinematics, in radians */
    public static final double INVKIN_OFFSET_RAD = 3.7524547222222218;

    /** Offset sine value */
    public static double offsetSin = Math.sin(INVKIN_OFFSET_RAD);
    
    /** Offset cosine value */
    public static double offsetCos = Math.cos(INVKIN_OFFSET_RAD);

    
    //////////
    // GUI Values
    //////////
    
    /** radius of boundary circles */
    public static final double CIRCLERADIUS = 30.0;
    

    //////////////
    //// Physical Constants
    //////////////
    
    /** IOIO RX pin for serial UART communication */
    public static final int IOIO_RX_PIN = 12;
    
    /** IOIO TX pin for serial UART communication */
    public static final int IOIO_TX_PIN = 11;
    
    /** Baud rate for serial communication */
    public static final int IOIO_BAUD_RATE = 115200;

    /** Size of HuggableTeleopGUI window */
    public static final int SCREEN_WIDTH = 960;
    /**
     * 960x540 is 16:9, half of 1920x1080 in each direction.
     */
    public static final int SCREEN_HEIGHT = 540;
    
    /** Camera frame rate */
    public static final int CAMERA_FPS = 31;

    //////////////
    //// Face Detection Constants
    //////////////

    /**  Face Detection image size. */
    public static final int FACE_DETECT_WIDTH = 320;
    /**
     * 320x240 is 4:3, the same aspect as the 240x180 default in CameraViewPanel.
     */
    public static final int FACE_DETECT_HEIGHT = 240;
            
    /** Maximum number of faces handled simultaneously by face detector */
    public static final int MAX_FACES = 2;
    
    
    ////////////////
    //// Stereo Camera specific parameters
    ////////////////

    /** offset from first camera to second */
    public static final float CAMERA_OFFSET_X = 57.44f;
    public static final float CAMERA_OFFSET_Y = 21.9f;
    
    ////////////////
    //// ROS-specific and embodied interaction
    ////////////////
    
    /** Embodied check rate */
    public static final int EMBODIED_CHECK_RATE = 500;
    

    //////////////
    // AUDIO Parameters
    //////////////
    
    /** whether audio is stereo */    
    public static final boolean AUDIO_IS_STEREO = false;
    
    /** whether audio is 16 bit */    
    public static final boolean AUDIO_IS_16_BIT = true;
    
    /** frequency of data sending*/
    public static final int AUDIO_SEND_HZ = 8000;
}

// vim:et:ci:sw=4:sts=4:ts=4
