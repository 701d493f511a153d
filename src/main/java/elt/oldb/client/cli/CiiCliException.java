package elt.oldb.client.cli;

/**
 * This exception can be thrown to stop executing CLI commands and
 * return an exit code back to the shell.
 */
public class CiiCliException extends RuntimeException {
	private static final long serialVersionUID = 4124293611759567466L;
	private int exitCode = 0;

	
	/**
	 * Unchecked, so it can pass through command code without declarations. The exit code is meant
	 * for the shell.
	 */
	public CiiCliException(int exitCode, String message) {

		super(message);
		this.exitCode = exitCode;
	}
	
	public int getExitCode()
	{
		return exitCode;
	}
}
