package zaltefen.util.devtools;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.JavaClass;

import prg.innards.util.log.Log;

/** Use this class to traverse dependencies in the java runtime
 ** bytecode to determine ALL classes and jars that are required
 ** for a particular set of root classes.
 */
public class DependencyAnalyzer
{
    public static class ClassInfo
    {
	String className, pathToFile, jarName;
	Set<ClassInfo> upstreamReferences = new HashSet(), allReferences = new HashSet();
	int depth = -1; // for counting upstream dependencies
	public ClassInfo(String className, String pathToFile, String jarName) {this.className=className; this.pathToFile=pathToFile; this.jarName=jarName;}
	public String toString()
	{
	    String r = className+(pathToFile!=null?" Path:"+pathToFile : "")+(jarName!=null?" Jar:"+jarName : "")+(pathToFile==null&&jarName==null?" Generated":"");
	    r += "\nUpstream:"; for (ClassInfo ci:upstreamReferences) r += "\n\t"+ci.className;
	    r += "\nAll:"; for (ClassInfo ci:allReferences) r += "\n\t"+ci.className;
	    return(r);
	}
    }

    protected HashMap<String,ClassInfo> allClassInfos = new HashMap(), filteredDependencies = new HashMap();

    /*----------------------------------------------------------- 
     ** Dependencies
     **/

    boolean lookInsideJars=true;
    /** Set this boolean to false and the algorithm will use jars as black boxes.
     ** Set it to true and the algorithm will recursively explore inside jars to find
     ** out their contents.
     */
    public void setLookInsideJars(boolean lookInsideJars) {this.lookInsideJars = lookInsideJars;}

    /** Computes the nested dependencies of the given root class names.
     */
    public void generateAllDependencies(List<String> roots)
    {
	// Both maps are cleared, so the results describe only the most recent call.
	allClassInfos.clear(); filteredDependencies.clear();
	LinkedList<ClassInfo> toExplore = new LinkedList();
	Set<String> explored = new HashSet();
	// Roots get depth 0; every other class takes its depth from the first class that reaches it.
	for (String s : roots) {ClassInfo ci = getClassInfo(s); if (ci==null) continue; ci.depth=0; toExplore.add(ci);}
	// Breadth-first search, so a class's first discovery comes from a shallowest parent and its
	// depth is its shortest distance from a root. A class can be queued more than once before it
	// is marked explored. A repeat visit re-reads its constants but only re-adds to sets.
	while (toExplore.size()>0)
	{
	    ClassInfo ciCurrent = toExplore.remove(0);
	    // A subclass can return false here to keep a class in the results without following what
	    // it references.
	    if (searchPastForDependencies(ciCurrent))
	    {
		List<ClassInfo> dependencies = getDirectDependencies(ciCurrent);
		for (ClassInfo ciDep : dependencies) {if (!explored.contains(ciDep.className)) toExplore.add(ciDep);}
	    }
	    explored.add(ciCurrent.className);
	}
    }

    /** Returns a list of classNames that must be required in order to support the root classes
     ** specified.
     */
    public List<String> getDependencyClassNames()
    {
	List<String> names = new LinkedList(allClassInfos.keySet());
	return(names);
    }

    /** Get a list of individual loose class names (without inner classes) followed by
     ** the required jars as Strings.
     */
    public List<String> getRequiredFiles()
    {
	Set<String> jars = new HashSet(); List<String> names = new LinkedList();
	for (ClassInfo ci : allClassInfos.values())
	{
	    // Uses every class found, not just the okToAdd subset. Classes with neither path nor jar
	    // are listed by name.
	    if (ci.jarName!=null) {if (!jars.contains(ci.jarName)) jars.add(ci.jarName);}
	    else {if (!ci.className.contains("$")) names.add(ci.className);} // and REJECT java inner classes
	}
	// Loose class names come first, then the distinct jar paths.
	List<String> all = new LinkedList(); all.addAll(names); all.addAll(jars);
	return(all);
    }

    protected boolean okToAdd(ClassInfo classInfo) {return(true);}
    protected boolean searchPastForDependencies(ClassInfo classInfo) {return(true);}

    /**
     * Logs each jar once, naming the class that happened to come first in HashMap iteration order.
     */
    public List<String> getRequiredJars()
    {
	Set<String> jars = new HashSet();
	for (ClassInfo ci : filteredDependencies.values())
	{
	    if ((ci.jarName!=null)&&(!jars.contains(ci.jarName)))
	    {
		Log.println("Jar "+ci.jarName+" required;");
		Log.println("\t First referenced class: "+ci.className+", referenced by:");
		for (ClassInfo co : getReferencesToJarFromOutside(ci.jarName)) {Log.println("\t\t"+co.className);}
		jars.add(ci.jarName);
	    }
	}
	return(new LinkedList(jars));
    }
    /**
     * Starts from every filtered class in the jar and follows upstream references through other
     * classes of the same jar. It collects the first referrers outside it. This ends because
     * upstream links always lead to lower depth. The result is empty when only classes in that
     * jar, such as roots, refer to it.
     */
    protected Set<ClassInfo> getReferencesToJarFromOutside(String jarName)
    {
	Set<ClassInfo> results = new HashSet();
	List<ClassInfo> inProgress = new LinkedList();
	for (ClassInfo ci : filteredDependencies.values()) {if (jarName.equals(ci.jarName)) inProgress.add(ci);}
	while (inProgress.size()>0)
	{
	    ClassInfo checkMe = inProgress.remove(0);
	    if (jarName.equals(checkMe.jarName)) inProgress.addAll(checkMe.upstreamReferences);
	    else results.add(checkMe);
	}
	return(results);
    }

    /** Produces a list of file paths for the loose java class files.
     */
    public List<String> getRequiredIndividualClassFiles()
    {
	List<String> names = new LinkedList();
	for (ClassInfo ci : filteredDependencies.values())
	{
	    if (ci.jarName==null) names.add(ci.pathToFile);
	}
	return(names);
    }

    /** Produces "-C directory package/path/Class.class" entries for the loose java class files,
     ** suitable as input to the jar tool.
     */
    public List<String> getRequiredIndividualClassFilesForJar()
    {
	List<String> names = new LinkedList();
	for (ClassInfo ci : filteredDependencies.values())
	{
	    // Cuts the class's own relative path off the file path. For pathToFile
	    // "/build/classes/a/b/C.class" and className "a.b.C", it removes 5+6=11 characters. That
	    // yields "-C /build/classes/ a/b/C.class".
	    if (ci.jarName==null) names.add("-C "+ci.pathToFile.substring(0, ci.pathToFile.length()-(ci.className.length()+".class".length()))+" "+
					    ci.className.replace(".", "/")+".class");
	}
	return(names);
    }

    /** Produces "directory/./package/path/Class.class" paths for the loose java class files,
     ** marking where the package path begins.
     */
    public List<String> getRequiredIndividualClassFilesForRSync()
    {
	List<String> names = new LinkedList();
	for (ClassInfo ci : filteredDependencies.values())
	{
	    // Same cut as the jar variant. "/build/classes/a/b/C.class" becomes
	    // "/build/classes/./a/b/C.class".
	    if (ci.jarName==null) names.add(ci.pathToFile.substring(0, ci.pathToFile.length()-(ci.className.length()+".class".length()))+"./"+
					    ci.className.replace(".", "/")+".class");
	}
	return(names);
    }


    /** Pretty-prints the loaded depencency list */
    public void printAllDependencies()
    {
	Log.println("--Printing All Dependencies:--");
	for (ClassInfo ci : filteredDependencies.values()) {Log.println(ci.toString());}
	Log.println("--DONE Printing All Dependencies:--");
    }

    /*----------------------------------------------------------- 
     ** Java bytecode symbol processing
     **/

    /** Given a class, return the infos of the classes it requires, recording the references */
    protected List<ClassInfo> getDirectDependencies(ClassInfo primaryClass)
    {
	List<ClassInfo> directDependenciesCI = new LinkedList();
	List<String> directDependenciesStrings;
	// With lookInsideJars off, a class inside a jar reports no dependencies, so the search stops
	// at the jar boundary.
	if ((lookInsideJars==false)&&(primaryClass.jarName!=null)) directDependenciesStrings = new LinkedList();
	else directDependenciesStrings = getDirectDependencies(primaryClass.className);
	for (String className: directDependenciesStrings)
	{
	    ClassInfo ci = getClassInfo(className);
	    if (ci==null) continue; // not on the classpath
	    if (ci.depth==-1) ci.depth = primaryClass.depth+1;
	    // Upstream references point only to strictly shallower classes, so they never form a
	    // cycle. Roots at depth 0 never get any.
	    if (ci.depth>primaryClass.depth) ci.upstreamReferences.add(primaryClass);
	    ci.allReferences.add(primaryClass);
	    directDependenciesCI.add(ci);
	}
	return(directDependenciesCI);
    }

    /**
     * Cached by name, so okToAdd is asked only once per class. If the class cannot be found,
     * nothing is stored and null is returned.
     */
    protected ClassInfo getClassInfo(String className)
    {
	if (!allClassInfos.containsKey(className))
	{
	    try
	    {
		JavaClass jc = Repository.lookupClass(className);

		boolean inArchive = jc.getSource()==3;
		boolean inSingleFile = jc.getSource()==2;

		String jarPath=null, filePath=null;

		if (inArchive) {jarPath = jc.getSourceFileName();}
		if (inArchive || inSingleFile)
		{
		    // The leading "/" makes the lookup start from the classpath root rather than this
		    // class's package.
		    String resource = "/"+className.replace(".", "/")+".class";
		    URL url = this.getClass().getResource(resource);

		    String p = url.toString();
		    // remove any leading rubbish like file: or jar:
		    if (p.startsWith("jar:")) p = p.substring(4, p.length());
		    // "jar:file:/x.jar!/a/B.class" leaves "/x.jar" as the jar path; "file:/d/a/B.class"
		    // leaves "/d/a/B.class" as a loose file.
		    if (p.startsWith("file:")) p = p.substring(5, p.length());

		    // a JDK class ("jrt:/java.base/java/lang/Object.class") counts as inside its module's jar
		    if (p.startsWith("jrt:")) jarPath = p.substring(0, p.indexOf("/", "jrt:/".length()));
		    // see if one of the things that's left is a jar file
		    else if (p.contains("!")) jarPath = p.substring(0, p.indexOf("!"));
		    else  filePath = p; // loose class file path
		}

		ClassInfo dep = new ClassInfo(className, filePath, jarPath);
		allClassInfos.put(className, dep);
		if (okToAdd(dep)) filteredDependencies.put(className, dep);
	    }
	    catch(ClassNotFoundException classNotFoundException)
	    {Log.println("Failed to find class1: \""+className+"\"");}
	}
	return(allClassInfos.get(className));
    }

    /** Use this variant if you have a string classname */
    protected List<String> getDirectDependencies(String className)
    {
	try
	{
	    JavaClass jc = Repository.lookupClass(className);
	    return(getDirectDependencies(jc));
	}
	catch(ClassNotFoundException classNotFoundException)
	{Log.println("Failed to find class2: \""+className+"\""); return(new LinkedList());}
    }

    // Strips array descriptors down to the component class name; null for primitive arrays
    protected String componentClassNameForClassName(String className)
    {
	// Expects a non-empty name. "[[Lx.Y;" gives "x.Y", "[I" gives null, and a name without "["
	// comes back unchanged.
	int arraysDeep; for (arraysDeep=0; className.charAt(arraysDeep)=='['; arraysDeep++) {}
	if (arraysDeep>0)
	{
	    if (className.charAt(arraysDeep)=='L')
	    {
		className = className.substring(arraysDeep+1, className.length()-1);
	    }
	    else
	    {
		className=null;
	    }	}
	return(className);
    }

    /** Use this variant if you have a bcel JavaClass object */
    protected List<String> getDirectDependencies(JavaClass javaClass)
    {
	ConstantPool cp = javaClass.getConstantPool();
	List<String> requiredClasses = new LinkedList();

	for (Constant c : cp.getConstantPool())
	{
	    if ((c!=null)&&(c.getTag()==7)) // CONSTANT_Class
	    {
		String className = cp.constantToString(c);
		className = componentClassNameForClassName(className);
		// Each class name is listed once, in constant-pool order.
		if ((className!=null)&&(!requiredClasses.contains(className))) requiredClasses.add(className);
	    }
	}
	return(requiredClasses);
    }

    /*----------------------------------------------------------- ** ** Program main */

    public static void main(String args[])
    {
	if (args.length==0)
	{
	    Log.println("Usage:");
	    Log.println("DependencyAnalyzer [-f] [-j] rootClasses");
	    Log.println("\n");
	    Log.println("\t-f show only loose files");
	    Log.println("\t-j show only jar files");
	    Log.println("\t-fj produce output suitable for jar (-C path file)");
	    Log.println("\t-fj produce output suitable for jar (-C path file)");
	    Log.println("\t-quick don't look at dependencies from inside jars");
	    return;
	}

	boolean showFiles=false, showJars=false, debugPrint=true, forJarInput=false, lookInsideJars=true;

	List<String> roots = new LinkedList(); roots.addAll(Arrays.asList(args));
	// Options are read only before the first root name. Anything after it counts as a class name
	// even if it starts with "-".
	while (!roots.isEmpty() && roots.get(0).startsWith("-"))
	{
	    String option = roots.remove(0);
	    // Any of -f, -j or -fj replaces the full dump; -quick alone does not.
	    if (option.equals("-f")) {showFiles=true; debugPrint=false;}
	    if (option.equals("-j")) {showJars=true; debugPrint=false;}
	    if (option.equals("-fj")) {forJarInput=true; debugPrint=false;}
	    if (option.equals("-quick")) lookInsideJars=false;
	}
       
	DependencyAnalyzer da = new DependencyAnalyzer();
	da.setLookInsideJars(lookInsideJars);
	da.generateAllDependencies(roots);
	if (debugPrint) da.printAllDependencies();
	if (showJars)
	{
	    List<String> jarNames = da.getRequiredJars();
	    for (String n : jarNames) {Log.println(n);}
	}
	if (showFiles)
	{
	    List<String> classNames = da.getRequiredIndividualClassFiles();
	    for (String n : classNames) {Log.println(n);}
	}
	if (forJarInput)
	{
	    List<String> jarLines = da.getRequiredIndividualClassFilesForJar();
	    // All jar-tool entries go on one line, each preceded by a space.
	    for (String s : jarLines) {Log.print(" "+s);}
	    Log.println();
	}
    }
}
