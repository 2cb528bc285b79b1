/*
 * Stand-in for ISPack.CImageServer, a class of the larger image server program that the NSMS
 * library runs inside. It holds only what NSMS.CSMSRqstr uses: the two switches and the two log
 * calls. Each log call appends its message to its own file in the folder that the system property
 * ISPack.logDir names (logs in the working folder by default).
 */
package ISPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CImageServer
{
	public static boolean IsDebugLogEnabled = false;

	public static boolean ISCheckSum = false;

	//The message is written as it is, with a line break added
	public static void writeImageServerDebugLog(String cabinetName, String message)
	{
		appendToLog("ImageServerDebug", cabinetName, message + "\r\n");
	}

	//The caller has already dated the message and ended it with a line break
	public static void writeSMSClientDebugLog(String cabinetName, String message)
	{
		appendToLog("SMSClient", cabinetName, message);
	}

	//A cabinet name, where one is set, goes into the file name: SMSClient_<cabinet>.log
	private static synchronized void appendToLog(String logName, String cabinetName, String message)
	{
		File logDir = new File(System.getProperty("ISPack.logDir", "logs"));

		logDir.mkdirs();

		String fileName = logName + (cabinetName == null || cabinetName.isEmpty() ? "" : "_" + cabinetName) + ".log";

		try (FileOutputStream out = new FileOutputStream(new File(logDir, fileName), true))
		{
			out.write(message.getBytes("UTF-8"));
		}
		catch(IOException e)
		{
			System.err.println("CImageServer: log " + fileName + " not written: " + e.getMessage());
		}
	}
}
