package dk.brics.automaton;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Automaton transition. 
 * <p>
 * A transition, which belongs to a source state, consists of a Unicode character interval and a
 * destination state.
 *
 */
public class Transition implements Serializable, Cloneable {

  static final long serialVersionUID = 40001L;

  /** 
   * Minimum for this transition
   */
  public char min;
  /**
   *  Maximum for this transition (inclusive)
   */
  public char max;

  /** 
   * Source state 
   */
  public State from;
  /** 
   * Destination state 
   */
  public State to;
  /**
   * True if this is an AND transition, else it is OR causing separate transitions to states
   */
  boolean bAnd = false;
  public List<State> lTo;
  public RangeList rangelist;

  /** Add a new AND transition to a list of states */
  public static void addTransition(State from, List<State> lTo) {
      // The constructor registers the transition with its states, so the new object needs no
      // reference.
      new Transition(from, lTo);
  }

  /** Add a new transition */
  public static void addTransition(char c, State from, State to) {
    new Transition(c, c, from, to);
  }

  /** Add a new transition */
  public static void addTransition(char min, char max, State from, State to) {
    new Transition(min, max, from, to);
  }


  /** Add a already created transition */
  public static void addTransition(Transition t) {
    t.addSelf();
  }

  /** Add a transition but only overlap parts of the character range */
  public static void addPrunedTransition(Assert.Type type, char min, char max, State from, State to) {
      // Only the parts of min..max that overlap the assert type get transitions. An empty overlap
      // adds none.
      List<CharRange> lOverlappingRanges = Assert.overlap(type,new CharRange(min,max));
      for (CharRange range : lOverlappingRanges) {
          addTransition(range.min,range.max,from,to);
      }
  }

  /**
   * Remove an existing transition from its states
   * @param t the transition to remove
   */
  public static void removeTransition(Transition t) {
    t.removeSelf();
  }
  public static void removeAllTransitions(Collection<Transition> cTransitions) {
    for (Transition t:cTransitions)
      t.removeSelf();
  }

  /**
   * An AND transition leaves to null and lists its targets in lTo. Each target records it as
   * incoming.
   */
  private Transition(State from, List<State> lTo) {
    bAnd = true;
    this.from = from;
    this.lTo = lTo;
    addSelf();
  }
  
  private Transition(char min, char max, State from, State to) {
    // Reversed bounds are swapped, so ('z','a') becomes 'a'..'z'.
    if (max < min) {
      char t = max;
      max = min;
      min = t;
    }
    this.min = min;
    this.max = max;
    this.to = to;
    this.from = from;
    // This is registered last, because the states' hash sets hash and compare the already-set min,
    // max, to and from.
    addSelf();
  }

  private void addSelf() {
    from.addOutgoingTransition(this);
    if (bAnd) {
      for (State stateTo:lTo)
        stateTo.addIncomingTransition(this);
    } else {
        to.addIncomingTransition(this);
    }
  }
  private void removeSelf() {
    from.removeOutgoingTransition(this);
    if (bAnd) {
      for (State stateTo:lTo)
        stateTo.removeIncomingTransition(this);
    } else {
        to.removeIncomingTransition(this);
    }
  }

  public boolean isAnd() {
    return bAnd;
  }
  
  /** Checks for equality of e.g. destination */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Transition) {
      Transition tOther = (Transition)obj;
      // NOTE: AND transitions may have the same state, but different lTo sets
      return tOther.min==min && tOther.max==max && tOther.to==to && tOther.from==from;
    }
    return false;
  }

  /** Returns hash code. The hash code is based on the character interval only.
   */
  @Override
  public int hashCode() {
    // Equal transitions share min and max, so this stays consistent with equals. For example,
    // 'a'..'c' gives 97*2 + 99*3 = 491.
    return min*2 + max*3;
  }

  /**
   * Appends character suitable for debugging output.
   */
  static void appendCharString(char c, StringBuilder b) {
    if (c >= 0x21 && c <= 0x7e && c != '\\' && c != '\"')
      b.append(c);
    else {
      b.append("\\u");
      String s = Integer.toHexString(c);
      if (c < 0x10) b.append("000").append(s);
      else if (c < 0x100) b.append("00").append(s);
      else if (c < 0x1000) b.append("0").append(s);
      else b.append(s);
    }
  }

  /** 
   * Returns a string describing this transition.
   */
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    appendCharString(min, b);
    if (min != max) {
      b.append("-");
      appendCharString(max, b);
    }
    b.append(" -> ");
    if (bAnd) {
        b.append("[");
        // An AND transition is expected to have at least one target in lTo.
        b.append(lTo.get(0).getLongName());
        for (State stateTo:lTo.subList(1, lTo.size()))
            b.append(",").append(stateTo.getLongName());
        b.append("]");
    } else {
        b.append(to.getLongName());
    }
    return b.toString();
  }
}
