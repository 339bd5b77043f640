package com.norbetro.artistapp.i149833.utils;

import android.view.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the links, hash tags and users out of the text of a tweet or notification
 */
public class TwitterTextHelper {
	
	// Each item starts its word, perhaps after punctuation such as "(" or "."; a link leaves out the punctuation after it
	static final Pattern LINK = Pattern.compile("\\W*?(https?://\\S*[^\\s.,;:!?)\"'])", Pattern.CASE_INSENSITIVE);
	static final Pattern HASH_TAG = Pattern.compile("\\W*?(#\\w+)");
	static final Pattern USER = Pattern.compile("\\W*?(@\\w+)");
	
	/**
	 * Splits the text into its words
	 */
	public static Iterable<String> tokenize(String text) {
		List<String> tokens = new ArrayList<String>(Arrays.asList(text.trim().split("\\s+")));
		tokens.remove("");
		return tokens;
	}
	
	public static List<String> extractLinks(Iterator<String> tokens) {
		return extract(tokens, LINK);
	}
	
	public static List<String> extractHashTags(Iterator<String> tokens) {
		return extract(tokens, HASH_TAG);
	}
	
	public static List<String> extractUsers(Iterator<String> tokens) {
		return extract(tokens, USER);
	}
	
	/**
	 * Keeps the item that each token starts with
	 */
	private static List<String> extract(Iterator<String> tokens, Pattern pattern) {
		List<String> items = new ArrayList<String>();
		while (tokens.hasNext()) {
			Matcher matcher = pattern.matcher(tokens.next());
			if (matcher.lookingAt()) {
				items.add(matcher.group(1));
			}
		}
		return items;
	}
	
	/**
	 * Adds the items to the menu in the group, each with its index as the item id
	 */
	public static void addItemsToContextMenu(Menu menu, int groupId, List<String> items) {
		for (int i = 0; i < items.size(); i++) {
			menu.add(groupId, i, Menu.NONE, items.get(i));
		}
	}
}
