import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;
import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

/**
 * Stores a file on an SMS server and reads it back.
 * Run: java -cp target/classes examples/SMSClientExample.java 127.0.0.1 <port> <folder>
 */
public class SMSClientExample
{
	public static void main(String[] args) throws Exception
	{
		CSMSRqstr rqstr = new CSMSRqstr();
		if (rqstr.Connect(args[0], Short.parseShort(args[1])) != 0)
		{
			System.out.println(rqstr.m_errStr);
			return;
		}

		// A label already known, from an earlier run, is reported and used as it is
		if (rqstr.CreateLabel("EXAMPLE", args[2]) != 0)
			System.out.println(rqstr.m_errStr);

		byte[] data = "Hello from the SMS client".getBytes("ISO8859_1");
		CSMSFileStruct file = new CSMSFileStruct();
		file.SetAllAttributes("hello.txt", "EXAMPLE", SMSfOpenMode.SMS_FILE_CREATE_ALWAYS, 0, data.length);
		if (rqstr.WriteFile(file, data) != 0)
			System.out.println(rqstr.m_errStr);

		JPDBString text = new JPDBString();
		rqstr.ReadFile(file, text);
		System.out.println("read back: " + text.value);

		JPDBInteger size = new JPDBInteger();
		rqstr.GetFileSize(file, size);
		System.out.println("size: " + size.value);

		file.SetFileAttributes("missing.txt", "EXAMPLE", SMSfOpenMode.SMS_FILE_OPEN_EXISTING);
		if (rqstr.ReadFile(file, text) != 0)
			System.out.println("missing file: " + rqstr.m_errStr);

		rqstr.Disconnect();
	}
}
