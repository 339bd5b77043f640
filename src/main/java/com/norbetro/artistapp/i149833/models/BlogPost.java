/*
 * Holds a blog post's id, title, body and creation time, read by Jackson from JSON. The created_at
 * key maps onto createdAt, which getCreatedAtDate returns.
 */
package com.norbetro.artistapp.i149833.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogPost {

	@JsonProperty("id")
	private int id;

	@JsonProperty("title")
	private String title;

	@JsonProperty("body")
	private String body;

	@JsonProperty("created_at")
	private Date createdAt;

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getBody() {
		return this.body;
	}

	public Date getCreatedAtDate() {
		return this.createdAt;
	}

}
