package prg.innards.namespace.factory;

/**
 * Asks its inner production only once, and hands out that one product every time after.
 */
public class UniqueFactoryProduction implements iProduction
{
  protected final iProduction inner;
  protected boolean produced=false;
  protected Object product;

  public UniqueFactoryProduction(iProduction inner)
  {
    this.inner=inner;
  }

  @Override
  public synchronized Object produce(Object params)
  {
    if (!produced)
    {
      product=inner.produce(params);
      produced=true;
    }
    return product;
  }
}
