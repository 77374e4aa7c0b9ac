/*
 * FastSquadRouteInterpolator.execute calls this once per frame, passing that frame's transform and
 * index; a returned alpha carries over into later frames.
 */
package prg.research.creature.posegraph.graphics;

import prg.innards.graphics.Base;

public interface PerNodeRouteBlendWeightProvider
{
	public double provideWeight( Base.iTransform indicator, int nodeNum, double currentabsolutetime, double route_running_time, double alpha );
	public double manipulateAlpha( Base.iTransform indicator, int nodeNum, double currentabsolutetime, double route_running_time, double alpha );
}
