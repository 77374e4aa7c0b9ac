/*
 * FastSquadRouteInterpolator.execute calls this once per step, before the frames, with alpha
 * already clamped to [0,1].
 */
package prg.research.creature.posegraph.graphics;

public interface RouteBlendWeightProvider
{
	public double provideWeight( double currentabsolutetime, double route_running_time, double alpha );
	public double manipulateAlpha( double currentabsolutetime, double route_running_time, double alpha );
}
