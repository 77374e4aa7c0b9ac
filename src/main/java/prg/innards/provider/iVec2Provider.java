/*
 * Hands out a Vec2 through getVec2; implementations choose how it is produced.
 */
package prg.innards.provider;

import prg.innards.math.linalg.Vec2;

public interface iVec2Provider
{
    Vec2 getVec2();
}
