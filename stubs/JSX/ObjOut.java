/*
 * Stand-in for JSX.ObjOut from the JSX library (Java Serialization to XML), which no package
 * registry serves. It writes object graphs as XML by handing the work to XStream: several objects
 * may go to one stream, and each is read back, in order, by JSX.ObjIn. Only the members the
 * project calls are here.
 */
package JSX;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.AnyTypePermission;

public class ObjOut
{
  /** Shared by ObjOut and ObjIn; set up once, then used only to write and read. */
  static final XStream XSTREAM=makeXStream();

  static XStream makeXStream()
  {
    XStream x=new XStream();
    // The files hold the project's own objects, so any type may be read back.
    x.addPermission(AnyTypePermission.ANY);
    return x;
  }

  private final ObjectOutputStream out;

  public ObjOut(OutputStream os) throws IOException
  {
    try
    {
      out=XSTREAM.createObjectOutputStream(os);
    }
    catch (XStreamException e)
    {
      throw new IOException(e);
    }
  }

  public void writeObject(Object o) throws IOException
  {
    try
    {
      out.writeObject(o);
    }
    catch (XStreamException e)
    {
      throw new IOException(e);
    }
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  /** Ends the XML document and closes the stream. */
  public void close() throws IOException
  {
    out.close();
  }
}
