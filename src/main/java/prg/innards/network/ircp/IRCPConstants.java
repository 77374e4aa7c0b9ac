package prg.innards.network.ircp;

public interface IRCPConstants
{

    //**************************************************************************************************
    // Core Packet Header Infomation 
    //**************************************************************************************************

    /**This byte is used at the beggining of every packet to signal the start of the packet*/
    byte HEADER = (byte) 0xA5;
    
    /**The number of bytes for packet headers*/
    int HEADER_LENGTH = 8;
    
    /**The number of bytes for subpacket headers*/
    int SUBPACKET_HEADER_LENGTH = 4;
    
    /**The offset of the module id in a packet header*/
    int MODULE_ID_SOURCE_OFFSET = 4;
    
    /**The offset of the destination module id in a packet header*/
    int MODULE_ID_DEST_OFFSET = 5;
    
    /**The offset of the major type in a subpacket*/
    int MAJOR_OFFSET = 0;
    
    /**The offset of the minor type in a subpacket*/
    int MINOR_OFFSET = 1;
    
    /**The offset of the payload length in a subpacket*/
    int SUBPACKET_LENGTH_OFFSET = 2;
    
    /**
     * The offset of the payload relative to the start of a subpacket.
     **/
    int SUBPACKET_PAYLOAD_OFFSET = 4;
    
    /** This IP port is used for listening for IRCP packets. */
    int IRCP_MAIN_PORT = 47806;    
    
    String IRCP_MULTICAST_GROUP_PREFIX = "224.224.0.";

    /**
     * Contains the module ID numbers of the entire set of modules that can send or receive IRCP messages.
     *
     * Module IDs >= 128 are those which are never meant target a specific IRCP receiver, and hence use Multicast
     */
    //LEO ROBOTS
    byte LEO_ID = (byte) 0;   // 0x00
    /**
     * Robot ids mix hex and decimal. PEPPER_ID below is decimal 20 (0x14), not 0x0A, and the later
     * groups are out of numeric order. Check every value in the list before adding one.
     */
    byte ROCO_ID = 0x01;
    byte HUGGABLE_ID = 0x02;
    byte NEXI_ID = 0x03;
    byte MEBOT_ID = 0x04;
    byte AIDA_ID = 0x05;
    byte MADDOX_ID = 0x06;
    byte NIMBUS_ID = 0x07;
    byte KOMBUSTO_ID = 0x08;
    byte NEON_ID =0x09;
    byte PEPPER_ID = 20;
    //DRAGONBOTS
    byte TWINBLUE_ID = 0x0B;
    /**
     * 0x0E is 14. It comes after JIJU_ID 0x0C (12) and REMOTEINFLATOR_TASK_ID 0x0D (13) by value,
     * even though it is listed before them.
     */
    byte TWINGREEN_ID = 0x0E;
    byte JIJU_ID = 0x0C;
    //SIMULATED AGENTS
    byte REMOTEINFLATOR_TASK_ID = 0x0D;
    //MakeyMakey
    byte MC_ID = 0x0F;
    //telepresense robots
    byte TEGA_ID = 0x10;
    /**
     * 0x11 is 17. The next group resumes at decimal 21, 22 and 23 (0x15 to 0x17), after PEPPER_ID
     * 20 (0x14).
     */
    byte SORO_ID = 0x11;
    // small humanoids 
    byte SOLERO_ID = 21;
    byte PARLE_ID = 22;
    byte SCENARIO_DUMMY_ROBOT_ID = 23;

    
    // Leonardo Modules 
    /**Grabber Module ID*/
    byte GRABBER_MODULE_ID = (byte) 0x00;
    
    /**ClusterID module id */
    byte CLUSTER_ID_MODULE = 0x02;
   
    /**Leo Motion Module ID (also ID for LEDIos)*/
    byte MOTOR_MODULE_ID = 0x05;
    
    /**
     * Module ids travel in the header at offset 4 (source) and offset 5 (destination). The cast is
     * redundant for 7.
     */
    byte BLOBTRACKER_MODULE_ID = (byte) 0x07;
    
    /**Used to send and receive Speech Threshold values*/
    byte SPEECH_THRESH_MODULE_ID=0x0A; // 10
    
    /**Used to send remote state*/
    byte VIRTUAL_MODULE_ID=0x0B; // 11
    
    /**The modules ID with which Vertical List JointAttentionVisualizer communicates.*/
    byte JOINT_ATTENTION_VISUALIZER_MODULE_ID = 0x0C;
    
    /**The modules ID with which the behind the head vision is using to send densities*/
    byte BEHIND_HEAD_VISION_MODULE_ID = 0x0D;
    
    /**The modules ID with which head pose tracker module communicates.*/
    byte HEAD_POSE_TRACKER_MODULE_ID = 0x0e; // 14
    
    /**
     * The IRCP modules ID for this computer's main vision algorithms (such as FaceFinding). This is
     * a different module than Leonardo's Computer Vision, so it can be compiled into different programs.
     */
    byte VISION_ALGORITHMS_MODULE_ID=0x0f; // 15
    
    byte EYE_CAMERA_BLOB_FACE_MODULE_ID=0x10; //16
    
    // Hokuyo / SwissRanger
    byte LOCAL_UPSAMPLER_MODULE_ID = 17;
    /**
     * 17 and 18 are 0x11 and 0x12, written in decimal although their neighbours use hex.
     */
    byte MS_KINECT_MODULE_ID = 18;
    
    
    byte SPEECH_PROSODY_MODULE_ID = 0x20;   //32
    
    /**The IRCP Quasimode module ID.*/
    byte LEOVIS_MODULE_ID=33;

    /**
     * 34 is 0x22. With 33, 35, and the DV ids 0x24 and 0x25, the values 33 to 37 run without a
     * gap.
     */
    byte FACE_RECOGNITION_MODULE_ID=34;
    
    byte GAZE_DIRECTOR_MODILE_ID=35;

    //DV Recording Module 
    byte DV_RECORDING_MODULE_ID = 0x24; //36
    byte DV2_RECORDING_MODULE_ID = 0x25; //37

    /**
     * 40 is 0x28.
     */
    byte IRCP_VIDEO_RECORDING_MODULE_ID = 40;
    
    //Camera Viewer module
    byte CAMERA_VIEWER_MODULE_ID = 43;
    
    // large humanoid
    byte TACTILE_ANALYSIS_MODULE_ID = 0x30;
    /**
     * 52 is 0x34; the cast changes nothing below 128. TACTILE_ANALYSIS_MODULE_ID, 0x30, is 48.
     */
    byte AR_TOOLKIT_CAM_MODULE_ID = (byte) 52;
    
    /**Used to send Sofia Seek Object Requests*/
    byte SR_CLOSEST_BLOB_MODULE_ID=64;
    /**
     * 65 and 66 are 0x41 and 0x42, directly after SR_CLOSEST_BLOB_MODULE_ID 64 (0x40).
     */
    byte HOKUYO_MODULE_ID = 65;
    byte HOKUYO_BLOB_FINDER_MODULE_ID = 66;
    
    /** Controls which information is displayed in the motor values monitor (map to node color channel). */
    byte MOTOR_POSITIONS_MONITOR_MODULE_ID = (byte)0x5C;
    
    /**
     * 87 is 0x57.
     */
    byte SHUTDOWN_KNOB_MODULE_ID = 87;
    
    /**Module for toys*/
    byte TOYS_MODULE_ID =89;
    
    /** The module ID for the Gumstix face labeller (AMEMD-like behavior) */
    byte SPHINX_MODULE_ID = (byte) 99;
    
    /**Module ID to recepie SiLeNt Net Data*/
    byte MINDREADER_MODULE_ID = (byte)106;
    
    /**
     * Together with the lines below, the values 111 (0x6F) through 127 (0x7F) are all assigned in
     * this interface: 112-115 here, 116 CEREPROC, 117 LIVE_AUDIO, 118 STATE, 119 FOLLOW_FACE, 120
     * HUGGABLE_CAM, 121 PROJECTOR_PANEL, 122-126 DRAGONBOT and 127 BEHAVIOR. Search the whole file
     * in both hex and decimal before picking a new id.
     */
    byte WII_REMOTE_MODULE_ID = 0x6F;
    byte IR_BLOB_TRACKER_MODULE_ID = (byte) 112;
    byte M3DM_SENSOR_MODULE_ID = (byte) 113;
    
    /** The module ID for the sympathetic interface. */
    byte SYMPATHETIC_INTERFACE_ID = (byte) 114;
    
    byte MOTOR_SAFETY_MONITOR_MODULE_ID = 115;
    
    // Behavior
    byte BEHAVIOR_MODULE_ID = 0x7F;
    

    byte COLLISION_MODULE_ID = 21;
    
    /**
     * 0x60 is 96. UI_MODULE_ID 0x61 is 97, and SCENARIO_MODULE_ID 0x66 is 102.
     */
    byte VICON_NAVIGATION_MODULE_ID = 0x60;
    
    byte CEREPROC_MODULE_ID = (byte) 116;
    
    byte STATE_MODULE_ID = (byte) 118;

    /**
     * The module ID example user interface.
     */
    byte UI_MODULE_ID = (byte)0x61;
    
    byte SCENARIO_MODULE_ID = 0x66;
    
    /** Follows a particular face, if a BLOB_TRACK_START is issued */
    byte FOLLOW_FACE_ID = (byte) 119;
    
    /**
     * 122 to 126 are below 128, so these are positive and need no cast. 0x84 to 0x87 (132 to 135)
     * fall in the range of 128 and above that the doc comment above reserves for multicast, and
     * they are stored as -124 to -121.
     */
    byte DRAGONBOT_CAM_ID = (byte) 122;                // Gumstix Camera (only works on one multicast dest address)
    byte DRAGONBOT_TELEOP_ID = (byte)123;     // Gumstix Teleop (only once on one multicast dest address)
    byte DRAGONBOT_AUDIO_ID = (byte)124;     // Gumstix Audio (only once on one multicast dest address)
    byte DRAGONBOT_VISEME_ID = (byte)125;   // Gumstix Viseme (processes speech prosody messages, only on one multicast dest address)
    /**
     * (byte) 0x84 is -124.
     */
    byte DRAGONBOT_SYMPATHETIC_ID = (byte) 0x84;    
    byte DRAGONBOT_SUPERVISOR_ID = (byte) 126;    
    byte DRAGONBOT_VISION_ID = (byte) 0x86;    
    byte DRAGONBOT_MC_ID = (byte) 0x87;    
    
    /**
     * 0x6B to 0x6E are 107 to 110, and PROJECTOR_PANEL_MODULE_ID 0x79 is 121; all stay positive.
     */
    byte DMX_TARGET_MODULE_ID = (byte) 0x6B;
    byte SECONDARY_MOTOR_MODULE_ID = (byte) 0x6C;
    byte CAMERA_SENDER_MODULE_ID = (byte) 0x6D;
    byte PROJECTOR_CONTRO_MODULE_ID = (byte) 0x6E;
    byte PROJECTOR_PANEL_MODULE_ID = (byte) 0x79;
    /**
     * 0x81 to 0x83 are 129 to 131, stored as -127 to -125.
     */
    byte COLOR_TRACK_MODULE_ID = (byte) 0x81;
    byte TUIO_TRACK_MODULE_ID = (byte) 0x82;
    byte LED_TRACK_MODULE_ID = (byte) 0x83;
    /** Used to play back pre-recorded audio */
    byte LIVE_AUDIO_MODULE_ID = 0x75;
    /**
     * 58 is 0x3A.
     */
    byte ANDROID_IRCP_BRIDGE_MODULE_ID = 58;
    /** Contain behavior messages for the MSRS Client compabile with LEO's motion module */
    byte MSRS_MODULE_ID = (byte) 100;
    /**Gumstix Camera (Sends 'posed-images' - 'cropped' images from which the same region is extracted at the time of capture - only works on one multicast dest address)*/
    byte HUGGABLE_CAM_ID = (byte) 0x78;
    /**
     * These are listed in descending order. 0x99 down to 0x94 is 153 down to 148, stored as -103
     * down to -108. HUGGABLE_CAM_ID, 0x78 = 120, stays positive.
     */
    byte HUGGABLE_TELEOP_ID = (byte) 0x99;     // Gumstix Teleop (only once on one multicast dest address)
    byte HUGGABLE_AUDIO_ID = (byte) 0x98;     // Gumstix Audio (only once on one multicast dest address)
    byte HUGGABLE_VISEME_ID = (byte) 0x97;   // Gumstix Viseme (procecsses speech prosoody messages, only on one multicast dest addr)
    byte HUGGABLE_SYMPATHETIC_ID = (byte) 0x96;    // Gumstix Sympathy (only on one multicast address
    byte HUGGABLE_SUPERVISOR_ID = (byte) 0x95;   // Gumstix Supervisor (only once on one multicast dest address -- interacts with m3dm, sympathy, autonomousbehavior engine, and client driver)
    byte HUGGABLE_VISION_ID = (byte) 0x94;    // Gumstix vision (audition vision -- interacts with client driver, supervisore, ...)
    /** Used to send around images */
    byte IMAGEDATA_MODULE_ID = (byte) 0x80;
    /** Used to send around sound information (PCM, sound name, etc.) */
    byte SOUND_MODULE_ID = (byte) 101;
    
    //other
    byte IMU_MODULE_ID = 49;
    /**
     * 49, 51 and 67 are 0x31, 0x33 and 0x43.
     */
    byte TOUCH_CLASSIFYER_MODULE_ID = 51;
    byte GUI_MODULE_ID = (byte)67;
    
    // CARMEN
    byte USARSERVER_MODULE_ID = 1;
    byte TEST_MODULE_ID = 2;
    byte CARMEN_MODULE_ID = 3;
    byte CARMEN2C5M_MODULE_ID = 4;
    byte CBR_MODULE_ID = 6;
    /**
     * 136 is 0x88, stored as -120.
     */
    byte MDS_POINT_MODULE_ID = (byte)136;
    
    /**
     * Written as a negative literal, so no cast is needed. As an unsigned byte, -56 is 200 (0xC8).
     */
    byte DATA_DISPATCHER_MULTICAST_CHANNEL = -56;
    /**
     * 80 is 0x50. The ids 44 to 47 below are 0x2C to 0x2F.
     */
    byte FACE_API_MODULE_ID = 80;
    byte PHASE_SPACE_MODULE_ID = 44;
    byte ERROR_LOGGER_MODULE_ID=45;
    byte SOUND_LEVEL_MONITOR_MODULE_ID=46;
    byte PROJECTOR_DISPLAY_MODULE_ID=47;
    
    
    /**
     * Contains address resolution relates constants (type 'FF'). 
     */
    static interface ADDRESS_RESOLUTION {
        /**The major type for any ping packet*/
        byte MAJOR_TYPE =(byte) 0xFF;
        /**The minor type for a address resolution request*/
        byte REQUEST = 0x0;
        /**The minor type for all address resolution replies*/
        byte REPLY = 0x1;
        /**The minor type for the name server receipt packet sent of the reply*/
        byte TABLE = 0x2;
        
    
        /**The offset of the type of module type*/
        int TYPE_OFFSET = 0;       
        /**The offset of the module Id*/
        int MODULE_ID_OFFSET = 1;            
        /**The offset of the port number*/
        int PORT_OFFSET = 2;
        /**The offset of the ip address*/
        int IP_OFFSET = 4;
        
        /**
         * 127 is the largest positive byte, one below the 128 boundary for multicast ids. It has
         * the same value as BEHAVIOR_MODULE_ID, 0x7F.
         */
        byte SERVER_MODULE_ID = 127;
    }
    
    /**
     * Contains Speechific Android Receiver constants.
     */
    static interface ANDROID {
        /**The major type for android messages*/
        byte MAJOR_TYPE = '1';
        /**The minor type for all sensor data information*/
        byte ALL_SENSOR_DATA = 0x01;
        /**The minor type for orientation information*/
        byte ORIENTATION = 0x02;
        /**The minor type for raw vision/audio data information*/
        byte RAW_CAM_DATA = 0x03;
        /**The minor type for raw PCM audio data information*/
        byte AUDIO_DATA = 0x04;
        /**The minor type for recorded audio trigger information*/
        byte  AUDIO_TRIGGER = 0x05;         
        /**The minor type for face data*/
        byte FACE_DATA = 0x06;          
        /**The minor type for audeme data*/
        byte  AUDEME_DATA = 0x07;        
        /**The minor type for ik data*/
        byte  IK_DATA = 0x08; 
        /**The minor type for animation data*/
        byte ANIM_TRIGGER_DATA = 0x09;   
        /**The minor type for all direct control of motor groups*/
        byte  MOTOR_CMD = 0x0A;

        /** The minor type for an error that would need to be logged */
        byte ERROR_LOG = 0x0B;

        /**The minor type for sending an animation trigger from the phone to LeoUI*/
        byte EXPRESSION_TRIGGER = 0x0C;
        /**The minor type for sending a motion trigger from the phone to LeoUI*/
        byte MOTION_TRIGGER = 0x0D;
        /**The minor type for sending an animation trigger from the phone to LeoUI*/
        byte IK_TRIGGER = 0x0E;
        /**The minor type for sympathetic triggers from the phone to LeoUI*/
        byte SYMPATHETIC_TRIGGER = 0x0F;
        /**The minor type for emotion triggers from the phone to LeoUI*/
        byte EMOTION_TRIGGER = 0x10;
        /**The minor type for attention module triggers from the phone to LeoUI*/
        byte ATTENTION_TRIGGER = 0x11;
        /**The minor type for state triggers from the phone to LeoUI*/
        byte STATE_TRIGGER = 0x12;
        /**The minor type sent from the phone to a server to get it to start recording*/
        byte SPEECH_REC_REQUEST = 0x13;
        /**The minor type sent by the phone to receive synthesized speech*/
        byte SPEECH_SYNTH = 0x14;
        /**The minor type sent by LeoUI to the android to keep it informed about what most recent state is*/
        byte MOTION_STATE = 0x15;
        /**The minor type for sending the String[] that represents the results of speech recognition*/
        //this should be sent to LeoCloudDriver IRCP center
        byte SPEECH_REC_RESULTS = 0x16;
        /**Contains the current state of the fruit on the android*/
        byte FRUIT_DATA = 0x17;
        /**Contains touch information from the Leo Table*/
        byte TABLE_TOUCH_DATA = 0x18;
        /**Contains Speaker Data for the Android*/
        byte SPEAKER_DATA = 0x19;

            /**
     * Contains the object data of all the objects ideally seen by Leo during a frame tick.
     */
        byte OBJECT_DATA = 0x20;
        /** Contains a message with the necessary upsampled points to animate Leo's face with only vertical lip motion
         * based on a .wav file*/
        byte VISEME_DATA = 0x21;
        /**
         *  Contains action triggers/requests
         */
        byte ACTION_TRIGGER = 0x22;
        /**
         * 0x23 is the last numeric minor type here. The character minors below start at '$' = 0x24
         * and continue upward, through '(' 0x28, ')' 0x29 and '0' 0x30, so the two sets do not
         * share a value.
         */
        byte SYNC_TRIGGER = 0x23;   

        /**The minor type sent by the phone for tracking Leo's pose with the phone, also emitted by LeoUI */
        byte TELEOP_POSE = (byte)'$';

        /**The minor type sent from the tablet which requests a certain type of face_data from leoUI*/
        byte FOCUS_REQUEST = (byte)'%';

        /**The minor type sent from the tablet which requests different types of face_data from leoUI based on the FOCUS_REQUEST majortype
         * These face_data messages are in the minor type of FACE_DATA*/
        byte FOCUS_DATA = (byte)'&';

        /**The minor type sent from the tablet that allows the user to change Leo's gaze through  2d gesture events*/
        byte TELEOP_GAZE = (byte)'\'';

        /**The minor type sent from leoUI to the phone that verifies the phone's IP address with its port number.*/
        byte ROBOT_LIVELINESS = (byte)'(';
        /**The minor type sent from the phone that starts the continuous stream of FACE_DATA packets in LeoUI, sending a START_TRIGGER motiontrigger does includes this feature.*/
        byte START = (byte)')';
        /**The same as FACE_DATA only with X,Y,Z, coordinates*/
        byte FOCUS_DATA_3D = (byte) '0';
        /**
         * The the (mainly) the liveness of the dragonbot
         */
        byte DRAGONBOT_STATUS = (byte)'2';

        /**<code>{major: <tt>'1'</tt>, min: <tt>'3'</tt>}
             * </code> Debugging information.
         */
        byte DEBUG = (byte)'3';

        /**<code>{major: <tt>'1'</tt>, min: <tt>'4'</tt>}
                 * </code> Turns on/off some of the functionality that can be used to control the
         * virtual environment from the Android device.  This includes things such as having the
         * Dragonbot be a conduit for messages destined for the Chiplets, the table, etc.
         *
         * Additionally, enabling might mean that sensor syncing will be performed behind the scenes.
         */
        byte ONOFF_CTRL = (byte)'4';


        /**<code>{major: <tt>'1'</tt>, min: <tt>'5'</tt>}
                 * </code> Used by the UI to directly send meta-DOF information to the Leo-UI IRCP
         * center, and applies to both robots.
         */
        byte LOGICALDOF_CMD = (byte)'5';

        /** The minor packet type for sending the Aida project the blink information remotely when driving the robot in autonomous mode */
        byte BLINK_DATA = (byte)'6';
        
        /**
         * '7' is 0x37 (55).
         */
        byte AIDA_DATA = (byte)'7';

        /**<code>{major: <tt>'1'</tt>, min: <tt>'8'</tt>}
                 * </code> Used to send a VideoTriggerEvent over for video recording.
         */
        byte VIDEO_TRIGGERS = (byte)'8';
        
        /**
         * '9' is 0x39 (57).
         */
        byte ACK_DATA = (byte)'9';
        
        /**<code>{major: <tt>'1'</tt>, min: <tt>'@'</tt>}
                 * </code> Used to send a CSSMotionSequenceTrigger to Leo.
         */       
        byte MOTION_SEQ_TRIGGER = (byte)'@';
        /**
         * 'A' to 'G' are 0x41 to 0x47, continuing on from MOTION_SEQ_TRIGGER '@' = 0x40.
         */
        byte ADD_RULE = (byte) 'A';
        byte DELETE_RULE = (byte) 'B';
        byte CLEAR_RULES = (byte) 'C';
        byte START_TRIGGER = (byte) 'D';
        byte STOP_TRIGGER = (byte) 'E';
        byte EXECUTE_RULE = (byte) 'F';
        byte ADD_WEDO = (byte) 'G';
    }
    
    /**
     * Contains auditory IRCP related constants (type 3). These are primary commands sent to the
     * ClassySpeechPlayer class from SpeechThresholdClient. This also contains some Nautilus 
     * related data.
     */
    static interface AUDITORY {
        /**The major type for auditory messages*/
        byte MAJOR_TYPE =(byte) 3;
        /**The minor type for all new phoneme data information*/
        byte PHONEME_CHANGE = (byte)2;
        
            /**
     * Contains the 'Speech Command' packet type, used to request Leo to perform certain speech
         * related functions (i.e. starting/stoping playing sound, using espeak, etc.).
     */
        byte SPEECH_COMMAND = 0x07;

        byte SPEECH_PROSODY = 0x08;
        
        /** Contains information about a pre-recorded audio file that should be played in a lip syncing frame */
        byte LIVE_LIP_SYNC = 0x09;
        
        /** The module ID for the Sphinx Corrector module */
        byte SPHINX_CORRECTOR_MODULE = 0x10;
        
                /**Contains sound level information (be updated at 10hz)*/
        byte SOUND_LEVEL = 0x7F;
        
                /**Contains a String[] of names and ip addresses found in the nautilus environment*/
        byte NAUTILUS_PARSE_ARRAY = (byte) 0x80;

        /**Contains soft/medium/loud broadcastings.*/
        byte SOUND_THRESHOLDING = (byte) 0x81;
        
        /**Contains the information necessary to play back audio online*/
        byte RAW_AUDIO_DATA = (byte) 0x82;
                
        /**Contains the necessary format information for using AudioTrack to play back the raw audio*/
        byte AUDIO_FORMAT = (byte) 0x83;
        
        /**
         * 0x84 to 0x86 are 132 to 134, stored as -124 to -122. They continue on from AUDIO_FORMAT
         * 0x83.
         */
        byte CEREPROC_RAW_AUDIO = (byte) 0x84;
        byte CEREPROC_PHONEMES = (byte) 0x85;
        byte CEREPROC_QUERY = (byte) 0x86;
    }
    
            /**
     * Contains constants pertaining to the high level behavior system.
     *
     * Major type: {@code 0x7F}
     */
    static interface BEHAVIOR{
        /**
         * 0x7F is 127, the largest byte value, so no cast is needed. It equals BEHAVIOR_MODULE_ID.
         */
        byte MAJOR_TYPE = 0x7F;        
        
        /**
         * New button pressed so the [c/autonomousBehaviors] should
         * act accordingly.
         **/
        byte PRESS_NOTIFICATION = 0x7B;
        
        /** Highlighting information for visual density map information */
        byte SALIENCY = 0x7C;        

                
        /** Face labeling event triggered from the UI.
         * The body of this packet has a string which is the user entered name of the
         * face.*/
        byte FACE_LABELING_EVENT = (byte)0xC8;
        
        /** Face labeling event receipt sent from the planner to the UI
         * The body of this packet has a string which is the user entered name of the
         * face.*/
        byte FACE_LABELING_RECEIPT = (byte)0xC9;        
        
        /** A message sent from the AutonomousEngine to the UI
         * containing a classifier ID, and a face label. */
        byte FACE_CLASSIFICATION = (byte)0xCA;        
        
        /**
         * 0xCF is 207, stored as -49.
         */
        byte DEBUG_TEXT = (byte)0xCF;   
    }
   
    /**
     * Contains Behavior command related IRCP constants.
     */
    static interface BEHAVIOR_COMMANDS{
        /**
         * 0x11 is 17.
         */
        byte MAJOR_TYPE = (byte)0x11;        
        
        // These are duplicated in the vision module, but are renamed for cleanliness
        byte ANIMATION_NUM_PACKET= 0x07;
        byte LOOKAT_ORIENTATION_NUM_PACKET = 0x08; 
        /**X-Y Coordinates of Gaze Locations*/     
        byte XY_CONTROLLER = 0x09;
        // These are for the autonomous engine
        byte AUTONOMOUS_BEHAVIOR_CONTROL_PACKET = 0x06;
        
    }
    
    /**
     * Contains constants related to any commands sent to Carmen.
     */
    static interface CARMEN {   
        /**
         * 0x10 is 16.
         */
        byte MAJOR_TYPE = (byte) 0x10;
        
        byte VELOCITY = 0x0;
        byte SET_POSE = 0x1;
        byte ODOMETRY = 0x2;
        byte LASER_RANGE = 0x3;
        /**
         * MAP_DATA and MAP_HEADER (0xB, 0xC) are listed before 0x5. With them, the minors here are
         * 0 to 3 and 5 to 0xC; 0x4 is not assigned in this group.
         */
        byte MAP_DATA = 0xB;
        byte MAP_HEADER = 0xC;
        byte GLOBAL_POS = 0x5;
        byte PLAN_MSG = 0x6;
        byte NAVIGATOR_STATUS = 0x7;
        byte AUTONOMOUS_STOPPED = 0x8;
        byte QUERY = 0x9;
        byte TRUE_POSE = 0xA;
    }
    
    /**
     * Contains constants relating to planning tools and motion.
     */
    static interface CBR {
        /**
         * '5' is 0x35 (53).
         */
        byte MAJOR_TYPE = (byte) '5';
        
        byte CBR_QUERY = 0x01;
        byte CBR_RESPONSE = 0x02;
        byte CBR_HUMAN_FB = 0x03;
        byte CBR_NEW_CASES = 0x04;
    }
    
    /**
     * Contains constants relating to the collision detection module 
     * (to make sure Leo doesn't eat a ceiling).
     */
    static interface COLLISION {
        /**
         * 'P' is 0x50 (80).
         */
        byte MAJOR_TYPE = 'P';
        byte TYPE_JOINTANGLES = 0x00;
        byte TYPE_RESULT = 0x01;
    }
    
    /**
     * Contains the context tree related IRCP constants. 
     */
    static interface CONTEXT_TREE{
        /**The major type for any contexttree packet*/
        byte MAJOR_TYPE =(byte) '!';
        
        /**
         * '%', '\'' and ')' are 0x25, 0x27 and 0x29. The major type '!' is 0x21.
         */
        byte SYNCH_PACKET =(byte) '%';
        
        byte FULL_SYNCH_REQUEST =(byte) '\'';
        
        byte FULL_SYNCH_RECEIPT =(byte) ')';
    
    }
    
    /**
     * Contains the data dispatcher topic.
     */ 
    static interface DATA_DISPATCHER  {
        /**
         * As an unsigned byte, -111 is 145 (0x91). A major type read as an unsigned int has to be
         * compared against 145, not -111.
         */
        byte MAJOR_TYPE = -111;
        byte DATA = 1;
    }
    
    /**
     * Contains the Flexible Config environmental IRCP constants. 
     *
     * Major type: {@code '6'}
     */
    static interface FC_ENV {
        /**
         * 0x36 is the character '6' noted above.
         */
        byte MAJOR_TYPE =(byte) 0x36;
        /**
         * Packet sent up when a new MotorState msg is received.
         */
        byte UPDATE_PROJECTOR_INFO =(byte) 0x01;
        
        /**
         * A signal that the environment might need to check
         * if it wants to send up the motorstate info, since
         * it has changed.
         */
        byte UPDATE_PROJECTOR_REQUEST =(byte) 0x02;
        
        /** 
         * Contains a packet to track the object—this will
         * make the projector start tracking the object.
         * If the id is '0' then the object in the projectors
         * view will turn off this module (if a tracker is
         * present).
         */
         byte TRACK_OBJECT = 0x03;
         
         /** 
          * Used to look to a particular envObjectState, in order
          * to label it.
          */
          byte TABLE_LOOK_AT = 0x04;
          
         /** Contains calibration information (x,y,theta offsets,x,y,theta scales) */
         byte CALIBRATION = 5;
    }
    
    /**
     * Contains constants relating to receiving IMU data
     */
    static interface IMU {
        /**
         * The minors are listed out of order. By value they are MOTION 1, ORIENTATION 2, MOVED 3,
         * ACCELERATION 4 and ROTATION 5.
         */
        byte MAJOR_TYPE = (byte) 8;
        
        byte MOTION = 1;
        byte MOVED = 3;
        byte ORIENTATION = 2;
        byte ROTATION = 5;
        byte ACCELERATION = 4;
    }

    /**
     * Contains constants relating to receiving IR Blob tracker data
     */
    static interface IR_BLOB_TRACKER {
        /**
         * 38 is 0x26.
         */
        byte MAJOR_TYPE = (byte) 38;

        /** the major version of the IR_BLOB_TRACKER messages */
        byte SENT_DATA = 0;
    }

    /**
     * The major type 0x32 is the character '2'. The minors 'P' to 'T' are 0x50 to 0x54.
     */
    static interface LILGUY {
        byte MAJOR_TYPE = 0x32;
        byte REQUEST_ANIMATION = (byte) 'P';
        byte REQUEST_EXPRESSION = (byte) 'Q';
        byte REQUEST_CAMERA_MODE = (byte) 'R';
        byte REQUEST_PUPPETEERING_MODE = (byte) 'S';
        byte FOOT_PAD_PRESSED = (byte) 'T';
    }
    
        /**
     * Conains constants relating to the M3DM Sensors
     */
    static interface M3DM {
        /**
         * '\'' is 0x27 (39).
         */
        byte MAJOR_TYPE = (byte) '\'';
        
        /** DEPRECATED **/
        byte QUATERNION_VALUES = 0;
    }
    
    static interface MOTION {
        byte MAJOR_TYPE =0; 
            
                /**
         * The major version of the motion command packets that have an IRCP request response
                 * type.
                 */
                byte REQUEST_RESPONSE =0;
                
        /**
         * The minors are not in numeric order: REQUEST_RESPONSE 0, ENABLE 2, DISABLE 3, NAMES 4,
         * RETREATING 9.
         */
        byte MOTOR_NAMES = 4;
        
        byte ENABLE_MOTORS = 2;
        
        byte DISABLE_MOTORS = 3;
        
        byte RETREATING = 0x9;
        
            /**
     * Contains the generic set of angles to move the robot's motors to.
     */
        byte SET_TARGET_POSITIONS = 0x10;
        /**
         * Returns an array of supplied readtime values corresponding with a particular motor's angle/pos. Used in the
         * MonitorClient, which asks for data from Leo every so often. This value is in radians.
         */
        byte ACTUAL_POSITIONS = 0x11;
        /**
         * Returns an array of supplied readtime values corresponding with a particular motor's current. Used in the
         * MonitorClient, which asks for data from Leo every so often. This value is in Units of 120A / 1023 (~ 120 milliamps) ; so a reading of 8 corresponds with 120Ma
         */
        byte CURRENTS = 0x12;

        /**
         * Sent from Motor Module (Grabber firmware gateway) to clients (such as Monitor Client).
         */
        byte REPORTED_VALUES = 0x13;

        /**<code>{major: <tt>'0'</tt>, min: <tt>'20'</tt>
             * }</code> Sent to Grabber/Siggi using the <code>MOTION_MODULE_ID</code>
         * to try to set values (could be angles, currents, compliances, temperatures). What
         * actually is set depends on the movement control parameters which are set. Some of these
         * calls are only valid for Leo Firmware (angles, servo_on/off).
         */
        byte SET_VALUES = 0x14;

        /**<code>{major: <tt>'0'</tt>, min: <tt>'22'</tt>
             * }</code> Sent from Grabber/Siggi using the <code>MOTION_MODULE_ID</code>
         * to request values back (could be angles, currents, compliances, temperatures). What
         * actually is requested depends on the movement control parameters which are set.
         * Some of these
         * calls are only valid for Leo Firmware (angles, servo_on/off).
         */
        byte REQUEST_VALUES = (byte) 0x16;

        /**<code>{major: <tt>'0'</tt>, min: <tt>'20'</tt>
             * }</code> A request for the status of processes running on grabber/siggi.
         */
        byte REQUEST_PROCESS_STATUS = 0x20;

        /**<code>{major: <tt>'0'</tt>, min: <tt>'21'</tt>
             * }</code> The status of processes
         */
        byte REPORTED_PROCESS_STATUS = 0x21;
    }
    
    /**
     * Contains the constants for the Microsoft Robotics Studio protocol.
     */
    static interface MSRS {
        /**
         * 'E' is 0x45 (69).
         */
        byte MAJOR_TYPE = (byte) 'E';
        
        byte MOTOR_DOFS_REQUEST = 0x00;
        
        byte MOTOR_VALUE_SENDING = 0x01;

        byte ENABLE_DISABLE_JUN_PUPPETERING = 0x02;

        byte TOGGLE_SOUNDS_WHEN_IDLE = 0x03;

        byte AUTO_LOOK_AT = 0x04;
    }
    
    static interface POTS {
        /**
         * 0x12 is 18.
         */
        byte MAJOR_TYPE = 0x12; 
        
        byte RECEIVED = 0x01;
        
        byte OUTGOING = 0x02;
    }
    
    static interface RECORDING {
        /**
         * '3' is 0x33 (51). Its minors ' ', '"', '@' and 'B' are 0x20, 0x22, 0x40 and 0x42.
         */
        byte MAJOR_TYPE = '3';
        
        /**Start recording packet 
        * <br> The contents: String specifying the filename to save it as. */
        byte START_RECORDING = ' ';
                
        /**
         * Stop recording packet.
         * <br> Contents: None.
         */
        byte STOP_RECORDING = '"';
        
        /**Start recording receipt packet.
         * The first 21 bytes are reserved for ircp stuff, then
         * the contents: String of the filename it is saving to.
         * (length of bytes in header defined above). */
        byte RECORDING_STARTED_RECEIPT = '@';
        
        /**
         * Stop recording packet.
         * <br> The first 21 bytes are reserved for ircp stuff, contents: String of the filename it was saving to.
         */
        byte RECORDING_STOPPED_RECEIPT = 'B';
                        
    }   
    static interface REMOTESTATE {
        /**
         * 0x0B is 11, the same value as VIRTUAL_MODULE_ID, which is used to send remote state.
         */
        byte MAJOR_TYPE = 0x0B; 
        
        byte DATA = 0x05;
    }
    
    static interface REMOTE_CONTROL {
        byte MAJOR_TYPE =5; 
        
        byte BEHINDHEAD_CLICK_DATA =1; 
        
        byte EYE_CLICK_DATA =2; 
        
        /**
         * A packet that is sent to the behind head projector
         * ordering it to display a certain expression.
         */
        byte EXPRESSION = 0x10;
        
        /**
         * A packet that is sent to the behind head projector
         * letting it know how far along an animation (or expression)
         * has progressed.
         */
        byte ANIMATION_PROGRESS = 0x11;
        
        /** The behind-head projector sends up its eye center offset */
        byte EYE_CENTER_OFFSET = 0x20;
        
        /** The behind-head projector sends up the current lookat location (sent often and on ctrl-c) */
        byte LOOKAT_LOCATION = 0x21;
    }
    
        /**
     * Contains samples of how strings might display on e.g. the leo table.
     */
    static interface REMOTE_TEXT_DISPLAY {
        /** All packets w/in this maj type should be interpreted by a UI receiver that knows how
         * to display text...*/
        byte MAJOR_TYPE = (byte) 0x90;
        
        /** Displays a string that just fills the screen */
        byte DISPLAY_STRING = 1;

        /**A simple display string with format info.*/
        byte DISPLAY_STRING_FORMATTED = 2;
        
        /** Asks what string was last displayed */
        byte GET_DISPLAYED_STRING = 3;
        
        /** Returns the string that was last asked for */
        byte DISPLAYED_STRING = 4;
        
        /** Hides the display */
        byte HIDE_DISPLAY = 5;
    }
        /**
     * Sets up the share messages sent by the translator (which goes through the cloud
     * and the client.
     */
    static interface SHARE {
        /**
         * 0xB0 is 176, stored as -80.
         */
        byte MAJOR_TYPE = (byte)0xB0;
        
        byte POINT = 0x01;
        
        byte LOOKAT = 0x02;

        /** Sent by the OSCBridge to identify itself */
        byte OSC_BRIDGE_ROBOT_ID = 0x11;
        
    }
    
    /** Contains constants pertaining to sound related messages */
    static interface SOUND{
        byte MAJOR_TYPE = (byte) 10;
        byte PLAY_SOUND = (byte) 2;
    }
    
    /**
     * Contains constants pertaining to the temperature and temperature warnings
     * in Leo.
     */
    static interface TEMPERATURE {
        byte MAJOR_TYPE = (byte) 7;
        
        /** A packet sent up if it goes 'bad'. */
        byte IS_SAFE = (byte) 1;
    }
    
    /**
     * Contains the constants for the touch module client to talk to BHVC client.
     */
    static interface TOUCH {
        
        byte MAJOR_TYPE = (byte) 4;
        
        byte RAW_DATA = (byte) 2;
        
        //packets sent to BHVCClient
        byte SENSOR_FIRING = (byte) 0xB;
    
        byte INITIAL_TOUCH = (byte) 0xF;

        byte PROCESSED = (byte)0xE;
        
        /**
         * 0x80 is 128, stored as -128, the smallest byte value.
         */
        byte FORCE_SENSORS = (byte) 0x80;
        
        /**
         * 0x92 is 146, stored as -110.
         */
        byte FSR_VALUES = (byte) 0x92;
        
        byte TOUCHED = (byte) 0xD;
        
        byte UNTOUCHED = (byte) 0xC;
        
        byte REQUEST_SENSOR_THRESHOLDS = (byte) 0x20;
        
        byte SENSOR_THRESHOLDS = (byte) 0x21;
        
        byte SET_THRESHOLD = (byte) 0xF;
    
    }
    
    static interface TOYS {
        byte MAJOR_TYPE = 6; 
        
        byte TOY_COMMAND = 0x01;   
        
        byte TOY_STATE = 0x02;

        /**
         * Turn on/off the toy box for a time t
         */
        byte BOX_COMMAND = 0x03;
    }
    
    static interface USAR_SIM {
        /**
         * 0x20 is 32.
         */
        byte MAJOR_TYPE = 0x20;
        byte RANGE_FINDER = 0x00;
        byte GROUND_TRUTH = 0x01;
        byte ODOMETRY = 0x02;
        byte WHEEL_VELOCITIES = 0x03;
        byte TRANS_ROT_VELOCITIES = 0x04;
        byte LASER_DATA = 0x05;
    }

    static interface USERINTERFACE {
        /**
         * 0x1C is 28. The minors here are not in numeric order.
         */
        byte MAJOR_TYPE = 0x1C;
        byte SYNC_PACKET = 0x0A;
        byte REQST_UI_PACKET = 0x0B;
        byte KEYBOARD_INFO = 0x02;
    }
    
    static interface VISION {
        byte MAJOR_TYPE = 2; 
        
        byte FRAME_NUM_PACKET= 0x0F;
        byte ANIMATION_NUM_PACKET= 0x07;
        
        /** Packet sent from leo to client with the list of labels to add */
        byte LABEL_PACKET = 0x08;
        
        /** Packet sent to leo indicating which label to orient to -- sent from client */
        byte GOTO_LABEL_PACKET = 0x09;
        
        /** Packet sent from client to leo, telling leo which label to remove. */
        byte REMOVE_LABEL_PACKET = 0x10;
        
        byte AUTONOMOUS_LOOK_AT_PACKET = 0x05;
        byte MOTION_PACKET = 0x11;
        /**When a packet arrives in LeoFlya, start saying "Hello, %s! Remoteted on IP address %s"
         */
        byte GREETING_PACKET = 0x13;
        
        /**
         * 0x80 to 0x82 are 128 to 130, stored as -128 to -126.
         */
        byte OVERHEAD_CHANNEL_ID = (byte)0x80;
        byte BEHINDHEAD_CHANNEL_ID = (byte)0x81;
        byte EYE_CHANNEL_ID = (byte)0x82;
        byte LABELED_VISION_PACKET = (byte)0x83;
        /**
         * 31 (0x1F) is written in decimal, unlike the hex values around it.
         */
        byte LABELED_VISION_PACKET_UNICAST = (byte)31;
        byte HUMAN_FACE = (byte)0x86;
        byte AR_TOOLKIT_MARKER_DATA = (byte) 0x8B;
        byte MOTION_IN_FRAME = (byte)0x8C;
        byte VISUAL_OBJECT = (byte)0x41; // 65. Packet sent by the eyelist to the visual object java visualizer
        byte VISUAL_OBJECT_UNICAST = (byte)5;
        byte POINTER_COORD = (byte)0x8E;
        byte POINT_TO_OBJECT = (byte)0x91;
        byte JOINT_ATTENTION_LEO_GAZE  = (byte)0x96;
        
        /** The blob offset values from the recognized face's x,y (used for blob tracker relaying) */
        byte BLOB_OFFSET_VECTOR  = (byte)0x97;
        
        /** A face tuple from MindReader that corresponds to the 'estimated' offset the blob tracker should look at */
        byte FACE_OFFSET_VECTOR = (byte)0x98;
        
        /** Pupils of a face in a frame */
        byte PUPIL_LOCATION_VECTOR  = (byte)0x99;
        
        /** Face tracking pupil and face x,y rectangle info */
        byte FACE_TRACKING_NODES  = (byte)0x9C;
        
        /** The rest of the face tracking properties info */
        byte FACE_TRACKING_PROPERTIES  = (byte)0x9A;
        byte FACE_TRACKING_TALK = (byte)0x9B;
        byte FACE_TRACKING_BROW_INFO = (byte)0x9D;
        byte FACE_TRACKING_MOUTH_INFO = (byte)0x9E;
        
        /**
         * XY offset vectors from the hokuyo blob position to the XY point of the foreground blobs
         */
        byte HOKUYO_BLOB_DATA = (byte)0xA0;
        
        /**
         * The general mind state contains info about the minds that are being tracked.
         */
        byte MIND_READER_MIND_STATE = (byte)0xB4;
        
        /** The the face trackings xy points, not yet normalized */
        byte MIND_READER_FACE_POINTS = (byte)0xB5;

        /** The the facial gesture movement information (brows, and mouth shape) for each face tracked */
        byte MIND_READER_FACIAL_GESTURES = (byte)0xB6;

        /**
         * XY0Offset forces in terms of degrees to set the eyelist to. This is mainly being used
         * by the huggable robot. Later, this should actually use a Right-Eye and Left-Eye...
         */
        byte HUGGABLE_LOOK_AT_PACKET = (byte)0xB7;
        /**
         * 0xBE is 190, stored as -66. It is listed ahead of 0xB8 to 0xBD, so scan the whole block
         * before taking a value in that range.
         */
        byte HUGGABLE_POINT_AT_PACKET = (byte)0xBE;        
        byte SR_CLOSEST_BLOB_3D = (byte)0xB8;
        byte SR_HUMAN_POINTING_3D = (byte)0xB9;
        byte SR_DEPTH_FOR_VECTOR_REQUEST = (byte) 0xBA;
        byte SR_DEPTH_FOR_VECTOR_RESPONSE =(byte)0xBB;
        /**
         * The range sweep from the hokuyo
         */
        byte HOKUYO_SCAN = (byte)0xBC;
        
        /** DEPRECATED. For the huggable, this will add an xy pairing for a face to be tracked (But should use VISUAL_OBJECT instead). */
        byte XY_ANGLES_TO_FACES = (byte)0xBD;
        
        /** Outputs the pose information (position/angle) of Leo's head relative to the depth camera in x/y/z coordinates */
        byte HEAD_POSE_DATA = (byte)0xDC;

        /** If the ROBOT-phone has the camera connected to Leo, stream it over the android */
        byte STREAM_TO_ROBOTPHONE = (byte)0xDD;
        
        /** If the ROBOT--phone is streaming over an image, this packet is recieved here. */
        byte STREAM_FROM_ROBOTPHONE = (byte)0xDE;
        
        /** FaceWorx face recogniaition packet in the huggable*/
        byte FACE_API_PACKET = (byte)0xDF;
        /**
         * 0xE0 to 0xE2 are 224 to 226, stored as -32 to -30.
         */
        byte FACE_API_PARAMS = (byte)0xE0;
        byte FACE_API_HEAD_POSITION_N_POSE = (byte)0xE1;
        byte FACE_API_FACE_POSITION = (byte)0xE2;
                
        /** Phase Space marker data */
        byte PHASE_SPACE_MARKERS = (byte)0xE3;
                
        /**
         * A list of markers from the Microsoft Kinext.
         */
        byte MS_KINECT_SKELETON = (byte)0x4D;
        
        /**
         * Feedback from a skeleton being watched by the Microsoft Kinect.
         */
        byte MS_KINECT_FEEDBACK = (byte)0x4E;
        
        /**
         * Where a skeleton is pointing to by the Microsoft Kinect, in relation to real world coordinates.
         */
        byte MS_KINECT_POINTING_TO = (byte)0x50;
        
        /**
         *  Vectors representing two depth frames for the maddox kinect.
         */
        byte MADDOX_KINECT_DEPTH_ID = (byte)0x4b;
        /**
         * 0x4C and 0x52 are 76 and 82. The NEXI ids below are 0x54, 0x55 and 0x53, which is 84, 85
         * and 83.
         */
        byte MADDOX_KINECT_COLOR_ID = (byte)0x4c;
        byte MADDOX_KINECT_COLORBLOB_3D = (byte)0x52;
        
        byte NEXI_KINECT_DEPTH_ID = (byte) 0x54;
        byte NEXI_KINECT_COLOR_ID = (byte) 0x55;
        byte NEXI_KINECT_COLORBLOB_3D = (byte) 0x53;
        
        /**
         * 0x84 and 0x85 are stored as -124 and -123. GOOGLE_TRACKER_DATA, 0x4F, is 79.
         */
        byte COLOR_IMAGE_PACKET = (byte) 0x84;
        byte SWISSRANGER_IMAGE_PACKET = (byte) 0x85;
        byte  GOOGLE_TRACKER_DATA = (byte) 0x4F;
    }
    /**
     * 0x25 is 37. Its minors run 0 to 5 without a gap.
     */
    static interface WII_REMOTE {
        byte MAJOR_TYPE = 0x25;
        byte IR_SENSOR_XY = 0x00;
        byte CLASSIFICATION = 0x01;
        byte MODE_CHANGE = 0x02;
        byte ACCELERATION_DATA = 0x03;
        byte BUTTON_STATE_DATA = 0x04;
        byte RAW_IR_POINTS = 0x05;     
    }
    
}
