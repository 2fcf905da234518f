package dk.brics.automaton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Operations for minimizing automata.
 *
 */
public final class MinimizationOperations {

  private MinimizationOperations() {}
  /**
   * Minimizes (and determinizes if not already deterministic) the given automaton.
   * Modifies original automaton.
   * @throws InterruptedException if interrupted or timed out
   */
  public static void minimize(Fsm fsm) throws InterruptedException {
    // Hopcroft runs only when the config flag is set, but the hash is recomputed and the minimized
    // flag is set either way.
    if (FsmConfig.bMinimize)
      minimizeHopcroft(fsm);
    fsm.recomputeHashCode();
    fsm.minimized = true;
  }

  /**
   * Reversing and then determinizing, done twice, yields a minimal deterministic automaton.
   * Reversal also swaps each state's init and accept assert types, so the second pass swaps them
   * back.
   */
  public static void minimizeBrzozowski(Fsm fsm) throws InterruptedException {
    SpecialOperations.reverse(fsm);
    BasicOperations.determinize(fsm);
    SpecialOperations.reverse(fsm);
    BasicOperations.determinize(fsm);
  }

  /**
   * Minimizes the given automaton using Hopcroft's algorithm.
   * Modifies original automaton.
   * @throws InterruptedException if interrupted or timed out
   */
  public static void minimizeHopcroft(Fsm fsm) throws InterruptedException {

      // The limit counts CPU time of this thread, and it is only consulted when
      // FsmConfig.bUseTimeouts is set.
      Timeout timeout = new Timeout(FsmConfig.iMaxMinimizeNanoSecs, "minimize");        

      // Splitting by incoming transitions assumes each state has at most one target per character,
      // which determinizing provides.
      BasicOperations.determinize(fsm);
      // With no initial state there is nothing to minimize, so the automaton is left determinized
      // but not totalized.
      if (fsm.getNumInitStates() == 0)
          return;
      fsm.totalize();
      // FUTURE: figure out how to add transitions that go to a sink holding
      // state, but only if they are referenced in a final accept.
      final char[] aStartPoints = fsm.getStartPoints();
      // Every state belongs to exactly one partition in setPartitions. mStateToPartition must
      // always name that partition, and SplitPartition keeps the two in step.
      final Set<Partition> setPartitions = new HashSet<>();
      final Map<State, Partition> mStateToPartition = new HashMap<>();

      // Step 1: Initialize
      final Set<Partition> setPendingPartitions = new HashSet<>();
      InitializeHopcroft(fsm.getStates(), setPartitions, setPendingPartitions, mStateToPartition);

      // Step 2: Repeat until the pending partition list is empty
      while (!setPendingPartitions.isEmpty()) {

          // Step 3: Remove partition from pending list
          Iterator<Partition> iter = setPendingPartitions.iterator();
          // Any pending partition may be taken next. The order changes only the amount of work,
          // not the final partition.
          Partition curPartition = iter.next();
          iter.remove();

          // Step 4: Analyze all partitions that reference this partition
          // and determine if any should be subdivided
          for (int iStartPoint = 0; iStartPoint < aStartPoints.length; iStartPoint++) {
              // This is checked once per start point so a long refinement can be cancelled.
              // Thread.interrupted also clears the flag.
              if (Thread.interrupted())
                  throw new InterruptedException();
              // check counts calls and reads the clock only every FsmConfig.iTimeoutTestPeriod
              // calls.
              if (FsmConfig.bUseTimeouts)
                  timeout.check(1);
              ProcessOnePartitionStartPoint(curPartition, aStartPoints[iStartPoint], setPartitions,
                      setPendingPartitions, mStateToPartition);
          }
      }

      // Only after refinement is stable may new states be built, one per partition.
      GenerateNewStates(fsm, setPartitions, mStateToPartition);

      fsm.removeDeadTransitions();
  }

  /**
   * Initialization for Hopcroft minimization
   * @param setStates Set of states in original FSM
   * @param setPartitions Set of partitions current being built
   * @param setPendingPartitions Set of pending partitions that haven't been processed
   * @param mStateToPartition map of states to partitions they are in
   */
  private static void InitializeHopcroft(Set<State> setStates, final Set<Partition> setPartitions,
          final Set<Partition> setPendingPartitions,
           final Map<State, Partition> mStateToPartition) {
      // Non-argument states share one partition per accept type. A null type, meaning
      // non-accepting, gets its own partition.
      Map<Assert.Type, Partition> mAssertTypeToPartition = new HashMap<Assert.Type,Partition>();

      // First split into 1+(# of assert types) partitions based on their accept flags
      for (final State stateCur : setStates) {

          // Partition for this accept value
          Partition partition = mAssertTypeToPartition.get(stateCur.accept);
          // Argument states each get a singleton partition, which is pending so that it splits the
          // states leading to it. Because splitting only divides partitions, they are never merged
          // with anything.
          if (stateCur.isArg()) {
              // Each argument state gets a partition of its own
              partition = new Partition();
              setPartitions.add(partition);
              setPendingPartitions.add(partition);
          } else if (partition == null) {
              partition = new Partition();
              mAssertTypeToPartition.put(stateCur.accept, partition);
              setPartitions.add(partition);
          }
          partition.setStates.add(stateCur);
          mStateToPartition.put(stateCur, partition);
      }
      // The accepting partitions (non-null key) also seed the work list. This leaves out exactly
      // one block, the non-accepting one, which is enough for Hopcroft's splitting.
      for (Map.Entry<Assert.Type,Partition> entry : mAssertTypeToPartition.entrySet()) {
          if (entry.getKey()!=null)
              setPendingPartitions.add(entry.getValue());
      }
  }

  /**
   * Process one start point of one partition being considered
   * @param curPartition Current partition
   * @param cStartPoint Start point to test
   * @param setPartitions Set of all partitions
   * @param setPendingPartitions List of pending partitions to be processed
   * @param mStateToPartition map of states to partitions that they are in
   */
  private static void ProcessOnePartitionStartPoint(Partition curPartition, char cStartPoint,
          final Set<Partition> setPartitions, final Set<Partition> setPendingPartitions,
          final Map<State, Partition> mStateToPartition) {

      // Step 5: For each element in this partition, determine if stateTo
      // is in the partition for the current start point.
      // Add each one to setIncoming. Add the partition that it is in
      // to setAffectedPartitions.
      final Set<State> setIncoming = new HashSet<>();
      // Only partitions holding a state that reaches curPartition on cStartPoint can be split by
      // it.
      final Set<Partition> setAffectedPartitions = new HashSet<>();
      for (final State stateCur : curPartition.setStates) {
          FsmDebug.Assert(stateCur != null);
          // Step 6: Iterate over every incoming transition
          // that could transition into this state
          for (final Transition tIncoming : stateCur.getViewOfIncomingTransitions()) {
              // Transition ranges are inclusive at both ends.
              if (cStartPoint < tIncoming.min || cStartPoint > tIncoming.max) {
                  continue;
              }
              setIncoming.add(tIncoming.from);
              setAffectedPartitions.add(mStateToPartition.get(tIncoming.from));
          }
      }

      // Step 7: For every partition that has been affected, if the set
      // of previously identified incoming states contains all of the
      // states in the partition, then there is no need to split.
      // Otherwise, split the partition.
      for (Partition pToSplit : setAffectedPartitions) {

          // If the entire partition is in setIncoming, then we
          // already know we aren't going to split anything.
          // There is nothing more expensive than that, so skip it.

          if (!setIncoming.containsAll(pToSplit.setStates)) {
              // setIncoming may hold states of other partitions too. SplitPartition only tests
              // membership of pToSplit's own states.
              SplitPartition(pToSplit, setIncoming, setPartitions, setPendingPartitions,
                      mStateToPartition);
          }
      }
  }

  /**
   * Split a partition
   * @param pToSplit Partition to split
   * @param setNewSplit set of states in new partition
   * @param setPartitions Set of all partitions
   * @param setPendingPartitions Pending partitions to process
   * @param mStateToPartition Map from state to partition in which it is a member
   */
  private static void SplitPartition(Partition pToSplit, Set<State> setNewSplit,
          final Set<Partition> setPartitions, final Set<Partition> setPendingPartitions,
          final Map<State, Partition> mStateToPartition) {
      // pIn is never empty, because pToSplit was affected and so holds at least one incoming
      // state. pNotIn is never empty because of the containsAll test in the caller.
      FsmDebug.Assert(!setNewSplit.containsAll(pToSplit.setStates));
      Partition pIn = new Partition();
      Partition pNotIn = new Partition();
      for (final State stateCur : pToSplit.setStates) {
          FsmDebug.Assert(stateCur != null);
          if (setNewSplit.contains(stateCur)) {
              pIn.setStates.add(stateCur);
              mStateToPartition.put(stateCur, pIn);
          } else {
              pNotIn.setStates.add(stateCur);
              mStateToPartition.put(stateCur, pNotIn);
          }
      }
      FsmDebug.Assert(pIn.setStates.size() != 0);
      FsmDebug.Assert(pNotIn.setStates.size() != 0);

      // The parent is dropped, and every one of its states has already been remapped to pIn or
      // pNotIn.
      setPartitions.remove(pToSplit);
      setPartitions.add(pIn);
      setPartitions.add(pNotIn);

      // A pending parent has not yet been used as a splitter, so both halves must stay pending.
      if (setPendingPartitions.contains(pToSplit)) {
          setPendingPartitions.remove(pToSplit);
          setPendingPartitions.add(pIn);
          setPendingPartitions.add(pNotIn);
      } else {
          // Step 8: Determine which new partition is smaller. Only
          // need to work on the smaller partition if it is smaller
          // than the parent partition.
          if (pIn.setStates.size() < pNotIn.setStates.size()) {
              setPendingPartitions.add(pIn);
          } else {
              setPendingPartitions.add(pNotIn);
          }
      }
  }

  /**
   * Generate new states for determinized result
   * @param fsm finite state machine to modify
   * @param setPartitions Set of partitions that are final result
   * @param mStateToPartition Map from state to the partition that it is in
   */
  private static void GenerateNewStates(Fsm fsm, Set<Partition> setPartitions,
          Map<State, Partition> mStateToPartition) {

      // Step 9: Generate the new states
      for (Partition pCur : setPartitions) {

          // Create a new state for each partition
          pCur.state = new State();

          // All states in the partition will have the same value
          // for accept since that is one of the initial constraints
          // in setting up the partition.
          State stateFirst = pCur.setStates.iterator().next();

          // Partitions only ever divide the initial accept-type groups, so every member shares
          // this accept value.
          pCur.state.accept = stateFirst.accept;
          // For arg partitions, there will be just one state
          if (stateFirst.isArg()) {
              // Argument partitions start as singletons and are never merged, so they hold exactly
              // one state.
              FsmDebug.Assert(pCur.setStates.size() == 1);
              pCur.state.iArg = stateFirst.iArg;
              pCur.state.bNotArg = stateFirst.bNotArg;
          }
      }

      // Hook up transitions between states, based on each
      // original from/to state.
      fsm.resetInitStates();
      for (Partition pCur : setPartitions) {
          for (State stateCur : pCur.setStates) {

              FsmDebug.Assert(pCur.state.accept == stateCur.accept);

              // Hook up initial state
              if (stateCur.init != null) {
                  // Several original initial states can land in one partition. Their init types
                  // are combined, and addInitState may be called more than once for the same new
                  // state.
                  pCur.state.init = Assert.union(pCur.state.init, stateCur.init);
                  fsm.addInitState(pCur.state);
              }

              // Hook up transitions
              for (Transition t : stateCur.getViewOfOutgoingTransitions()) {
                  // Members of a partition have equivalent targets, so their copies of a
                  // transition are equal under Transition.equals. The state's HashSet keeps only
                  // one of them.
                  Transition.addTransition(t.min, t.max, mStateToPartition.get(t.from).state,
                          mStateToPartition.get(t.to).state);
              }
          }
      }
      FsmDebug.Assert(fsm.getNumInitStates() == 1 || fsm.getNumInitStates() == 2);

  }

  /**
   * Temporary data structure that is used to keep track of which original
   * states each partition contains.
   */
  static class Partition {

    /**
     * Set of states in this partition.
     */
    Set<State> setStates = new HashSet<>();

    /**
     * Reference to new state. This state will be built during the algorithm
     * process
     */
    State state;
  }
}
