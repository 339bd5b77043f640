package com.norbetro.artistapp.i149833.models;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewsItem {

	@JsonProperty("results")
	private ArrayList<BlogPost> entries;

	/**
	 * Null until addEntries runs or JSON supplies "results", so callers must check.
	 */
	public List<BlogPost> getEntries() {
		return entries;
	}

	public void addEntries(BlogPost blog) {
		if (entries == null) {
			entries = new ArrayList<BlogPost>();
		}
		entries.add(blog);
	}

	public BlogPost getBlogPostAt(int position) {
		return entries.get(position);
	}

	public static List<BlogPost> sortEntriesByDate(List<BlogPost> entries) {
		Function<BlogPost, Date> getBlogDate = new Function<BlogPost, Date>() {
			@Override
			public Date apply(BlogPost blog) {
				return blog.getCreatedAtDate();
			}
		};

		// this method asks each BlogPost object in the list for
		// the result of the method getCreatedAtDate
		// and uses compareTo on the results.
		// Since we called reverse here, this is sorted
		// newest to oldest.
		Ordering<BlogPost> byMostRecent = Ordering.natural().reverse().onResultOf(getBlogDate);
		// Returns a new list and leaves the argument's order unchanged. A post with a null date
		// makes the natural ordering throw.
		return byMostRecent.sortedCopy(entries);
	}
}
