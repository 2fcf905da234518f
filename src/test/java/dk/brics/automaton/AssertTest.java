/*
 * Checks the Assert type algebra, where null means no context is allowed, Any allows both, and
 * AlphaOnly and NonAlphaOrNothing complement each other. It also checks how overlap cuts a char
 * range by type and how addPrunedTransition keeps only the allowed pieces.
 */
package dk.brics.automaton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class AssertTest {

  static final Assert.Type ANY = Assert.Type.Any;
  static final Assert.Type NON_ALPHA = Assert.Type.NonAlphaOrNothing;
  static final Assert.Type ALPHA = Assert.Type.AlphaOnly;

  @Test
  public void overlapSplitsRangesByType() {
    // '5'..'B' spans digits, the punctuation ':' to '@', and capitals. AlphaOnly keeps the two
    // outer pieces and NonAlphaOrNothing keeps the middle one. Any keeps the range whole, and null
    // keeps nothing.
    List<CharRange> lAlpha = Assert.overlap(ALPHA, new CharRange('5', 'B'));
    assertEquals(2, lAlpha.size());
    assertEquals('5', lAlpha.get(0).min);
    assertEquals('9', lAlpha.get(0).max);
    assertEquals('A', lAlpha.get(1).min);
    assertEquals('B', lAlpha.get(1).max);
    List<CharRange> lNonAlpha = Assert.overlap(NON_ALPHA, new CharRange('5', 'B'));
    assertEquals(1, lNonAlpha.size());
    assertEquals(':', lNonAlpha.get(0).min);
    assertEquals('@', lNonAlpha.get(0).max);
    assertEquals(1, Assert.overlap(ANY, new CharRange('5', 'B')).size());
    assertTrue(Assert.overlap(null, new CharRange('5', 'B')).isEmpty());
  }

  @Test
  public void typesCombine() {
    assertEquals(ANY, Assert.union(ALPHA, NON_ALPHA));
    assertEquals(ALPHA, Assert.union(null, ALPHA));
    assertEquals(ALPHA, Assert.intersection(ANY, ALPHA));
    assertNull(Assert.intersection(ALPHA, NON_ALPHA));
    assertNull(Assert.intersection(null, ANY));
    assertEquals(ALPHA, Assert.complement(NON_ALPHA));
    assertEquals(ANY, Assert.complement(null));
    assertNull(Assert.complement(ANY));
  }

  @Test
  public void prunedTransitionKeepsTheAllowedParts() {
    State stateFrom = new State();
    State stateTo = new State();
    // 'Y'..'b' also crosses the punctuation between 'Z' and 'a', which AlphaOnly cuts out, so two
    // transitions are left.
    Transition.addPrunedTransition(ALPHA, 'Y', 'b', stateFrom, stateTo);
    List<Transition> lTransitions = stateFrom.getSortedOutgoingTransitions(false);
    assertEquals(2, lTransitions.size());
    assertEquals("Y-Z -> 0-" + stateTo.id, lTransitions.get(0).toString());
    assertEquals("a-b -> 0-" + stateTo.id, lTransitions.get(1).toString());
    // A null type allows no char, so nothing is added and the count stays at two.
    Transition.addPrunedTransition(null, 'a', 'z', stateFrom, stateTo);
    assertEquals(2, stateFrom.getViewOfOutgoingTransitions().size());
  }
}
