package prg.research.animtools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;

/**
 * Apart from AnimToolsJobsTest: a rig's fixenator loads .iy files through its own dispatcher from
 * then on.
 */
public class AnimToolsExportTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordedScalarsAreWrittenAsAnAnimationFromTheRootDown() throws Exception
	{
		// as AnimRecorder's export to .iy: the root joint hangs off the rig's hierarchy
		IndirectyLoader.registerWithRegistry();
		AnimTools tools = new AnimTools("robots/boxbot/boxbot.x");
		File out = new File(tmp.getRoot(), "calib.iy");
		tools.scalarsToAnim(tools.animToScalars("robots/boxbot/boxbotCalib.iy"), out.getPath(), 1 / 30f);
		String iy = new String(Files.readAllBytes(out.toPath()));
		assertTrue(iy, iy.startsWith("5,") && iy.contains("<ROOT_NODE> rootBn,")
				&& iy.contains("lArmBn <IS_CHILD_OF> torsoBn,"));
	}
}
