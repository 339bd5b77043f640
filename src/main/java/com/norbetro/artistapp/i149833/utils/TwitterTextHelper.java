package com.norbetro.artistapp.i149833.utils;
// SKELETON
import android.view.Menu;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
public class TwitterTextHelper {
	public static Iterable<String> tokenize(String text) { return new ArrayList<String>(); }
	public static List<String> extractLinks(Iterator<String> tokens) { return new ArrayList<String>(); }
	public static List<String> extractHashTags(Iterator<String> tokens) { return new ArrayList<String>(); }
	public static List<String> extractUsers(Iterator<String> tokens) { return new ArrayList<String>(); }
	public static void addItemsToContextMenu(Menu menu, int groupId, List<String> items) { }
}
