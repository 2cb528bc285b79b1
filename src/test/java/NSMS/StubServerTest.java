/*
 * Gives each test class one SMSServer, held in static fields and closed after the class, so files
 * stored in volume and labels created by one test remain for the tests that follow. Before each
 * test a new CSMSRqstr connects with the two-argument Connect, and it is disconnected afterwards.
 */
package NSMS;

import static org.junit.jupiter.api.Assertions.assertEquals;

import SMSStub.SMSServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the SMS server stand-in for the test class, with the volume label VOL on a folder of its
 * own, and connects a fresh CSMSRqstr for each test.
 */
abstract class StubServerTest implements SMSfOpenMode
{
	@TempDir
	static Path dataDir;

	static SMSServer server;

	static short port;

	static File volume;

	CSMSRqstr rqstr;

	@BeforeAll
	static void startServer() throws Exception
	{
		volume = dataDir.resolve("vol").toFile();
		volume.mkdirs();
		// sms.ini is written before the SMSServer constructor runs, because the constructor reads
		// its label lines and rewrites the file with the port first.
		Files.write(dataDir.resolve("sms.ini"), ("label.VOL=" + volume + "\n").getBytes(StandardCharsets.ISO_8859_1));
		port = Loopback.freePort();
		server = new SMSServer(port, dataDir.toFile());
		server.start();
	}

	@AfterAll
	static void stopServer() throws Exception
	{
		server.close();
	}

	@BeforeEach
	void connect()
	{
		rqstr = new CSMSRqstr();
		assertEquals(0, rqstr.Connect("127.0.0.1", port), () -> rqstr.m_errStr);
	}

	@AfterEach
	void disconnect()
	{
		rqstr.Disconnect();
	}

	static CSMSFileStruct fileStruct(String name, int openMode, int offset, int size)
	{
		CSMSFileStruct file = new CSMSFileStruct();
		file.SetAllAttributes(name, "VOL", openMode, offset, size);
		return file;
	}

	/**
	 * Writes straight into the volume folder rather than through CSMSRqstr.
	 */
	static File stored(String name, byte[] content) throws Exception
	{
		File file = new File(volume, name);
		Files.write(file.toPath(), content);
		return file;
	}
}
