/*
 * A plain holder for one answer: its id, text, author nickname, time string, accept state, and
 * comment and vote counts.
 */
package com.welnetro.androidbaike.model;

public class WendaAnswer {
	public int answer_id            = 0;
	public String answer            = null;
	public String answer_nick       = null;
	public String answer_time       = null;

	public int accept_state         = 0;
	public int comment_total        = 0;
	public int vote_total           = 0;

}
