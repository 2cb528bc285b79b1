/*
 * Drives the file requests of CSMSRqstr against the SMSServer run by StubServerTest, whose volume
 * VOL is a real folder. A test writes its input with stored, sends the request, then checks the
 * status, m_errStr and the folder's files. Failing statuses are the server's codes from 101
 * upward, and their texts reach m_errStr. The static switches of CImageServer are reset in finally
 * blocks because every test in the process shares them.
 */
package NSMS;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ISPack.CImageServer;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FileRequestTest extends StubServerTest
{
	/**
	 * Nine ISO-8859-1 bytes with é taking one byte, so offset 2 and size 4 select exactly café.
	 */
	static final byte[] CAFE = "xxcaf\u00e9yy".getBytes(StandardCharsets.ISO_8859_1);

	@Test
	void readFileDecodesChunkWithSMSEncoding() throws Exception
	{
		stored("cafe.txt", CAFE);
		JPDBString text = new JPDBString();

		// The server reads bytes 2 to 5; offset plus size, 6, must not pass the file's length of
		// 9.
		assertEquals(0, rqstr.ReadFile(fileStruct("cafe.txt", SMS_FILE_OPEN_EXISTING, 2, 4), text), rqstr.m_errStr);
		assertEquals("caf\u00e9", text.value);
	}

	@Test
	void readFileIntoByteArray() throws Exception
	{
		stored("bytes.bin", CAFE);
		byte[] out = new byte[4];

		// Reconnects with the seven-argument overload before reading into a byte array sized to
		// the chunk.
		assertEquals(0, rqstr.Connect("127.0.0.1", port, "ISO8859_1", 5000, 10, 2, true));
		assertEquals(0, rqstr.ReadFile(fileStruct("bytes.bin", SMS_FILE_OPEN_EXISTING, 2, 4), out), rqstr.m_errStr);
		assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1), out);
	}

	@Test
	void writeFileHonoursOpenMode() throws Exception
	{
		byte[] data = "first".getBytes(StandardCharsets.ISO_8859_1);
		File file = new File(volume, "write.txt");

		// CREATE_NEW passes the first status only while write.txt is absent.
		assertEquals(0, rqstr.WriteFile(fileStruct("write.txt", SMS_FILE_CREATE_NEW, 0, 5), data), rqstr.m_errStr);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		// CREATE_NEW fails on the first status, before any data goes out
		assertEquals(104, rqstr.WriteFile(fileStruct("write.txt", SMS_FILE_CREATE_NEW, 0, 5), "other".getBytes()));
		assertEquals("SMS[WriteFile] : File already exists", rqstr.m_errStr);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));

		// TRUNCATE_EXISTING empties the file before writing at offset 0, so the result is ab, not
		// abrst.
		assertEquals(0, rqstr.WriteFile(fileStruct("write.txt", SMS_FILE_TRUNCATE_EXISTING, 0, 2), "ab".getBytes()), rqstr.m_errStr);
		assertEquals("ab", Files.readString(file.toPath()));
	}

	@Test
	void writeFileWithCheckSum() throws Exception
	{
		// 700 KiB is more than the server's CHK_SIZE of 620 KiB, so the checksum covers only the
		// first 634880 bytes while all 716800 are written.
		byte[] data = new byte[700 * 1024];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;

		CImageServer.ISCheckSum = true;
		try
		{
			assertEquals(0, rqstr.WriteFile(fileStruct("sum.bin", SMS_FILE_CREATE_ALWAYS, 0, data.length), data), rqstr.m_errStr);
		}
		finally
		{
			// The switch is static, so it is turned off again even when the write fails, before
			// other tests run.
			CImageServer.ISCheckSum = false;
		}
		assertArrayEquals(data, Files.readAllBytes(new File(volume, "sum.bin").toPath()));
	}

	@Test
	void getFileSize() throws Exception
	{
		stored("size.txt", CAFE);
		JPDBInteger size = new JPDBInteger();

		assertEquals(0, rqstr.GetFileSize(fileStruct("size.txt", SMS_FILE_OPEN_EXISTING, 0, 0), size), rqstr.m_errStr);
		assertEquals(CAFE.length, size.value);
	}

	@Test
	void changeFileSize() throws Exception
	{
		File file = stored("resize.txt", CAFE);

		// Size 3 cuts xxcaféyy to its first three bytes.
		assertEquals(0, rqstr.ChangeFileSize(fileStruct("resize.txt", SMS_FILE_OPEN_EXISTING, 0, 0), 3), rqstr.m_errStr);
		assertEquals("xxc", Files.readString(file.toPath()));
	}

	@Test
	void deleteFileAndDeleteFileComp() throws Exception
	{
		File first = stored("del1.txt", CAFE);
		File second = stored("del2.txt", CAFE);

		assertEquals(0, rqstr.DeleteFile(fileStruct("del1.txt", SMS_FILE_OPEN_EXISTING, 0, 0)), rqstr.m_errStr);
		assertEquals(0, rqstr.DeleteFile_Comp(fileStruct("del2.txt", SMS_FILE_OPEN_EXISTING, 0, 0)), rqstr.m_errStr);
		assertFalse(first.exists());
		assertFalse(second.exists());
	}

	@Test
	void moveFile() throws Exception
	{
		stored("from.txt", CAFE);

		// The server moves only when to.txt is absent; the destination's open mode plays no part
		// in the move.
		assertEquals(0, rqstr.MoveFile(fileStruct("from.txt", SMS_FILE_OPEN_EXISTING, 0, 0), fileStruct("to.txt", SMS_FILE_CREATE_NEW, 0, 0)), rqstr.m_errStr);
		assertFalse(new File(volume, "from.txt").exists());
		assertArrayEquals(CAFE, Files.readAllBytes(new File(volume, "to.txt").toPath()));
	}

	@Test
	void copyFileChunk() throws Exception
	{
		stored("src.txt", CAFE);
		File dest = stored("dest.txt", "0123456789".getBytes());

		// The three source bytes from offset 2, caf, overwrite dest.txt at offsets 4 to 6;
		// OPEN_EXISTING doesn't empty the file first, so 0123 and 789 remain.
		assertEquals(0, rqstr.CopyFileChunk(fileStruct("src.txt", SMS_FILE_OPEN_EXISTING, 2, 3), fileStruct("dest.txt", SMS_FILE_OPEN_EXISTING, 4, 3)), rqstr.m_errStr);
		assertEquals("0123caf789", Files.readString(dest.toPath()));
	}

	@Test
	void createLabelAddsVolumeForFolder() throws Exception
	{
		// The folder doesn't exist yet; the server creates it when it registers the label.
		File folder = dataDir.resolve("labelled").toFile();

		assertEquals(0, rqstr.CreateLabel("LABELLED", folder.getPath()), rqstr.m_errStr);
		assertTrue(folder.isDirectory());

		Files.write(new File(folder, "in.txt").toPath(), CAFE);
		CSMSFileStruct file = new CSMSFileStruct();
		// Only name, label and mode are set, since a size query reads no range.
		file.SetFileAttributes("in.txt", "LABELLED", SMS_FILE_OPEN_EXISTING);
		JPDBInteger size = new JPDBInteger();
		assertEquals(0, rqstr.GetFileSize(file, size), rqstr.m_errStr);
		assertEquals(CAFE.length, size.value);
	}

	@Test
	void serverErrorTextReachesErrStr()
	{
		JPDBInteger size = new JPDBInteger();

		// 103 is the server's file-not-found status; its text follows the method-name prefix.
		assertEquals(103, rqstr.GetFileSize(fileStruct("missing.txt", SMS_FILE_OPEN_EXISTING, 0, 0), size));
		assertEquals("SMS[GetFileSize] Err Msg: File not found", rqstr.m_errStr);

		// The connection stays usable after the error text was fetched
		assertEquals(108, rqstr.CreateLabel("VOL", volume.getPath()));
		assertEquals("SMS[CreateLabel] Err Msg: Volume label already exists", rqstr.m_errStr);
	}

	@Test
	void failuresAndDebugTracesGoToTheLogs() throws Exception
	{
		// The old value is kept so the finally block can restore or clear the property.
		String logDir = System.getProperty("ISPack.logDir");
		// Sends both logs into the test's temporary folder.
		System.setProperty("ISPack.logDir", dataDir.resolve("logs").toString());
		CImageServer.IsDebugLogEnabled = true;
		try
		{
			assertEquals(103, rqstr.ReadFile(fileStruct("missing.bin", SMS_FILE_OPEN_EXISTING, 0, 1), new byte[1]));
			assertEquals(-1, new CSMSRqstr().Connect("127.0.0.1", Loopback.freePort()));
		}
		finally
		{
			CImageServer.IsDebugLogEnabled = false;
			if (logDir == null)
				System.clearProperty("ISPack.logDir");
			else
				System.setProperty("ISPack.logDir", logDir);
		}

		// No cabinet name is set, so the client log name has no suffix.
		String clientLog = Files.readString(dataDir.resolve("logs/SMSClient.log"));
		// A date, a time and AM or PM, then a message in which the ReadFile prefix appears twice,
		// ended by CRLF.
		assertTrue(clientLog.matches("(?s)\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M SMS\\[ReadFile\\] Err Msg: SMS\\[ReadFile\\] Err Msg: File not found\r\n.*"), clientLog);
		assertTrue(clientLog.contains(" NSMS Exception : Stack Trace : java.net.ConnectException"), clientLog);

		String debugLog = Files.readString(dataDir.resolve("logs/ImageServerDebug.log"));
		assertTrue(debugLog.contains("ReadFile = After entering ReadFile:"), debugLog);
		assertTrue(debugLog.contains("ReadFile = readInt failed:"), debugLog);
	}

	@Test
	void checkLoopRangeAcceptsOneAndAbove()
	{
		// Only counts of one and above pass, up to Integer.MAX_VALUE.
		assertTrue(CSMSRqstr.checkLoopRange(1));
		assertTrue(CSMSRqstr.checkLoopRange(Integer.MAX_VALUE));
		assertFalse(CSMSRqstr.checkLoopRange(0));
		assertFalse(CSMSRqstr.checkLoopRange(-1));
	}
}
