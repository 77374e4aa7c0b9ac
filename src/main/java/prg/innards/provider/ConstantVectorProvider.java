/*
 * Provides a fixed three-element vector: the constructor copies it once, get writes that copy into
 * the caller's Vec, and construct supplies a Vec of matching size.
 */
package prg.innards.provider;

import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;

/**
 * Provides the same three-dimensional vector every time.
 */
public class ConstantVectorProvider implements iVectorProvider
{
  protected final Vec value;

  public ConstantVectorProvider(Vec3 v)
  {
    value=new Vec(3);
    for (int i=0;i<3;i++)
    {
      value.set(i,v.get(i));
    }
  }

  @Override
  public void get(Vec vec)
  {
    vec.set(value);
  }

  @Override
  public Vec construct()
  {
    return new Vec(3);
  }
}
