/*
 * Mutable global settings read by the operations: determinize's time and subset limits, whether
 * those limits apply, and whether complement is allowed.
 */
package dk.brics.automaton;

public class FsmConfig {
  public static long iMaxMinimizeNanoSecs = 1000000000; // 1 second timeout
  public static int iMaxNumDeterminizeStates = 10000;
  public static boolean bUseTimeouts = true;
  public static boolean bMinimize = true;
  public static boolean bKeepLookarounds = false;
  public static boolean bSplitRegExpStrings = false;
  public static int iTimeoutTestPeriod = 1;
  public static boolean bArgsAsUnicodeChars = true;
}
