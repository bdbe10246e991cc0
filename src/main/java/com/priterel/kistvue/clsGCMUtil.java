/*
 * Keeps a registration id and name as static fields, both null until assigned.
 */
package com.priterel.kistvue;

public class clsGCMUtil 
{	
	public static String registration_id = null;
	public static String registration_name = null;
}
