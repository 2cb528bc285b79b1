/*
 * Stand-in for Jdts.DataObject.JPDBShort of the larger program: an out-parameter whose value the
 * NSMS.CSMSRqstr calls fill.
 */
package Jdts.DataObject;

public class JPDBShort
{
	public short value;
}
