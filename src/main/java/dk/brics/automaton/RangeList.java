package dk.brics.automaton;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a simple or complex range
 *
 */
public class RangeList{
    /** The ArgRange of this simple or complex range. For a simple range, this will be the value. */
    public ArgRange rangeCur;
    /**
     * The type of complex range.
     * True = AND = intersection, False = OR = union
     */
    public boolean bAnd;
    /**
     * List of complex ranges that make up this complex range
     */
    public List<RangeList> lRangeLists;

    public RangeList() {
    }

    /**
     * Builds a simple range, with no sublists.
     */
    public RangeList(ArgRange rangeCur) {
        this.rangeCur = rangeCur;
    }

    /**
     * @return True if this is a complex range (AND/OR), False if simple range.
     */
    public boolean isList() {
        // A RangeList is complex exactly when lRangeLists is non-null. In that case append never
        // reads rangeCur.
        return lRangeLists != null;
    }

    public void append(RangeList rl) {

    }
    /**
     * Append a new range to this list of ranges. Split current range if necessary
     *
     * @param rangeNew the range to append
     */
    public void append(ArgRange rangeNew) {
        // Only a range with no prev link may be appended.
        FsmDebug.Assert(rangeNew.prev == null);
        // If it's a list, just append it to all of the sublevels
        if (isList()) {
            // Every branch of a complex range receives the same new range.
            for (RangeList rl : lRangeLists)
                rl.append(rangeNew);
            return;
        }
        // Special handling if there is no current range
        if (rangeCur == null) {
            // A clone is stored so later growth does not alter the caller's object.
            rangeCur = rangeNew.clone();
            return;
        }
        // If cannot even be grown, split apart
        if (!rangeCur.canGrow(rangeNew)) {
            rangeCur = new ArgRange(rangeNew, rangeCur);
            return;
        }
        // Will we have to split apart the current range to grow
        if (rangeCur.canAppend(rangeNew)) {
            boolean bAnd = false;
            lRangeLists = new ArrayList<RangeList>();
            // Original, without change
            lRangeLists.add(new RangeList(new ArgRange(rangeNew, rangeCur)));
            ArgRange rangeGrown = rangeCur.clone();
            rangeGrown.grow(rangeNew);
            FsmDebug.Assert(false); // TODO finish
        } else {
            rangeCur.grow(rangeNew);
        }

    }
}
