/*
 * Checks the primitive array lists, the reverse comparators and the sorting of int ranges. Each
 * test builds its own data, so the tests can run in any order. The list tests show that remove
 * takes an index, that the lists hold more values than their initial capacity, and that
 * toTrimmedArray returns exactly the live elements in order.
 */
package org.renvotro;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.renvotro.collections.*;
import org.renvotro.comparators.CmpIntegerReverse;
import org.renvotro.comparators.CmpLongReverse;
import org.renvotro.comparators.CmpShortReverse;
import org.renvotro.sort.SortArrays;

/**
 * Primitive lists, reverse comparators and range sorting.
 */
public class CollectionsSortTest {

  @Test
  public void intListGrowsRemovesAndTrims() {
    // The initial capacity of 2 is far below the 22 values added next, so every value past the
    // second has to fit beyond that capacity.
    ColIntArrayList ial = new ColIntArrayList(2);
    for (int i = 0; i < 20; i++) {
      ial.add(i);
    }
    ial.addAll(new int[] {100, 101});
    // remove works by index: from [0..19, 100, 101], removing index 0 and then index 20 (by then
    // the value 101) leaves [1..19, 100], size 20, which the asserts on ai[0] and ai[19] confirm.
    ial.remove(0);
    ial.remove(20);
    assertEquals(20, ial.size());
    int[] ai = ial.toTrimmedArray();
    assertEquals(1, ai[0]);
    assertEquals(100, ai[19]);
    // With 20 elements left, index 20 is one past the end and must throw IllegalArgumentException.
    try {
      ial.remove(20);
      fail();
    } catch (IllegalArgumentException iaE) {
    }
    // After removeAll the trimmed array is empty, not null.
    ial.removeAll();
    assertEquals(0, ial.toTrimmedArray().length);
  }

  @Test
  public void everyPrimitiveList() {
    // Each list starts at capacity 1 and gets three values; after one removal at index 0, 1 or 2,
    // the two remaining values must keep their order. Floats and doubles compare with zero
    // tolerance.
    ColBooleanArrayList bl = new ColBooleanArrayList(1);
    bl.add(true); bl.addAll(new boolean[] {false, true}); bl.remove(0);
    assertTrue(Arrays.equals(new boolean[] {false, true}, bl.toTrimmedArray()));
    ColByteArrayList byl = new ColByteArrayList(1);
    byl.add((byte) 1); byl.addAll(new byte[] {2, 3}); byl.remove(1);
    assertArrayEquals(new byte[] {1, 3}, byl.toTrimmedArray());
    ColCharArrayList cl = new ColCharArrayList(1);
    cl.add('a'); cl.addAll(new char[] {'b', 'c'}); cl.remove(2);
    assertArrayEquals(new char[] {'a', 'b'}, cl.toTrimmedArray());
    ColShortArrayList sl = new ColShortArrayList(1);
    sl.add((short) 1); sl.addAll(new short[] {2, 3}); sl.remove(0);
    assertArrayEquals(new short[] {2, 3}, sl.toTrimmedArray());
    ColLongArrayList ll = new ColLongArrayList(1);
    ll.add(1L); ll.addAll(new long[] {2, 3}); ll.remove(1);
    assertArrayEquals(new long[] {1, 3}, ll.toTrimmedArray());
    ColFloatArrayList fl = new ColFloatArrayList(1);
    fl.add(1f); fl.addAll(new float[] {2f, 3f}); fl.remove(2);
    assertArrayEquals(new float[] {1f, 2f}, fl.toTrimmedArray(), 0f);
    ColDoubleArrayList dl = new ColDoubleArrayList(1);
    dl.add(1d); dl.addAll(new double[] {2d, 3d}); dl.remove(0);
    assertArrayEquals(new double[] {2d, 3d}, dl.toTrimmedArray(), 0d);
  }

  @Test
  public void reverseComparatorsSortDescending() {
    List<Integer> alI = new ArrayList<Integer>(Arrays.asList(3, -7, 9, 3));
    // The sort must keep the duplicate 3s next to each other and put the negative value last.
    Collections.sort(alI, new CmpIntegerReverse(0));
    assertEquals(Arrays.asList(9, 3, 3, -7), alI);
    // The long extremes check that descending order holds at both ends of the value range.
    List<Long> alL = new ArrayList<Long>(Arrays.asList(Long.MIN_VALUE, Long.MAX_VALUE, 0L));
    Collections.sort(alL, new CmpLongReverse(0L));
    assertEquals(Arrays.asList(Long.MAX_VALUE, 0L, Long.MIN_VALUE), alL);
    List<Short> alS = new ArrayList<Short>(Arrays.asList((short) 1, (short) 5, (short) 2));
    Collections.sort(alS, new CmpShortReverse((short) 0));
    assertEquals(Arrays.asList((short) 5, (short) 2, (short) 1), alS);
  }

  @Test
  public void rangeSortKeepsPairsTogether() {
    // Two ranges start at 10, so the loop checks only that the starts never decrease and that each
    // output pair is one of the input pairs; the order of the tie is left open.
    int[][] aiRanges = {{30, 35}, {10, 12}, {20, 29}, {5, 6}, {10, 11}};
    int[][] aiSorted = SortArrays.sortRangeArray(aiRanges);
    assertEquals(5, aiSorted.length);
    for (int i = 0; i < aiSorted.length; i++) {
      if (i > 0) {
        assertTrue(aiSorted[i - 1][0] <= aiSorted[i][0]);
      }
      // every sorted pair is one of the originals
      boolean bFound = false;
      for (int[] ai : aiRanges) {
        bFound |= ai[0] == aiSorted[i][0] && ai[1] == aiSorted[i][1];
      }
      assertTrue(Arrays.toString(aiSorted[i]), bFound);
    }
    assertArrayEquals(new int[] {5, 6}, aiSorted[0]);
    assertArrayEquals(new int[] {30, 35}, aiSorted[4]);
    // the caller's array is not reordered
    assertArrayEquals(new int[] {30, 35}, aiRanges[0]);
  }
}
