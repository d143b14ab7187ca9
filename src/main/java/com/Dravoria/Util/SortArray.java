package com.Dravoria.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortArray {

	/**
	 * Keeps the rows that stand only once in the array, so rows found in both the old and the new
	 * marker lists drop out and what is left are the markers that changed or went away.
	 */
	public static String[][] removeDuplicate(String[][] rows) {
		List<String[]> single = new ArrayList<String[]>();
		for (int i = 0; i < rows.length; i++) {
			int count = 0;
			for (int j = 0; j < rows.length; j++) {
				if (Arrays.equals(rows[i], rows[j])) {
					count++;
				}
			}
			if (count == 1) {
				single.add(rows[i]);
			}
		}
		return single.toArray(new String[single.size()][]);
	}
}
