/*
 * Builds a three-joint chain of root, neck and head, and checks where the head's origin and
 * forward direction land in world space as joint rotations change. Offsets add down the chain, and
 * each rotation turns everything below its joint, as the worked numbers trace. It also copies the
 * chain and poses the original from the copy to bring back an earlier pose.
 */
package prg.innards.graphics.basic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import prg.innards.graphics.Base;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;

public class HierarchyTest
{
	private static final Vec3 ONE = new Vec3(1, 1, 1);

	private static void assertNear(Vec3 expected, Vec3 actual)
	{
		assertEquals(expected.toString() + " vs " + actual, 0, expected.distanceFrom(actual), 1e-5);
	}

	/**
	 * World position of a joint's local origin.
	 */
	private static Vec3 worldOrigin(Base.iTransform joint)
	{
		Vec3 out = new Vec3();
		joint.transformPtLocalToWorld(new Vec3(), out);
		return out;
	}

	@Test
	public void localToWorldFollowsTheJointRotationsDownTheChain()
	{
		BasicHierarchy hierarchy = new BasicHierarchy("rig");
		Base.iTransform root = hierarchy.newTransform("root", new Quaternion(), new Vec3(1, 0, 0), ONE);
		Base.iTransform neck = hierarchy.newTransform("neck", new Quaternion(), new Vec3(0, 2, 0), ONE);
		Base.iTransform head = hierarchy.newTransform("head", new Quaternion(), new Vec3(0, 0, 3), ONE);
		hierarchy.setRoot(root);
		root.addChild(neck);
		neck.addChild(head);
		BasicSceneList scene = new BasicSceneList("scene");
		scene.addChild(hierarchy);
		scene.update();

		// With no rotation the offsets just add: (1,0,0)+(0,2,0)+(0,0,3) = (1,2,3).
		assertNear(new Vec3(1, 2, 3), worldOrigin(head));

		// 90 degrees about x at the neck swings the head from +z to -y
		neck.setRotation(new Quaternion(new Vec3(1, 0, 0), Math.PI / 2));
		scene.update();
		// The head offset (0,0,3) turns to (0,-3,0), so (1,0,0)+(0,2,0)+(0,-3,0) = (1,-1,0).
		assertNear(new Vec3(1, -1, 0), worldOrigin(head));

		// then 90 degrees about z at the root turns the whole chain below it
		root.setRotation(new Quaternion(new Vec3(0, 0, 1), Math.PI / 2));
		scene.update();
		// The offsets below the root sum to (0,-1,0), which a quarter turn about z takes to
		// (1,0,0); adding the root's (1,0,0) gives (2,0,0).
		assertNear(new Vec3(2, 0, 0), worldOrigin(head));
		Vec3 forward = new Vec3();
		head.transformDirLocalToWorld(new Vec3(0, 0, 1), forward);
		// Local +z goes to -y at the neck, then to +x at the root.
		assertNear(new Vec3(1, 0, 0), forward);
		Vec3 back = new Vec3();
		head.transformPtWorldToLocal(new Vec3(2, 0, 0), back);
		assertNear(new Vec3(0, 0, 0), back);

		// a copy has the same pose; posing the original from it by name undoes a change
		Base.iTransform copy = HierarchyUtils.copyHierarchy(root);
		assertNear(new Vec3(2, 0, 0), worldOrigin((Base.iTransform) FindByName.findFirst("head", copy)));
		neck.setRotation(new Quaternion());
		// With the neck unturned, (0,2,3) turned about z becomes (-2,0,3), plus the root's
		// (1,0,0).
		assertNear(new Vec3(-1, 0, 3), worldOrigin(head));
		HierarchyUtils.setHierarchyPositions(root, copy, 1f);
		assertNear(new Vec3(2, 0, 0), worldOrigin(head));
	}
}
