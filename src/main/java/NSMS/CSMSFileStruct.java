package NSMS;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds one file request and writes it to a DataOutputStream. Both send methods emit fields in a
 * fixed order, and the reader must consume them in that same order.
 */
public class CSMSFileStruct implements SMSConst
{
   public String m_sFileName;
   

   public String m_sVolName;
   

   public int m_nOpenMode;
   

   public int m_nOffset;
   

   public int m_nSize;
   public int checkSumLength;
   /**
    * When pnflag is non-null, the send methods append the flag and createdDate to the request.
    * Setting pnflag to null drops both from the stream.
    */
   public String pnflag="N";
   public String createdDate="01-01-1999";
   
   
   public int getCheckSumLength() {
	return checkSumLength;
}


public void setCheckSumLength(int checkSumLength) {
	this.checkSumLength = checkSumLength;
}

public byte[] getCheckSum() {
	return checkSum;
}


public void setCheckSum(byte[] checkSum) {
	this.checkSum = checkSum;
}
public byte[] checkSum;

/**
 * The name and volume stay null until a setter runs. Sending before that throws
 * NullPointerException.
 */
public CSMSFileStruct()
   {
      m_nOpenMode = 0;
      m_nOffset = 0;
      m_nSize = 0;
      
   }
   
   public void SetFileAttributes(String fileName, String volName, int openMode)
   {
      m_sFileName = fileName;
      m_sVolName = volName;
      m_nOpenMode = openMode;
      
   }
   // also sets the pn flag and created date appended to the file info
   public void SetFileAttributes(String fileName, String volName, int openMode,String flag,String date )
   {
	  
      m_sFileName = fileName;
      m_sVolName = volName;
      m_nOpenMode = openMode;
     pnflag=flag;
      createdDate=date;
      
      
   }

   public void SetAllAttributes(String fileName, String volName, int openMode, int offset, int size)
   {
      m_sFileName = fileName;
      m_sVolName = volName;
      m_nOpenMode = openMode;
      m_nOffset = offset;
      m_nSize = size;
      
   }

   public void SetAllAttributes(String fileName, String volName, int openMode, int offset, int size,String flag,String date)
   {
      m_sFileName = fileName;
      m_sVolName = volName;
      m_nOpenMode = openMode;
      m_nOffset = offset;
      m_nSize = size;
      pnflag=flag;
      createdDate=date;
      
   }

   /**
    * Each string goes out as a 2-byte length followed by its bytes in the given encoding.
    * writeShort keeps only the low 16 bits, so each string must encode to at most 65535 bytes.
    */
   public int SendCSMSFileStruct(DataOutputStream out,String Encoding) throws IOException
   {
         // send file info
         out.writeShort(m_sFileName.getBytes(Encoding).length);
         out.write(m_sFileName.getBytes(Encoding), 0, m_sFileName.getBytes(Encoding).length);

         // send volume label
         out.writeShort(m_sVolName.getBytes(Encoding).length);
         out.write(m_sVolName.getBytes(Encoding), 0, m_sVolName.getBytes(Encoding).length);

         // send open mode
         out.writeInt(m_nOpenMode);

         // send the offset from which it has to copy.
         out.writeInt(m_nOffset);

         // send the size of the chunk that has to be copied
         out.writeInt(m_nSize);
         // send pn flag and created date
         if(pnflag!=null)
         {
        	 // This runs only when pnflag is non-null. createdDate must then be non-null too, or
        	 // this block throws.
        	 out.writeShort(pnflag.getBytes(Encoding).length);
        	 out.write(pnflag.getBytes(Encoding), 0, pnflag.getBytes(Encoding).length);
        	 out.writeShort(createdDate.getBytes(Encoding).length);
        	 out.write(createdDate.getBytes(Encoding), 0, createdDate.getBytes(Encoding).length);
         }
         // This method always returns SMS_SUCCESS. Write failures surface as IOException instead.
         return SMS_SUCCESS;
   }
   
   
   
   
   /**
    * Same layout as SendCSMSFileStruct, but the checksum goes between the size and the optional
    * flag and date.
    */
   public int SendCSMSFileStructWithCheckSum(DataOutputStream out,String Encoding) throws IOException
   {
         // send file info
         out.writeShort(m_sFileName.getBytes(Encoding).length);
         out.write(m_sFileName.getBytes(Encoding), 0, m_sFileName.getBytes(Encoding).length);

         // send volume label
         out.writeShort(m_sVolName.getBytes(Encoding).length);
         out.write(m_sVolName.getBytes(Encoding), 0, m_sVolName.getBytes(Encoding).length);

         // send open mode
         out.writeInt(m_nOpenMode);

         // send the offset from which it has to copy.
         out.writeInt(m_nOffset);

         // send the size of the chunk that has to be copied
         out.writeInt(m_nSize);
         
         // Unlike the strings, the checksum length takes a 4-byte prefix. checkSumLength must not
         // exceed checkSum.length, or the write throws.
         out.writeInt(checkSumLength);
         out.write(checkSum,0,checkSumLength);
         
         // send pn flag and created date
         if(pnflag!=null)
         {
        	 out.writeShort(pnflag.getBytes(Encoding).length);
        	 out.write(pnflag.getBytes(Encoding), 0, pnflag.getBytes(Encoding).length);
        	 out.writeShort(createdDate.getBytes(Encoding).length);
        	 out.write(createdDate.getBytes(Encoding), 0, createdDate.getBytes(Encoding).length);
         }
         return SMS_SUCCESS;
   }
}
