package dk.brics.automaton;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Used to support timeouts during long-running algorithms.
 *
 */
class Timeout {
  /**
   * Start time
   */
  long lStartTime;
  /**
   * Time to finally expire
   */
  long lExpireNano;
  /**
   * Number of nanoseconds of timeout (1 billion nanosecond = 1 second)
   */
  long lNumNanoSeconds;
  // For debugging
  long lLastCheck;
  int iLastLoc = -1;
  String sName;
  int iCheckNum = 0;

  /**
   * JMX command for getting CPU info
   */
  ThreadMXBean threadmxbean = ManagementFactory.getThreadMXBean();

  /**
   * Creates a timeout based on the CPU time of the current thread
   * @param lNumNanoSeconds number of nanoseconds to set timeout for (1 billion nanoseconds = 1 second)
   */
  Timeout(long lNumNanoSeconds, String sName) {
    this.lNumNanoSeconds = lNumNanoSeconds;
    lStartTime = getTime();
    // A huge limit can overflow the sum. For example, a limit of Long.MAX_VALUE wraps negative and
    // is clamped to Long.MAX_VALUE.
    lExpireNano = lStartTime+this.lNumNanoSeconds;
    // Set it to infinity if the number of nanoseconds poses problem
    if (lExpireNano<lStartTime)
        lExpireNano = Long.MAX_VALUE;
    lLastCheck = lStartTime;
    this.sName = sName;
  }

  /** Check if timeout has expired */
  void check(int iLoc) throws InterruptedException {
    this.iCheckNum++;
    // With a period of 1000, 999 of every 1000 calls return without reading the clock. The period
    // must be non-zero.
    if (iCheckNum % FsmConfig.iTimeoutTestPeriod != 0) return;
    long lCurTime = getTime();
    FsmDebug.Assert(lCurTime >= lStartTime);
    // The limit is exceeded only when strictly past the expiry time.
    if (lCurTime > lExpireNano) {
        System.out.println("FracCorr: FSM Timeout - " + sName + " - " + lNumNanoSeconds / 1e9 + " : "
                + (lCurTime - lStartTime)/1e9 + " LastCheck: " +
                (lCurTime-lLastCheck)/1e9 + " Loc: " + iLoc +
                " LastLoc: " + iLastLoc);
        // InterruptedException is reused so callers treat a timeout exactly like cancellation.
        throw new InterruptedException();
    }
    // The last check time and location are only reported in the timeout message.
    lLastCheck = lCurTime;
    iLastLoc = iLoc;
  }
  
  /**
   * @return a long indicating number of nanoseconds used by
   * current thread (1 second = 1e9 nanoseconds)
   */
  long getTime() {
      // This is CPU time of the current thread, not wall-clock time, so time spent blocked does
      // not count. ThreadMXBean returns -1 when CPU time measurement is disabled.
      return threadmxbean.getCurrentThreadCpuTime();
  }
  
  /**
   * @return the number of nanoseconds so far (1 second = 1e9 nanoseconds)
   */
  long getTimeSoFar() {
          return getTime()-lStartTime;
  }
}
