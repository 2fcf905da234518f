/*
 * Tests the language operations of BasicOperations by running strings through their results with
 * assertRun, where a leading + marks a string that must match and - one that must not.
 * Word-boundary lookarounds show how init and accept types steer pseudo-intersection, determinize
 * and run. The static FsmConfig limits and the thread's interrupt flag are shared by every test,
 * so the one test that changes them relies on restoreConfig to put them back.
 */
package dk.brics.automaton;

import static dk.brics.automaton.RunAsserts.assertRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class BasicOperationsTest {

  /**
   * JUnit builds a new instance for each test, so these operands are fresh each time and no test
   * sees what another did to them.
   */
  Fsm fsmAb = BasicFsms.makeString("ab");
  Fsm fsmX = BasicFsms.makeChar('x');

  @After
  public void restoreConfig() {
    // Runs after each test. It restores the limits the other tests run under and clears any
    // pending interrupt, which would otherwise make the next union throw, as
    // limitsInterruptDeterminize shows.
    FsmConfig.iMaxNumDeterminizeStates = 10000;
    FsmConfig.iMaxMinimizeNanoSecs = 1000000000;
    Thread.interrupted();
  }

  @Test
  public void unionAcceptsEitherLanguage() throws InterruptedException {
    Fsm fsmUnion = BasicOperations.union(Arrays.asList(fsmAb, BasicFsms.makeString("cd")));
    assertRun(fsmUnion, "+ab", "+cd", "-ac", "-");
    // An empty list gives an automaton with no accepting state.
    assertTrue(BasicOperations.union(Collections.emptyList()).isEmpty());
  }

  @Test
  public void concatenateJoinsThroughEmptyStrings() throws InterruptedException {
    Fsm fsmEmptyString = BasicFsms.makeEmptyString();
    assertRun(BasicOperations.concatenate(Arrays.asList(fsmAb, BasicFsms.makeString("cd"))),
        "+abcd", "-ab");
    // The empty string leaves the other operand's language unchanged, while an empty operand
    // empties the whole result. An empty list gives the empty string.
    assertRun(BasicOperations.concatenate(Arrays.asList(fsmAb, fsmEmptyString)), "+ab", "-a");
    assertRun(BasicOperations.concatenate(Arrays.asList(fsmEmptyString, fsmAb)), "+ab", "-");
    assertTrue(BasicOperations.concatenate(Arrays.asList(fsmAb, BasicFsms.makeEmpty())).isEmpty());
    assertRun(BasicOperations.concatenate(Collections.emptyList()), "+", "-a");
  }

  @Test
  public void repeatCountsCopies() throws InterruptedException {
    // repeat(f) allows any count, including none. repeat(f, 2) needs at least two copies and
    // repeat(f, 1, 3) one to three, while a min above the max gives the empty language.
    assertRun(BasicOperations.repeat(fsmX), "+", "+xxx", "-y");
    assertRun(BasicOperations.repeat(fsmX, 2), "-x", "+xx", "+xxxx");
    assertRun(BasicOperations.repeat(fsmX, 1, 3), "-", "+x", "+xxx", "-xxxx");
    assertTrue(BasicOperations.repeat(fsmX, 3, 2).isEmpty());
  }

  @Test
  public void complementFlipsTheLanguage() throws InterruptedException {
    assertRun(BasicOperations.complement(fsmAb), "-ab", "+a", "+abc", "+");
    // Complementing nothing gives a total automaton, and complementing every string gives one that
    // accepts nothing.
    assertTrue(BasicOperations.isTotal(BasicOperations.complement(BasicFsms.makeEmpty())));
    assertTrue(BasicOperations.complement(BasicFsms.makeAnyString()).isEmpty());
  }

  @Test
  public void intersectionKeepsCommonStrings() throws InterruptedException {
    Fsm fsmLower = BasicOperations.repeat(BasicFsms.makeCharRange('a', 'z'));
    Fsm fsmNotAb = BasicOperations.complement(fsmAb);
    // "abc" and "b" are lower case and differ from "ab", so both match; "A" lies outside the
    // lower-case side.
    assertRun(BasicOperations.intersection(fsmLower, fsmNotAb), "-ab", "+abc", "+b", "-A");
    Fsm fsmSelf = BasicOperations.intersection(fsmAb, fsmAb);
    // Even intersecting an automaton with itself returns a new automaton.
    assertNotSame(fsmAb, fsmSelf);
    assertRun(fsmSelf, "+ab", "-a");
  }

  @Test
  public void pseudoIntersectionPointsAtCompatibleInitPairs() throws InterruptedException {
    Fsm fsmLookaround = BasicFsms.makeLookaround();
    // Of the four pairs of init states, only those with the same type are compatible.
    Fsm fsmPseudo = BasicOperations.intersection(fsmLookaround, BasicFsms.makeLookaround(), true);
    // Each compatible pair becomes one new init state whose single AND transition lists the paired
    // states. getStates follows every lTo, so the count includes the operand states reached that
    // way.
    assertEquals(2, fsmPseudo.getNumInitStates());
    for (State stateInit : fsmPseudo.getInitStates()) {
      assertEquals(1, stateInit.getViewOfOutgoingTransitions().size());
      Transition t = stateInit.getViewOfOutgoingTransitions().iterator().next();
      assertTrue(t.isAnd());
      assertEquals(2, t.lTo.size());
    }
    assertEquals(2 + 2 + 2, fsmPseudo.getStates().size());
  }

  @Test
  public void expandWidensWhereDisjointFromNeg() throws InterruptedException {
    // The first char is widened, so "zb" matches, but the second is not, so neither "ac" nor "zc"
    // matches.
    assertRun(BasicOperations.expand(fsmAb, BasicFsms.makeString("ac")),
        "+ab", "+zb", "-ac", "-zc");
    // The states behind "b" and "c" never pair with a state of "x".
    assertRun(BasicOperations.expand(BasicFsms.makeString("abc"), fsmX), "+abc", "+zzz", "-x");
    // Widening "a" fails with the pair of the state after "a" and the state after "y" still
    // queued. That pair must not block widening "b", which no neg string reaches.
    Fsm fsmAOrAb = BasicOperations.union(Arrays.asList(BasicFsms.makeString("a"), fsmAb));
    Fsm fsmXOrYz = BasicOperations.union(Arrays.asList(fsmX, BasicFsms.makeString("yz")));
    // "aq" matching shows that "b" was widened even though widening "a" failed.
    assertRun(BasicOperations.expand(fsmAOrAb, fsmXOrYz), "+a", "+aq", "-x", "-yz");
  }

  @Test
  public void determinizeMergesCommonPrefixes() throws InterruptedException {
    Fsm fsmUnion = BasicOperations.union(Arrays.asList(fsmAb, BasicFsms.makeString("ac")));
    BasicOperations.determinize(fsmUnion);
    // The shared "a" leads to one state, and "b" and "c" both lead on to a single end state.
    assertEquals(3, fsmUnion.getStates().size());
    assertRun(fsmUnion, "+ab", "+ac", "-a");
  }

  @Test
  public void determinizeStartsOncePerBeforeContext() throws InterruptedException {
    // An Any init state joins both before-contexts of a word boundary.
    Fsm fsm = new Fsm();
    fsm.addAllInitStates(BasicOperations.concatenate(Arrays.asList(BasicFsms.makeLookaround(),
        fsmAb)).getInitStates());
    fsm.addAllInitStates(BasicFsms.makeString("cd").getInitStates());
    // The init states are the boundary starts of "ab" plus the Any start of "cd"; determinize
    // leaves one start per before-context.
    BasicOperations.determinize(fsm);
    assertEquals(2, fsm.getNumInitStates());
    State stateNothingBefore = fsm.getNothingBeforeInitState();
    // The nothing-before start is NonAlphaOrNothing rather than Any, because the word boundary
    // gives the alpha context a different start. Its two transitions come from the "cd" start with
    // Any joining this group.
    assertEquals(Assert.Type.NonAlphaOrNothing, stateNothingBefore.init);
    assertEquals(2, stateNothingBefore.getViewOfOutgoingTransitions().size());
  }

  @Test
  public void runNeedsNothingBeforeAndAfter() {
    Fsm fsm = BasicFsms.makeChar('a');
    State stateInit = fsm.getInitStates().iterator().next();
    State stateAccept = fsm.getAcceptStates().iterator().next();
    // run treats the input as having nothing before and after it. An AlphaOnly init therefore
    // leaves no usable start, and an AlphaOnly accept can never be met, while NonAlphaOrNothing at
    // both ends lets "a" match.
    assertRun(fsm, "+a", "-", "-b");
    stateInit.init = Assert.Type.AlphaOnly;
    assertTrue(fsm.isEmptyNothingBefore());
    assertRun(fsm, "-a");
    stateInit.init = Assert.Type.NonAlphaOrNothing;
    stateAccept.accept = Assert.Type.AlphaOnly;
    assertRun(fsm, "-a");
    stateAccept.accept = Assert.Type.NonAlphaOrNothing;
    assertRun(fsm, "+a");
  }

  @Test
  public void isTotalOnlyForEveryString() {
    assertTrue(BasicOperations.isTotal(BasicFsms.makeAnyString()));
    assertFalse(BasicOperations.isTotal(fsmAb));
  }

  @Test
  public void limitsInterruptDeterminize() {
    List<Fsm> lFsms = Arrays.asList(BasicFsms.makeString("abcdef"), BasicFsms.makeString("xyz"));
    // Each limit alone makes union throw: a cap of two determinize states, which these strings
    // need more than, a zero minimize time budget, and an interrupt set before the call. Each
    // limit is restored before the next one is tested.
    FsmConfig.iMaxNumDeterminizeStates = 2;
    assertThrows(InterruptedException.class, () -> BasicOperations.union(lFsms));
    FsmConfig.iMaxNumDeterminizeStates = 10000;
    FsmConfig.iMaxMinimizeNanoSecs = 0;
    assertThrows(InterruptedException.class, () -> BasicOperations.union(lFsms));
    FsmConfig.iMaxMinimizeNanoSecs = 1000000000;
    Thread.currentThread().interrupt();
    assertThrows(InterruptedException.class, () -> BasicOperations.union(lFsms));
  }
}
