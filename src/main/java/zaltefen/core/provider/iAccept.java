package zaltefen.core.provider;

/**
 * Takes values of type E.
 */
public interface iAccept<E>
{
  public void accept(E value);
}
