package dk.brics.automaton;

/**
 * Inclusive range of characters, from min to max.
 */
public class CharRange {
  /** First character of the range. */
  public char min;
  /** Last character of the range (inclusive). */
  public char max;

  /**
   * Constructs a range of characters.
   * @param min first character
   * @param max last character (inclusive)
   */
  public CharRange(char min, char max) {
    this.min = min;
    this.max = max;
  }
}
