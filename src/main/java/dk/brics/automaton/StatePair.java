package dk.brics.automaton;

/**
 * Pair of states.
 * 
 */
public class StatePair {
    State stateNew;

    State state1;

    State state2;

    /**
     * The pair's equality and hash ignore stateNew.
     */
    StatePair(State stateNew, State state1, State state2) {
        this.stateNew = stateNew;
        this.state1 = state1;
        this.state2 = state2;
    }

    /**
     * Constructs a new state pair.
     * 
     * @param state1 first state
     * @param state2 second state
     */
    public StatePair(State state1, State state2) {
        this.state1 = state1;
        this.state2 = state2;
    }

    /**
     * Returns first component of this pair.
     * 
     * @return the first state
     */
    public State getFirstState() {
        return state1;
    }

    /**
     * Returns second component of this pair.
     * 
     * @return the second state
     */
    public State getSecondState() {
        return state2;
    }

    /**
     * Checks for equality.
     * 
     * @param obj object to compare with
     * @return true if <tt>obj</tt> represents the same pair of states as this pair
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StatePair) {
            StatePair spOther = (StatePair) obj;
            // Each side is compared by identity, and order matters: (a,b) does not equal (b,a).
            return spOther.state1 == state1 && spOther.state2 == state2;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // The sum is symmetric, so (a,b) and (b,a) share a hash without being equal. Both states
        // must be non-null.
        return state1.hashCode() + state2.hashCode();
    }
}
