/*
 * Walks through nested ContextTree scopes opened and closed with Key objects. A value set outside
 * any begin is visible inside nested contexts, a value set inside a context stays local to it, and
 * propagate hands a value up to the enclosing context. Re-entering a context with the same key
 * gives back the same context object.
 */
package prg.innards.namespace.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import prg.innards.Key;

public class ContextTreeTest
{
  @Test
  public void nestedContextsSeeTheirAncestorsAndKeepTheirOwnValues()
  {
    Key robot=new Key("robot");
    Key body=new Key("body");
    ContextTreeKey<Float> time=new ContextTreeKey<Float>("time",Float.class);
    ContextTreeKey<String> desired=new ContextTreeKey<String>("desired",String.class);

    ContextTree.set(time,2.5f);
    ContextTree.begin(robot);
    ContextTree.begin(body);
    desired.set("NOD");
    ContextTreeInternals.Bobj bodyContext=ContextTree.where();
    assertEquals(2.5f,ContextTree.getFloat(time),0);
    assertEquals(2.5f,time.get(),0);
    ContextTree.propagate(desired,"IDLE");
    ContextTree.end(body);

    // the robot context sees the propagated value, not the body's own
    assertEquals("IDLE",desired.get());
    ContextTree.begin(body);
    assertSame(bodyContext,ContextTree.where());
    assertEquals("NOD",desired.get());
    assertSame(bodyContext.getParentContext(),ContextTree.parentContext(robot));
    ContextTree.end(body);
    ContextTree.end(robot);

    // Outside robot, desired has no value. A new Key named "time" does not find the value set
    // through the time key and reads as 0.
    assertNull(ContextTree.get(desired,false));
    assertEquals(0,ContextTree.getFloat(new Key("time")),0);
    assertSame(ContextTreeInternals.root.getChild(0),ContextTree.where());
  }
}
