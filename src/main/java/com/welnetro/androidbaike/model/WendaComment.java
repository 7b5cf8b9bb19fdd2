/*
 * A plain holder for one comment: its id, text, author nickname and time string.
 */
package com.welnetro.androidbaike.model;

public class WendaComment {
	public int id              = 0;
	public String comment      = null;
	public String usernick     = null;
	public String comment_time = null;
}
