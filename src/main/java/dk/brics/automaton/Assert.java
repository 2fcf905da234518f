package dk.brics.automaton;

import java.util.ArrayList;
import java.util.List;

public class Assert
{
	//Assertion on initial and accepting states: any character (Type.Any),
	//a non alphanumeric character or nothing (Type.NonAlphaOrNothing),
	//or an alphanumeric character only (Type.AlphaOnly)
	public enum Type
	{
		Any,
		NonAlphaOrNothing,
		AlphaOnly
	};
	
	static char cSpace = ' ';

	//Alphanumeric and non alphanumeric ranges
	static CharRange rangeLessThan0 = new CharRange('\0', '/');
	static CharRange rangeNum = new CharRange('0', '9');
	static CharRange range92A = new CharRange(':', '@');
	static CharRange rangeUpperCase = new CharRange('A', 'Z');
	static CharRange rangeZ2a = new CharRange('[', '`');
	static CharRange rangeLowerCase = new CharRange('a', 'z');
	static CharRange rangeMoreThanz = new CharRange('{', Character.MAX_VALUE);

	//Add the overlap of two character ranges to the list, if there is one
	public static void addOverlap(CharRange range1, CharRange range2, List<CharRange> lRanges)
	{
		// The overlap runs from the larger minimum to the smaller maximum. For example, 'A'..'z'
		// with '['..'`' gives '['..'`'.
		char min = (range1.min > range2.min) ? range1.min : range2.min;
		char max = (range1.max < range2.max) ? range1.max : range2.max;
		// When min > max the ranges are disjoint and nothing is added.
		if (min <= max)
			lRanges.add(new CharRange(min, max));
	}

	//Return alphanumerics or non-alphanumerics that correspond to a particular character range
	public static List<CharRange> overlap(Type type, CharRange range)
	{
		// A null type matches none of the branches, so it yields an empty list.
		List<CharRange> lRanges = new ArrayList<CharRange>();
		if (type == Type.Any)
			lRanges.add(new CharRange(range.min, range.max));
		else if (type == Type.NonAlphaOrNothing)
		{
			// The seven static ranges cover every char exactly once. So the NonAlphaOrNothing and
			// AlphaOnly results are disjoint, and together they equal the input range.
			addOverlap(range, rangeLessThan0, lRanges);
			addOverlap(range, range92A, lRanges);
			addOverlap(range, rangeZ2a, lRanges);
			addOverlap(range, rangeMoreThanz, lRanges);
		}
		else if (type == Type.AlphaOnly)
		{
			addOverlap(range, rangeNum, lRanges);
			addOverlap(range, rangeUpperCase, lRanges);
			addOverlap(range, rangeLowerCase, lRanges);
		}
		
		return lRanges;
	}
	
	//Return union of assertions
	public static Type union(Type type1, Type type2)
	{
		if (type1 == type2)
			return type1;
		else if (type1 == null)
			return type2;
		else if (type2 == null)
			return type1;
		
		//Two different non-null assertions together allow anything
		return Type.Any;
	}

	//Return intersection of assertions
	public static Type intersection(Type type1, Type type2)
	{
		// Any is the identity and null means no assertion holds. Two different non-Any types share
		// nothing, so they give null.
		if (type1 == type2)
			return type1;
		else if (type1 == Type.Any)
			return type2;
		else if (type2 == Type.Any)
			return type1;
		else
			return null;
		
	}

	//Return complement of assertion
	public static Type complement(Type type)
	{
		// Any and null complement each other, and the two word-boundary types swap.
		if (type == null)
			return Type.Any;
		else if (type == Type.NonAlphaOrNothing)
			return Type.AlphaOnly;
		else if (type == Type.AlphaOnly)
			return Type.NonAlphaOrNothing;
		else if (type == Type.Any)
			return null;
		else
		{
			FsmDebug.Assert(false);
			return null;
		}
	}
}
