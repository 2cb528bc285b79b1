/*
 * Stand-in for Jdts.DataObject.JPDBInteger of the larger program: an out-parameter whose value the
 * NSMS.CSMSRqstr calls fill.
 */
package Jdts.DataObject;

public class JPDBInteger
{
	public int value;
}
