/*
 * Implemented by classes that handle one raw Pubnub message string.
 */
package com.welriVik;

public interface IPubnubParse{
	public void parsePubnubMessage(String message);
}
