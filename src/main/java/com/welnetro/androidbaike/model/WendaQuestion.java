/*
 * A plain holder for one question with its author, time string, reply and accept counts and tags;
 * it implements Serializable so Java serialization can write it.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class WendaQuestion implements Serializable {
	private static final long serialVersionUID = -1963120394745602836L;

	public int id                    = 0;
	public String question            = null;
	public String usernick            = null;
	public String question_time      = null;
	public int reply_total           = 0;
	public int accept_total          = 0;	
	
	public List<Map<String, String>> tags;
}
