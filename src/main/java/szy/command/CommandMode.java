/*
 * Integer codes that buildXmlCommand turns into commandtype strings.
 */
package szy.command;

public final class CommandMode
{
	public static final int VIEW_CS = 1;

	public static final int VIEW_MATER = 2;

	public static final int CAP_CS = 3;

	protected CommandMode()
    {

    }
}
