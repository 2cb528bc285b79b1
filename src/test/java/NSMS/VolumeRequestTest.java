/*
 * Checks the volume requests, the recovery records and the settings text of CSMSRqstr against the
 * SMSServer, whose replies come from its label table, the volume folders and sms.ini. The
 * out-parameters are Jdts objects, raw Vectors and a raw HashMap that the calls fill.
 */
package NSMS;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class VolumeRequestTest extends StubServerTest
{
	@Test
	void getVolumeListGivesEveryLabelWithItsType()
	{
		// Labels stay in the server for the whole class, so the list may also hold labels that
		// other tests added.
		assertEquals(0, rqstr.CreateLabel("LISTED", dataDir.resolve("listed").toString()), rqstr.m_errStr);
		JPDBShort count = new JPDBShort();
		Vector volumes = new Vector();

		assertEquals(0, rqstr.GetVolumeList(count, volumes), rqstr.m_errStr);
		assertEquals(volumes.size(), count.value);
		Map<String, SMSVolumeInfo> byLabel = new HashMap<>();
		for (Object volume : volumes)
			byLabel.put(((SMSVolumeInfo) volume).label, (SMSVolumeInfo) volume);
		for (String label : new String[] {"VOL", "LISTED"})
		{
			// The server reports every label as SMS_VOL_TYPE_IMMEDIATE, with its free space as the
			// disk's usable KiB.
			assertEquals(SMSConst.SMS_VOL_TYPE_IMMEDIATE, byLabel.get(label).volumeType);
			assertTrue(byLabel.get(label).freeSpace > 0);
		}
	}

	@Test
	void getVolumeInfoAndCompleteVolumeInfo()
	{
		SMSVolumeInfo info = new SMSVolumeInfo();
		info.label = "VOL";
		assertEquals(0, rqstr.GetVolumeInfo(info), rqstr.m_errStr);
		assertEquals(SMSConst.SMS_VOL_TYPE_IMMEDIATE, info.volumeType);

		SMSVolumeInfo complete = new SMSVolumeInfo();
		complete.label = "VOL";
		JPDBString path = new JPDBString();
		assertEquals(0, rqstr.GetCompleteVolumeInfo(complete, path), rqstr.m_errStr);
		assertEquals("VOL", complete.label);
		// The path is the folder that sms.ini names for VOL.
		assertEquals(volume.toString(), path.value);

		info.label = "NOPE";
		// 101 is the server's unknown-label status.
		assertEquals(101, rqstr.GetVolumeInfo(info));
		assertEquals("SMS[GetVolumeInfo] Err Msg: Volume label not found", rqstr.m_errStr);
	}

	@Test
	void getPNListGivesPathsOfStoredFilesOnly() throws Exception
	{
		File first = stored("pn1.txt", new byte[1]);
		File second = stored("pn2.txt", new byte[1]);
		Vector pnList = new Vector();
		for (String name : new String[] {"pn1.txt", "pn2.txt", "pn-missing.txt"})
		{
			SMSFileInfo info = new SMSFileInfo();
			info.pnName = name;
			// pnPath carries the label going in; the server sends back the absolute file path in
			// its place and leaves out files it doesn't find.
			info.pnPath = "VOL";
			pnList.add(info);
		}
		JPDBShort total = new JPDBShort();
		HashMap paths = new HashMap();

		assertEquals(0, rqstr.GetPNList(pnList, total, paths), rqstr.m_errStr);
		assertEquals(2, total.value);
		// paths maps each found file name to its absolute path.
		assertEquals(Map.of("pn1.txt", first.getAbsolutePath(), "pn2.txt", second.getAbsolutePath()), paths);
	}

	@Test
	void siteRecoveryRecordsStoredAndFetched()
	{
		byte[] record = "last=42".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0, rqstr.SetSiterecoveryInfo("site1", record), rqstr.m_errStr);

		JPDBString text = new JPDBString();
		assertEquals(0, rqstr.GetSiterecoveryInfo("site1", text), rqstr.m_errStr);
		assertEquals("last=42", text.value);

		JPDBInteger status = new JPDBInteger();
		// The byte-array overload reports the status through the JPDBInteger and returns the
		// record's bytes.
		assertArrayEquals(record, rqstr.GetSiterecoveryInfo("site1", status));
		assertEquals(0, status.value);

		// A record that was never stored gives null and status 110.
		assertNull(rqstr.GetSiterecoveryInfo("never-stored", status));
		assertEquals(110, status.value);
		assertEquals("SMS[GetSiterecoveryInfo] Err Msg: Recovery record not found", rqstr.m_errStr);
	}

	@Test
	void getServerIniShowsAddedLabel()
	{
		File folder = dataDir.resolve("ini").toFile();
		assertEquals(0, rqstr.CreateLabel("INI", folder.toString()), rqstr.m_errStr);
		JPDBString ini = new JPDBString();

		assertEquals(0, rqstr.GetServerIni(ini), rqstr.m_errStr);
		// The server rewrites sms.ini with the port line first and appends a line for each created
		// label.
		assertTrue(ini.value.startsWith("port=" + port + "\n"), ini.value);
		assertTrue(ini.value.contains("label.INI=" + folder + "\n"), ini.value);
	}
}
