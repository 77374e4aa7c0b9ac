/*
 * Copies the boxbot rig and its calibration into a temporary folder and loads the rig into a
 * hierarchy. The auto configurator then derives a DOF manager from it, once for the class. The
 * tests check each joint's rotational DOF, its axis and limits, the files written beside the
 * copied rig, and that setting a DOF turns its joint.
 */
package prg.research.motor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.math.linalg.Vec3;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.dofs.RotationalModelDOF;

public class AutoDOFConfiguratorTest
{
	/**
	 * A class rule, so the folder lasts as long as the BeforeClass setup that fills it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static BasicHierarchy hierarchy;
	static DOFManager dofs;
	static File folder;

	@BeforeClass
	public static void configureTheRigFromItsCalibration() throws Exception
	{
		// Working on a copy keeps the files the configurator writes (checked later) out of
		// res/content.
		folder = tmp.newFolder("boxbot");
		for (String f : new String[] { "boxbot.x", "boxbotCalib.iy" })
			Files.copy(new File("res/content/robots/boxbot", f).toPath(), new File(folder, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		String rig = new File(folder, "boxbot.x").getAbsolutePath();
		hierarchy = new BasicHierarchy("hierarchy");
		new DirectXReader(hierarchy, new BasicGeometry(), new BasicShaderLibrary(), null).loadFile(rig);
		AutoDOFConfigurator config = AutoDOFConfigurator.getInstance(rig, hierarchy);
		config.fixenateModel(hierarchy);
		dofs = config.createDOFManager(hierarchy);
	}

	/**
	 * The cast throws ClassCastException if the primary DOF is not rotational. The axis must lie
	 * within 1e-3 of the expected one, and the limits within 0.01.
	 */
	private static void assertDOF(String joint, Vec3 axis, float min, float max)
	{
		LogicalDOF ld = dofs.getLogicalDOFByLogicalDOFName(joint);
		RotationalModelDOF md = (RotationalModelDOF) ld.getPrimaryDOF();
		assertEquals(joint, md.getName());
		assertEquals(joint + " axis " + md.getAxis(new Vec3()), 0, md.getAxis(new Vec3()).distanceFrom(axis), 1e-3);
		assertEquals(joint + " min", min, ld.getMin(), 0.01);
		assertEquals(joint + " max", max, ld.getMax(), 0.01);
	}

	@Test
	public void theCalibrationGivesOneRotationalDOFPerMovedJoint()
	{
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("headBn", "lArmBn", "neckBn", "torsoBn")),
				new TreeSet<String>(dofs.getLogicalDOFs().keySet()));
		// the calibration turns each joint about one axis of its parent, to its max and its min
		assertDOF("torsoBn", new Vec3(0, 1, 0), -0.8f, 0.8f);
		assertDOF("neckBn", new Vec3(1, 0, 0), -0.4f, 0.5f);
		assertDOF("headBn", new Vec3(0, 0, 1), -0.35f, 0.35f);
		// the arm's rest rotation went to a new parent lArmBn_p, so its DOF starts from identity
		assertDOF("lArmBn", new Vec3(0, 0, 1), -0.6f, 0.9f);
		// These files must exist in the copied folder beside boxbot.x.
		for (String f : new String[] { "boxbot.info", "boxbot.dofs", "boxbot.jointmap", "boxbot.customClass" })
			assertTrue(f, new File(folder, f).exists());
	}

	@Test
	public void aDOFValueTurnsItsJoint()
	{
		LogicalDOF arm = dofs.getLogicalDOFByLogicalDOFName("lArmBn");
		arm.setPosition(0.5f);
		// at rest the arm points along the torso's +x; 0.5 more about z lifts it
		Vec3 armUp = new Vec3();
		arm.getPrimaryDOF().getTransform().transformDirLocalToWorld(new Vec3(0, 1, 0), armUp);
		// Local +y turned 0.5 rad about z gives (cos 0.5, sin 0.5, 0) ≈ (0.878, 0.479, 0), within
		// 1e-4.
		assertEquals(0, armUp.distanceFrom(new Vec3((float) Math.cos(0.5), (float) Math.sin(0.5), 0)), 1e-4);
		assertEquals(0.5f, arm.getPosition(), 1e-4);
	}
}
