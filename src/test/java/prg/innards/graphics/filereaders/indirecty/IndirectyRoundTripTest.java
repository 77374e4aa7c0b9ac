/*
 * Loads a sample .iy animation through the loader registry and checks its joint tree, its rotation
 * and translation keys, and its binary .biy cache. Global command-line properties switch the
 * loader's behaviour. Generate writes the cache while reading the text, use reads the cache alone,
 * and autopilot chooses between them. assertSameAnimation walks two trees in step and compares
 * names, child counts and every key, so each cache mode must reproduce the text load.
 */
package prg.innards.graphics.filereaders.indirecty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.QuaternionSampledData;
import prg.innards.graphics.animation.Vec3SampledData;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.loaders.LoaderRegistry;

public class IndirectyRoundTripTest
{
	private static final String SAMPLE = "res/content/anims/test.iy";

	/**
	 * Registers the .iy loader, then loads by path through the registry and casts the result; a
	 * failed load gives null here, as the last tests expect.
	 */
	private static Animation load(String path) throws Exception
	{
		IndirectyLoader.registerWithRegistry();
		return (Animation) LoaderRegistry.load(path);
	}

	/**
	 * Runs after every test, passed or failed, so a cache mode switched on by one test does not
	 * carry into the next.
	 */
	@After
	public void textModeAgain()
	{
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.GENERATE_BINARY_FILES, "0");
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.USE_BINARY_FILES, "0");
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.AUTOPILOT, "0");
	}

	/** same tree, same keys, same rotations and translations (to float precision) */
	private static void assertSameAnimation(Animation expected, Animation actual)
	{
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getNumChildren(), actual.getNumChildren());
		QuaternionSampledData er = expected.getRotationTrack().getQuaternionSampledData();
		QuaternionSampledData ar = actual.getRotationTrack().getQuaternionSampledData();
		assertEquals(er.getNumSamples(), ar.getNumSamples());
		// Both translation tracks must be present or both absent; when present, they are read at
		// the same sample indices as the rotation track.
		assertEquals(expected.getTranslationTrack() == null, actual.getTranslationTrack() == null);
		Quaternion eq = new Quaternion(), aq = new Quaternion();
		Vec3 ev = new Vec3(), av = new Vec3();
		for (int i = 0; i < er.getNumSamples(); i++)
		{
			// Keys are times, compared to 1e-5. Quaternion components are compared one by one to
			// 1e-6, labelled with the joint name.
			assertEquals(er.getKey(i), ar.getKey(i), 1e-5);
			er.getValue(i, eq);
			ar.getValue(i, aq);
			for (int c = 0; c < 4; c++)
				assertEquals(expected.getName(), eq.get(c), aq.get(c), 1e-6);
			if (expected.getTranslationTrack() != null)
			{
				Vec3SampledData et = expected.getTranslationTrack().getVec3SampledData();
				Vec3SampledData at = actual.getTranslationTrack().getVec3SampledData();
				assertEquals(0, et.getValue(i, ev).distanceFrom(at.getValue(i, av)), 1e-6);
			}
		}
		// Children are matched by index, so the order of joints must survive the round trip too.
		for (int i = 0; i < expected.getNumChildren(); i++)
			assertSameAnimation((Animation) expected.getChild(i), (Animation) actual.getChild(i));
	}

	@Test
	public void readsTheJointTreeAndTheStoredRotationsConjugated() throws Exception
	{
		Animation root = load(SAMPLE);
		assertEquals("rootBn", root.getName());
		// Four entries counted over the whole tree.
		assertEquals(4, root.getAllAnimationDataInThisTree().size());
		Animation head = (Animation) FindByName.findFirst("headBn", root);
		assertEquals("neckRXBn", head.getParent().getName());
		assertNotNull(head.getTranslationTrack());
		Animation neck = (Animation) FindByName.findFirst("neckRXBn", root);
		assertEquals(null, neck.getTranslationTrack());
		assertEquals(0.2, root.getDuration(), 1e-9);

		// the file stores (cos 15deg, -sin 15deg, 0, 0) at the last key: +30 degrees about x
		Vec3 axis = new Vec3();
		// The last key is read at time 0.2, the duration checked above.
		double angle = neck.getRotationTrack().getValue(0.2, new Quaternion()).toAxisAngle(axis);
		assertEquals(30, Math.toDegrees(angle), 1e-3);
		assertEquals(1, axis.x(), 1e-5);
		Vec3 rootAt = root.getTranslationTrack().getValue(0.1, new Vec3());
		assertEquals(0.05, rootAt.x(), 1e-6);
	}

	@Test
	public void binaryCacheGivesTheSameAnimationAsTheText() throws Exception
	{
		Animation original = load(SAMPLE);
		File cacheRoot = Files.createTempDirectory("biy").toFile();
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.BINARY_CACHE_PATH, cacheRoot.getPath());

		// generate writes the .biy while loading the text
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.GENERATE_BINARY_FILES, "1");
		assertSameAnimation(original, load(SAMPLE));
		// The cache path is the text path under the cache root, with its first folder dropped and
		// .iy made .biy: res/content/anims/test.iy gives content/anims/test.biy.
		File biy = new File(cacheRoot, "content/anims/test.biy");
		assertTrue(biy.isFile());

		// use reads the .biy alone: the cache path drops the first folder, so this path with no
		// text behind it names the same cache file
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.GENERATE_BINARY_FILES, "0");
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.USE_BINARY_FILES, "1");
		// nothing/content/anims/test.iy loses nothing/ and so names content/anims/test.biy, which
		// exists only in the cache.
		assertSameAnimation(original, load("nothing/content/anims/test.iy"));

		// autopilot reads the .biy too, as it is not older than the text
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.USE_BINARY_FILES, "0");
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.AUTOPILOT, "1");
		assertSameAnimation(original, load(SAMPLE));
	}

	@Test
	public void aFileThatCannotBeReadLoadsAsNothingAndTheNextLoadsWhole() throws Exception
	{
		// A missing file gives null rather than an exception. The next load of the sample still
		// has all seven rotation samples.
		assertNull(load("res/content/anims/no_such.iy"));
		assertEquals(7, load(SAMPLE).getRotationTrack().getQuaternionSampledData().getNumSamples());
	}

	@Test
	public void aPlainFileNameFindsItsCacheAtTheCacheRoot() throws Exception
	{
		// test.iy has no folder to drop, so its cache name is test.biy at the cache root; the
		// generated file is copied there.
		Animation original = load(SAMPLE);
		File cacheRoot = Files.createTempDirectory("biy").toFile();
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.BINARY_CACHE_PATH, cacheRoot.getPath());
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.GENERATE_BINARY_FILES, "1");
		load(SAMPLE);
		Files.copy(new File(cacheRoot, "content/anims/test.biy").toPath(), new File(cacheRoot, "test.biy").toPath());

		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.GENERATE_BINARY_FILES, "0");
		InnardsDefaults.setCommandLineProperty(IndirectyGeneralParser.USE_BINARY_FILES, "1");
		assertSameAnimation(original, load("test.iy"));
	}

	@Test
	public void aFileCutShortLoadsAsNothing() throws Exception
	{
		// A temporary file holding the first half of the sample's bytes; whole.length / 2 rounds
		// down, and loading it must give null.
		File cut = File.createTempFile("cut", ".iy");
		cut.deleteOnExit();
		byte[] whole = Files.readAllBytes(new File(SAMPLE).toPath());
		Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 2));
		assertNull(load(cut.getPath()));
	}
}
