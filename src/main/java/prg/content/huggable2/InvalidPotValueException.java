/*
 * Checked exception carrying a message about a potentiometer reading taken as invalid.
 */
package prg.content.huggable2;

public class InvalidPotValueException extends Exception
{
	private static final long serialVersionUID = 805698591822840035L;

	public InvalidPotValueException(String exc)
	{
		super(exc);
	}
	
	public String getMessage()
	{
		return super.getMessage();
	}
}
