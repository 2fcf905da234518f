import dk.brics.automaton.BasicFsms;
import dk.brics.automaton.BasicOperations;
import dk.brics.automaton.Fsm;

import java.util.Arrays;

/**
 * Builds the automaton for "cat" or "cats" between word boundaries, or two to four digits, and
 * tells for each word given whether it matches.
 */
public class Example {
  public static void main(String[] args) throws InterruptedException {
    if (args.length == 0) {
      System.out.println("usage: java -cp target/classes example/Example.java WORD...");
      return;
    }
    Fsm fsmCat = BasicOperations.concatenate(Arrays.asList(BasicFsms.makeLookaround(),
        BasicFsms.makeString("cat"), BasicOperations.repeat(BasicFsms.makeChar('s'), 0, 1),
        BasicFsms.makeLookaround()));
    Fsm fsmDigits = BasicOperations.repeat(BasicFsms.makeEscapeChar('d'), 2, 4);
    Fsm fsm = BasicOperations.union(Arrays.asList(fsmCat, fsmDigits));
    for (String sWord : args)
      System.out.println(sWord + ": " + (BasicOperations.run(fsm, sWord) ? "match" : "no match"));
  }
}
