/*
 * Implemented by classes asked to refresh their user data.
 */
package com.welriVik;

public interface IUserData{
	public void updateUserData();
}
