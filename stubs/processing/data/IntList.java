// Stand-in for Processing's Android core, which no package registry serves: a growable list of
// ints, with only the members that App122 uses.
package processing.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

public class IntList implements Iterable<Integer> {
  private static final Random RANDOM = new Random();
  private int[] data;
  private int count;

  public IntList(int... values) {
    data = Arrays.copyOf(values, Math.max(values.length, 10));
    count = values.length;
  }

  /** A new list holding the same values as source. */
  public IntList(IntList source) {
    this(source.array());
  }

  public int size() {
    return count;
  }

  public void append(int value) {
    if (count == data.length) data = Arrays.copyOf(data, count * 2);
    data[count++] = value;
  }

  public boolean hasValue(int value) {
    for (int i = 0; i < count; i++) {
      if (data[i] == value) return true;
    }
    return false;
  }

  /** Puts the values in a random order, in place. */
  public void shuffle() {
    for (int i = count - 1; i > 0; i--) {
      int j = RANDOM.nextInt(i + 1);
      int value = data[i];
      data[i] = data[j];
      data[j] = value;
    }
  }

  /** A copy of the values. */
  public int[] array() {
    return Arrays.copyOf(data, count);
  }

  @Override
  public Iterator<Integer> iterator() {
    return new Iterator<Integer>() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < count;
      }

      @Override
      public Integer next() {
        if (index >= count) throw new NoSuchElementException();
        return data[index++];
      }
    };
  }
}
