/*
 * Checks Fsm's own operations on small hand-built or basic automata: deep copies, pruned epsilon
 * steps, totalizing with a sink and pruning it away again, start points, and dropping lookarounds.
 * FsmConfig.bKeepLookarounds is static, so restoreConfig resets it after each test.
 */
package dk.brics.automaton;

import static dk.brics.automaton.RunAsserts.assertRun;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Test;

public class FsmTest {

  @After
  public void restoreConfig() {
    FsmConfig.bKeepLookarounds = false;
  }

  @Test
  public void cloneSharesNoState() throws InterruptedException {
    Fsm fsmAb = BasicFsms.makeString("ab");
    // The copy keeps the minimized flag and the hash, and clearing its accept state still leaves
    // the original matching "ab".
    Fsm fsmCopy = fsmAb.clone();
    assertTrue(fsmCopy.isMinimized());
    assertEquals(fsmAb.hashCode(), fsmCopy.hashCode());
    fsmCopy.getAcceptStates().iterator().next().accept = null;
    assertRun(fsmAb, "+ab");
    // A pseudo-intersection reaches its operand states only through AND transitions. An equal
    // state count with no states in common therefore shows that clone follows lTo and shares
    // nothing.
    Fsm fsmPseudo = BasicOperations.intersection(fsmAb, BasicFsms.makeString("cd"), true);
    Set<State> setStates = new HashSet<>(fsmPseudo.getStates());
    Set<State> setCopyStates = fsmPseudo.clone().getStates();
    assertEquals(setStates.size(), setCopyStates.size());
    setStates.retainAll(setCopyStates);
    assertTrue(setStates.isEmpty());
  }

  @Test
  public void epsilonStepIsPrunedToTheAcceptType() {
    Fsm fsm = new Fsm();
    State stateFrom = new State();
    State stateTo = new State();
    Transition.addTransition(Character.MIN_VALUE, Character.MAX_VALUE, stateTo, stateTo);
    stateFrom.accept = Assert.Type.AlphaOnly;
    fsm.addEpsilon(stateFrom, stateTo);
    // Digits, upper case and lower case.
    assertEquals(3, stateFrom.getViewOfOutgoingTransitions().size());
    // stateTo keeps its single loop, since addEpsilon only adds transitions to stateFrom.
    assertEquals(1, stateTo.getViewOfOutgoingTransitions().size());
  }

  @Test
  public void totalizeStartsTheMissingBeforeContext() throws InterruptedException {
    Fsm fsm = BasicOperations.concatenate(Arrays.asList(BasicFsms.makeLookaround(),
        BasicFsms.makeString("ab")));
    int iNumStates = fsm.getStates().size();
    fsm.totalize();
    // Totalizing adds exactly one state, the sink, which becomes the second init state in
    // insertion order.
    assertEquals(iNumStates + 1, fsm.getStates().size());
    // The sink starts the before-context that the word boundary leaves out.
    assertEquals(Assert.Type.AlphaOnly, fsm.getInitStates().toArray(new State[2])[1].init);
    // After totalizing, every state has a transition for the lowest char, a middle char and the
    // highest char.
    for (State stateCur : fsm.getStates())
      for (char c : new char[] {Character.MIN_VALUE, 'b', Character.MAX_VALUE})
        assertNotNull(stateCur.step(c));
    // The sink reaches no accepting state, so its incoming transitions are cut and it leaves the
    // init states, which restores the original count.
    fsm.removeDeadTransitions();
    assertEquals(1, fsm.getNumInitStates());
    assertEquals(iNumStates, fsm.getStates().size());
  }

  @Test
  public void startPointsSplitAtRangeEnds() {
    Fsm fsm = BasicFsms.makeCharRange('b', 'd');
    // 'b' starts the range and 'e' follows its end. For any string, the range ends at
    // Character.MAX_VALUE, so only MIN_VALUE is left.
    assertArrayEquals(new char[] {Character.MIN_VALUE, 'b', 'e'}, fsm.getStartPoints());
    assertArrayEquals(new char[] {Character.MIN_VALUE}, BasicFsms.makeAnyString().getStartPoints());
  }

  @Test
  public void lookaroundsAreRemovedUnlessKept() throws InterruptedException {
    FsmConfig.bKeepLookarounds = true;
    Fsm fsm = BasicFsms.makeLookaround();
    fsm.removeLookarounds();
    // With the flag set, nothing changes and the minimized flag survives. Once the flag is
    // cleared, the accept types become Any and the minimized flag drops.
    assertTrue(fsm.isMinimized());
    FsmConfig.bKeepLookarounds = false;
    fsm.removeLookarounds();
    assertFalse(fsm.isMinimized());
    for (State stateCur : fsm.getStates())
      assertEquals(Assert.Type.Any, stateCur.accept);
    fsm.minimize();
    // With no lookarounds left, minimizing collapses the automaton to one state, which is both its
    // init state and its accept state.
    assertEquals(1, fsm.getStates().size());
  }
}
