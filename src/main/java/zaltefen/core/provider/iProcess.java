package zaltefen.core.provider;

/**
 * Turns a value of type A into one of type P. Accepting a value processes it and drops the result.
 */
public interface iProcess<A,P> extends iAccept<A>
{
  public P process(A value);
}
