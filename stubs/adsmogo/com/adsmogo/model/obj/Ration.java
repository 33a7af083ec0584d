/*
 * Stand-in for the AdsMogo mediation host: one network's share of a placement, with its key.
 */
package com.adsmogo.model.obj;

public class Ration {
	public String key;
	public int type;
}
