/*
 * Supplies an int on demand through evaluate; implementations decide how it is computed.
 */
package prg.innards.provider;

public interface iIntProvider
{
    int evaluate();
}
