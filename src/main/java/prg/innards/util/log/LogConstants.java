package prg.innards.util.log;

/**
 * APPLICATION-SPECIFIC: This should be modified to match your project.
 * Define the log tags that your logging clients should use here.  This makes it easy to
 * come back later and filter on particular log classes.
 *
 */
public interface LogConstants {

	// Innards
	public static final String IRCP = "ircp";
	/**
	 * Filters match on these string values, so renaming one breaks existing filters for that tag.
	 */
	public static final String DATADISPATCHER = "datadispatcher";
	public static final String RESOURCELOCATOR = "resourcelocator";
	public static final String INNARDSDEFAULTS = "innardsdefaults";
	public static final String LAUNCHER = "launcher";

}
