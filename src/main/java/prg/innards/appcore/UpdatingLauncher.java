package prg.innards.appcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prg.innards.util.SynchronizedBoolean;

/**
 * A launcher whose timer calls update(), which runs each registered iUpdateable in the order of
 * registration. Updateables may register, deregister, pause and shut down from inside their own
 * update(): the tick runs over a copy of the list, skipping what was deregistered during it, and
 * what is registered during it first runs on the next tick.
 */
public abstract class UpdatingLauncher extends Launcher
{
  protected final Object updateLock=new Object();
  protected List<iUpdateable> updateables=new ArrayList<iUpdateable>();
  protected Set<iUpdateable> paused=new HashSet<iUpdateable>();
  protected Map<iUpdateable,Integer> divisors=new HashMap<iUpdateable,Integer>();
  protected SynchronizedBoolean mainTimerOffline=new SynchronizedBoolean(false);
  protected iUpdateable current;
  protected long tick=0;

  protected UpdatingLauncher()
  {
  }

  public void update()
  {
    synchronized (updateLock)
    {
      tick++;
      List<iUpdateable> thisTick=new ArrayList<iUpdateable>(updateables);
      for (iUpdateable u : thisTick)
      {
        if (!updateables.contains(u)||paused.contains(u))
          continue;
        Integer divisor=divisors.get(u);
        if (divisor!=null&&divisor>1&&tick%divisor!=0)
          continue;
        current=u;
        try
        {
          u.update();
        }
        catch (Throwable t)
        {
          t.printStackTrace();
          putStackTraceOnClipboard(t);
        }
        finally
        {
          current=null;
        }
      }
    }
  }

  @Override
  public void registerUpdateable(iUpdateable u)
  {
    registerUpdateable(u,1);
  }

  @Override
  public void registerUpdateable(iUpdateable u,int divisor)
  {
    synchronized (updateLock)
    {
      updateables.add(u);
      divisors.put(u,divisor);
    }
  }

  @Override
  public void deregisterUpdateable(iUpdateable u)
  {
    synchronized (updateLock)
    {
      updateables.remove(u);
      if (!updateables.contains(u))
      {
        divisors.remove(u);
        paused.remove(u);
      }
    }
  }

  /**
   * Deregisters the updateable whose update() is running now.
   */
  @Override
  public void deregisterCurrentUpdateable()
  {
    synchronized (updateLock)
    {
      if (current!=null)
        deregisterUpdateable(current);
    }
  }

  @Override
  public void pauseAllUpdateablesExceptCurrent()
  {
    synchronized (updateLock)
    {
      paused.addAll(updateables);
      paused.remove(current);
    }
  }

  @Override
  public void unpauseAllUpdateables()
  {
    synchronized (updateLock)
    {
      paused.clear();
    }
  }

  @Override
  public boolean isRegistered(iUpdateable u)
  {
    synchronized (updateLock)
    {
      return updateables.contains(u);
    }
  }
}
