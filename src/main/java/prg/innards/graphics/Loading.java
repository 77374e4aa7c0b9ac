package prg.innards.graphics;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * The factories a model reader builds through: one makes the joints of the hierarchy, one the
 * meshes, one the materials and one the skins. A reader hands what it reads to them and never
 * makes scene objects itself, so the same reader fills a desktop or an Android scene.
 */
public class Loading
{
	/**
	 * Makes the joints of a hierarchy.
	 */
	public interface iTransformFactory
	{
		public Base.iTransform newTransform(String name, Quaternion rotation, Vec3 translation, Vec3 scale);

		/**
		 * Makes root the root of the hierarchy this factory fills.
		 */
		public void setRoot(Base.iTransform root);
	}

	/**
	 * Makes meshes placed by a coordinate frame (usually the joint they hang from).
	 */
	public interface iGeometryFactory
	{
		public Base.iGeometry newGeometry(String name, Base.iCoordinateFrameProvider frame);
	}

	/**
	 * Gives a mesh the look its material asks for.
	 */
	public interface iShadingFactory
	{
		public void commitToStandardMaterial(Base.iGeometry geometry, StandardMaterial material);
	}

	/**
	 * Makes the skins that deform a mesh by the joints of a hierarchy.
	 */
	public interface iSkinningFactory
	{
		/**
		 * Makes the geometry that will hold the deformed copy of base, placed by the frame.
		 */
		public Base.iGeometry newGeometryForSkin(Base.iGeometry base, Base.iCoordinateFrameProvider frame);

		public Base.iSkin newSkin(Base.iGeometry geometry, int numBones);
	}

	/**
	 * The material of a mesh as a model file gives it.
	 */
	static public class StandardMaterial
	{
		/** the texture files the material names, or null for none */
		public String[] textureFilenamesRequired;
		/** the diffuse colour, r g b from 0 to 1 */
		public Vec3 diffuseColor = new Vec3(1, 1, 1);
		/** 1 is opaque */
		public double opacity = 1;
	}
}
