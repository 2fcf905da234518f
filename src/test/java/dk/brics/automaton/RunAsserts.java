package dk.brics.automaton;

import static org.junit.Assert.assertEquals;

/**
 * Checks words against an automaton with BasicOperations.run: "+w" must be accepted, "-w" rejected.
 */
class RunAsserts {
  static void assertRun(Fsm fsm, String... asWords) {
    for (String sWord : asWords)
      assertEquals(sWord, sWord.charAt(0) == '+', BasicOperations.run(fsm, sWord.substring(1)));
  }
}
