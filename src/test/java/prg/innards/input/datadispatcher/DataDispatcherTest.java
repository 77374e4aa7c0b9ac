/*
 * Exercises DataDispatcher delivery with a launcher that has no timer, so the test drives updates
 * itself. Providers publish Temperature data, and Recorder handlers keep what they got and from
 * whom. That lets tests check subscription by type and by provider name, immediate publishing, and
 * unsubscribing inside a callback. A last test round-trips serialized objects through
 * SerializationUtils.
 */
package prg.innards.input.datadispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.appcore.UpdatingLauncher;
import prg.innards.util.SerializationUtils;

public class DataDispatcherTest
{
  /** A launcher without a timer: the test calls update() itself. */
  static class HandLauncher extends UpdatingLauncher
  {
    @Override
    protected void invokeLaunchOnUIThread()
    {
    }

    @Override
    public void constructMainTimer()
    {
    }

    @Override
    public void startMainTimer()
    {
    }

    @Override
    protected void stopMainTimer()
    {
    }

    @Override
    public double getMainTimerInterval()
    {
      // No timer runs, so there is no interval to report.
      return 0;
    }

    @Override
    protected void internalPutStackTraceOnClipboard(Throwable tr)
    {
    }
  }

  /**
   * A serializable Data named temperature, carrying one float.
   */
  public static class Temperature extends Data
  {
    private static final long serialVersionUID=1L;
    final float degrees;

    public Temperature(float degrees)
    {
      super("temperature");
      this.degrees=degrees;
    }
  }

  static class Recorder implements DataHandler<Data>
  {
    /**
     * got and from grow in step: entry i of each records one delivery.
     */
    final List<Data> got=new ArrayList<Data>();
    final List<DataProvider<?>> from=new ArrayList<DataProvider<?>>();

    @Override
    public void handleData(Data data,DataProvider<?> provider)
    {
      got.add(data);
      from.add(provider);
    }
  }

  @Test
  public void publishedDataReachesTheSubscribersOnTheNextUpdateOrAtOnce()
  {
    HandLauncher launcher=new HandLauncher();
    // From the static getter rather than new, so the immediate mode switched on below is switched
    // off again at the end.
    DataDispatcher dd=DataDispatcher.getDataDispatcher();
    DataProvider<Temperature> kitchen=new DataProvider<Temperature>("kitchen");
    DataProvider<Temperature> garden=new DataProvider<Temperature>("garden");
    dd.registerDataProvider(kitchen,Temperature.class);
    dd.registerDataProvider(garden,Temperature.class);
    Recorder byType=new Recorder();
    Recorder byName=new Recorder();
    // byType takes Temperature from any provider, byName only from kitchen.
    dd.subscribeDataHandler(byType,Temperature.class);
    dd.subscribeDataHandler(byName,"kitchen",Temperature.class);

    Temperature t1=new Temperature(21);
    kitchen.publishData(t1);
    garden.publishData(new Temperature(12));
    // Both updates run before the checks; queued data goes out through the launcher's updates.
    launcher.update();
    launcher.update();
    // Two deliveries to byType, one from each provider; byName gets only kitchen's t1, the same
    // object.
    assertEquals(2,byType.got.size());
    assertSame(t1,byName.got.get(0));
    assertSame(kitchen,byName.from.get(0));
    assertEquals(1,byName.got.size());

    dd.shouldPublishImmediately(true);
    kitchen.publishData(new Temperature(22));
    // Delivered inside publishData, with no update.
    assertEquals(2,byName.got.size());
    // Two queued deliveries plus this immediate one.
    assertEquals(3,dd.getHandleCounter(byType));
    dd.shouldPublishImmediately(false);
  }

  /** Handlers that unsubscribe in their callback get that datum, and the others still get theirs. */
  @Test
  public void aHandlerMayUnsubscribeItselfWhileDataIsPublished()
  {
    // Only constructed; the test never updates it, as publishing is immediate.
    new HandLauncher();
    // A dispatcher of its own, so these subscriptions leave the one from the static getter
    // untouched.
    final DataDispatcher dd=new DataDispatcher();
    DataProvider<Temperature> porch=new DataProvider<Temperature>("porch");
    dd.registerDataProvider(porch,Temperature.class);
    Recorder byType=new Recorder()
    {
      @Override
      public void handleData(Data data,DataProvider<?> provider)
      {
        super.handleData(data,provider);
        dd.removeDataHandler(this);
      }
    };
    Recorder byName=new Recorder()
    {
      @Override
      public void handleData(Data data,DataProvider<?> provider)
      {
        super.handleData(data,provider);
        dd.removeDataHandler(this,"porch",Temperature.class);
      }
    };
    Recorder stays=new Recorder();
    dd.subscribeDataHandler(byType,Temperature.class);
    dd.subscribeDataHandler(stays,Temperature.class);
    dd.subscribeDataHandler(byName,"porch",Temperature.class);
    dd.shouldPublishImmediately(true);
    // Temperature 5 reaches all three, and two handlers unsubscribe while handling it. 6 then
    // reaches only stays, giving counts of 1, 1 and 2.
    dd.publishData(porch,new Temperature(5),true,false,false,(byte)0);
    dd.publishData(porch,new Temperature(6),true,false,false,(byte)0);
    assertEquals(1,byType.got.size());
    assertEquals(1,byName.got.size());
    assertEquals(2,stays.got.size());
  }

  @Test
  public void networkBytesAreReadOnlyWhenTheyHoldTheProjectsOwnOrPlainJavaClasses()
  {
    ByteBuffer data=ByteBuffer.wrap(SerializationUtils.serializeObject(new Temperature(20)));
    // A Temperature survives serialization with its value.
    assertEquals(20,((Temperature)SerializationUtils.deserializeObject(data)).degrees,0);
    // A serialized java.io.File reads back as null.
    assertNull(SerializationUtils.deserializeObject(ByteBuffer.wrap(SerializationUtils.serializeObject(new File("x")))));
  }
}
