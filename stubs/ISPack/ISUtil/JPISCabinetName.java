/*
 * Stand-in for ISPack.ISUtil.JPISCabinetName of the larger image server program. It gives the
 * cabinet name that the system property ISPack.cabinetName sets, and an empty name when unset.
 */
package ISPack.ISUtil;

public class JPISCabinetName
{
	public static String getCabinetName()
	{
		return System.getProperty("ISPack.cabinetName", "");
	}
}
