/*
 * Works with a Vec in two ways: construct returns one, and get takes the caller's Vec.
 */
package prg.innards.provider;

import prg.innards.math.linalg.Vec;

public interface iVectorProvider
{
    void get(Vec vec);
    Vec construct();
}
