/*
 * Builds new automata from existing ones: concatenation, bounded and unbounded repetition,
 * complement, intersection, union and subset construction, plus an expand step that widens one
 * automaton while keeping it disjoint from another. Most operations clone their inputs, link
 * copies with epsilon edges from accept states to init states, and finish with minimizeForced.
 * States carry init and accept assertion types that are combined through Assert.union,
 * intersection and complement, and setting init to null takes away a state's start role.
 * Intersection and the PosNegMap helper both walk pairs of states over per-state transition
 * arrays, moving a lower bound through the second list to find overlapping character ranges.
 */
package dk.brics.automaton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic automata operations.
 * 
 */
public final class BasicOperations {

  /**
   * Prevents instantiation from outside the class.
   */
  private BasicOperations() {
  }

  /**
   * Returns an automaton that accepts the concatenation of the languages of the
   * given automata.
   */
  public static Fsm concatenate(List<Fsm> lFsms) throws InterruptedException {
    // An empty list yields the empty-string automaton, the identity of concatenation.
    if (lFsms.isEmpty())
      return BasicFsms.makeEmptyString();
    // One empty operand makes the whole concatenation empty, so the method returns before anything
    // is cloned.
    for (Fsm fsm : lFsms)
      if (fsm.isEmpty()) return BasicFsms.makeEmpty();
    // Cloning keeps the inputs unchanged, which matters because accept and init fields are
    // rewritten below.
    Fsm fsmNew = lFsms.get(0).clone();
    for (Fsm fsmCur : lFsms.subList(1, lFsms.size())) {
      fsmCur = fsmCur.clone();
      Set<State> setAcceptStates = fsmNew.getAcceptStates();
      Set<State> setInitStates = fsmCur.getCopyOfInitStates();
      // Each prefix accept state gets an epsilon edge to every init state of the next operand.
      for (State stateFrom : setAcceptStates) {
        for (State stateTo : setInitStates) {
          fsmNew.addEpsilon(stateFrom, stateTo);
        }
      }
      // A prefix accept state stays accepting only where an init state of the next operand
      // accepts, with the type both allow. Only the first operand's init states stay initial.
      for (State stateAccept : setAcceptStates) {
        Assert.Type typeAccept = null;
        for (State stateInit : setInitStates)
          typeAccept = Assert.union(typeAccept,
              Assert.intersection(stateAccept.accept, stateInit.accept));
        stateAccept.accept = typeAccept;
      }
      // Clearing init after linking means the next operand is entered only through the epsilon
      // edges, so strings that skip the prefix are not accepted.
      for (State stateInit : setInitStates)
        stateInit.init = null;
    }
    // Minimized once, after all operands are linked.
    fsmNew.minimizeForced();
    return fsmNew;
  }

  /**
   * Returns an automaton that accepts the Kleene star (zero or more
   * concatenated strings) of the language of the given automaton. Never
   * modifies the input automaton language.
   */
  public static Fsm repeat(Fsm fsm) throws InterruptedException {
    fsm = fsm.clone();
    // Init states are copied before the new init state is added, so the loop-back edges target
    // only the original starts.
    Set<State> setInitStates = fsm.getCopyOfInitStates();
    // Every accept state loops back by epsilon to every original init state, giving one or more
    // repetitions.
    for (State stateFrom : fsm.getAcceptStates()) {
      for (State stateTo : setInitStates) {
        fsm.addEpsilon(stateFrom, stateTo);
      }
    }
    // A fresh state that is both initial and accepting with type Any adds the empty string, the
    // zero-repetition case.
    State stateNewInit = new State();
    stateNewInit.init = Assert.Type.Any;
    stateNewInit.accept = Assert.Type.Any;
    fsm.addInitState(stateNewInit);
    fsm.minimizeForced();
    return fsm;
  }

  /**
   * Returns an automaton that accepts <code>min</code> or more concatenated
   * strings of the language of the given automaton.
   */
  public static Fsm repeat(Fsm fsm, int min) throws InterruptedException {
    // Zero as the minimum is plain Kleene star.
    if (min == 0) return repeat(fsm);
    List<Fsm> lFsms = new ArrayList<>();
    // The same input is added min times; concatenate clones each entry, so sharing the reference
    // is harmless. For min 2 the list is fsm, fsm, fsm*, meaning two or more copies.
    while (min-- > 0)
      lFsms.add(fsm);
    Fsm fsmRepeat = repeat(fsm);
    lFsms.add(fsmRepeat);
    return concatenate(lFsms);
  }

  /**
   * Returns an automaton that accepts between <code>min</code> and
   * <code>max</code> (including both) concatenated strings of the language of
   * the given automaton.
   */
  public static Fsm repeat(Fsm fsmOrig, int min, int max)
      throws InterruptedException {
    // An inverted range matches nothing.
    if (min > max) return BasicFsms.makeEmpty();
    // From here max counts only the optional copies: min 2, max 5 gives two required copies and
    // three optional ones.
    max -= min;
    Fsm fsmNew;
    // Zero required copies start from the empty string, and one copy is a single clone, so no list
    // is built in those cases.
    if (min == 0) {
      fsmNew = BasicFsms.makeEmptyString();
    } else if (min == 1) {
      fsmNew = fsmOrig.clone();
    } else {
      List<Fsm> lFsms = new ArrayList<>();
      while (min-- > 0)
        lFsms.add(fsmOrig);
      fsmNew = concatenate(lFsms);
    }
    // The optional copies are chained from the back. Each new clone's accept states get epsilon
    // edges into the init states of the chain built so far. With three optional copies the loop
    // runs twice, producing a chain of three clones.
    if (max > 0) {
      Fsm fsmNext = fsmOrig.clone();
      while (--max > 0) {
        Fsm fsmCur = fsmOrig.clone();
        Set<State> setNextInitStates = fsmNext.getCopyOfInitStates();
        for (State stateFrom : fsmCur.getAcceptStates()) {
          for (State stateTo : setNextInitStates)
            fsmCur.addEpsilon(stateFrom, stateTo);
        }
        fsmNext = fsmCur;
      }
      // The required part's accept states are linked to the head of the optional chain and stay
      // accepting, which covers taking no optional copy.
      Set<State> setNextInitStates = fsmNext.getCopyOfInitStates();
      for (State stateFrom : fsmNew.getAcceptStates()) {
        for (State stateTo : setNextInitStates)
          fsmNew.addEpsilon(stateFrom, stateTo);
      }
      // Minimization happens only when optional copies were appended.
      fsmNew.minimizeForced();
    }
    return fsmNew;
  }

  /**
   * Returns an automaton that accepts the complement of the language of the
   * given automaton.
   */
  public static Fsm complement(Fsm fsm) throws InterruptedException {
    // The debug check throws unless minimization is enabled in FsmConfig.
    FsmDebug.Assert(FsmConfig.bMinimize);
    fsm = fsm.clone();
    fsm.removeLookarounds();
    fsm.minimize();
    // Totalizing gives every string a path through the automaton, so after the flip the strings
    // the input rejected by running off it end in a state that now accepts.
    fsm.totalize();
    for (State stateCur : fsm.getStates())
      stateCur.accept = Assert.complement(stateCur.accept);
    // After the flip some states may no longer lead to acceptance; their transitions are removed
    // before the final minimize.
    fsm.removeDeadTransitions();
    fsm.minimizeForced();
    return fsm;
  }

  /**
   * Returns an automaton that accepts the intersection of the languages of the
   * given automata. Never modifies the input automata languages.
   */
  public static Fsm intersection(Fsm fsm1, Fsm fsm2)
      throws InterruptedException {
    // Delegates with bPseudo false, which selects the product construction.
    return intersection(fsm1, fsm2, false);
  }

  public static Fsm intersection(Fsm fsm1, Fsm fsm2, boolean bPseudo)
      throws InterruptedException {
    // Intersecting an automaton with itself gives the automaton itself, so an immortalized clone
    // is returned without building pairs.
    if (fsm1 == fsm2) return fsm1.cloneImmortalized();
    FsmDebug.Assert(fsm1.minimized);
    FsmDebug.Assert(fsm2.minimized);
    if (bPseudo) return intersectionPseudo(fsm1, fsm2);
    // Per-state transition arrays indexed by State.number; the overlap scan below relies on their
    // order to move forward through both lists.
    Transition[][] transitions1 = Fsm
        .getSortedOutgoingTransitions(fsm1.getStates());
    Transition[][] transitions2 = Fsm
        .getSortedOutgoingTransitions(fsm2.getStates());
    Fsm fsmNew = new Fsm();
    LinkedList<StatePair> worklist = new LinkedList<>();
    // Looking up a fresh pair returns the stored instance, so each pair of source states maps to
    // exactly one new state.
    HashMap<StatePair, StatePair> newstates = new HashMap<>();
    Set<State> setInitStates1 = fsm1.getCopyOfInitStates();
    Set<State> setInitStates2 = fsm2.getCopyOfInitStates();
    for (State stateInit1 : setInitStates1)
      for (State stateInit2 : setInitStates2) {
        FsmDebug.Assert(stateInit1.init != null && stateInit2.init != null);
        Assert.Type inittypeNew = Assert.intersection(stateInit1.init,
            stateInit2.init);
        // Init pairs whose init types have no intersection are skipped. Every other init pair gets
        // its own init state carrying the combined type.
        if (inittypeNew == null) continue;
        State stateNewInit = new State();
        stateNewInit.init = inittypeNew;
        fsmNew.addInitState(stateNewInit);
        StatePair spCur = new StatePair(stateNewInit, stateInit1, stateInit2);
        worklist.add(spCur);
        newstates.put(spCur, spCur);
      }
    while (worklist.size() > 0) {
      StatePair spCur = worklist.removeFirst();
      // A product state accepts with the intersection of the two accept types.
      spCur.stateNew.accept = Assert.intersection(spCur.state1.accept,
          spCur.state2.accept);
      Transition[] aTransitionsState1 = transitions1[spCur.state1.number];
      Transition[] aTransitionsState2 = transitions2[spCur.state2.number];
      for (int b2 = 0, n1 = 0; n1 < aTransitionsState1.length; n1++) {
        // b2 skips second-list ranges that lie wholly below the current range. Later first-list
        // ranges start no lower, so the skipped ranges can never overlap them either.
        while (b2 < aTransitionsState2.length
            && aTransitionsState2[b2].max < aTransitionsState1[n1].min)
          b2++;
        // The loop stops at the first range that starts above max1, and the inner test keeps only
        // ranges that really overlap.
        for (int n2 = b2; n2 < aTransitionsState2.length
            && aTransitionsState1[n1].max >= aTransitionsState2[n2].min; n2++)
          if (aTransitionsState2[n2].max >= aTransitionsState1[n1].min) { // non-empty
                                                                          // intersection
            StatePair q = new StatePair(aTransitionsState1[n1].to,
                aTransitionsState2[n2].to);
            StatePair r = newstates.get(q);
            if (r == null) {
              q.stateNew = new State();
              worklist.add(q);
              newstates.put(q, q);
              r = q;
            }
            // The overlap runs from the larger min to the smaller max; for example, a-m against
            // h-z gives h-m.
            char min = aTransitionsState1[n1].min > aTransitionsState2[n2].min ? aTransitionsState1[n1].min
                : aTransitionsState2[n2].min;
            char max = aTransitionsState1[n1].max < aTransitionsState2[n2].max ? aTransitionsState1[n1].max
                : aTransitionsState2[n2].max;
            Transition.addTransition(min, max, spCur.stateNew, r.stateNew);
          }
      }
    }
    fsmNew.minimizeForced();
    return fsmNew;
  }

  static Fsm intersectionPseudo(Fsm fsm1, Fsm fsm2)
      throws InterruptedException {
    // Works on clones because their init flags are cleared below.
    fsm1 = fsm1.clone();
    fsm2 = fsm2.clone();
    Fsm fsmNew = new Fsm();
    for (State stateInit1 : fsm1.getInitStates()) {
      for (State stateInit2 : fsm2.getInitStates()) {
        Assert.Type inittype = Assert.intersection(stateInit1.init,
            stateInit2.init);
        if (inittype == null) continue;

        State stateInitNew = new State();
        stateInitNew.init = inittype;
        // Instead of building a product, a new init state carrying the shared init type is linked
        // to both original init states.
        Transition.addTransition(stateInitNew, Arrays.asList(stateInit1,
            stateInit2));
        fsmNew.addInitState(stateInitNew);
      }
    }
    // Clearing the original init flags means both copies are entered only through the new init
    // states.
    for (State stateInit1 : fsm1.getInitStates())
      stateInit1.init = null;
    for (State stateInit2 : fsm2.getInitStates())
      stateInit2.init = null;
    fsmNew.minimizeForced();
    return fsmNew;
  }

  char charMin(char c1, char c2) {
    if (c1 < c2) return c1;
    return c2;
  }

  char charMax(char c1, char c2) {
    if (c1 > c2) return c1;
    return c2;
  }

  /**
   * Tracks which pos states can be reached together with which neg states on a common input. Pairs
   * are added tentatively, explored by iterateToFixedPoint, and then confirmed or rolled back
   * together as one trial.
   */
  static class PosNegMap {
    /**
     * true marks a confirmed pair and false a pair from the current trial. The key's presence
     * alone stops the pair from being added again.
     */
    Map<State, Map<State, Boolean>> mapPosToNeg = new HashMap<>();
    List<StatePair> lUnconfirmed = new ArrayList<>();
    Transition[][] aaAllTransPos;
    Transition[][] aaAllTransNeg;
    Fsm fsmPos, fsmNeg;
    /**
     * Pairs still to be explored. Each pair is queued only when it first enters the map.
     */
    LinkedList<StatePair> worklist = new LinkedList<>();

    PosNegMap(Fsm fsmPos, Fsm fsmNeg) {
      this.fsmPos = fsmPos;
      this.fsmNeg = fsmNeg;
      aaAllTransPos = Fsm.getSortedOutgoingTransitions(fsmPos.getStates());
      aaAllTransNeg = Fsm.getSortedOutgoingTransitions(fsmNeg.getStates());
      // Init pairs are seeded here, so the first iterateToFixedPoint checks the automata as they
      // are.
      addAllInitPairs();
    }

    void addAllInitPairs() {
      for (State statePosInit : fsmPos.getInitStates())
        for (State stateNegInit : fsmNeg.getInitStates()) {
          FsmDebug.Assert(statePosInit.init != null
              && stateNegInit.init != null);
          if (Assert.intersection(statePosInit.init, stateNegInit.init) != null)
            add(statePosInit, stateNegInit);
        }
    }

    void add(State statePos, State stateNeg) {
      Map<State, Boolean> mapNeg = mapPosToNeg.get(statePos);
      if (mapNeg == null) {
        mapNeg = new HashMap<>();
        mapPosToNeg.put(statePos, mapNeg);
      }
      if (mapNeg.get(stateNeg) == null) {
        mapNeg.put(stateNeg, false);
        StatePair sp = new StatePair(statePos, stateNeg);
        lUnconfirmed.add(sp);
        worklist.add(sp);
      }
    }

    /**
     * Makes the current trial's pairs permanent, so a later reject keeps them.
     */
    void confirm() {
      for (StatePair sp : lUnconfirmed)
        mapPosToNeg.get(sp.state1).put(sp.state2, true);
      lUnconfirmed.clear();
    }

    /**
     * Drops every pair added since the last confirm, and every pair still queued, undoing a
     * failed trial.
     */
    void reject() {
      for (StatePair sp : lUnconfirmed)
        mapPosToNeg.get(sp.state1).remove(sp.state2);
      lUnconfirmed.clear();
      worklist.clear();
    }

    void widenAssert(State statePos) {

    }

    boolean iterateToFixedPoint() {
      while (worklist.size() > 0) {
        StatePair spCur = worklist.removeFirst();
        // A reachable pair whose accept types intersect means pos and neg share a string. The
        // trial therefore fails and is undone.
        if (Assert.intersection(spCur.state1.accept, spCur.state2.accept) != null) {
          reject();
          return false;
        }
        Transition[] aCurTransPos = aaAllTransPos[spCur.state1.number];
        Transition[] aCurTransNeg = aaAllTransNeg[spCur.state2.number];

        // The same forward overlap scan as in intersection; each pair of targets it reaches is
        // added and explored later.
        for (int iTransIndexNegMin = 0, iTransIndexPos = 0; iTransIndexPos < aCurTransPos.length; iTransIndexPos++) {
          while (iTransIndexNegMin < aCurTransNeg.length
              && aCurTransNeg[iTransIndexNegMin].max < aCurTransPos[iTransIndexPos].min)
            iTransIndexNegMin++;
          for (int iTransIndexNegCur = iTransIndexNegMin; iTransIndexNegCur < aCurTransNeg.length
              && aCurTransPos[iTransIndexPos].max >= aCurTransNeg[iTransIndexNegCur].min; iTransIndexNegCur++) {
            add(aCurTransPos[iTransIndexPos].to,
                aCurTransNeg[iTransIndexNegCur].to);
          }
        }
      }
      // The queue emptied without conflict, so the trial's pairs become permanent.
      confirm();
      return true;
    }
  }

  /**
   * Widens the init assertions and transition ranges of a copy of
   * <code>fsmPos</code> wherever this keeps it disjoint from
   * <code>fsmNeg</code>.
   */
  public static Fsm expand(Fsm fsmPos, Fsm fsmNeg) throws InterruptedException {
    // Only the clone is changed; fsmNeg is only read.
    fsmPos = fsmPos.clone();
    PosNegMap map = new PosNegMap(fsmPos, fsmNeg);
    boolean bSuccess = map.iterateToFixedPoint();
    // Pos and neg must already be disjoint; the debug check throws otherwise.
    FsmDebug.Assert(bSuccess);
    for (State stateInitPos : fsmPos.getInitStates()) {
      // Each init type is tried at Any by pairing the state with all neg init states. On conflict
      // the old type is restored, and reject has already dropped the trial's pairs.
      if (stateInitPos.init == Assert.Type.Any) continue;
      Assert.Type assertInit = stateInitPos.init;
      stateInitPos.init = Assert.Type.Any;
      for (State stateInitNeg : fsmNeg.getInitStates())
        map.add(stateInitPos, stateInitNeg);

      bSuccess = map.iterateToFixedPoint();
      if (!bSuccess) stateInitPos.init = assertInit;
    }
    // Next, each transition is tried at the full char range in turn. A widening that succeeds
    // stays in place, so later trials are checked against it and the result depends on the order
    // of states and transitions.
    for (State statePos : fsmPos.getStates()) {
      for (int iTransPos = 0; iTransPos < map.aaAllTransPos[statePos.number].length; iTransPos++) {
        Transition transCurPos = map.aaAllTransPos[statePos.number][iTransPos];
        if (transCurPos.min == Character.MIN_VALUE
            && transCurPos.max == Character.MAX_VALUE) continue;
        char cMin = transCurPos.min;
        char cMax = transCurPos.max;
        transCurPos.min = Character.MIN_VALUE;
        transCurPos.max = Character.MAX_VALUE;
        // A full-range transition makes its target reachable together with every successor of
        // every neg state paired with its source. A source that no neg state reaches pairs with
        // none.
        for (State stateNeg : map.mapPosToNeg.getOrDefault(transCurPos.from,
            new HashMap<>()).keySet()) {
          for (int iTransNeg = 0; iTransNeg < map.aaAllTransNeg[stateNeg.number].length; iTransNeg++) {
            Transition transCurNeg = map.aaAllTransNeg[stateNeg.number][iTransNeg];
            map.add(transCurPos.to, transCurNeg.to);
          }
        }
        bSuccess = map.iterateToFixedPoint();
        // On conflict the original range is restored; reject has already removed the trial's
        // pairs.
        if (!bSuccess) {
          transCurPos.min = cMin;
          transCurPos.max = cMax;
        }
      }
    }
    return fsmPos;
  }

  /**
   * Returns an automaton that accepts the union of the languages of the given
   * automata.
   */
  public static Fsm union(Collection<Fsm> lFsms) throws InterruptedException {
    Fsm fsmNew = new Fsm();
    for (Fsm fsmCur : lFsms) {
      // Empty operands are dropped. If none remain, the result has no init states.
      if (fsmCur.isEmpty()) continue;
      fsmCur = fsmCur.clone();
      // The init states of each clone become init states of fsmNew, so each operand keeps its own
      // starts.
      fsmNew.addAllInitStates(fsmCur.getCopyOfInitStates());
    }
    fsmNew.minimizeForced();
    return fsmNew;
  }

  /**
   * Determinizes the given automaton.
   */
  public static void determinize(Fsm fsm) throws InterruptedException {
    // The timeout starts here and is checked once per processed subset when timeouts are enabled.
    Timeout timeout = new Timeout(FsmConfig.iMaxMinimizeNanoSecs, "determinize");
    // With no init states the automaton is left as it is.
    if (fsm.getNumInitStates() == 0) return;
    // Each interval from points[n] to just below points[n+1] is treated as one symbol: only
    // points[n] is tested, and one transition covers the whole interval.
    char[] points = fsm.getStartPoints();
    LinkedList<Set<State>> worklist = new LinkedList<>();
    Map<Set<State>, State> mSetOldStatesToNewState = new HashMap<>();
    // Init states are grouped by init type before resetInitStates runs. Each group becomes one new
    // init state, so different start conditions stay separate.
    Map<Assert.Type, Set<State>> mInitStatesByType = fsm.getInitStatesByType();
    fsm.resetInitStates();
    for (Map.Entry<Assert.Type, Set<State>> entry : mInitStatesByType.entrySet()) {
      State stateNewInit = new State();
      stateNewInit.init = entry.getKey();
      fsm.addInitState(stateNewInit);
      worklist.add(entry.getValue());
      mSetOldStatesToNewState.put(entry.getValue(), stateNewInit);
    }
    while (worklist.size() > 0) {
      if (Thread.interrupted()) throw new InterruptedException();
      if (FsmConfig.bUseTimeouts) {
        // Exceeding iMaxNumDeterminizeStates subsets aborts with InterruptedException, the same
        // signal a thread interrupt gives.
        if (mSetOldStatesToNewState.size() > FsmConfig.iMaxNumDeterminizeStates) {
          System.out.println("FracCorr: FSM Timeout Determinize: "
              + mSetOldStatesToNewState.size() + " "
              + FsmConfig.iMaxNumDeterminizeStates);
          throw new InterruptedException();
        }
        timeout.check(1);
      }
      Set<State> setOldStatesCur = worklist.removeFirst();
      State stateNewCur = mSetOldStatesToNewState.get(setOldStatesCur);

      for (State stateOld : setOldStatesCur) {
        // A subset's accept type is the union of its members' accept types.
        stateNewCur.accept = Assert.union(stateNewCur.accept, stateOld.accept);
      }
      try {
        for (int n = 0; n < points.length; n++) {
          // The target subset for this interval; it may be empty and is then mapped like any other
          // subset.
          Set<State> setOldStatesNext = new HashSet<>();
          for (State stateOld : setOldStatesCur)
            for (Transition t : stateOld.getViewOfOutgoingTransitions())
              if (t.min <= points[n] && points[n] <= t.max) setOldStatesNext
                  .add(t.to);
          if (!mSetOldStatesToNewState.containsKey(setOldStatesNext)) {
            worklist.add(setOldStatesNext);
            mSetOldStatesToNewState.put(setOldStatesNext, new State());
          }
          State stateNewNext = mSetOldStatesToNewState.get(setOldStatesNext);
          char min = points[n];
          char max;
          // With points a and g, the intervals are a-f and g up to Character.MAX_VALUE.
          if (n + 1 < points.length)
            max = (char) (points[n + 1] - 1);
          else
            max = Character.MAX_VALUE;
          Transition.addTransition(min, max, stateNewCur, stateNewNext);
        }
      } catch (OutOfMemoryError ex) {
        // Logs the sizes and rethrows, so the error still propagates.
        System.out.println("OUTOFMEMORY: n:" + points.length + " states: "
            + mSetOldStatesToNewState.size() + " time: "
            + timeout.getTimeSoFar());
        throw ex;
      }
    }
    // Cleans up the dead transitions left by the construction.
    fsm.removeDeadTransitions();
  }

  /**
   * Returns true if the given automaton accepts all strings.
   */
  public static boolean isTotal(Fsm fsm) {
    FsmDebug.Assert(fsm.isMinimized());
    boolean bIsTotalLetter = false;
    boolean bIsTotalNonLetter = false;
    // The automaton counts as total only if some init state accepts Any and has a single
    // full-range self-loop, and those states' init types together cover both the AlphaOnly and the
    // NonAlphaOrNothing start cases. Any counts for both.
    for (State stateInit : fsm.getCopyOfInitStates()) {
      Set<Transition> setTransitions = stateInit.getCopyOfOutgoingTransitions();
      if (stateInit.accept == Assert.Type.Any && setTransitions.size() == 1) {
        Transition t = setTransitions.iterator().next();
        if (t.to == stateInit && t.min == Character.MIN_VALUE
            && t.max == Character.MAX_VALUE) {
          if (stateInit.init == Assert.Type.Any
              || stateInit.init == Assert.Type.NonAlphaOrNothing)
            bIsTotalNonLetter = true;
          if (stateInit.init == Assert.Type.Any
              || stateInit.init == Assert.Type.AlphaOnly)
            bIsTotalLetter = true;
        }
      }
    }
    return bIsTotalLetter && bIsTotalNonLetter;
  }

  public static boolean run(Fsm fsm, String str) {
    FsmDebug.Assert(fsm.isMinimized());
    // Only the init state used when nothing precedes the input is run. Without one, no string is
    // accepted.
    if (fsm.isEmptyNothingBefore()) return false;
    State stateCur = fsm.getNothingBeforeInitState();
    for (int i = 0; i < str.length(); i++) {
      // A null step means no transition exists for this char, so the string is rejected at once.
      State stateNext = stateCur.step(str.charAt(i));
      if (stateNext == null) return false;
      stateCur = stateNext;
    }
    // Acceptance at the end is decided by isFinalAccept, not by reading the accept field directly.
    return stateCur.isFinalAccept();
  }
}
