package elt.oldb.client.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Class to evaluate mathematical expressions with the bc command
 * @deprecated
 */
public class BcService {
	
	public static class BcResult {
		public int exitValue;
		public String outputText;
		public String errorText;
		
		public BcResult(int val, String out, String err) {
			exitValue = val;
			outputText = out;
			errorText = err;
		}
	}
	
	
	public BcResult evaluate(String reversePolish) {
		
		
		
		StreamGrabber errorGrabber = null;
		StreamGrabber outputGrabber = null;
		
		String output = null;
		String error = null;
		// Stays 1 if the process cannot start or the wait is interrupted; output and error are
		// then null.
		int exVal = 1;	//default fail
		
		try {
		
			ProcessBuilder pb = new ProcessBuilder();
			pb.command(constructCommand());
			
			Process proc = pb.start();
			
			//get error and out streams
			errorGrabber = new StreamGrabber(proc.getErrorStream());
			// Both streams are drained on their own threads, so bc cannot block on a full pipe
			// while waitFor is waiting.
			outputGrabber = new StreamGrabber(proc.getInputStream());
			//start threads to grab output
			errorGrabber.start();
			outputGrabber.start();
			
			OutputStream out = proc.getOutputStream();
			//write expression
			out.write(reversePolish.getBytes());
			out.write('\n');
			// Closing stdin ends bc's input, which makes it exit; without this, waitFor would not
			// return.
			out.close();
			//wait for process
			exVal = proc.waitFor();
			
			// The grabber threads can still be reading after the process exits: wait until both
			// have read all of bc's output.
			outputGrabber.join();
			errorGrabber.join();
			output = outputGrabber.getGrabbedText();
			error = errorGrabber.getGrabbedText();
			
		} catch (InterruptedException  | IOException e) {
			System.err.println("Error executing process: "+e.getMessage());
		} finally {
			if (errorGrabber != null) {
				//close thread
				errorGrabber.close();
			}
			if (outputGrabber != null) {
				//Close thread
				outputGrabber.close();
			}
		}
		
		return new BcResult(exVal, output, error);
		
	}
	
	private List<String> constructCommand() {
		// The -l option loads bc's math library and sets scale to 20, so division gives fractional
		// results.
		return Arrays.asList("bc", "-l");
	}
	
	
	/**
	 * Utility class to read text from stream. Text is stored in a buffer.
	 */
	private class StreamGrabber extends Thread
	{
		InputStream is;
		boolean isClosed;
	    StringBuffer sb = new StringBuffer();
	   
	    StreamGrabber(InputStream is)
	    {
	        this.is = is;
	        isClosed = false;
	    }
	   
	    public void run()
	    {
	        try
	        {
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr); 
	            String line=null;
	    		while ( (line = br.readLine()) != null) {
	    			// readLine strips line terminators, so multi-line output is joined without
	    			// separators; the backslash that ends each part of a long number bc splits over
	    			// lines is dropped, so the parts join into the number again.
	    			sb.append(line.endsWith("\\") ? line.substring(0, line.length() - 1) : line);
	    			// isClosed is checked only after a line arrives, so close() does not interrupt
	    			// a read that is already blocked.
	    			if (isClosed) {
	    				break;
	    			}
	    		}
	        } 
	        catch (IOException ioe) { ioe.printStackTrace();  }
	    }
	   
	    public String getGrabbedText()
	    {
	        return sb.toString();
	    }
	   
	    public void close() 
	    {
	    	isClosed = true;
	    }
	}
}
