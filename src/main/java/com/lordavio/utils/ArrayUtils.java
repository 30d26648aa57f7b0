package com.lordavio.utils;

import java.util.ArrayList;
import java.util.Set;

public class ArrayUtils
{
	/** The set's elements in iteration order; empty for a null set. */
	public static <T> ArrayList<T> setToArrayList(Set<T> set)
	{
		return set == null ? new ArrayList<T>() : new ArrayList<T>(set);
	}
}
