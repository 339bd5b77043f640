/*
 * Carries a single public insertion status string, with no binding annotations.
 */
package com.norbetro.artistapp.i149833.models;

public class FanReach {

	public String insertion_status;

}
