/*
 * Loads the boxbot rig from a DirectX .x file and checks the joint tree, one joint's file
 * transform and the skinning built for it. The reader fills a hierarchy with joints and a geometry
 * with meshes. Through the skinning factory it also adds a skinning element to the scene list. The
 * test then poses the head joint, runs the skin once and compares each posed neck vertex with its
 * rest position.
 */
package prg.innards.graphics.filereaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;

public class DirectXReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertNear(Vec3 expected, Vec3 actual)
	{
		assertEquals(expected + " vs " + actual, 0, expected.distanceFrom(actual), 1e-4);
	}

	/**
	 * Finds a joint by name under the root and fails with that name if it is absent.
	 */
	private static Base.iTransform joint(BasicHierarchy h, String name)
	{
		Base.iTransform t = (Base.iTransform) FindByName.findFirst(name, h.getRoot());
		assertNotNull(name, t);
		return t;
	}

	@Test
	public void theShippedRigLoadsAsJointsWithTheirFileTransformsAndASkin() throws Exception
	{
		File rig = tmp.newFile("boxbot.x");
		// Reads a copy in the rule's temporary folder, which JUnit removes after the test; the
		// source path is relative to the working directory.
		Files.copy(new File("res/content/robots/boxbot/boxbot.x").toPath(), rig.toPath(), StandardCopyOption.REPLACE_EXISTING);

		BasicHierarchy hierarchy = new BasicHierarchy("hierarchy");
		BasicGeometry geometry = new BasicGeometry("geometry");
		BasicSceneList scene = new BasicSceneList("scene");
		new DirectXReader(hierarchy, geometry, new BasicShaderLibrary(), new BasicSkinning.Factory(geometry, scene)).loadFile(rig.getAbsolutePath());

		assertEquals("rootBn", hierarchy.getRoot().getName());
		Base.iTransform torso = joint(hierarchy, "torsoBn");
		assertSame(hierarchy.getRoot(), torso.getParent());
		assertSame(torso, joint(hierarchy, "neckBn").getParent());
		assertSame(joint(hierarchy, "neckBn"), joint(hierarchy, "headBn").getParent());
		Base.iTransform arm = joint(hierarchy, "lArmBn");
		assertSame(torso, arm.getParent());

		// the arm's matrix is written for row vectors: its first row (0,-1,0) is where the arm's
		// x axis goes, so the arm's y axis goes to its parent's +x, and the last row is the offset
		assertNear(new Vec3(12, 24, 0), arm.getCurrentTranslation(null));
		Vec3 armUp = new Vec3();
		// Only the joint's own rotation is applied here, so the result is in the parent's frame.
		arm.getCurrentRotation(null).rotateVec(new Vec3(0, 1, 0), armUp);
		assertNear(new Vec3(1, 0, 0), armUp);
		Vec3 headOrigin = new Vec3();
		joint(hierarchy, "headBn").transformPtLocalToWorld(new Vec3(), headOrigin);
		// This world position, (0,50,0), is the pivot for the vertex check below.
		assertNear(new Vec3(0, 50, 0), headOrigin);

		// the neck skin: its lower corners follow neckBn, its upper ones headBn
		Base.iGeometry neck = (Base.iGeometry) FindByName.findFirst("neckSkin", geometry);
		assertNotNull(neck);
		// The factory added the skin to the scene list, so it is found by type among the children;
		// if there are several, the last one wins.
		BasicSkinning skin = null;
		for (int i = 0; i < scene.getNumChildren(); i++)
			if (scene.getChild(i) instanceof BasicSkinning) skin = (BasicSkinning) scene.getChild(i);
		assertNotNull(skin);
		joint(hierarchy, "headBn").setRotation(new Quaternion(new Vec3(0, 0, 1), Math.PI / 2));
		// Runs the skin with no pass argument, which writes posed positions into the neck
		// geometry's output buffer while its input keeps the rest pose.
		skin.performPass(null);
		FloatBuffer in = neck.vertex();
		FloatBuffer out = ((Base.iInputOuputGeometry) neck).getOutput().vertex();
		// Vertices are packed as x, y, z floats, so vertex v starts at index 3*v.
		for (int v = 0; v < neck.numVertex(); v++)
		{
			Vec3 rest = new Vec3(in.get(3 * v), in.get(3 * v + 1), in.get(3 * v + 2));
			Vec3 posed = new Vec3(out.get(3 * v), out.get(3 * v + 1), out.get(3 * v + 2));
			// a quarter turn about z at the head (0,50,0) takes (x,50,z) to (0,50+x,z)
			Vec3 expected = rest.y() > 45 ? new Vec3(0, 50 + rest.x(), rest.z()) : rest;
			assertNear(expected, posed);
		}
	}
}
