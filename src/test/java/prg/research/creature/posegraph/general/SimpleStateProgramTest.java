package prg.research.creature.posegraph.general;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleStateProgramTest {

	@Test
	public void aGotoBackToAnIfStartsItsSubProgramAgain() {
		final int[] checks = new int[1];
		SimpleStateProgram sub = new SimpleStateProgram("sub");
		sub.add(sub.new Nop());
		SimpleStateProgram main = new SimpleStateProgram("main");
		main.add(main.new If(prog -> ++checks[0] > 0, sub));
		main.add(main.new Goto(0));
		main.start(0);
		for (int tick = 0; tick < 4; tick++) {
			main.execute(tick);
		}
		// from the second tick on, the sub-program ends each tick and the Goto enters the If afresh
		assertEquals(4, checks[0]);
		assertEquals(0, main.programCounter);
	}
}
