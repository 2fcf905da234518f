package dk.brics.automaton;

import static dk.brics.automaton.RunAsserts.assertRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class BasicFsmsTest {

  @Test
  public void basicAutomataAcceptTheirLanguages() {
    assertTrue(BasicFsms.makeEmpty().isEmpty());
    assertRun(BasicFsms.makeEmptyString(), "+", "-a");
    assertRun(BasicFsms.makeAnyString(), "+", "+xyz");
    assertRun(BasicFsms.makeAnyChar(), "+q", "-", "-qq");
    assertRun(BasicFsms.makeChar('z'), "+z", "-y");
    assertRun(BasicFsms.makeCharRange('a', 'c'), "+b", "-d");
    assertTrue(BasicFsms.makeCharRange('c', 'a').isEmpty());
    assertRun(BasicFsms.makeString("ab"), "+ab", "-a", "-abc");
  }

  @Test
  public void escapesStandForTheirChars() throws InterruptedException {
    assertRun(BasicFsms.makeEscapeChar('3'), "+\u0003", "-3");
    assertRun(BasicFsms.makeEscapeChar('.'), "+.", "-a");
    assertRun(BasicFsms.makeEscapeChar('d'), "+7", "-a");
    assertRun(BasicFsms.makeEscapeChar('w'), "+Q", "+5", "-_", "--");
    assertRun(BasicFsms.makeEscapeChar('W'), "+-", "-Q");
    assertRun(BasicFsms.makeEscapeChar('s'), "+ ", "+\t", "-a");
    assertRun(BasicFsms.makeEscapeChar('S'), "+a", "- ", "-\n");
    assertThrows(IllegalArgumentException.class, () -> BasicFsms.makeEscapeChar('q'));
  }

  @Test
  public void lookaroundBoundsAWord() throws InterruptedException {
    assertRun(BasicFsms.makeLookaround(), "-", "-a");
    Fsm fsmFoo = BasicOperations.concatenate(Arrays.asList(BasicFsms.makeLookaround(),
        BasicFsms.makeString("foo"), BasicFsms.makeLookaround()));
    assertRun(fsmFoo, "+foo", "-foox", "-");
  }

  @Test
  public void argIsOneStateWithItsIndex() {
    Fsm fsmArg = BasicFsms.makeArg(2, true);
    assertEquals(1, fsmArg.getStates().size());
    State state = fsmArg.getStates().iterator().next();
    assertEquals(2, state.iArg);
    assertTrue(state.bNotArg);
    assertEquals(Assert.Type.Any, state.init);
    assertEquals(Assert.Type.Any, state.accept);
  }
}
