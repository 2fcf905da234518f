package dk.brics.automaton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Special automata operations.
 *
 */
public final class SpecialOperations {

  private SpecialOperations() {}

  /**
   * Reverses the language of the given automaton. The former accept states become the new
   * initial states. Modifies original automaton.
   */
  public static void reverse(Fsm fsm) {
    // The accept states are captured before the swap below overwrites the accept fields.
    Set<State> setStates = fsm.getStates();
    Set<State> setAcceptStates = fsm.getAcceptStates();

    // Copy and remove outgoing transitions from all states
    List<Transition> lTransitions = new ArrayList<>();
    for (State state : setStates) {
      // All transitions are detached first, so the reversed ones added next are not picked up and
      // reversed again.
      lTransitions.addAll(state.getAndRemoveOutgoingTransitions());
    }
    // Add transitions in reverse direction
    for (Transition t : lTransitions) {
      Transition.addTransition(t.min, t.max, t.to, t.from);
    }
    // Collect all accept and initial states
    Set<State> setInitAndAccept = new HashSet<>();
    // A state that is both initial and accepting appears once in the set, so it is swapped only
    // once.
    setInitAndAccept.addAll(setAcceptStates);
    setInitAndAccept.addAll(fsm.getCopyOfInitStates());
    for (State state : setInitAndAccept) {
      // Swap init and accept
      Assert.Type typeInit = state.init;
      state.init = state.accept;
      state.accept = typeInit;
    }
    // hook up new initial states
    fsm.resetInitStates();
    // The new initial states are exactly the former accept states.
    for (State stateAccept : setAcceptStates) {
      fsm.addInitState(stateAccept);
    }
  }

  /**
   * Finds the largest entry whose value is less than or equal to c, or 0 if there is no such
   * entry.
   */
  static int findIndex(char c, char[] points) {
    int low = 0;
    int high = points.length;
    // points[low] <= c holds whenever points[0] <= c. An empty array or a c below every entry
    // returns 0.
    while (high - low > 1) {
      // The unsigned shift keeps the midpoint correct even if low + high overflows.
      int mid = (low + high) >>> 1;
      if (points[mid] > c) {
        high = mid;
      } else if (points[mid] < c) {
        low = mid;
      } else {
        return mid;
      }
    }
    return low;
  }
}
