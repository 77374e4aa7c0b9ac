/*
 * Checks that a scene list runs its children by pass rather than in the order they were added.
 * Each test element appends its name, or name.setup, name.pre or name.post, to a shared log. Each
 * assertion compares the log's toString with the expected order. The log is cleared between the
 * three runs, so each expected string covers one call only.
 */
package prg.innards.graphics.basic;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.innards.graphics.Base;

public class BasicSceneListTest
{
	private final List<String> log = new ArrayList<String>();

	/**
	 * Builds a one-pass element that logs only its name when its pass runs.
	 */
	private BasicUtilities.OnePassElement one(final String name, Base.iPass pass)
	{
		return new BasicUtilities.OnePassElement(name, pass)
		{
			public void performPass()
			{
				log.add(name);
			}
		};
	}

	/**
	 * Builds a two-pass element whose setup, pre and post hooks each log a tagged name; pre shows
	 * up in the first pass and post in the second.
	 */
	private BasicUtilities.TwoPassElement two(final String name, Base.iPass first, Base.iPass second)
	{
		return new BasicUtilities.TwoPassElement(name, first, second)
		{
			protected void setup()
			{
				log.add(name + ".setup");
			}

			protected void pre()
			{
				log.add(name + ".pre");
			}

			protected void post()
			{
				log.add(name + ".post");
			}
		};
	}

	@Test
	public void updateRunsThePassesInOrderWhateverTheOrderOfTheChildren()
	{
		BasicSceneList scene = new BasicSceneList("scene");
		// a mesh drawn in the render pass, with a texture that wraps its drawing
		BasicUtilities.OnePassListElement mesh = new BasicUtilities.OnePassListElement("mesh", Base.pass_render,
				Base.pass_render)
		{
			public void performPass()
			{
				// The mesh calls its own pre and post around its entry, so its texture child's
				// hooks bracket the mesh in the log.
				pre();
				log.add("mesh");
				post();
			}
		};
		mesh.addChild(two("texture", Base.pass_preRender, Base.pass_postRender));
		scene.addChild(mesh);
		scene.addChild(two("light", Base.pass_preRender, Base.pass_postRender));
		scene.addChild(one("motors", Base.pass_postTransform));
		scene.addChild(one("hierarchy", Base.pass_transform));
		BasicUtilities.OnePassElement camera = one("camera", Base.pass_preRender);
		scene.addChild(camera);

		scene.update();
		// The transform passes come first whatever the add order. Light and camera share preRender
		// and run in add order. Light's setup appears here but not in the third run.
		assertEquals("[hierarchy, motors, light.setup, light.pre, camera, texture.setup, texture.pre, mesh,"
				+ " texture.post, light.post]", log.toString());

		// as the calc hierarchy is run before anything is looked up: up to postTransform only
		log.clear();
		scene.updateUpToAndIncluding(scene.requestStandardPass(Base.pass_postTransform));
		assertEquals("[hierarchy, motors]", log.toString());

		// with the on-list on, an element taken off it sits the passes out
		log.clear();
		scene.useOnList(true);
		scene.disableElement(camera);
		scene.disableElement(mesh);
		scene.update();
		// Camera and mesh, with the texture inside it, drop out, and light logs no setup this
		// time.
		assertEquals("[hierarchy, motors, light.pre, light.post]", log.toString());
	}
}
