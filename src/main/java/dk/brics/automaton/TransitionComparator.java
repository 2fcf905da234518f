package dk.brics.automaton;

import java.util.Comparator;

/**
 * Orders transitions by their character range, then by target state, or by target state first.
 */
class TransitionComparator implements Comparator<Transition> {

  /** True if the target state is compared before the character range. */
  boolean to_first;

  /**
   * @param to_first whether the target state comes first in the order
   */
  TransitionComparator(boolean to_first) {
    this.to_first = to_first;
  }

  /**
   * Compares by min ascending, then max ascending, then target state (as State orders them). With
   * to_first, the target state is compared first.
   */
  public int compare(Transition t1, Transition t2) {
    int iToOrder = t1.to.compareTo(t2.to);
    if (to_first && iToOrder != 0)
      return iToOrder;
    if (t1.min != t2.min)
      return t1.min - t2.min;
    if (t1.max != t2.max)
      return t1.max - t2.max;
    return iToOrder;
  }
}
