package prg.innards.graphics.gl;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

import prg.innards.appcore.ResourceLocator;
import prg.innards.util.log.Log;

/**
 * A QuickTime movie as a video source. Frames need QuickTime, which this platform lacks, so none
 * are delivered; the frame size is read from the movie's track header ('tkhd' atom), which
 * QuickTime and MPEG-4 files both carry.
 */
public class QTVideo {

    protected int width;
    protected int height;

    /**
     * @param fileName a resource name or path of a .mov or .mp4 movie
     */
    public QTVideo(String fileName) {
        String full = ResourceLocator.getPathForResource(fileName);
        String path = full != null ? full : fileName;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(path));
            try {
                readSize(in, Long.MAX_VALUE);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.println("QTVideo: cannot read the size of <" + path + ">: " + e);
        }
        if (width == 0 || height == 0) Log.println("QTVideo: no video track found in <" + path + ">");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Walks the atoms in the next 'length' bytes, descending into the containers that lead to the
     * track headers, and keeps the size of the first track that has one (the video track).
     *
     * @return true once a size is found
     */
    protected boolean readSize(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read < length) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return false;
            }
            type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = length - read;
            }
            long body = size - header;
            String name = new String(new byte[]{(byte)(type >> 24), (byte)(type >> 16), (byte)(type >> 8), (byte)type}, "ISO-8859-1");
            if (name.equals("moov") || name.equals("trak")) {
                if (readSize(in, body)) return true;
            } else if (name.equals("tkhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                // times, track id, reserved and duration: 32-bit fields in version 0, 64-bit in 1
                int skip = version == 1 ? 8 + 8 + 4 + 4 + 8 : 4 + 4 + 4 + 4 + 4;
                // reserved, layer, alternate group, volume, reserved, matrix
                skip += 8 + 2 + 2 + 2 + 2 + 36;
                in.skipBytes(skip);
                // 16.16 fixed point
                int w = in.readInt() >>> 16;
                int h = in.readInt() >>> 16;
                in.skipBytes((int)(body - 4 - skip - 8));
                if (w > 0 && h > 0) {
                    width = w;
                    height = h;
                    return true;
                }
            } else {
                skipFully(in, body);
            }
            read += size;
        }
        return false;
    }

    protected static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) throw new EOFException();
            n -= s;
        }
    }
}
