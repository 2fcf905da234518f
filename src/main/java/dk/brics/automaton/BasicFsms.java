package dk.brics.automaton;

import java.util.ArrayList;
import java.util.List;

/* ********************* BasicFsms ********************************** */
public final class BasicFsms 
{	
	private BasicFsms()
	{}
	
	/* ****************************************************************************************** */
	/* ************************************ BasicFsms.makeEmpty(), EmptyString() and AnyString() * */
	/* ****************************************************************************************** */

	/* ********************* makeEmpty() *********************************** */
	/* Returns an automaton that accepts the empty language. */
	/* Constructs automaton that accepts nothing (an empty set).  Complexity is O(1). */
  public static Fsm makeEmpty() 
  {
    Fsm a = new Fsm();
    // With no states the language is empty, which is already minimal.
    a.minimized = true;
    a.recomputeHashCode();

    return a;
  }

  /* ********************* makeEmptyString() *********************************** */
  /* Returns an automaton that accepts the empty string and nothing else. */
  /* Complexity is O(1). */
  public static Fsm makeEmptyString() 
  {
    return new Fsm("");
  }

  /* ********************* makeAnyString() *********************************** */
  /* Returns an automaton that accepts all strings. */
  /* Complexity is O(1). */
  public static Fsm makeAnyString() 
  {
    Fsm a = new Fsm();
    State s = new State();
    s.init = Assert.Type.Any;
    s.accept = Assert.Type.Any;
    a.addInitState(s);
    // One state loops on every char and is both initial and accepting, so the empty string is
    // accepted too.
    Transition.addTransition(Character.MIN_VALUE, Character.MAX_VALUE, s, s);
    a.minimized = true;
    a.recomputeHashCode();
    
    return a;
  }

  /* Returns an automaton that accepts any single character. */
  /* Complexity is O(1). */
  public static Fsm makeAnyChar() 
  {
    return makeCharRange(Character.MIN_VALUE, Character.MAX_VALUE);
  }

  /* Returns an automaton that accepts the given character. */
  /* Complexity is O(1). */
  public static Fsm makeChar(char c) 
  {
    return new Fsm(Character.toString(c));
  }

  /* Returns an automaton that accepts a character within the given range. */
  /* Complexity is O(1). */
  public static Fsm makeCharRange(char min, char max) 
  {
    // A single char goes through the string constructor rather than a two-state range.
    if (min == max)
      return makeChar(min);
    Fsm a = new Fsm();
    State s1 = new State();
    State s2 = new State();
    s1.init = Assert.Type.Any;
    s2.accept = Assert.Type.Any;
    a.addInitState(s1);
    // If min > max no transition is added, so s2 is unreachable and the language is empty.
    if (min <= max)
    	Transition.addTransition(min, max, s1, s2);
    a.minimized = true;
    a.recomputeHashCode();
    return a;
  }

  /* Returns an automaton that accepts a lookaround */
  /* Complexity is O(1). */
  public static Fsm makeLookaround() 
  {
	// This automaton has no transitions, so a match consumes no characters. Each state is both
	// initial and accepting, and only its assertions on the neighbouring characters constrain a
	// match.
	Fsm a = new Fsm();
    
    //Start of word (non alphanumeric at beginning and alphanumeric at end)
    State s1 = new State();
    s1.init = Assert.Type.NonAlphaOrNothing;
    s1.accept = Assert.Type.AlphaOnly;

	//End of word (alphanumeric at beginning and non alphanumeric at end)
    State s2 = new State();
    s2.init = Assert.Type.AlphaOnly;
    s2.accept = Assert.Type.NonAlphaOrNothing;

    //Can be start or end of word
    a.addInitState(s1);
    a.addInitState(s2);
    a.minimized = true;
    a.recomputeHashCode();
    return a;
  }

  /* ********************* makeArg() *********************************** */
  public static Fsm makeArg(int iArg, boolean bNot)
  {
	    Fsm a = new Fsm();

		// A single state carries the argument index and negation flag. It has no transitions and
		// Any assertions on both sides.
		State s = new State(iArg, bNot);
		s.init = Assert.Type.Any;
		s.accept = Assert.Type.Any;

		a.addInitState(s);
		a.minimized = true;
		a.recomputeHashCode();
		return a;
  }
  
  /* ********************* makeEscapeChar() *********************************** */
  /* Returns an automaton that accepts a character matching some escape sequence */
  /* Complexity is O(1). */
  public static Fsm makeEscapeChar(char cEscapeChar) throws java.lang.InterruptedException 
  {
	//An argument character is turned into the character whose code is its numeric value
    if (Fsm.setArgs.contains(cEscapeChar))
    {
    	// With args as chars, the digit's numeric value becomes the char code. For example, '3'
    	// becomes the char with code 3.
    	FsmDebug.Assert(FsmConfig.bArgsAsUnicodeChars);
		int iArg = Character.getNumericValue(cEscapeChar);
		return BasicFsms.makeChar((char) iArg);
    }
    else if (Fsm.setSpecialChars.contains(cEscapeChar))
    	return makeChar(cEscapeChar);
    else
    {
	    // Any other escape becomes the union of one single-char-range automaton per range it
	    // stands for.
	    List<CharRange> lRanges = Fsm.getEscapeCharRanges(cEscapeChar);
	    List<Fsm> lFsms = new ArrayList<Fsm>();
	    for (CharRange range : lRanges)
	    	lFsms.add(BasicFsms.makeCharRange(range.min, range.max));
	    return BasicOperations.union(lFsms);
    }
  }

  /* ********************* makeString() *********************************** */
  public static Fsm makeString(String s) 
  {
    return new Fsm(s);
  }
}
