/*
 * Stand-in for the SMS storage server, which can't be had here. It speaks the request/reply
 * protocol that NSMS.CSMSRqstr writes and reads, on loopback, and stores files for real: a volume
 * label names a folder, a file name a file in it. Its settings are <data folder>/sms.ini: the
 * port, and a line per volume label with its folder.
 *
 * Start: java -cp target/classes SMSStub.SMSServer <port> <data folder>
 * PDF pages (request 19) need Apache PDFBox on the class path as well.
 */
package SMSStub;

import NSMS.CSMSFileStruct;
import NSMS.SMSConst;
import NSMS.SMSFileInfo;
import NSMS.SMSfOpenMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class SMSServer implements SMSConst, SMSfOpenMode
{
	// Error statuses: nonzero, and neither -1 nor 22, which CSMSRqstr uses itself
	static final int ERR_NO_LABEL      = 101;
	static final int ERR_NO_VOLUME     = 102;
	static final int ERR_NOT_FOUND     = 103;
	static final int ERR_EXISTS        = 104;
	static final int ERR_RANGE         = 105;
	static final int ERR_OPEN_MODE     = 106;
	static final int ERR_CHECKSUM      = 107;
	static final int ERR_LABEL_EXISTS  = 108;
	static final int ERR_IO            = 109;
	static final int ERR_NO_RECOVERY   = 110;
	static final int ERR_PAGE          = 111;
	static final int ERR_FORMAT        = 112;

	// Texts for request 13
	static final Map<Integer, String> ERROR_TEXTS = Map.ofEntries(
		Map.entry(ERR_NO_LABEL, "Volume label not found"),
		Map.entry(ERR_NO_VOLUME, "Volume folder not found"),
		Map.entry(ERR_NOT_FOUND, "File not found"),
		Map.entry(ERR_EXISTS, "File already exists"),
		Map.entry(ERR_RANGE, "Range lies past the end of the file"),
		Map.entry(ERR_OPEN_MODE, "Invalid open mode"),
		Map.entry(ERR_CHECKSUM, "Checksum mismatch, nothing written"),
		Map.entry(ERR_LABEL_EXISTS, "Volume label already exists"),
		Map.entry(ERR_IO, "I/O error on the server"),
		Map.entry(ERR_NO_RECOVERY, "Recovery record not found"),
		Map.entry(ERR_PAGE, "Page not in the document"),
		Map.entry(ERR_FORMAT, "Document not of the format asked for"));

	// The checksum covers at most this many bytes, as in CSMSRqstr.WriteFile
	static final int CHK_SIZE = 620 * 1024;

	private final ServerSocket m_serverSocket;
	private final File m_dataDir;
	private final File m_iniFile;
	private final Map<String, String> m_labels = new LinkedHashMap<>();

	/**
	 * A failed request: its status goes back to the client in place of 0.
	 */
	static class Status extends Exception
	{
		final int code;

		Status(int code)
		{
			super(ERROR_TEXTS.get(code));
			this.code = code;
		}
	}

	/**
	 * Binds the port on loopback and loads the labels from sms.ini, which is written anew with
	 * this port and those labels.
	 */
	public SMSServer(int port, File dataDir) throws IOException
	{
		m_dataDir = dataDir;
		m_iniFile = new File(dataDir, "sms.ini");
		Files.createDirectories(dataDir.toPath());

		StringBuilder ini = new StringBuilder("port=" + port + "\n");
		if (m_iniFile.exists())
		{
			for (String line : Files.readAllLines(m_iniFile.toPath(), StandardCharsets.ISO_8859_1))
			{
				int eq = line.indexOf('=');
				if (line.startsWith("label.") && eq > 0)
				{
					m_labels.put(line.substring(6, eq), line.substring(eq + 1));
					ini.append(line).append("\n");
				}
			}
		}
		Files.write(m_iniFile.toPath(), ini.toString().getBytes(StandardCharsets.ISO_8859_1));

		m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: java SMSStub.SMSServer <port> <data folder>");
			System.exit(2);
		}
		SMSServer server = new SMSServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("SMS server stand-in listening on 127.0.0.1:" + args[0]);
		server.run();
	}

	/**
	 * Serves in the background, for a caller in the same process.
	 */
	public void start()
	{
		Thread acceptor = new Thread(this::run, "SMSServer-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void close() throws IOException
	{
		m_serverSocket.close();
	}

	/**
	 * Accepts connections until the server socket closes, each served on its own thread.
	 */
	public void run()
	{
		while (!m_serverSocket.isClosed())
		{
			try
			{
				Socket socket = m_serverSocket.accept();
				Thread worker = new Thread(() -> serve(socket), "SMSServer-" + socket.getPort());
				worker.setDaemon(true);
				worker.start();
			}
			catch(IOException e)
			{
				if (!m_serverSocket.isClosed())
					System.err.println("SMSServer: accept failed: " + e.getMessage());
			}
		}
	}

	//One request after another until the peer closes
	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while (true)
			{
				int code;
				try
				{
					code = in.readShort();
				}
				catch(EOFException e)
				{
					return;
				}
				if (!handle(code, in, out))
					return;
				out.flush();
			}
		}
		catch(IOException e)
		{
			System.err.println("SMSServer: connection dropped: " + e.getMessage());
		}
	}

	/**
	 * Reads the request's fields, does the work and replies. Returns false for a request code it
	 * doesn't know, whose fields can't be told apart, so the connection is closed.
	 */
	private boolean handle(int code, DataInputStream in, DataOutputStream out) throws IOException
	{
		switch (code)
		{
			case 1: // read
			{
				CSMSFileStruct file = readFileStruct(in, false);
				reply(out, body -> body.write(readRange(file)));
				return true;
			}
			case 2: // write
			case 20: // write with checksum
				writeFile(readFileStruct(in, code == 20), in, out);
				return true;
			case 3: // change size
			{
				CSMSFileStruct file = readFileStruct(in, false);
				int size = in.readInt();
				reply(out, body ->
				{
					if (size < 0)
						throw new Status(ERR_RANGE);
					try (RandomAccessFile raf = new RandomAccessFile(existingFile(file), "rw"))
					{
						raf.setLength(size);
					}
				});
				return true;
			}
			case 4: // size
			{
				CSMSFileStruct file = readFileStruct(in, false);
				reply(out, body -> body.writeInt((int) existingFile(file).length()));
				return true;
			}
			case 5: // copy chunk
			{
				CSMSFileStruct src = readFileStruct(in, false);
				CSMSFileStruct dest = readFileStruct(in, false);
				reply(out, body ->
				{
					byte[] data = readRange(src);
					File destFile = volumeFile(dest);
					checkOpenMode(destFile, dest);
					writeAt(destFile, dest, data);
				});
				return true;
			}
			case 6: // delete
			case 21: // delete, as 6
			{
				CSMSFileStruct file = readFileStruct(in, false);
				reply(out, body -> Files.delete(existingFile(file).toPath()));
				return true;
			}
			case 7: // move
			{
				CSMSFileStruct src = readFileStruct(in, false);
				CSMSFileStruct dest = readFileStruct(in, false);
				reply(out, body ->
				{
					File srcFile = existingFile(src);
					File destFile = volumeFile(dest);
					if (destFile.exists())
						throw new Status(ERR_EXISTS);
					Files.move(srcFile.toPath(), destFile.toPath());
				});
				return true;
			}
			case 8: // one page of a TIFF document
			case 19: // one page of a PDF document
			{
				CSMSFileStruct file = readFileStruct(in, false);
				int pageNo = in.readShort();
				in.readShort(); // NumPages, the page count that the caller expects
				reply(out, body -> writeBlock(body, code == 8 ? tiffPages(readRange(file), pageNo, 1) : pdfPage(readRange(file), pageNo)));
				return true;
			}
			case 14: // pages of a TIFF document
			{
				CSMSFileStruct file = readFileStruct(in, false);
				int first = in.readShort();
				int second = in.readShort();
				// FetchPageRange sends StartPageNo and EndPageNo; GetPageChkRange sends PageNo,
				// NumPages and NumPagesToRetreive. Both wait for the reply, so a third value is
				// here already or never comes.
				int count = in.available() >= 2 ? in.readShort() : second - first + 1;
				reply(out, body -> writeBlock(body, tiffPages(readRange(file), first, count)));
				return true;
			}
			case 9: // volume list
			{
				Map<String, String> volumes;
				synchronized (m_labels)
				{
					volumes = new LinkedHashMap<>(m_labels);
				}
				reply(out, body ->
				{
					body.writeShort(volumes.size());
					for (Map.Entry<String, String> volume : volumes.entrySet())
						writeVolumeInfo(body, volume.getKey(), volume.getValue());
				});
				return true;
			}
			case 10: // volume info
			case 16: // volume info and folder path
			{
				String label = readString(in);
				reply(out, body ->
				{
					String folder = folderOf(label);
					if (folder == null)
						throw new Status(ERR_NO_LABEL);
					writeVolumeInfo(body, label, folder);
					if (code == 16)
						writeString(body, folder);
				});
				return true;
			}
			case 11: // store a recovery record
			{
				String name = readString(in);
				byte[] data = new byte[in.readUnsignedShort()];
				in.readFully(data);
				reply(out, body ->
				{
					Files.createDirectories(recoveryFile(name).getParentFile().toPath());
					Files.write(recoveryFile(name).toPath(), data);
				});
				return true;
			}
			case 12: // fetch a recovery record
			{
				File record = recoveryFile(readString(in));
				reply(out, body ->
				{
					if (!record.isFile())
						throw new Status(ERR_NO_RECOVERY);
					byte[] data = Files.readAllBytes(record.toPath());
					body.writeShort(data.length);
					body.write(data);
				});
				return true;
			}
			case 13: // error text
			{
				byte[] text = ERROR_TEXTS.getOrDefault(in.readInt(), "").getBytes(StandardCharsets.ISO_8859_1);
				out.writeShort(text.length);
				out.write(text);
				return true;
			}
			case 15: // create label
			{
				String label = readString(in);
				String folder = readString(in);
				reply(out, body -> createLabel(label, folder));
				return true;
			}
			case 17: // PN list: the full path of each named file that exists
			{
				List<SMSFileInfo> found = new ArrayList<>();
				for (int i = in.readShort(); i > 0; i--)
				{
					SMSFileInfo info = new SMSFileInfo();
					info.RecvFileInfo(in, "ISO8859_1");
					try
					{
						File file = new File(volumeFolder(info.pnPath), info.pnName);
						if (file.isFile())
						{
							info.pnPath = file.getAbsolutePath();
							found.add(info);
						}
					}
					catch(Status s)
					{
						// a file on an unknown label or missing folder is left out
					}
				}
				reply(out, body ->
				{
					body.writeShort(found.size());
					for (SMSFileInfo info : found)
						info.SendFileInfo(body, "ISO8859_1");
				});
				return true;
			}
			case 18: // settings text
				reply(out, body -> writeString(body, new String(Files.readAllBytes(m_iniFile.toPath()), StandardCharsets.ISO_8859_1)));
				return true;
			default:
				System.err.println("SMSServer: unknown request " + code + ", connection closed");
				return false;
		}
	}

	/**
	 * Does a request's work and writes what follows a 0 status into body.
	 */
	interface Work
	{
		void run(DataOutputStream body) throws Status, IOException;
	}

	//Replies 0 and the body when the work succeeds, its status when it fails, ERR_IO on an I/O error
	private static void reply(DataOutputStream out, Work work) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = 0;
		try
		{
			work.run(new DataOutputStream(body));
		}
		catch(Status s)
		{
			status = s.code;
		}
		catch(IOException e)
		{
			status = ERR_IO;
		}
		out.writeInt(status);
		if (status == 0)
			body.writeTo(out);
	}

	//A 32-bit length and that many bytes
	private static void writeBlock(DataOutputStream out, byte[] block) throws IOException
	{
		out.writeInt(block.length);
		out.write(block);
	}

	//Pages first to first + count - 1, counted from 1, of a TIFF document as a TIFF of their own
	private static byte[] tiffPages(byte[] document, int first, int count) throws Status, IOException
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try (ImageInputStream imageIn = ImageIO.createImageInputStream(new ByteArrayInputStream(document));
			 ImageOutputStream imageOut = ImageIO.createImageOutputStream(result))
		{
			if (!reader.getOriginatingProvider().canDecodeInput(imageIn))
				throw new Status(ERR_FORMAT);
			reader.setInput(imageIn);
			int pages = reader.getNumImages(true);
			if (first < 1 || count < 1 || first + count - 1 > pages)
				throw new Status(ERR_PAGE);

			writer.setOutput(imageOut);
			writer.prepareWriteSequence(null);
			for (int page = first; page < first + count; page++)
				writer.writeToSequence(new IIOImage(reader.read(page - 1), null, null), null);
			writer.endWriteSequence();
		}
		finally
		{
			reader.dispose();
			writer.dispose();
		}
		return result.toByteArray();
	}

	//Page pageNo, counted from 1, of a PDF document as a PDF of its own
	private static byte[] pdfPage(byte[] document, int pageNo) throws Status, IOException
	{
		PDDocument source;
		try
		{
			source = Loader.loadPDF(document);
		}
		catch(IOException e)
		{
			throw new Status(ERR_FORMAT);
		}
		try (PDDocument pdf = source; PDDocument page = new PDDocument())
		{
			if (pageNo < 1 || pageNo > pdf.getNumberOfPages())
				throw new Status(ERR_PAGE);
			page.importPage(pdf.getPage(pageNo - 1));
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			page.save(result);
			return result.toByteArray();
		}
	}

	/**
	 * Requests 2 and 20. The first status tells whether the open mode allows the write; then the
	 * data comes, and the second status tells whether it was written.
	 */
	private void writeFile(CSMSFileStruct file, DataInputStream in, DataOutputStream out) throws IOException
	{
		File target;
		try
		{
			target = volumeFile(file);
			checkOpenMode(target, file);
		}
		catch(Status s)
		{
			out.writeInt(s.code);
			return;
		}
		out.writeInt(0);
		out.flush();

		byte[] data = new byte[file.m_nSize];
		in.readFully(data);

		reply(out, body ->
		{
			if (file.checkSum != null)
			{
				byte[] digest;
				try
				{
					MessageDigest md = MessageDigest.getInstance("SHA-512");
					md.update(data, 0, Math.min(data.length, CHK_SIZE));
					digest = md.digest();
				}
				catch(NoSuchAlgorithmException e)
				{
					throw new IOException(e);
				}
				if (!Arrays.equals(digest, file.checkSum))
					throw new Status(ERR_CHECKSUM);
			}
			writeAt(target, file, data);
		});
	}

	/**
	 * The create or open mode (m_nOpenMode & 0xFFFF0000) against whether the file exists, and the
	 * offset and size of the write.
	 */
	private static void checkOpenMode(File target, CSMSFileStruct file) throws Status
	{
		switch (file.m_nOpenMode & 0xFFFF0000)
		{
			case SMS_FILE_CREATE_NEW:
				if (target.exists())
					throw new Status(ERR_EXISTS);
				break;
			case SMS_FILE_OPEN_EXISTING:
			case SMS_FILE_TRUNCATE_EXISTING:
				if (!target.exists())
					throw new Status(ERR_NOT_FOUND);
				break;
			case SMS_FILE_CREATE_ALWAYS:
			case SMS_FILE_OPEN_ALWAYS:
				break;
			default:
				throw new Status(ERR_OPEN_MODE);
		}
		if (file.m_nOffset < 0 || file.m_nSize < 0)
			throw new Status(ERR_RANGE);
	}

	//Opens the file by its mode, emptying it for CREATE_ALWAYS and TRUNCATE_EXISTING, and writes
	private static void writeAt(File target, CSMSFileStruct file, byte[] data) throws IOException
	{
		int mode = file.m_nOpenMode & 0xFFFF0000;
		try (RandomAccessFile raf = new RandomAccessFile(target, "rw"))
		{
			if (mode == SMS_FILE_CREATE_ALWAYS || mode == SMS_FILE_TRUNCATE_EXISTING)
				raf.setLength(0);
			raf.seek(file.m_nOffset);
			raf.write(data);
		}
	}

	//The file's m_nSize bytes from m_nOffset
	private byte[] readRange(CSMSFileStruct file) throws Status, IOException
	{
		File source = existingFile(file);
		if (file.m_nOffset < 0 || file.m_nSize < 0 || (long) file.m_nOffset + file.m_nSize > source.length())
			throw new Status(ERR_RANGE);
		byte[] data = new byte[file.m_nSize];
		try (RandomAccessFile raf = new RandomAccessFile(source, "r"))
		{
			raf.seek(file.m_nOffset);
			raf.readFully(data);
		}
		return data;
	}

	//The folder that a label names, or null for a label not known
	private String folderOf(String label)
	{
		synchronized (m_labels)
		{
			return m_labels.get(label);
		}
	}

	//The folder of a known label, which must exist
	private File volumeFolder(String label) throws Status
	{
		String folder = folderOf(label);
		if (folder == null)
			throw new Status(ERR_NO_LABEL);
		File dir = new File(folder);
		if (!dir.isDirectory())
			throw new Status(ERR_NO_VOLUME);
		return dir;
	}

	private File volumeFile(CSMSFileStruct file) throws Status
	{
		return new File(volumeFolder(file.m_sVolName), file.m_sFileName);
	}

	private File existingFile(CSMSFileStruct file) throws Status
	{
		File target = volumeFile(file);
		if (!target.isFile())
			throw new Status(ERR_NOT_FOUND);
		return target;
	}

	//As SMSVolumeInfo.RecvVolInfo reads it; the free space is the folder's disk's usable KiB
	private static void writeVolumeInfo(DataOutputStream out, String label, String folder) throws IOException
	{
		writeString(out, label);
		out.writeShort(SMS_VOL_TYPE_IMMEDIATE);
		out.writeInt((int) Math.min(new File(folder).getUsableSpace() / 1024, Integer.MAX_VALUE));
	}

	//Recovery records are files under <data folder>/recovery
	private File recoveryFile(String name)
	{
		return new File(new File(m_dataDir, "recovery"), name);
	}

	//Request 15: registers the label and adds its line to sms.ini
	private void createLabel(String label, String folder) throws Status, IOException
	{
		synchronized (m_labels)
		{
			if (m_labels.containsKey(label))
				throw new Status(ERR_LABEL_EXISTS);
			Files.createDirectories(new File(folder).toPath());
			Files.write(m_iniFile.toPath(), ("label." + label + "=" + folder + "\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
			m_labels.put(label, folder);
		}
	}

	/**
	 * A file struct as CSMSFileStruct.SendCSMSFileStruct writes it, or
	 * SendCSMSFileStructWithCheckSum when withCheckSum is set.
	 */
	private static CSMSFileStruct readFileStruct(DataInputStream in, boolean withCheckSum) throws IOException
	{
		CSMSFileStruct file = new CSMSFileStruct();
		file.SetAllAttributes(readString(in), readString(in), in.readInt(), in.readInt(), in.readInt());
		if (withCheckSum)
		{
			byte[] checkSum = new byte[in.readInt()];
			in.readFully(checkSum);
			file.setCheckSumLength(checkSum.length);
			file.setCheckSum(checkSum);
		}
		file.pnflag = readString(in);
		file.createdDate = readString(in);
		return file;
	}

	//A 16-bit length and that many bytes
	private static void writeString(DataOutputStream out, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.writeShort(bytes.length);
		out.write(bytes);
	}

	private static String readString(DataInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
