package prg.research.animtools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;

public class AnimToolsJobsTest
{
	@Test
	public void frameCountCountsTheSamplesOfTheSampleAnimation()
	{
		assertEquals(7, FrameCount.numFrames("anims/test.iy"));
	}

	@Test
	public void animatedJointsAreTheOnesThatMove()
	{
		// the root slides, the neck turns; the hip and the head hold still
		IndirectyLoader.registerWithRegistry();
		assertEquals(Arrays.asList("neckRXBn", "rootBn"),
				PrintAnimatedJoints.animatedJointsFromAnims(new String[] { "anims/test.iy" }));
	}
}
