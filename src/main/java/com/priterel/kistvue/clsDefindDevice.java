/*
 * Declares an empty public class with no fields or methods.
 */
package com.priterel.kistvue;

public class  clsDefindDevice
{
}
