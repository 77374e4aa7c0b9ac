/*
 * Stand-in for JSX.ObjIn from the JSX library (Java Serialization to XML), which no package
 * registry serves. It reads back, one readObject at a time, the objects a JSX.ObjOut wrote, by
 * handing the work to XStream. Past the last object readObject throws EOFException. Only the
 * members the project calls are here.
 */
package JSX;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import com.thoughtworks.xstream.XStreamException;

public class ObjIn
{
  private final ObjectInputStream in;

  public ObjIn(InputStream is) throws IOException
  {
    try
    {
      in=ObjOut.XSTREAM.createObjectInputStream(is);
    }
    catch (XStreamException e)
    {
      throw new IOException(e);
    }
  }

  public Object readObject() throws IOException,ClassNotFoundException
  {
    try
    {
      return in.readObject();
    }
    catch (XStreamException e)
    {
      throw new IOException(e);
    }
  }

  public void close() throws IOException
  {
    in.close();
  }
}
