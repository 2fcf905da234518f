package dk.brics.automaton;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of a finite-state automaton, holding its incoming and outgoing transitions.
 *
 * <p>Each state has a unique id, used for ordering and debugging output.
 *
 */
public class State implements Serializable, Comparable<State> {

  static final long serialVersionUID = 30001L;

  // State has either empty, assert, or not_assert
  /**
   * The index of this argument (for use when this is an argument state)
   */
  public int iArg = 0;
  /**
   * True if this argument must not be present (for use when this is an argument state)
   */
  public boolean bNotArg;

  /** Accept assert type of this state, or null if this is not an accept state. */
  public Assert.Type accept;

  /** Initial assert type of this state, or null if this is not an initial state. */
  public Assert.Type init;

  /** Set of outgoing transitions. */
  public Set<Transition> setOutgoingTransitions;
  /** Set of incoming transitions. */
  public Set<Transition> setIncomingTransitions;

  /**
   * Number for automaton file output or minimization ordering. Only used for conversion, hashing,
   * and should NOT be relied on after in any algorithms.
   */
  int number;

  /**
   * Unique id for comparisons and debugging
   */
  int id;
  /**
   * A shared atomic counter gives every state a distinct id, even across threads. Later states get
   * larger ids.
   */
  static AtomicInteger next_id = new AtomicInteger();

  /**
   * Constructs a new state. Initially, the new state is a reject state. The new state is set up
   * with no incoming/outgoing transitions
   */
  public State() {
    setOutgoingTransitions = new HashSet<>();
    setIncomingTransitions = new HashSet<>();
    id = next_id.incrementAndGet();
  }

  /**
   * Constructs a new state for an argument.
   * Initially, the new state is a reject state.
   * The new state is set up with no incoming/outgoing transitions
   * @param iArg argument index, or 0 if this is not an argument state
   * @param bNotArg whether this argument is not assigned
   */
  public State(int iArg, boolean bNotArg) {
    this.iArg = iArg;
    this.bNotArg = bNotArg;
    setOutgoingTransitions = new HashSet<>();
    setIncomingTransitions = new HashSet<>();
    id = next_id.incrementAndGet();
  }

  /**
   * @return True if this state is for an argument
   */
  public boolean isArg() {
    // iArg 0 means this is not an argument state, so argument indices start at 1.
    return iArg != 0;
  }

  /**
   * return a copy of the set of incoming transitions
   */
  public Set<Transition> getCopyOfIncomingTransitions() {
    // The copy lets callers add or remove transitions while iterating.
    return new HashSet<>(setIncomingTransitions);
  }

  /**
   * return a copy of the set of outgoing transitions
   */
  public Set<Transition> getCopyOfOutgoingTransitions() {
    return new HashSet<>(setOutgoingTransitions);
  }

  /**
   * return a view of the incoming transitions
   */
  public Set<Transition> getViewOfIncomingTransitions() {
    // This is the live set, so changing transitions while iterating it makes HashSet's iterator
    // throw ConcurrentModificationException.
    return setIncomingTransitions;
  }

  /**
   * return a view of the outgoing transitions
   */
  public Set<Transition> getViewOfOutgoingTransitions() {
    return setOutgoingTransitions;
  }

  /**
   * Adds an incoming transition to this state.
   *
   * @param tNew transition into this state
   */
  public void addIncomingTransition(Transition tNew) {
    // This updates only this state. Transition.addTransition keeps both endpoints in step.
    setIncomingTransitions.add(tNew);
  }

  /**
   * Adds an outgoing transition to this state.
   *
   * @param tNew transition out of this state
   */
  public void addOutgoingTransition(Transition tNew) {
    setOutgoingTransitions.add(tNew);
  }

  /**
   * Removes an incoming transition
   */
  public void removeIncomingTransition(Transition t) {
    setIncomingTransitions.remove(t);
  }

  /**
   * Removes an outgoing transition
   */
  public void removeOutgoingTransition(Transition t) {
    setOutgoingTransitions.remove(t);
  }

  /** Returns the destination state, if any, this character will take out of this state */
  public State step(char c) {
    for (Transition t : setOutgoingTransitions) {
      // This assumes no AND transitions and returns the first match. HashSet order is unspecified,
      // so if ranges overlap, which target comes back is unspecified too.
      FsmDebug.Assert(!t.isAnd());
      if (t.min<=c && c<=t.max)
        return t.to;
    }
    return null;
  }
  
  /**
   * @return True if the accept type is Any or NonAlphaOrNothing
   */
  public boolean isFinalAccept() {
    return accept==Assert.Type.Any || accept==Assert.Type.NonAlphaOrNothing;
  }

  /**
   * Performs lookup in transitions, adding every destination state reachable with the given
   * character to the given collection.
   *
   * @param c character to lookup
   * @param dest collection where destination states are stored
   */
  public void step(char c, Collection<State> dest) {
    for (Transition t : setOutgoingTransitions) {
      if (t.min<=c && c<=t.max)
        dest.add(t.to);
    }
  }

  /**
   * Get the outgoing transitions in sorted order
   * @param to_first : passed on to the transition comparator
   */
  Transition[] getSortedOutgoingTransitionArray(boolean to_first) {
    Transition[] e = setOutgoingTransitions.toArray(new Transition[setOutgoingTransitions.size()]);
    // The sort order is whatever TransitionComparator defines for to_first.
    Arrays.sort(e, new TransitionComparator(to_first));
    return e;
  }
  /**
   * Get the outgoing transitions in sorted order
   * @param to_first : passed on to the transition comparator
   */
  public List<Transition> getSortedOutgoingTransitions(boolean to_first) {
    // Arrays.asList returns a fixed-size list backed by the array.
    return Arrays.asList(getSortedOutgoingTransitionArray(to_first));
  }

  /**
   * Get the outgoing transitions in sorted order AND
   * remove all of these transitions from the model
   * @param to_first : passed on to the transition comparator
   */
  public List<Transition> getAndRemoveSortedOutgoingTransitions(boolean to_first) {
      List<Transition> lTransitions = Arrays.asList(getSortedOutgoingTransitionArray(to_first));
      // The sorted array is separate from the set, so removal does not disturb the list being
      // returned.
      Transition.removeAllTransitions(lTransitions);
      FsmDebug.Assert(setOutgoingTransitions.size() == 0);
      return lTransitions;
  }

  /**
   * Returns transition set of outgoing transitions and removes transitions from state
   *
   */
  public Set<Transition> getAndRemoveOutgoingTransitions() {
    // The copy is taken first because removing a transition mutates the set that would otherwise
    // be iterated.
    Set<Transition> setTransitions = getCopyOfOutgoingTransitions();
    Transition.removeAllTransitions(setTransitions);
    FsmDebug.Assert(setOutgoingTransitions.size() == 0);
    return setTransitions;
  }

  /**
   * Returns transition set of incoming transitions and removes transitions from state
   */
  public Set<Transition> getAndRemoveIncomingTransitions() {
    Set<Transition> setTransitions = getCopyOfIncomingTransitions();
    Transition.removeAllTransitions(setTransitions);
    FsmDebug.Assert(setIncomingTransitions.size() == 0);
    return setTransitions;
  }

  /**
   * Get string id of this state
   * @return long format id
   */
  String getLongName() {
      return  number+"-"+id;
  }

  @Override
  public String toString() {
    return toString(false);
  }
  public String toString(boolean bPrintIncoming) {
    StringBuilder sb = new StringBuilder();
    sb.append("state ").append(number).append("-").append(id);
    sb.append(" [accept:").append(accept).append("]");
    sb.append(" [init:").append(init).append("]");
    if (isArg()) sb.append(" [arg:").append(iArg).append(" Not:").append(bNotArg).append("]");
    sb.append(":\n");
    if (bPrintIncoming) {
      sb.append(" incoming:\n");
      for (Transition t : setIncomingTransitions) {
        sb.append("  ").append(t.from.getLongName()).append(" -> ");
        sb.append(t.toString()).append("\n");
      }
      sb.append(" outgoing:\n");
    }
    for (Transition t : setOutgoingTransitions) {
      sb.append("  ").append(t.toString()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Compares this object with the specified object for order. States are ordered by their
   * ids, newest first.
   */
  public int compareTo(State stateOther) {
    // A larger id sorts earlier, so newer states come first.
    return stateOther.id - id;
  }
  
  @Override
  public boolean equals(Object obj) {
      // Equality is by identity, so sets and maps keyed by State keep distinct objects apart even
      // when their fields match.
      return super.equals(obj);
  }
  @Override
  public int hashCode() {
      return super.hashCode();
  }
}
