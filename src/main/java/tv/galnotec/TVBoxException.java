/*
 * Checked exception that carries only a detail message.
 */
package tv.galnotec;

public class TVBoxException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TVBoxException(String detailMessage)
	{
		super(detailMessage);
	}
}
