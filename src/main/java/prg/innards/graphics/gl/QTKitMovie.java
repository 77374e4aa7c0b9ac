/*
 * Plays movies through native code. A static initializer loads the JNI library, and getMovie
 * resolves a resource path and asks native code to open it, keeping the returned handle. Every
 * other method passes that handle to a native call.
 */
package prg.innards.graphics.gl;

import prg.innards.appcore.ResourceLocator;
import prg.innards.util.log.Log;

/**
 * Load and play back QuickTime movies through a native QTKit library.
 */
public class QTKitMovie {

    /* pointer to backend object */
    private long pointer;
    /**
     * Changed only by play and stop, which use it to turn repeated calls into no-ops.
     */
    private boolean playing = false;
    
    static {
        try {
            // A load failure is printed and swallowed, so the class still initializes and the
            // problem only surfaces as an UnsatisfiedLinkError on the first native call.
            ResourceLocator.loadLibrary("libqtkitjava.jnilib");
        } catch(Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Instances come only from getMovie, which sets the handle.
     */
    private QTKitMovie() {}
    
    public static QTKitMovie getMovie(String path) {
        String full = ResourceLocator.getPathForResource(path);
        QTKitMovie qtkm = new QTKitMovie();
        
        long p = qtkm.nativeLoadFile(full);
        
        // A zero handle means the native open failed, and callers then receive null.
        if(p == 0) {
            Log.println("Can't load qt file " + full);
            return null;
        }
        
        qtkm.pointer = p;

        return qtkm;
    }
    
    public boolean isPlaying() {
        return playing;
    }
    
    public void play() {
        if(playing) {
            return;
        }
        playing = true;
        nativePlay(pointer);
    }
    
    public void stop() {
        if(!playing) {
            return; 
        }
        playing = false;
        nativeStop(pointer);
    }
    
    public double getDuration() {
        return nativeGetDuration(pointer);
    }
    
    public double getCurrentTime() {
        return nativeGetCurrentTime(pointer);
    }
    
    public void setCurrentTime(double time) {
        nativeSetCurrentTime(pointer, time);
    }
    
    public void setRate(double rate) {
        nativeSetRate(pointer, rate);
    }
    
    /* native methods */
    
    private native long nativeLoadFile(String file);
    private native double nativeGetDuration(long pointer);
    private native double nativeGetCurrentTime(long pointer);
    private native void nativeSetCurrentTime(long pointer, double time);
    private native void nativeSetRate(long pointer, double rate);
    private native void nativePlay(long pointer);
    private native void nativeStop(long pointer);
}
