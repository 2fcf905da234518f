/*
 * Checks that Hopcroft and Brzozowski minimization both reduce the same two-start automaton for
 * ab|cb to three states.
 */
package dk.brics.automaton;

import static dk.brics.automaton.RunAsserts.assertRun;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MinimizationOperationsTest {

  /** The automaton for ab|cb, with one init state for each string. */
  static Fsm makeAbOrCb() {
    // Each string keeps its own init state, so three states means the two starts merged, as did
    // the two states before "b".
    Fsm fsm = new Fsm();
    fsm.addAllInitStates(BasicFsms.makeString("ab").getInitStates());
    fsm.addAllInitStates(BasicFsms.makeString("cb").getInitStates());
    return fsm;
  }

  @Test
  public void hopcroftAndBrzozowskiAgree() throws InterruptedException {
    Fsm fsmHopcroft = makeAbOrCb();
    MinimizationOperations.minimize(fsmHopcroft);
    assertEquals(3, fsmHopcroft.getStates().size());
    assertRun(fsmHopcroft, "+ab", "+cb", "-b", "-abb");
    Fsm fsmBrzozowski = makeAbOrCb();
    MinimizationOperations.minimizeBrzozowski(fsmBrzozowski);
    assertEquals(3, fsmBrzozowski.getStates().size());
  }
}
