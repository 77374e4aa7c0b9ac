/*
 * Checks three animation tools against small .iy files: FrameCount's frame count, how AnimTools
 * fills in a track whose first key comes late, and which joints PrintAnimatedJoints reports as
 * moving. Two tests write their own files into the temporary folder in one layout: a node count,
 * then for each node a header line, a sample count and rows that begin with a time. Root rows
 * carry seven more numbers and child rows four. The tests that go through AnimTools or
 * PrintAnimatedJoints register the indirecty loader first.
 */
package prg.research.animtools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.math.linalg.Quaternion;

public class AnimToolsJobsTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so files from one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void frameCountCountsTheSamplesOfTheSampleAnimation()
	{
		assertEquals(7, FrameCount.numFrames("anims/test.iy"));
	}

	@Test
	public void frameCountIsTheSameInAnyNodeOrder() throws Exception
	{
		// two samples each: one track's 1/30 s apart, the other's 0.5 s apart (16 frames), either last
		for (String[] second : new String[][] { { "0.033333", "0.5" }, { "0.5", "0.033333" } })
		{
			// Each pass gets its own empty file, so the two node orders are read from separate
			// files.
			File iy = tmp.newFile();
			Files.write(iy.toPath(), ("2,\n\n<ROOT_NODE> aBn,\n2,\n0.0, 1, 0, 0, 0, 0, 0, 0,\n" + second[0]
					+ ", 1, 0, 0, 0, 0, 0, 0,\n\nbBn <IS_CHILD_OF> aBn,\n2,\n0.0, 1, 0, 0, 0,\n" + second[1]
					+ ", 1, 0, 0, 0,\n\n").getBytes());
			// The longer track decides the count whichever node comes last: 0.5 s at 30 frames a
			// second is 15 steps, and counting both ends gives 16.
			assertEquals(16, FrameCount.numFrames(iy.getPath()));
		}
	}

	@Test
	public void aTrackThatStartsLateHoldsItsFirstKeyFromTimeZero() throws Exception
	{
		// the torso's first key comes two 0.5 s steps after the root's
		File iy = tmp.newFile("late.iy");
		// The root has keys at 0, 0.5, 1.0 and 1.5 s. The torso has keys only at 1.0 and 1.5 s.
		Files.write(iy.toPath(), ("2,\n\n<ROOT_NODE> rootBn,\n4,\n0.0, 1, 0, 0, 0, 0, 0, 0,\n0.5, 1, 0, 0, 0, 0, 0, 0,\n"
				+ "1.0, 1, 0, 0, 0, 0, 0, 0,\n1.5, 1, 0, 0, 0, 0, 0, 0,\n\n"
				+ "torsoBn <IS_CHILD_OF> rootBn,\n2,\n1.0, 0, 1, 0, 0,\n1.5, 1, 0, 0, 0,\n\n").getBytes());
		IndirectyLoader.registerWithRegistry();
		AnimTools tools = new AnimTools("robots/boxbot/boxbot.x");
		List<Quaternion> torso = tools.animToQuats(tools.loadAnim(iy.getPath())).get("torsoBn");
		// The torso track gets one rotation per root key, four in all. Entry 2 (time 1.0, the
		// torso's first key) equals entry 0 (time 0), so the gap before the first key is filled
		// with that key.
		assertEquals(4, torso.size());
		assertEquals(torso.get(2), torso.get(0));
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
