/*
 * Holds an inclusive span iStart..iEnd for argument iArg, chained backward through prev; an
 * unlinked range can be copied into a chain or merged into an adjacent one by grow.
 */
package dk.brics.automaton;

public class ArgRange implements Cloneable
{
	public ArgRange prev;
	public int iStart;
	public int iEnd;
	public boolean bIsStart;
	public boolean bIsEnd;
    public int iArg;
    public boolean bEmpty;
    public boolean bNot;
    
    /**
     * Copies only the span and argument; the flags start false and prev becomes the given range.
     */
    public ArgRange(ArgRange rangeToCopy, ArgRange rangePrev)
    {
    	FsmDebug.Assert(rangeToCopy.prev == null);
		this.iStart = rangeToCopy.iStart;
		this.iEnd = rangeToCopy.iEnd;
        this.iArg = rangeToCopy.iArg;
		this.prev = rangePrev;
    }

    @Override
    public ArgRange clone() 
    {
		try {
			return (ArgRange) super.clone();
		} 
		catch (CloneNotSupportedException ex) {
			System.exit(-1);
		}
		return null;
    }
    
	public boolean canGrow(ArgRange rangeNew)
	{
        // Adjacent means the new span starts right after this one ends, so 3..5 can grow by 6..8
        // for the same argument.
        return (rangeNew.iStart == iEnd+1 && rangeNew.iArg == iArg);
	}

	public boolean canAppend(ArgRange rangeNew)
	{
		FsmDebug.Assert(canGrow(rangeNew));
		return (bIsEnd && rangeNew.bIsStart);
	}
	
	public void grow(ArgRange rangeNew)
	{
		FsmDebug.Assert(rangeNew.prev == null);
		FsmDebug.Assert(canGrow(rangeNew));
		iEnd = rangeNew.iEnd;
        bIsEnd = rangeNew.bIsEnd;
	}
}
