/*
 * Always-on check that throws RuntimeException when its condition is false.
 */
package dk.brics.automaton;

class FsmDebug {
	static void Assert(boolean bMustBeTrue) {
		if (!bMustBeTrue)
			throw new RuntimeException("Assertion Failed:");
	}
}
