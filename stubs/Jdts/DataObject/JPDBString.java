/*
 * Stand-in for Jdts.DataObject.JPDBString of the larger program: an out-parameter whose value the
 * NSMS.CSMSRqstr calls fill.
 */
package Jdts.DataObject;

public class JPDBString
{
	public String value;
}
