/*
 * Checks WorkingMemory's contexts. A value set in an outer context is seen from an inner one, and
 * setting it in the inner one hides the outer value until that context ends. Beginning the same
 * key again returns the same context object with its values kept, and outside every context the
 * lookup gives null. The second test shows that the current context belongs to each thread: a set
 * made on the test thread, while another thread is inside a context, lands outside that context.
 */
package prg.research.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;

public class WorkingMemoryTest {

	@Test
	public void contextsNestAndLookupsReachTheirAncestors() {
		Key robot = new Key("robot"), body = new Key("body"), mood = new Key("mood"), speed = new Key("speed");
		WorkingMemory.begin(robot);
		WorkingMemory.set(mood, "calm");
		// An int stored here is read back as a Float, as the assertion below shows.
		WorkingMemory.set(speed, 1);
		WorkingMemory.begin(body);
		Bobj bodyContext = WorkingMemory.where();
		assertEquals("calm", WorkingMemory.get(mood));
		assertEquals(Float.valueOf(1), WorkingMemory.get(speed));
		// The set goes into the body context and hides robot's value; ending body brings "calm"
		// back.
		WorkingMemory.set(mood, "keen");
		assertEquals("keen", WorkingMemory.get(mood));
		WorkingMemory.end(body);
		assertEquals("calm", WorkingMemory.get(mood));

		WorkingMemory.begin(body); // the same context again
		assertSame(bodyContext, WorkingMemory.where());
		assertEquals("keen", WorkingMemory.get(mood));
		WorkingMemory.end(body);
		WorkingMemory.end(robot);
		// Once robot ends, mood is gone, so its sets never reached the context outside it.
		assertNull(WorkingMemory.get(mood));
	}

	@Test
	public void anotherThreadWritesOutsideAContextBegunElsewhere() throws Exception {
		final Key inside = new Key("inside"), note = new Key("note");
		// The latch holds the test thread back until the other thread is inside its context. The
		// 200 ms sleep keeps it there while the set happens.
		final CountDownLatch entered = new CountDownLatch(1);
		final Bobj[] context = new Bobj[1];
		Thread t = new Thread() {
			public void run() {
				WorkingMemory.begin(inside);
				context[0] = WorkingMemory.where();
				entered.countDown();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				WorkingMemory.end(inside);
			}
		};
		t.start();
		assertTrue(entered.await(5, TimeUnit.SECONDS));
		WorkingMemory.set(note, "from the top");
		// Joining first makes the other thread's writes to context[0] visible before the maps are
		// checked.
		t.join();
		assertFalse(context[0].getMap().containsKey(note));
		assertTrue(WorkingMemory.where().getMap().containsKey(note));
	}
}
