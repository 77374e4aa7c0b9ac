package zaltefen.core.provider;

/**
 * Gives values of type E.
 */
public interface iProvide<E>
{
  public E provide();
}
