package dk.brics.automaton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Finite-state automaton. Its states are those reachable from its init states. Each init state
 * carries an assertion type on the character before a match (init), and each accept state one on
 * the character after it (accept).
 */
public class Fsm {

  /** The argument digits that an escape turns into the char with that code. */
  static Set<Character> setArgs = getCharSet("123456789");

  /** The regular-expression metacharacters that an escape makes literal. */
  static Set<Character> setSpecialChars = getCharSet("\\.*+?()[]{}|^$-");

  /** True if this automaton is known to be deterministic and minimal. */
  boolean minimized;

  /** Hash of the structure, stored by recomputeHashCode. */
  int iHashCode;

  /** The init states, in the order they were added. */
  Set<State> setInitStates = new LinkedHashSet<>();

  /**
   * Constructs an automaton with no states, which accepts the empty language.
   */
  public Fsm() {
  }

  /**
   * Constructs a minimal automaton that accepts exactly the given string.
   * @param s the string to accept
   */
  public Fsm(String s) {
    State stateCur = new State();
    stateCur.init = Assert.Type.Any;
    addInitState(stateCur);
    for (int i = 0; i < s.length(); i++) {
      State stateNext = new State();
      Transition.addTransition(s.charAt(i), stateCur, stateNext);
      stateCur = stateNext;
    }
    stateCur.accept = Assert.Type.Any;
    minimized = true;
    recomputeHashCode();
  }

  /**
   * @return the set of the chars in the given string
   */
  private static Set<Character> getCharSet(String s) {
    Set<Character> setChars = new LinkedHashSet<>();
    for (char c : s.toCharArray())
      setChars.add(c);
    return setChars;
  }

  /**
   * @return True if this automaton is known to be deterministic and minimal
   */
  public boolean isMinimized() {
    return minimized;
  }

  /**
   * Stores a hash of the structure: the counts of states and transitions.
   */
  public void recomputeHashCode() {
    Set<State> setStates = getStates();
    int iNumTransitions = 0;
    for (State stateCur : setStates)
      iNumTransitions += stateCur.getViewOfOutgoingTransitions().size();
    iHashCode = 3 * setStates.size() + 2 * iNumTransitions;
  }

  @Override
  public int hashCode() {
    return iHashCode;
  }

  /**
   * Adds an init state. Its init type is the caller's to set.
   */
  public void addInitState(State stateInit) {
    setInitStates.add(stateInit);
  }

  /**
   * Adds init states. Their init types are the caller's to set.
   */
  public void addAllInitStates(Collection<State> cInitStates) {
    setInitStates.addAll(cInitStates);
  }

  /**
   * @return the live set of init states
   */
  public Set<State> getInitStates() {
    return setInitStates;
  }

  /**
   * @return a copy of the set of init states
   */
  public Set<State> getCopyOfInitStates() {
    return new LinkedHashSet<>(setInitStates);
  }

  /**
   * @return the number of init states
   */
  public int getNumInitStates() {
    return setInitStates.size();
  }

  /**
   * Empties the set of init states. The states' init fields stay as they are.
   */
  public void resetInitStates() {
    setInitStates.clear();
  }

  /**
   * @return every state reachable from the init states, in breadth-first order. An AND transition
   *         leads to each state of its lTo.
   */
  public Set<State> getStates() {
    Set<State> setStates = new LinkedHashSet<>(setInitStates);
    LinkedList<State> worklist = new LinkedList<>(setInitStates);
    while (!worklist.isEmpty()) {
      State stateCur = worklist.removeFirst();
      for (Transition t : stateCur.getViewOfOutgoingTransitions())
        for (State stateTo : t.isAnd() ? t.lTo : List.of(t.to))
          if (setStates.add(stateTo))
            worklist.add(stateTo);
    }
    return setStates;
  }

  /**
   * @return the reachable states whose accept type is not null
   */
  public Set<State> getAcceptStates() {
    Set<State> setAcceptStates = new LinkedHashSet<>();
    for (State stateCur : getStates())
      if (stateCur.accept != null)
        setAcceptStates.add(stateCur);
    return setAcceptStates;
  }

  /**
   * @return True if no accepting state is reachable, so the language is empty
   */
  public boolean isEmpty() {
    return getAcceptStates().isEmpty();
  }

  /**
   * Returns a deep copy: new states with the same types and arguments, a copy of each transition,
   * the same init states, minimized flag and hash.
   */
  @Override
  public Fsm clone() {
    Fsm fsmNew = new Fsm();
    Set<State> setStates = getStates();
    Map<State, State> mOldToNew = new HashMap<>();
    for (State stateOld : setStates) {
      State stateNew = new State(stateOld.iArg, stateOld.bNotArg);
      stateNew.init = stateOld.init;
      stateNew.accept = stateOld.accept;
      mOldToNew.put(stateOld, stateNew);
    }
    for (State stateOld : setStates) {
      State stateFrom = mOldToNew.get(stateOld);
      for (Transition t : stateOld.getViewOfOutgoingTransitions()) {
        if (t.isAnd()) {
          List<State> lTo = new ArrayList<>();
          for (State stateTo : t.lTo)
            lTo.add(mOldToNew.get(stateTo));
          Transition.addTransition(stateFrom, lTo);
        } else
          Transition.addTransition(t.min, t.max, stateFrom, mOldToNew.get(t.to));
      }
    }
    for (State stateInit : setInitStates)
      fsmNew.addInitState(mOldToNew.get(stateInit));
    fsmNew.minimized = minimized;
    fsmNew.iHashCode = iHashCode;
    return fsmNew;
  }

  /**
   * @return a copy that shares no state with this automaton, as intersection(f, f) returns
   */
  public Fsm cloneImmortalized() {
    return clone();
  }

  /**
   * Adds an empty step out of the accepting state stateFrom into stateTo: stateFrom gets a copy
   * of each outgoing transition of stateTo, pruned to the characters that stateFrom.accept allows.
   * Acceptance of stateFrom stays the caller's.
   */
  public void addEpsilon(State stateFrom, State stateTo) {
    // A copy is iterated, because stateFrom and stateTo may be the same state.
    for (Transition t : stateTo.getCopyOfOutgoingTransitions())
      Transition.addPrunedTransition(stateFrom.accept, t.min, t.max, stateFrom, t.to);
  }

  /**
   * Minimizes this automaton unless it is already minimized.
   * @throws InterruptedException if interrupted or timed out
   */
  public void minimize() throws InterruptedException {
    if (!minimized)
      MinimizationOperations.minimize(this);
  }

  /**
   * Minimizes this automaton even if it is marked minimized. An automaton that holds AND
   * transitions is left as built, since determinizing cannot follow them.
   * @throws InterruptedException if interrupted or timed out
   */
  public void minimizeForced() throws InterruptedException {
    for (State stateCur : getStates())
      for (Transition t : stateCur.getViewOfOutgoingTransitions())
        if (t.isAnd())
          return;
    MinimizationOperations.minimize(this);
  }

  /**
   * Unless FsmConfig.bKeepLookarounds is set, turns every non-null init and accept type into Any,
   * and clears the minimized flag where that changed something.
   */
  public void removeLookarounds() {
    if (FsmConfig.bKeepLookarounds)
      return;
    for (State stateCur : getStates()) {
      if (stateCur.init != null && stateCur.init != Assert.Type.Any) {
        stateCur.init = Assert.Type.Any;
        minimized = false;
      }
      if (stateCur.accept != null && stateCur.accept != Assert.Type.Any) {
        stateCur.accept = Assert.Type.Any;
        minimized = false;
      }
    }
  }

  /**
   * Adds a non-accepting sink state that loops on every char, and gives each state transitions to
   * it for the chars it has none for. The sink becomes an init state for the before-contexts that
   * no init state starts, if there are any.
   */
  public void totalize() {
    State stateSink = new State();
    Assert.Type typeInits = null;
    for (State stateInit : setInitStates)
      typeInits = Assert.union(typeInits, stateInit.init);
    for (State stateCur : getStates()) {
      // The first char not yet covered, as an int so that it can pass Character.MAX_VALUE.
      int iNext = Character.MIN_VALUE;
      for (Transition t : stateCur.getSortedOutgoingTransitions(false)) {
        if (t.min > iNext)
          Transition.addTransition((char) iNext, (char) (t.min - 1), stateCur, stateSink);
        iNext = Math.max(iNext, t.max + 1);
      }
      if (iNext <= Character.MAX_VALUE)
        Transition.addTransition((char) iNext, Character.MAX_VALUE, stateCur, stateSink);
    }
    Transition.addTransition(Character.MIN_VALUE, Character.MAX_VALUE, stateSink, stateSink);
    stateSink.init = Assert.complement(typeInits);
    if (stateSink.init != null)
      addInitState(stateSink);
  }

  /**
   * Removes each transition into a state from which no accepting state can be reached, and drops
   * such states from the init states.
   */
  public void removeDeadTransitions() {
    Set<State> setStates = getStates();
    Set<State> setLive = new LinkedHashSet<>();
    LinkedList<State> worklist = new LinkedList<>();
    for (State stateCur : setStates)
      if (stateCur.accept != null && setLive.add(stateCur))
        worklist.add(stateCur);
    while (!worklist.isEmpty()) {
      State stateCur = worklist.removeFirst();
      for (Transition t : stateCur.getViewOfIncomingTransitions())
        if (setStates.contains(t.from) && setLive.add(t.from))
          worklist.add(t.from);
    }
    for (State stateCur : setStates)
      for (Transition t : stateCur.getCopyOfOutgoingTransitions())
        if (!t.isAnd() && !setLive.contains(t.to))
          Transition.removeTransition(t);
    setInitStates.retainAll(setLive);
  }

  /**
   * @return the sorted distinct chars where a transition of a reachable state starts, or ends plus
   *         one, with Character.MIN_VALUE always first
   */
  public char[] getStartPoints() {
    Set<Character> setPoints = new TreeSet<>();
    setPoints.add(Character.MIN_VALUE);
    for (State stateCur : getStates())
      for (Transition t : stateCur.getViewOfOutgoingTransitions()) {
        setPoints.add(t.min);
        if (t.max < Character.MAX_VALUE)
          setPoints.add((char) (t.max + 1));
      }
    char[] aPoints = new char[setPoints.size()];
    int iPoint = 0;
    for (char cPoint : setPoints)
      aPoints[iPoint++] = cPoint;
    return aPoints;
  }

  /**
   * Numbers the states 0..n-1 (State.number) in the set's order.
   * @return at each number, that state's outgoing transitions sorted by range
   */
  static Transition[][] getSortedOutgoingTransitions(Set<State> setStates) {
    Transition[][] aaTransitions = new Transition[setStates.size()][];
    int iNumber = 0;
    for (State stateCur : setStates) {
      stateCur.number = iNumber;
      aaTransitions[iNumber++] = stateCur.getSortedOutgoingTransitionArray(false);
    }
    return aaTransitions;
  }

  /**
   * Groups the init states by the before-context they start: NonAlphaOrNothing holds those whose
   * init is Any or NonAlphaOrNothing, AlphaOnly those whose init is Any or AlphaOnly. An empty
   * group is left out, and two groups of the same states become one keyed Any.
   */
  Map<Assert.Type, Set<State>> getInitStatesByType() {
    Set<State> setNonAlphaBefore = new LinkedHashSet<>();
    Set<State> setAlphaBefore = new LinkedHashSet<>();
    for (State stateInit : setInitStates) {
      if (allowsNothingBefore(stateInit))
        setNonAlphaBefore.add(stateInit);
      if (stateInit.init == Assert.Type.Any || stateInit.init == Assert.Type.AlphaOnly)
        setAlphaBefore.add(stateInit);
    }
    Map<Assert.Type, Set<State>> mTypeToInitStates = new LinkedHashMap<>();
    if (setNonAlphaBefore.equals(setAlphaBefore)) {
      if (!setNonAlphaBefore.isEmpty())
        mTypeToInitStates.put(Assert.Type.Any, setNonAlphaBefore);
      return mTypeToInitStates;
    }
    if (!setNonAlphaBefore.isEmpty())
      mTypeToInitStates.put(Assert.Type.NonAlphaOrNothing, setNonAlphaBefore);
    if (!setAlphaBefore.isEmpty())
      mTypeToInitStates.put(Assert.Type.AlphaOnly, setAlphaBefore);
    return mTypeToInitStates;
  }

  /**
   * @return True if the init type of the state allows nothing before the input: Any or
   *         NonAlphaOrNothing
   */
  private static boolean allowsNothingBefore(State stateInit) {
    return stateInit.init == Assert.Type.Any || stateInit.init == Assert.Type.NonAlphaOrNothing;
  }

  /**
   * @return the init state that allows nothing before the input (init Any or NonAlphaOrNothing),
   *         or null if there is none
   */
  public State getNothingBeforeInitState() {
    for (State stateInit : setInitStates)
      if (allowsNothingBefore(stateInit))
        return stateInit;
    return null;
  }

  /**
   * @return True if no init state allows nothing before the input
   */
  public boolean isEmptyNothingBefore() {
    return getNothingBeforeInitState() == null;
  }

  /**
   * Returns the ranges that an escape stands for: \d \D \s \S \w \W, and \n \r \t.
   * @throws IllegalArgumentException for any other char
   */
  public static List<CharRange> getEscapeCharRanges(char cEscapeChar) {
    CharRange rangeAll = new CharRange(Character.MIN_VALUE, Character.MAX_VALUE);
    switch (cEscapeChar) {
    case 'd':
      return List.of(new CharRange('0', '9'));
    case 'D':
      return List.of(new CharRange(Character.MIN_VALUE, '/'), new CharRange(':', Character.MAX_VALUE));
    case 's':
      return List.of(new CharRange('\t', '\r'), new CharRange(' ', ' '));
    case 'S':
      return List.of(new CharRange(Character.MIN_VALUE, '\b'), new CharRange('\u000e', '\u001f'),
          new CharRange('!', Character.MAX_VALUE));
    case 'w':
      return Assert.overlap(Assert.Type.AlphaOnly, rangeAll);
    case 'W':
      return Assert.overlap(Assert.Type.NonAlphaOrNothing, rangeAll);
    case 'n':
      return List.of(new CharRange('\n', '\n'));
    case 'r':
      return List.of(new CharRange('\r', '\r'));
    case 't':
      return List.of(new CharRange('\t', '\t'));
    default:
      throw new IllegalArgumentException("Unknown escape: \\" + cEscapeChar);
    }
  }
}
