/*
 * Reverses the automaton for "abc", minimizes it, then checks the reversed word is accepted.
 */
package dk.brics.automaton;

import static dk.brics.automaton.RunAsserts.assertRun;

import org.junit.Test;

public class SpecialOperationsTest {

  @Test
  public void reverseReadsBackwards() throws InterruptedException {
    Fsm fsm = BasicFsms.makeString("abc");
    SpecialOperations.reverse(fsm);
    MinimizationOperations.minimize(fsm);
    // "-abc" checks that the original forward word is now rejected.
    assertRun(fsm, "+cba", "-abc");
  }
}
