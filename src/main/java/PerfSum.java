/*
 * Summarises timings from a test log file. It scans for lines holding "##End:", reads the line
 * after each one for gross and net times, and adds them into a PerfHash stored in a Hashtable
 * under the traversal description. Once the file is read, it prints one table row per description,
 * using prepare for counts and displayTime for times. Exit codes are 1 for no argument, 2 for a
 * missing file, and 3 or 4 for read errors.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class PerfSum {


	/**
	 * Running totals for one traversal description; times are in milliseconds, split into success
	 * and failure by the record's instance count.
	 */
	protected static class PerfHash {
	
		int nSuccessCount = 0;
		int nFailureCount =0;
		int nInstanceCount=0;
		long lSuccessTime=0;
		long lFailureTime=0;
		long lNetSuccessTime=0;
		long lNetFailureTime=0;
		
		public PerfHash() {} 
	}
	
	/**
	 * Left-pads a number with spaces to width 6, so 42 becomes "    42"; numbers longer than six
	 * digits are kept whole and not cut.
	 */
	protected static String prepare(int n) {
		String sReturn="";
		String sNum = Integer.toString(n);
		for ( int i=0; i<(6-sNum.length()); i++ ) {
			sReturn += " ";
		}
		sReturn += sNum;
		return sReturn;
	}
	
	/**
	 * Formats milliseconds as m:ss.mmm, with the minutes padded to width 3. For example, 83045
	 * gives mm 1, ss 23 and ms 45, which returns "  1:23.045".
	 */
	protected static String displayTime(long lTime) {
		long mm = lTime/60000;
		long ss = (lTime - mm*60000)/1000;
		long ms = lTime % 1000;
		String sReturn="";
		if ( mm < 10 ) {
			sReturn += "  ";
		} else if ( mm < 100 ) {
			sReturn += " ";
		}
		sReturn += mm + ":";
		if ( ss < 10 ) { sReturn += "0"; }
		sReturn += ss + ".";
		if ( ms <10 ) { sReturn += "00"; }
		else if ( ms < 100 ) { sReturn += "0"; }
		sReturn += ms;
		
		return sReturn;
	}
	
	public static void main(String[] args) {
	
		Hashtable hash = new Hashtable();
		
		if ( args.length < 1 ) {
			System.out.println("Parameters: <WbemTest Output File>");
			System.exit(1);
		}
		
		String sFileName = args[0];
		
		File f = new File(sFileName);
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException fnfe) {
			System.out.println("File "+sFileName+" not found.");
			System.exit(2);
		}
		
		System.out.println("File: "+sFileName);
		System.out.println("Traversal                          ---------------- Gross ---------------- ----------------- Net -----------------");
		System.out.println("                 Succ  Inst  Fail     Time    PerInst   FailTime  PerFail     Time    PerInst   FailTime  PerFail ");
		
		BufferedReader r = new BufferedReader(new InputStreamReader(fis));
		String sLine=null;
		try {
			sLine = r.readLine();
		} catch (IOException ioe) {
			System.out.println("IOException reading file "+sFileName+".");
			ioe.printStackTrace();
			System.exit(3);
		}
		int i,j,k;
		String s;
		while ( sLine!=null ) {
			// Expects "##End:<descr>:<n> object...", with a space after the second colon and one
			// before "object". For "##End:Array to Port: 12 objects" the key is "Array to Port"
			// and the count is "12".
			if ( (i= sLine.indexOf("##End:"))>=0 ) {	
			j = sLine.indexOf(':', i+6);
				String sTraversalDescrip = sLine.substring(i+6,j);
				
				PerfHash ps = (PerfHash)hash.get(sTraversalDescrip);
				if ( ps == null ) {
					ps = new PerfHash();
				}
				
				
				k = sLine.indexOf("object");
				s = sLine.substring(j+2,k-1);
				int nInstance = Integer.parseInt(s);
				
				try {
					sLine = r.readLine();
				} catch (IOException ioe) {
					System.out.println("IOException reading file "+sFileName+".");
					ioe.printStackTrace();
					System.exit(4);
				}
				
				// Parses "Gross Time: m:ss.mmm", with minutes starting one space after the label
				// and exactly three millisecond digits. For example, "Gross Time: 1:23.045" gives
				// 1*60000 + 23*1000 + 45 = 83045 ms.
				i = sLine.indexOf("Gross Time:");				
				j = sLine.indexOf(':',i+11);
				s = sLine.substring(i+12,j);
				int mm = Integer.parseInt(s);
				k = sLine.indexOf('.',j+1);
				s = sLine.substring(j+1,k);
				int ss = Integer.parseInt(s);
				s = sLine.substring(k+1,k+4);
				int ms = Integer.parseInt(s);
				long lGross = ms + ss*1000 + mm*60000;
				
				// Net time is read from the same line in the same way, after the 9-character "Net
				// Time:" label.
				i = sLine.indexOf("Net Time:");				
				j = sLine.indexOf(':',i+9);
				s = sLine.substring(i+10,j);
				mm = Integer.parseInt(s);
				k = sLine.indexOf('.',j+1);
				s = sLine.substring(j+1,k);
				ss = Integer.parseInt(s);
				k = sLine.indexOf('.',j+1);
				s = sLine.substring(k+1,k+4);
				ms = Integer.parseInt(s);
				long lNet = ms + ss*1000 + mm*60000;
				
				
				// Instances are always added to the total, but only a positive count makes the
				// record a success; a count of zero counts as a failure.
				ps.nInstanceCount += nInstance;
				if ( nInstance > 0 ) {
					ps.nSuccessCount++;
					ps.lSuccessTime += lGross;
					ps.lNetSuccessTime += lNet;
				} else {
					ps.nFailureCount++;
					ps.lFailureTime += lGross;
					ps.lNetFailureTime += lNet;
				}
				
				// Needed for a description seen for the first time; for one already present it
				// stores back the same object.
				hash.put(sTraversalDescrip, ps);				
				
			}
				
			try {
				sLine = r.readLine();
			} catch (IOException ioe) {
				System.out.println("IOException reading file "+sFileName+".");
				ioe.printStackTrace();
				System.exit(4);
			}
		
		}
		
		Enumeration e = hash.keys();
		while ( e.hasMoreElements() ) {
			String sDescr = (String)e.nextElement();
			PerfHash ps = (PerfHash)hash.get(sDescr);
			System.out.println(sDescr);
			
			String sPrint = "               ";
			sPrint += prepare(ps.nSuccessCount);
			sPrint += prepare(ps.nInstanceCount);
			sPrint += prepare(ps.nFailureCount);
			sPrint += " ";
			sPrint += displayTime(ps.lSuccessTime);
			// The per-instance average divides the gross success time by all instances for that
			// description, and the divisor is checked so that zero prints 0:00.000 instead of
			// dividing by zero.
			if ( ps.nInstanceCount > 0 ) {
				sPrint += displayTime(ps.lSuccessTime/ps.nInstanceCount);
			} else {
				sPrint += displayTime(0);
			}
			sPrint += displayTime(ps.lFailureTime);
			if ( ps.nFailureCount > 0 ) {
				sPrint += displayTime(ps.lFailureTime/ps.nFailureCount);
			} else {
				sPrint += displayTime(0);
			}
			sPrint += displayTime(ps.lNetSuccessTime);
			if ( ps.nInstanceCount > 0 ) {
				sPrint += displayTime(ps.lNetSuccessTime/ps.nInstanceCount);
			} else {
				sPrint += displayTime(0);
			}
			sPrint += displayTime(ps.lNetFailureTime);
			if ( ps.nFailureCount > 0 ) {
				sPrint += displayTime(ps.lNetFailureTime/ps.nFailureCount);
			} else {
				sPrint += displayTime(0);
			}
			System.out.println(sPrint);
		}
		System.exit(0);
	}	
	
}
